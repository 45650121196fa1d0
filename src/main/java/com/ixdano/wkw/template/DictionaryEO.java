/*
 * Dictionary for one exam type: its id, plus an interval list that only same-package code such as
 * DictionaryMO fills.
 */
package com.ixdano.wkw.template;

import com.ixdano.wkw.enums.ExamType;

import java.util.ArrayList;
import java.util.List;

public class DictionaryEO {
    public final ExamType id;
    List<DictionaryIntervalEO> intervals;

    DictionaryEO(ExamType type) {
        this.id = type;
        this.intervals = new ArrayList<>();
    }
}
