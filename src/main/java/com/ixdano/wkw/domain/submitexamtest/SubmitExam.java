/*
 * Jackson bean for a submitted test result, written and read through its getters and setters under
 * the keys "type", "test" and "expect".
 */
package com.ixdano.wkw.domain.submitexamtest;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A placement test result as submit_exam_test sends it: ExamType id, the test score and the
 * expected score.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmitExam {

    /**
     * Raw ExamType id; ExamType.of maps it back and gives null for an unknown id.
     */
    private int type;
    private int test;
    private int expect;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTest() {
        return test;
    }

    public void setTest(int test) {
        this.test = test;
    }

    public int getExpect() {
        return expect;
    }

    public void setExpect(int expect) {
        this.expect = expect;
    }
}
