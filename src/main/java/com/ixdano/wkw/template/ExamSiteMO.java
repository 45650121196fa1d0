/*
 * Holds every exam site in one static map keyed by site id. Each load call replaces the map's
 * contents wholesale, and sites are read back by id. Parsing walks a JSON array with one object
 * per site and keeps the sites in array order.
 */
package com.ixdano.wkw.template;

import android.util.Log;

import com.ixdano.wkw.enums.ExamType;
import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ExamSiteMO {
    private static final String TAG = ExamSiteMO.class.getSimpleName();
    private static final ExamSiteMO instance = new ExamSiteMO();

    private final Map<Integer, ExamSiteEO> siteMap;

    public static void load(String content) {
        instance.load(JsonStreamReader.create(content));
    }

    /**
     * Returns null for an unknown id or before any load.
     */
    public static ExamSiteEO getByExamSiteId(int examSiteId) {
        return instance.siteMap.get(examSiteId);
    }

    private ExamSiteMO() {
        this.siteMap = new LinkedHashMap<>();
    }

    private void load(JsonStreamReader jroot) {
        this.siteMap.clear();

        for (JsonStreamReader jitem : jroot.streamElement()) {
            // The JSON "esid" field fills the id and "addr" fills address. The type integer is
            // mapped through ExamType.of.
            ExamSiteEO examSite = new ExamSiteEO(
                    jitem.readInt("esid"),
                    ExamType.of(jitem.readInt("type")),
                    jitem.readString("nation"),
                    jitem.readString("province"),
                    jitem.readString("city"),
                    jitem.readString("site"),
                    jitem.readString("addr"),
                    jitem.readString("extra"),
                    jitem.readBoolean("open"));

            // A repeated esid overwrites the earlier site, which keeps its first insertion
            // position.
            this.siteMap.put(examSite.examSiteId, examSite);
        }
        Log.i(TAG, "ExamSiteMO.load() " + this.siteMap.size());
    }
}
