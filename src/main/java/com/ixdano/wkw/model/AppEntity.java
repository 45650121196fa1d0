/*
 * Plain mutable holder for an app record, with one getter and one setter per private field and no
 * other logic.
 */
package com.ixdano.wkw.model;

public class AppEntity {
    /**
     * Boxed, so it is null until setBookID is called, unlike a primitive that would default to 0.
     */
    private Long BookID;
    private String Name;
    private String Desc;
    private String SmallIcon;
    private String LargeIcon;
    private String AppStore;
    private String YingYongBao;
    private String WanDouJia;

    public Long getBookID() {
        return BookID;
    }

    public void setBookID(Long bookID) {
        // The parameter names differ from the capitalised field names only in case, so each setter
        // assigns without this.
        BookID = bookID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getSmallIcon() {
        return SmallIcon;
    }

    public void setSmallIcon(String smallIcon) {
        SmallIcon = smallIcon;
    }

    public String getLargeIcon() {
        return LargeIcon;
    }

    public void setLargeIcon(String largeIcon) {
        LargeIcon = largeIcon;
    }

    public String getAppStore() {
        return AppStore;
    }

    public void setAppStore(String appStore) {
        AppStore = appStore;
    }

    public String getYingYongBao() {
        return YingYongBao;
    }

    public void setYingYongBao(String yingYongBao) {
        YingYongBao = yingYongBao;
    }

    public String getWanDouJia() {
        return WanDouJia;
    }

    public void setWanDouJia(String wanDouJia) {
        WanDouJia = wanDouJia;
    }
}
