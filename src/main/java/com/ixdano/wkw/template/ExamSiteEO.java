/*
 * Immutable exam site record: id, exam type, location text from nation down to address, an extra
 * text and an open flag. Only package code such as ExamSiteMO can construct it, and toString
 * leaves out the location fields.
 */
package com.ixdano.wkw.template;

import com.ixdano.wkw.enums.ExamType;

public class ExamSiteEO {
    public final int examSiteId;
    public final ExamType type;
    public final String nation, province, city, site, address, extra;
    public final boolean isOpen;

    ExamSiteEO(
            int examSiteId, ExamType type, String nation, String province, String city,
            String site, String address, String extra, boolean isOpen) {
        this.examSiteId = examSiteId;
        this.type = type;
        this.nation = nation;
        this.province = province;
        this.city = city;
        this.site = site;
        this.address = address;
        this.extra = extra;
        this.isOpen = isOpen;
    }

    @Override
    public String toString() {
        return String.format("ExamSite(%d, %s, open=%b)", examSiteId, type, isOpen);
    }
}
