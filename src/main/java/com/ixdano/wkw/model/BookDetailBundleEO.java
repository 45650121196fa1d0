/*
 * Parses a detail payload into a BookDetail holding a follow value and one object, whose otype
 * code picks which sub-record gets filled: a book for 1, an app for 4, a group plus a task for 51,
 * a web resource for 6 and a course for 7. createByJson reparses the reader's text with org.json
 * and walks it top-down; the nested classes are passive field holders with getters. Any other
 * otype leaves every sub-record null, and a JSONException leaves bookDetail null on a non-null
 * bundle.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailBundleEO {
    public BookDetail bookDetail;

    /**
     * Returns null for a null JSON value; otherwise it returns a bundle even when parsing fails,
     * so callers must check getBookDetail for null rather than the bundle itself.
     */
    public static BookDetailBundleEO createByJson(
            com.ixdano.wkw.utils.json.JsonStreamReader reader) {
        BookDetailBundleEO item;
        if (reader.isNull())
            item = null;
        else {
            item = new BookDetailBundleEO();
            // The try covers all parsing, so a JSONException at any step abandons the rest.
            try {
                // Relies on reader.toString() giving the JSON text of the current value; that text
                // is parsed again as a JSONObject.
                JSONObject jsonObject = new JSONObject(reader.toString());
                BookDetail bookDetail = new BookDetail();
                // Must stay before the type branch, because the web resource and course branches
                // copy it into their own followed field; an absent key gives 0.
                bookDetail.follow = jsonObject.optInt("follow");
                // optJSONObject gives null when object is absent, and the next line then throws
                // NullPointerException, which the JSONException catch does not handle, so the
                // payload must carry object.
                JSONObject obj = jsonObject.optJSONObject("object");
                Objects objects = new Objects();
                objects.otype = obj.optInt("otype");
                // optLong never gives null, so oid is autoboxed from 0 when the key is missing.
                objects.oid = obj.optLong("oid");
                objects.oid_str = obj.optString("oid_str");
                objects.oname = obj.optString("oname");
                // At most one branch runs; sub-records for the other types stay null in Objects.
                if (objects.otype == 1) {
                    // This and every other branch read their element with optJSONObject and use it
                    // without a null check, so each branch needs its element present.
                    JSONObject bookobj = obj.optJSONObject("book");
                    Book book = new Book();
                    // Book strings come from optString, so a missing key yields a default value
                    // instead of throwing.
                    book.isbn = bookobj.optString("isbn");
                    book.title = bookobj.optString("title");
                    book.ori_title = bookobj.optString("ori_title");
                    book.alt_title = bookobj.optString("alt_title");
                    book.subtitle = bookobj.optString("subtitle");
                    book.small_image = bookobj.optString("small_image");
                    book.medium_image = bookobj.optString("medium_image");
                    book.large_image = bookobj.optString("large_image");
                    List<String> strings = new ArrayList<>();
                    JSONArray array = bookobj.optJSONArray("authors");
                    // The null test in the loop condition turns a missing authors array into an
                    // empty list instead of an error; translators below works the same way.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        String str = array.getString(i);
                        strings.add(str);
                    }
                    book.authors = strings;
                    book.author_intro = bookobj.optString("author_intro");
                    List<String> string = new ArrayList<>();
                    JSONArray arrays = bookobj.optJSONArray("translators");
                    for (int i = 0; arrays != null && i < arrays.length(); i++) {
                        String strings1 = arrays.getString(i);
                        string.add(strings1);
                    }
                    book.translators = string;
                    book.publisher = bookobj.optString("publisher");
                    book.publish_date = bookobj.optString("publish_date");
                    book.binding = bookobj.optString("binding");
                    // Price and page are kept as the strings sent, with no numeric parsing.
                    book.price = bookobj.optString("price");
                    book.page = bookobj.optString("page");
                    book.summary = bookobj.optString("summary");
                    objects.book = book;
                } else if (objects.otype == 4) {
                    JSONObject appobj = obj.optJSONObject("app");
                    App app = new App();
                    // This is the nested BookDetailBundleEO.App, not com.ixdano.wkw.model.App. It
                    // holds a name instead of oname.
                    app.name = appobj.optString("name");
                    app.desc = appobj.optString("desc");
                    // Only these six keys are read from app; the identifiers and name stay on the
                    // enclosing object.
                    app.small_icon = appobj.optString("small_icon");
                    app.large_icon = appobj.optString("large_icon");
                    app.ying_yong_bao = appobj.optString("ying_yong_bao");
                    app.wan_dou_jia = appobj.optString("wan_dou_jia");
                    objects.app = app;
                } else if (objects.otype == 51) {
                    // otype 51 fills two records from the same object: the group here and the task
                    // further down.
                    JSONObject groupobj = obj.optJSONObject("group");
                    Group group = new Group();
                    group.gid = groupobj.optLong("gid");
                    group.gid_str = groupobj.optString("gid_str");
                    // The owner is a nested object of the group, so both group and owner must be
                    // present.
                    JSONObject own = groupobj.optJSONObject("owner");
                    Owner owner = new Owner();
                    owner.uid = own.optLong("uid");
                    owner.uid_str = own.optString("uid_str");
                    owner.nickname = own.optString("nickname");
                    owner.headurl = own.optString("headurl");
                    group.owner = owner;
                    group.name = groupobj.optString("name");
                    group.desc = groupobj.optString("desc");
                    group.icon = groupobj.optString("icon");
                    group.title_url = groupobj.optString("title_url");
                    // optLong gives 0 for a missing c_time, boxed into the Long field.
                    group.c_time = groupobj.optLong("c_time");
                    group.mbnum = groupobj.optInt("mbnum");
                    // The flag is set only when the key exists; a value of 1 gives true and any
                    // other, such as 2, gives false, while a missing key leaves the default false.
                    if (groupobj.has("is_a")) {
                        if (groupobj.optInt("is_a") == 1) {
                            group.is_a = true;
                        } else {
                            group.is_a = false;
                        }

                    }
                    // Same rule as is_a: only 1 counts as true.
                    if (groupobj.has("is_m")) {
                        if (groupobj.optInt("is_m") == 1) {
                            group.is_m = true;
                        } else {
                            group.is_m = false;
                        }
                    }
                    // Unlike is_a and is_m, is_e keeps its raw integer, 0 when absent.
                    group.is_e = groupobj.optInt("is_e");
                    objects.group = group;

                    JSONObject tasobj = obj.optJSONObject("task");
                    Task task = new Task();
                    task.tskid = tasobj.optLong("tskid");
                    task.tskid_str = tasobj.optString("tskid_str");
                    task.name = tasobj.optString("name");
                    // Unlike authors, tars has no null check in the loop below, so the array must
                    // be present; an empty array gives an empty tarses list.
                    task.tarses = new ArrayList<>();
                    JSONArray tarsarr = tasobj.optJSONArray("tars");
                    for (int i = 0; i < tarsarr.length(); i++) {
                        // optJSONObject gives null for an element that is not an object, so each
                        // tars item must be an object.
                        JSONObject tobj = tarsarr.optJSONObject(i);
                        Tars tars = new Tars();
                        tars.tid = tobj.optLong("tid");
                        tars.tname = tobj.optString("tname");
                        tars.ticon = tobj.optString("ticon");
                        task.tarses.add(tars);
                    }
                    objects.task = task;
                } else if (objects.otype == 6) {
                    // The netres element is read with the same five web fields as netcourse, which
                    // adds source_name, source_url and price.
                    JSONObject netresobj = obj.optJSONObject("netres");
                    Netres netres = new Netres();
                    netres.name = netresobj.optString("name");
                    netres.url = netresobj.optString("url");
                    netres.web_name = netresobj.optString("web_name");
                    netres.web_url = netresobj.optString("web_url");
                    netres.web_icon = netresobj.optString("web_icon");
                    // Copies the top-level follow value read earlier, so the web resource carries
                    // it without a follow key of its own.
                    netres.followed = bookDetail.follow;
                    objects.netres = netres;
                } else if (objects.otype == 7) {
                    JSONObject netcourseobj = obj.optJSONObject("netcourse");
                    NetCourse course = new NetCourse();
                    course.name = netcourseobj.optString("name");
                    course.url = netcourseobj.optString("url");
                    course.web_name = netcourseobj.optString("web_name");
                    course.web_url = netcourseobj.optString("web_url");
                    course.web_icon = netcourseobj.optString("web_icon");
                    course.source_name = netcourseobj.optString("source_name");
                    course.source_url = netcourseobj.optString("source_url");
                    course.price = netcourseobj.optString("price");
                    // Same copy of follow as the web resource branch.
                    course.followed = bookDetail.follow;
                    objects.netCourse = course;
                }
                // Reached for every otype, including unknown ones, in which case only otype, oid,
                // oid_str and oname are filled.
                bookDetail.object = objects;
                item.bookDetail = bookDetail;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    public BookDetail getBookDetail() {
        return bookDetail;
    }

    /**
     * Top-level result: the follow value and the parsed object.
     */
    public static class BookDetail {
        public int follow;
        public Objects object;

        public int getFollow() {
            return follow;
        }

        public Objects getObject() {
            return object;
        }
    }

    /**
     * At most one of book, app, netres and netCourse is filled, or group and task together, as
     * chosen by otype.
     */
    public static class Objects {
        public int otype;
        /**
         * Boxed, but createByJson always sets it, defaulting to 0.
         */
        public Long oid;
        public String oid_str;
        public String oname;
        public Book book;
        public App app;
        public Group group;
        public Task task;
        public Netres netres;
        public NetCourse netCourse;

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

        public Group getGroup() {
            return group;
        }

        public Task getTask() {
            return task;
        }

        public NetCourse getNetCourse() {
            return netCourse;
        }

        public Netres getNetres() {
            return netres;
        }
    }

    /**
     * Fields mirror the keys of the book element; authors and translators are never null after
     * parsing, only possibly empty.
     */
    public static class Book {
        public String isbn;
        public String title;
        public String ori_title;
        public String alt_title;
        public String subtitle;
        public String small_image;
        public String medium_image;
        public String large_image;
        public List<String> authors;
        public String author_intro;
        public List<String> translators;
        public String publisher;
        public String publish_date;
        public String binding;
        public String price;
        public String page;
        public String summary;

        public String getIsbn() {
            return isbn;
        }

        public String getTitle() {
            return title;
        }

        public String getOri_title() {
            return ori_title;
        }

        public String getAlt_title() {
            return alt_title;
        }

        public String getSubtitle() {
            return subtitle;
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

        public List<String> getAuthors() {
            return authors;
        }

        public String getAuthor_intro() {
            return author_intro;
        }

        public List<String> getTranslators() {
            return translators;
        }

        public String getPublisher() {
            return publisher;
        }

        public String getPublish_date() {
            return publish_date;
        }

        public String getBinding() {
            return binding;
        }

        public String getPrice() {
            return price;
        }

        public String getPage() {
            return page;
        }

        public String getSummary() {
            return summary;
        }
    }

    /**
     * Fields mirror the keys of the app element; unlike the top-level App class it has no
     * Parcelable support.
     */
    public static class App {
        public String name;
        public String desc;
        public String small_icon;
        public String large_icon;
        public String ying_yong_bao;
        public String wan_dou_jia;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getSmall_icon() {
            return small_icon;
        }

        public String getLarge_icon() {
            return large_icon;
        }

        public String getYing_yong_bao() {
            return ying_yong_bao;
        }

        public String getWan_dou_jia() {
            return wan_dou_jia;
        }
    }

    /**
     * Group record for otype 51; is_a and is_m are booleans derived from integer flags, while is_e
     * stays an integer.
     */
    public static class Group {
        public Long gid;
        public String gid_str;
        public Owner owner;
        public String name;
        public String desc;
        public String icon;
        public String title_url;
        public Long c_time;
        public int mbnum;
        public boolean is_a;
        public boolean is_m;
        public int is_e;

        public Long getGid() {
            return gid;
        }

        public String getGid_str() {
            return gid_str;
        }

        public Owner getOwner() {
            return owner;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle_url() {
            return title_url;
        }

        public Long getC_time() {
            return c_time;
        }

        public int getMbnum() {
            return mbnum;
        }

        public boolean is_a() {
            return is_a;
        }

        public boolean is_m() {
            return is_m;
        }

        public int getIs_e() {
            return is_e;
        }
    }

    /**
     * Owner of a group, read from the nested owner element of the group.
     */
    public static class Owner {
        public Long uid;
        public String uid_str;
        public String nickname;
        public String headurl;

        public Long getUid() {
            return uid;
        }

        public String getUid_str() {
            return uid_str;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadurl() {
            return headurl;
        }
    }

    /**
     * Task record for otype 51, read from the task element of the object alongside the group.
     */
    public static class Task {
        public Long tskid;
        public String tskid_str;
        public String name;
        public List<Tars> tarses;

        public Long getTskid() {
            return tskid;
        }

        public String getTskid_str() {
            return tskid_str;
        }

        public String getName() {
            return name;
        }

        public List<Tars> getTarses() {
            return tarses;
        }
    }

    /**
     * One entry of the tars array of a task.
     */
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
     * Web resource for otype 6; followed holds the copied top-level follow value.
     */
    public static class Netres {
        public String name;
        public String url;
        public String web_name;
        public String web_url;
        public String web_icon;
        public int followed;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getWeb_name() {
            return web_name;
        }

        public String getWeb_url() {
            return web_url;
        }

        public String getWeb_icon() {
            return web_icon;
        }

        public int getFollowed() {
            return followed;
        }
    }

    /**
     * Course record for otype 7; like Netres it has followed copied from the top-level follow
     * value, and price stays a string.
     */
    public static class NetCourse {
        public String name;
        public String url;
        public String web_name;
        public String web_url;
        public String web_icon;
        public String source_name;
        public String source_url;
        public String price;
        public int followed;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getWeb_name() {
            return web_name;
        }

        public String getWeb_url() {
            return web_url;
        }

        public String getWeb_icon() {
            return web_icon;
        }

        public String getSource_name() {
            return source_name;
        }

        public String getSource_url() {
            return source_url;
        }

        public String getPrice() {
            return price;
        }

        public int getFollowed() {
            return followed;
        }
    }

}
