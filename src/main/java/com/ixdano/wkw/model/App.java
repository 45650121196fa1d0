/*
 * Lets one app entry be written to and rebuilt from an Android Parcel. writeToParcel writes nine
 * values in a fixed order and CREATOR reads them back in that same order, so adding, removing or
 * reordering a field must be done in both places or every later value lands in the wrong field.
 */
package com.ixdano.wkw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class App implements Parcelable {
    public int otype;
    public Long oid;
    public String oid_str;
    public String oname;
    public String small_icon;
    public String large_icon;
    public String download_url;
    public int followed;
    public String desc;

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

    public String getSmall_icon() {
        return small_icon;
    }

    public String getLarge_icon() {
        return large_icon;
    }

    public String getDownload_url() {
        return download_url;
    }

    public int getFollowed() {
        return followed;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * setCREATOR and setCreator both replace the shared static CREATOR that unparcelling uses for
     * every App.
     */
    public static void setCREATOR(Creator<App> CREATOR) {
        App.CREATOR = CREATOR;
    }

    public static Creator<App> getCreator() {
        return CREATOR;
    }

    public static void setCreator(Creator<App> creator) {
        CREATOR = creator;
    }

    @Override
    public int describeContents() {
        // Zero: no special objects such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {


        dest.writeInt(otype);
        // oid is a boxed Long unboxed by writeLong, so it must be non-null when the object is
        // parcelled.
        dest.writeLong(oid);
        dest.writeString(oid_str);
        dest.writeString(oname);
        dest.writeString(small_icon);
        dest.writeString(large_icon);
        dest.writeString(download_url);
        dest.writeInt(followed);
        dest.writeString(desc);
    }

    public static Creator<App> CREATOR =  new Creator<App>() {
        @Override
        public  App createFromParcel(Parcel source) {
            // Reads in the exact order writeToParcel writes: int, long, five strings, int, string.
            App appInfo = new App();
            appInfo.otype = source.readInt();
            appInfo.oid = source.readLong();
            appInfo.oid_str = source.readString();
            appInfo.oname = source.readString();
            appInfo.small_icon = source.readString();
            appInfo.large_icon = source.readString();
            appInfo.download_url = source.readString();
            appInfo.followed = source.readInt();
            appInfo.desc = source.readString();
            return appInfo;
        }

        @Override
        public App[] newArray(int size) {
            return new App[size];
        }


    };



}
