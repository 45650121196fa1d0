/*
 * Parses a task-detail JSON object into a Task with its "tars" list and its cells, each cell
 * carrying one object whose nested payload depends on the numeric "otype". createByJson builds the
 * Task and stores it in the static field task, which getTask reads afterwards. The TaskDetailEO
 * instance it returns carries no data, so callers must run createByJson before getTask. Each
 * successful parse replaces the Task seen by every caller, while a JSONException anywhere leaves
 * the previous Task in place.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailEO {

    /**
     * This field is class-wide, not per instance. Only createByJson writes it, after the whole
     * task has parsed, so it is either null or a Task whose parse reached the end.
     */
    public static Task task;

    public static class Tars {

        public Long tid;
        public String tname;
        public String ticon;

        public Long getTid() {
            return tid;
        }

        public String getTname() {
            return tname;
        }

        public String getTicon() {
            return ticon;
        }
    }


    /**
     * Filled only when the cell object has a non-null "in_group" object. Its keys are read with
     * opt getters, so gid and cid fall back to 0 and cid_str to "" when absent.
     */
    public static class In_Group {

        public Long gid, cid;
        public String cid_str;

        public Long getGid() {
            return gid;
        }

        public Long getCid() {
            return cid;
        }

        public String getCid_str() {
            return cid_str;
        }
    }

    public static class Cell {

        public String title;
        public String small_image;

        public String getTitle() {
            return title;
        }

        public String getSmall_image() {
            return small_image;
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

    //otype=1
    public static class NewBook {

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

    public static class NetCourse {

        public String name;
        public String url;
        public String price;
        public String web_icon;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getPrice() {
            return price;
        }

        public String getWeb_icon() {
            return web_icon;
        }
    }

    public static class Netres {

        public String name;
        public String url;
        public String web_icon;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getWeb_icon() {
            return web_icon;
        }
    }



    /**
     * Holds the common header of a cell object plus at most one type-specific payload: newBook for
     * otype 1, app for 4, cell for 5, netres for 6 and netCourse for 7. The other payload fields
     * stay null, and all of them stay null for any other otype or when the matching key is absent.
     * in_group is filled independently of otype.
     */
    public static class Objects {

        public NewBook newBook;
        public In_Group in_group;
        public App app;
        public Netres netres;
        public NetCourse netCourse;
        public int otype;
        public Long oid;
        public String oid_str;
        public String oname;
        public Cell cell;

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

        public NewBook getNewBook() {
            return newBook;
        }

        public App getApp() {
            return app;
        }

        public Cell getCell() {
            return cell;
        }

        public In_Group getIn_group() {
            return in_group;
        }

        public NetCourse getNetCourse() {
            return netCourse;
        }

        public Netres getNetres() {
            return netres;
        }
    }


    /**
     * desc is filled from the JSON key "content", not "desc". other_title stays null when its key
     * is absent.
     */
    public static class Cells {

        public Long cid;
        public String cid_str;
        public String title;
        public String desc;
        public int mcnt;
        public int mnum;
        public Objects objects;
        public String other_title;

        public Long getCid() {
            return cid;
        }

        public String getCid_str() {
            return cid_str;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public Objects getObjects() {
            return objects;
        }

        public int getMcnt() {
            return mcnt;
        }

        public int getMnum() {
            return mnum;
        }

        public String getOther_title() {
            return other_title;
        }
    }

    /**
     * tars and cellses are both built in JSON array order. icon and bgimg are read with optString,
     * so missing keys give "" rather than an error.
     */
    public static class Task {

        public Long tskid;
        public String tskid_str;
        public String name;
        public String desc;
        public List<Tars> tars;
        public String bgimg;
        public String icon;

        public Long getTskid() {
            return tskid;
        }

        public String getTskid_str() {
            return tskid_str;
        }

        public List<Cells> getCellses() {
            return cellses;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public List<Tars> getTars() {
            return tars;
        }

        public String getBgimg() {
            return bgimg;
        }

        public String getIcon() {
            return icon;
        }

        public List<Cells> cellses;
    }


    /**
     * Returns null only when the stream reports null; otherwise it returns a new empty instance,
     * and success shows only through getTask. Keys read with get getters are mandatory: "tskid",
     * "tskid_str", "name", "desc", "tars" and "cells", and per cell "cid", "cid_str", "title",
     * "content", "mcnt", "mnum" and "object" with its four header keys. One missing key throws
     * JSONException and abandons the whole task.
     */
    public static TaskDetailEO createByJson(JsonStreamReader stream) {

        TaskDetailEO item = stream.isNull() ? null : new TaskDetailEO();
        if (item == null) {
            return null;
        }

        try {
            Task task = new Task();
            JSONObject jsonObject = new JSONObject(stream.toString());
            JSONObject object = jsonObject.getJSONObject("task");

            task.tskid = object.getLong("tskid");
            task.tskid_str = object.getString("tskid_str");
            task.name = object.getString("name");
            task.desc = object.getString("desc");
            task.icon = object.optString("icon");
            task.bgimg = object.optString("bgimg");

            JSONArray arr = object.getJSONArray("tars");
            task.tars = new ArrayList<TaskDetailEO.Tars>();
            for (int i = 0; i < arr.length(); i++) {
                // Each target element is re-parsed from its string form, and its "tid", "tname"
                // and "ticon" are all required.
                JSONObject objectTars = new JSONObject(arr.get(i).toString());
                Tars tars = new Tars();

                tars.tid = objectTars.getLong("tid");
                tars.tname = objectTars.getString("tname");
                tars.ticon = objectTars.getString("ticon");
                task.tars.add(tars);
            }
            JSONArray cellses = object.getJSONArray("cells");
            task.cellses = new ArrayList<TaskDetailEO.Cells>();
            for (int i = 0; i < cellses.length(); i++) {
                JSONObject obj = cellses.optJSONObject(i);
                Cells cells = new Cells();
                cells.cid = obj.getLong("cid");
                cells.cid_str = obj.getString("cid_str");
                cells.title = obj.getString("title");
                cells.desc = obj.getString("content");
                cells.mcnt = obj.getInt("mcnt");
                cells.mnum = obj.getInt("mnum");

                // The has() guard keeps other_title null, rather than "", when the key is missing.
                if (obj.has("other_title")) {
                    cells.other_title = obj.optString("other_title");
                }


                Objects objects = new Objects();
                // The element is fetched again with getJSONObject, which throws if it lacks
                // "object".
                JSONObject obj2 = cellses.getJSONObject(i).getJSONObject("object");

                objects.otype = obj2.getInt("otype");
                objects.oid = obj2.getLong("oid");
                objects.oid_str = obj2.getString("oid_str");
                objects.oname = obj2.getString("oname");

                // Example: otype 4 with an "app" object fills objects.app from its three required
                // strings, while otype 4 without "app" leaves app null. An otype of 2 or 3 matches
                // no branch, so no payload is set.
                if (objects.otype == 1) {
                    NewBook book = new NewBook();
                    if (obj2.has("book")) {
                        JSONObject obook = obj2.optJSONObject("book");

                        // Book fields use getString, so a book lacking "isbn" throws and discards
                        // the whole task. The cell, netres and netcourse branches use optString
                        // and tolerate missing keys.
                        book.isbn = obook.getString("isbn");
                        book.title = obook.getString("title");
                        book.small_image = obook.getString("small_image");
                        book.medium_image = obook.getString("medium_image");
                        book.large_image = obook.getString("large_image");

                        objects.newBook = book;
                    }

                } else if (objects.otype == 4) {
                    App app = new App();
                    if (obj2.has("app")) {
                        JSONObject oapp = obj2.optJSONObject("app");

                        app.name = oapp.getString("name");
                        app.small_icon = oapp.getString("small_icon");
                        app.large_icon = oapp.getString("large_icon");

                        objects.app = app;
                    }

                } else if (objects.otype == 5) {
                    Cell cell = new Cell();
                    if (obj2.has("cell")) {
                        JSONObject ocell = obj2.optJSONObject("cell");

                        cell.title = ocell.optString("title");
                        cell.small_image = ocell.optString("small_image");

                        objects.cell = cell;
                    }

                }else if(objects.otype == 6){
                    if(obj2.has("netres")){
                        JSONObject onetres = obj2.optJSONObject("netres");
                        Netres nt = new Netres();

                        nt.name = onetres.optString("name");
                        nt.url = onetres.optString("url");
                        nt.web_icon = onetres.optString("web_icon");

                        objects.netres = nt;
                    }
                }else if(objects.otype == 7){
                    if(obj2.has("netcourse")) {
                        JSONObject onetcourse = obj2.optJSONObject("netcourse");

                        NetCourse ncourse = new NetCourse();
                        ncourse.name = onetcourse.optString("name");
                        ncourse.url = onetcourse.optString("url");
                        ncourse.price = onetcourse.optString("price");
                        ncourse.web_icon = onetcourse.optString("web_icon");

                        objects.netCourse = ncourse;
                    }
                }


                In_Group group = new In_Group();
                // The null check skips an "in_group" value that is not a JSON object.
                if (obj2.has("in_group")) {
                    JSONObject object1 = obj2.optJSONObject("in_group");
                    if (object1 != null) {
                        group.gid = object1.optLong("gid");
                        group.cid = object1.optLong("cid");
                        group.cid_str = object1.optString("cid_str");

                        objects.in_group = group;
                    }
                }


                cells.objects = objects;
                task.cellses.add(cells);

            }

            // The Task is published only here, after every cell has parsed, so a failure midway
            // keeps the prior Task visible through getTask.
            TaskDetailEO.task = task;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Returns what the most recent fully successful createByJson stored, or null if none has
     * succeeded yet.
     */
    public static Task getTask() {
        return task;
    }


}
