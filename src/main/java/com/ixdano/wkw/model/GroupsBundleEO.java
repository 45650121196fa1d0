/*
 * Parses a groups array from a JsonStreamReader's text into a list of Groups summaries, each with
 * its Owner. HTML descriptions are converted to text through HtmlUtil when present. Unlike
 * GroupDetailEO, the results stay on the returned instance, and is_a and is_m are read as ints.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.utils.json.JsonStreamReader;
import com.ixdano.wkw.utils.util.HtmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsBundleEO {
    public List<Groups> groups;

    /**
     * Returns null for a null reader. Exceptions are caught and printed, and groups parsed before
     * the failing one stay in the list.
     */
    public static GroupsBundleEO createByJson(JsonStreamReader reader){
        GroupsBundleEO item;
        if(reader.isNull()){
            item = null;
        }else{
            item = new GroupsBundleEO();
            item.groups = new ArrayList<>();

            if(item.groups.size() > 0){
                item.groups.clear();
            }

            try {
                JSONObject root = new JSONObject(reader.toString());
                JSONArray array = root.getJSONArray("groups");
                for(int i = 0; i < array.length();i++){
                    JSONObject grou = new JSONObject(array.get(i).toString());
                    Groups group = new Groups();
                    group.gid = grou.getLong("gid");
                    group.gid_str = grou.getString("gid_str");
                    group.name = grou.getString("name");
                    // desc is optional, and without it the field stays null rather than an empty
                    // string.
                    if(grou.has("desc")){
                        group.desc = HtmlUtil.getTextFromHtml(grou.getString("desc"));
                    }
                    // These keys use get and are required, so a missing one stops parsing of this
                    // group and all later ones.
                    group.c_time = grou.getString("c_time");
                    group.mbnum = grou.getInt("mbnum");
                    group.is_a = grou.getInt("is_a");
                    group.is_m = grou.getInt("is_m");
                    group.icon = grou.getString("icon");

                    // owner must be present, because optJSONObject returns null for a missing key
                    // and the next line would then throw, ending the loop.
                    JSONObject ownerobj = grou.optJSONObject("owner");
                    Owner owner = new Owner();
                    owner.uid = ownerobj.optLong("uid");
                    owner.uid_str = ownerobj.optString("uid_str");
                    owner.nickname = ownerobj.optString("nickname");
                    owner.headurl = ownerobj.optString("headurl");
                    group.owner = owner;
                    group.is_e = grou.optInt("is_e");
                    group.s_content = grou.optString("s_content");
                    group.open_num = grou.optInt("open_num");


                    item.groups.add(group);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return item;
    }

    public List<Groups> getGroups() {
        return groups;
    }

    public static class Groups{
        public long gid;
        public String gid_str;
        public String name;
        public String desc;
        public String c_time;
        public int mbnum;
        public int is_a;
        public int is_m;
        public String icon;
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

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getC_time() {
            return c_time;
        }

        public int getMbnum() {
            return mbnum;
        }

        public int getIs_a() {
            return is_a;
        }

        public int getIs_m() {
            return is_m;
        }

        public String getIcon() {
            return icon;
        }

        public Owner getOwner() {
            return owner;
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

    public static class Owner{
        /**
         * When built by createByJson this is filled from optLong, so it is 0 rather than null when
         * uid is missing.
         */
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

}
