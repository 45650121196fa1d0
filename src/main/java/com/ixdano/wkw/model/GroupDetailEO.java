/*
 * Parses a group detail response from a JsonStreamReader's text using org.json: the group's
 * fields, its owner, and a list of tasks, each with its tars entries. The parsed Group is not
 * stored on the returned GroupDetailEO but in the static groupList field, which getGroupList
 * reads. That makes the result shared by all callers and replaced by each successful parse. Each
 * task also gets a derived percent computed from mcnt and mnum.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupDetailEO {
    /**
     * Shared across every call and instance, and set by createByJson once a group has been fully
     * parsed.
     */
    public static Group groupList;

    /**
     * Returns null for a null reader, and otherwise a new GroupDetailEO with no fields of its own,
     * so the parsed data must be read afterwards through getGroupList. Exceptions are caught and
     * printed. Because groupList is assigned only after the whole group and all tasks are read, a
     * failed parse leaves the previous value in place, or null if there was none.
     */
    public static GroupDetailEO createByJson(JsonStreamReader reader) {
        GroupDetailEO eo;
        if (reader.isNull()) {
            eo = null;
        } else {
            eo = new GroupDetailEO();
            try {
                JSONObject root = new JSONObject(reader.toString());
                // Keys read with get must be present and of the right type, or parsing stops
                // through the catch. html_desc, is_e, s_content and open_num use opt and fall back
                // to an empty string or 0.
                JSONObject group = root.getJSONObject("group");
                Group groups = new Group();
                groups.gid = group.getLong("gid");
                groups.gid_str = group.getString("gid_str");
                groups.name = group.getString("name");
                groups.desc = group.getString("desc");
                groups.html_desc = group.optString("html_desc");
                groups.icon = group.getString("icon");
                groups.c_time = group.getLong("c_time");
                groups.mbnum = group.getInt("mbnum");
                groups.is_a = group.getBoolean("is_a");
                groups.is_m = group.getBoolean("is_m");
                groups.is_e = group.optInt("is_e");
                groups.title_url = group.getString("title_url");
                groups.s_content = group.optString("s_content");
                groups.open_num = group.optInt("open_num");

                // optJSONObject returns null when owner is missing. The optLong call below then
                // throws, and the group is not stored.
                JSONObject ownerobj = group.optJSONObject("owner");
                Owner owner = new Owner();
                owner.uid = ownerobj.optLong("uid");
                owner.uid_str = ownerobj.optString("uid_str");
                owner.nickname = ownerobj.optString("nickname");
                owner.headurl = ownerobj.optString("headurl");
                groups.owner = owner;

                groups.tasksList = new ArrayList<>();
                JSONArray tasks = group.getJSONArray("tasks");
                for (int i = 0; i < tasks.length(); i++) {
                    Tasks tas = new Tasks();
                    // Each task needs all six keys read with get plus a tars array, which may be
                    // empty. Every tars entry needs tid, tname and ticon.
                    JSONObject obj = new JSONObject(tasks.get(i).toString());
                    tas.tskid = obj.getLong("tskid");
                    tas.tskid_str = obj.getString("tskid_str");
                    tas.name = obj.getString("name");
                    tas.desc = obj.getString("desc");
                    tas.mcnt = obj.getInt("mcnt");
                    tas.mnum = obj.getInt("mnum");
                    // mcnt as a whole percentage of mnum, clamped to at least 1. For example, mcnt
                    // 3 and mnum 10 gives 30, and mcnt 0 gives 0, which is raised to 1. mnum 0
                    // skips the division, which would throw, and uses 1.
                    if (tas.mnum != 0) {
                        tas.percent = Math.max(1, tas.mcnt * 100 / tas.mnum);
                    } else {
                        tas.percent = 1;
                    }
                    tas.tarses = new ArrayList<>();
                    JSONArray ta = obj.getJSONArray("tars");
                    for (int j = 0; j < ta.length(); j++) {
                        JSONObject object = new JSONObject(ta.get(j).toString());
                        Tars tars = new Tars();
                        tars.tid = object.getLong("tid");
                        tars.tname = object.getString("tname");
                        tars.ticon = object.getString("ticon");
                        tas.tarses.add(tars);
                    }
                    groups.tasksList.add(tas);
                }
                // Assigned last, so getGroupList only ever sees a Group from this method after all
                // its tasks have been added.
                groupList = groups;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return eo;
    }


    public static Group getGroupList() {
        return groupList;
    }

    public static class Group {
        public long gid;
        public String gid_str;
        public String name;
        public String desc;
        public String html_desc;
        public String icon;
        public long c_time;
        public int mbnum;
        public boolean is_a;
        public boolean is_m;
        public List<Tasks> tasksList;
        public String title_url;
        public Owner owner;
        public int is_e;
        public String s_content;
        public int open_num;

        public long getGid() {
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

        public String getHtml_desc() {
            return html_desc;
        }

        public String getIcon() {
            return icon;
        }

        public long getC_time() {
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

        public String getTitle_url() {
            return title_url;
        }

        public List<Tasks> getTasksList() {
            return tasksList;
        }

        public int getIs_e() {
            return is_e;
        }

        public String getS_content() {
            return s_content;
        }

        public int getOpen_num() {
            return open_num;
        }
    }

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
     * percent is worked out during parsing rather than read from the JSON, and tarses holds the
     * task's tars entries in array order.
     */
    public static class Tasks {
        public long tskid;
        public String tskid_str;
        public String name;
        public String desc;
        public int mcnt;
        public int mnum;
        public int percent;
        public List<Tars> tarses;

        public long getTskid() {
            return tskid;
        }

        public String getTskid_str() {
            return tskid_str;
        }

        public List<Tars> getTarses() {
            return tarses;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public int getMcnt() {
            return mcnt;
        }

        public int getMnum() {
            return mnum;
        }

        public int getPercent() {
            return percent;
        }

    }

    public static class Tars {
        public long tid;
        public String tname;
        public String ticon;

        public long getTid() {
            return tid;
        }

        public String getTname() {
            return tname;
        }

        public String getTicon() {
            return ticon;
        }
    }

}
