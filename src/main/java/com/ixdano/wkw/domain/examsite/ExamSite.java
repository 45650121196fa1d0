/*
 * A Jackson bean with two ids, six location strings and a flag; keys without a matching property
 * are skipped, and strings missing from the JSON stay null.
 */
package com.ixdano.wkw.domain.examsite;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One exam site (the JSON ExamSiteMO reads): id, ExamType id, where it is, and whether it is open
 * for registration.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExamSite {

    /**
     * An int here, while Exams.esid, which names the chosen site, is a long.
     */
    private int esid;
    private int type;
    /**
     * nation, province, city, site and addr are independent strings; none of them is checked or
     * combined here.
     */
    private String nation;
    private String province;
    private String city;
    private String site;
    private String addr;
    private String extra;
    /**
     * Jackson names the property from isOpen and setOpen, so the JSON key is "open"; the value is
     * false when that key is missing.
     */
    private boolean open;

    public int getEsid() {
        return esid;
    }

    public void setEsid(int esid) {
        this.esid = esid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
