/*
 * Jackson bean for one school: the mapper fills it through the setters and callers read it through
 * the getters, so each property name must match its JSON key. Keys it does not know are dropped
 * rather than failing the read.
 */
package com.ixdano.wkw.domain.school;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A school as the account's "school" carries it (the JSON SchoolEO reads): id, city, name, short
 * name and SchoolType id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class School {

    /**
     * 0 when the JSON has no "sid".
     */
    private int sid;
    private String city;
    private String name;
    private String alias;
    /**
     * Raw SchoolType id; SchoolType.of(type) returns null for an id it does not list, such as 4.
     */
    private int type;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
