/*
 * Plain data record for one hot circle or topic entry, holding identifiers, the owner, display
 * text, a creation time and counters; each value is both a public field and has a getter.
 */
package com.ixdano.wkw.mvp.model.entity;

public class EntityInfo {
    /**
     * Boxed Long, so unlike the int fields below it can hold null, and getGid returns it without
     * unboxing.
     */
    public Long gid;
    public String gid_str;
    public Owners owner;
    public String name; // 圈子名
    public String desc;
    public String icon;
    public String title_url;
    public Long c_time;
    /**
     * Primitive ints default to 0 when never assigned, so a missing count or flag reads as zero
     * rather than null.
     */
    public int mbnum; //成员数目
    public int open_num;//话题文章数
    public int is_a;//话题
    public int is_m;//圈子
    public int is_e;//企业
    public String s_content;

    public Long getGid() {
        return gid;
    }

    public String getGid_str() {
        return gid_str;
    }

    public Owners getOwner() {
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

    public int getIs_a() {
        return is_a;
    }

    public int getIs_m() {
        return is_m;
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


    /**
     * Non-static inner class, so each Owners instance is bound to an enclosing EntityInfo; being
     * package-private, its type cannot be named outside this package even though getOwner is
     * public.
     */
    class Owners
    {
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
