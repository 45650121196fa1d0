/*
 * Builds three lists of CountMarksEO, for month, year and week, from one JSON object. createByJson
 * reparses the reader's text with org.json, then hands the string form of each array element to
 * CountMarksEO.creatByJson through a new JsonStreamReader. Arrays are read in the order month,
 * year, week, and the three lists are created before parsing, so a non-null result always has
 * non-null lists.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountMarksBundleEO {
    public List<CountMarksEO> monthList;
    public List<CountMarksEO> yearList;
    public List<CountMarksEO> weekList;

    public static CountMarksBundleEO createByJson(com.ixdano.wkw.utils.json.JsonStreamReader reader) {
        CountMarksBundleEO item;
        if (reader.isNull())
            item = null;
        else {
            item = new CountMarksBundleEO();
            item.monthList = new ArrayList<>();
            item.yearList = new ArrayList<>();
            item.weekList = new ArrayList<>();
            if (item.monthList.size() > 0) {
                item.monthList.clear();
            } else if (item.yearList.size() > 0) {
                item.yearList.clear();
            } else if (item.weekList.size() > 0) {
                item.weekList.clear();
            }
            // Assumes reader.toString() gives the JSON text of the current value.
            String content = reader.toString();
            com.ixdano.wkw.utils.json.JsonStreamReader jsonReader;
            try {
                JSONObject jsonObject = new JSONObject(content);
                // getJSONArray throws when a key is missing, so all three keys are required for
                // full results.
                JSONArray monthArray = jsonObject.getJSONArray("month");
                for (int i = 0; i < monthArray.length(); i++) {
                    // getString takes the string form of each element, and a fresh
                    // JsonStreamReader is created on it for that element alone.
                    jsonReader = com.ixdano.wkw.utils.json.JsonStreamReader.create(monthArray.getString(i));
                    CountMarksEO countMarksEO = CountMarksEO.creatByJson(jsonReader);
                    item.monthList.add(countMarksEO);
                }
                JSONArray yearArray = jsonObject.getJSONArray("year");
                for (int i = 0; i < yearArray.length(); i++) {
                    jsonReader = com.ixdano.wkw.utils.json.JsonStreamReader.create(yearArray.getString(i));
                    CountMarksEO countMarksEO = CountMarksEO.creatByJson(jsonReader);
                    item.yearList.add(countMarksEO);
                }
                JSONArray weekArray = jsonObject.getJSONArray("week");
                for (int i = 0; i < weekArray.length(); i++) {
                    jsonReader = com.ixdano.wkw.utils.json.JsonStreamReader.create(weekArray.getString(i));
                    CountMarksEO countMarksEO = CountMarksEO.creatByJson(jsonReader);
                    item.weekList.add(countMarksEO);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return item;
    }

    public List<CountMarksEO> getMonthList() {
        return monthList;
    }

    public List<CountMarksEO> getYearList() {
        return yearList;
    }

    public List<CountMarksEO> getWeekList() {
        return weekList;
    }
}
