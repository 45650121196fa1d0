/*
 * Parses a response holding two arrays, datas and objects, into lists of Datas and Objects, then
 * joins them. Each Objects entry gets a spent value looked up by its oid among the bid values of
 * all parsed Data rows. The reader's text is re-parsed with org.json, and each datas element is
 * also wrapped in its own JsonStreamReader for the from and to keys. An Objects entry carries a
 * Book, App or Cell depending on otype, plus an optional In_group. Because the join reads
 * item.datas, the datas array has to be parsed before the objects array, and the method keeps that
 * order.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountMarksThirdEO {
    public List<Datas> datas;
    public List<Objects> objectses;

    /**
     * Returns null for a null reader. The lists are created before the try block. On any parse
     * exception the stack trace is printed and the item is still returned, holding whatever
     * entries were added before the failure, possibly none.
     */
    public static CountMarksThirdEO createByJson(JsonStreamReader reader) {
        CountMarksThirdEO item;
        if (reader.isNull()) {
            item = null;
        } else {
            item = new CountMarksThirdEO();
            item.datas = new ArrayList<>();
            item.objectses = new ArrayList<>();
            try {
                // The whole payload is read again as org.json text, and getJSONArray throws when a
                // key is missing, which ends parsing through the catch below.
                org.json.JSONObject object = new org.json.JSONObject(reader.toString());
                org.json.JSONArray array = object.getJSONArray("datas");
                for (int i = 0; i < array.length(); i++) {
                    JsonStreamReader jsonReader = JsonStreamReader.create(array.getString(i));
                    Datas datasEntry = new Datas();
                    datasEntry.from = jsonReader.readString("from");
                    datasEntry.to = jsonReader.readString("to");

                    // When the data text is exactly [], the rows are skipped and datasEntry.datas
                    // stays null rather than becoming an empty list, and getSpent checks for that
                    // null.
                    String strJson = jsonReader.readElement("data").toString();
                    if (!"[]".equals(strJson)) {
                        JSONObject jsonObject = new JSONObject(jsonReader.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        List<Data> datas = new ArrayList<>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            Data data = new Data();
                            // Each row needs bid, bid_str and spent, because those get calls throw
                            // when a key is missing. btype is optional and becomes 0 when absent.
                            JSONObject object1 = new JSONObject(jsonArray.get(j).toString());
                            data.bid = object1.getLong("bid");
                            data.bid_str = object1.getString("bid_str");
                            data.spent = object1.getInt("spent");
                            data.btype = object1.optInt("btype");
                            datas.add(data);
                        }
                        datasEntry.datas = datas;
                    }

                    item.datas.add(datasEntry);
                }

                org.json.JSONArray objects = object.getJSONArray("objects");

                for (int i = 0; i < objects.length(); i++) {
                    // Entries of objects use opt getters, so missing keys give 0 or empty strings
                    // instead of throwing.
                    org.json.JSONObject jsonObject = objects.optJSONObject(i);
                    Objects obj = new Objects();
                    obj.otype = jsonObject.optInt("otype");
                    obj.oid = jsonObject.optLong("oid");
                    obj.oid_str = jsonObject.optString("oid_str");
                    obj.oname = jsonObject.optString("oname");
                    // Only otype 1, 4 and 5 carry a nested object, read from book, app or cell.
                    // For those types the nested key must be present, since optJSONObject returns
                    // null and the next call would throw. Any other otype leaves book, app and
                    // cell null.
                    if (obj.otype == 1) {
                        org.json.JSONObject book = jsonObject.optJSONObject("book");
                        Book books = new Book();
                        books.isbn = book.optString("isbn");
                        books.title = book.optString("title");
                        books.small_image = book.optString("small_image");
                        books.medium_image = book.optString("medium_image");
                        books.large_image = book.optString("large_image");
                        obj.book = books;
                    } else if (obj.otype == 4) {
                        org.json.JSONObject app = jsonObject.optJSONObject("app");
                        App apps = new App();
                        apps.name = app.optString("name");
                        apps.small_icon = app.optString("small_icon");
                        apps.large_icon = app.optString("large_icon");
                        obj.app = apps;
                    } else if (obj.otype == 5) {
                        org.json.JSONObject cell = jsonObject.optJSONObject("cell");
                        Cell cells = new Cell();
                        cells.title = cell.optString("title");
                        cells.small_image = cell.optString("small_image");
                        obj.cell = cells;
                    }

                    // in_group is optional, and when it is absent obj.in_group stays null.
                    org.json.JSONObject ingroup = jsonObject.optJSONObject("in_group");
                    if (ingroup != null) {
                        In_group in_group = new In_group();
                        in_group.cid = ingroup.optLong("cid");
                        in_group.cid_str = ingroup.optString("cid_str");
                        obj.in_group = in_group;
                    }

                    // oid is a Long unboxed to long here and compared with the bid of every Data
                    // row parsed above.
                    obj.spent = getSpent(obj.oid , item.datas);

                    item.objectses.add(obj);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    public List<Datas> getDatas() {
        return datas;
    }

    public List<Objects> getObjectses() {
        return objectses;
    }

    /**
     * One element of the datas array: a from and to pair with its rows, or null rows when data was
     * [].
     */
    public static class Datas {
        public String from;
        public String to;
        public List<Data> datas;

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public List<Data> getDatas() {
            return datas;
        }
    }

    public static class Data {
        public long bid;
        public String bid_str;
        public Integer spent;
        public int btype;

        public long getBid() {
            return bid;
        }

        public String getBid_str() {
            return bid_str;
        }

        public Integer getSpent() {
            return spent;
        }

        public int getBtype() {
            return btype;
        }
    }

    /**
     * One element of objects. spent is not read from this element's JSON but copied from the
     * matching Data row, and it is 0 when none matches.
     */
    public static class Objects {
        public int otype;
        public Long oid;
        public String oid_str;
        public String oname;
        public Book book;
        public App app;
        public Cell cell;
        public In_group in_group;
        public int spent;

        public int getOtype() {
            return otype;
        }

        public Long getOid() {
            return oid;
        }

        public String getOid_str() {
            return oid_str;
        }

        public String getOname() {
            return oname;
        }

        public Book getBook() {
            return book;
        }

        public App getApp() {
            return app;
        }

        public CountMarksThirdEO.Cell getCell() {
            return cell;
        }

        public CountMarksThirdEO.In_group getIn_group() {
            return in_group;
        }

        public int getSpent() {
            return spent;
        }

    }

    public static class Book {
        public String isbn;
        public String title;
        public String small_image;
        public String medium_image;
        public String large_image;

        public String getIsbn() {
            return isbn;
        }

        public String getTitle() {
            return title;
        }

        public String getSmall_image() {
            return small_image;
        }

        public String getMedium_image() {
            return medium_image;
        }

        public String getLarge_image() {
            return large_image;
        }
    }

    public static class App {
        public String name;
        public String small_icon;
        public String large_icon;

        public String getName() {
            return name;
        }

        public String getSmall_icon() {
            return small_icon;
        }

        public String getLarge_icon() {
            return large_icon;
        }
    }

    public static class Cell {
        public String small_image;
        public String title;

        public String getTitle() {
            return title;
        }

        public String getSmall_image() {
            return small_image;
        }
    }

    public static class In_group {
        public Long cid;
        public String cid_str;

        public Long getCid() {
            return cid;
        }

        public String getCid_str() {
            return cid_str;
        }
    }


    /**
     * Scans every Data row in every Datas entry and returns the spent of the last row whose bid
     * equals the given id, so a later duplicate wins. Entries with null rows are skipped, and 0 is
     * returned when nothing matches. For example, a row with bid 7 and spent 3 followed by a row
     * with bid 7 and spent 5 gives 5.
     */
    public static int getSpent(long bid, List<Datas> datas){
        int spent = 0;
        for(int i = 0; i < datas.size(); i++){
            if(datas.get(i).datas != null){
                for(int j = 0; j < datas.get(i).datas.size(); j++){
                    if(datas.get(i).datas.get(j).bid == bid){
                        spent = datas.get(i).datas.get(j).spent;
                    }
                }

            }
        }

        return spent;
    }

}
