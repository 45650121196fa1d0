/*
 * A Jackson bean whose unknown JSON keys are skipped; all four fields are 0 until set.
 */
package com.ixdano.wkw.domain.exam;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One exam the user follows (follow_exam / get_follow_exams): the exam, the chosen exam site, the
 * ExamType id and the expected score (submit_exam_test / raise_exam_expect).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Exams {

    /**
     * Both ids are long, while Exam and ExamSite keep theirs as int, so comparing them widens the
     * int side.
     */
    private long eid;
    private long esid;
    private int type;
    /**
     * A plain int score with no range check.
     */
    private int expect;

    public long getEid() {
        return eid;
    }

    public void setEid(long eid) {
        this.eid = eid;
    }

    public long getEsid() {
        return esid;
    }

    public void setEsid(long esid) {
        this.esid = esid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getExpect() {
        return expect;
    }

    public void setExpect(int expect) {
        this.expect = expect;
    }
}
