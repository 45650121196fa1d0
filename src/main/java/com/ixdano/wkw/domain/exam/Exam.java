/*
 * A Jackson 1 bean read from JSON; @JsonIgnoreProperties makes the reader skip keys that have no
 * matching property instead of failing.
 */
package com.ixdano.wkw.domain.exam;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.List;

/**
 * One exam as get_exams lists it (the JSON ExamMO reads): id, ExamType id, name, exam dates
 * ("yyyy-MM-dd") and the begin, end and result times ("yyyy-MM-dd HH:mm:ss Z").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Exam {

    /**
     * An int id here, while Exams keeps eid as a long.
     */
    private int eid;
    private int type;
    private String name;
    /**
     * The dates and times stay strings in their JSON formats; nothing here parses them, so a
     * reader must apply the patterns itself.
     */
    private List<String> date;
    /**
     * b_time, e_time and r_time map to JSON keys of the same names through their underscore
     * getters and setters.
     */
    private String b_time;
    private String e_time;
    private String r_time;

    public int getEid() {
        return eid;
    }

    public void setEid(int eid) {
        this.eid = eid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getDate() {
        return date;
    }

    public void setDate(List<String> date) {
        this.date = date;
    }

    public String getB_time() {
        return b_time;
    }

    public void setB_time(String b_time) {
        this.b_time = b_time;
    }

    public String getE_time() {
        return e_time;
    }

    public void setE_time(String e_time) {
        this.e_time = e_time;
    }

    public String getR_time() {
        return r_time;
    }

    public void setR_time(String r_time) {
        this.r_time = r_time;
    }
}
