/*
 * Immutable description of one exam: id, exam type, name, calendar date and three instants. The
 * package-private constructor means ExamMO's parser creates the instances, and toString prints
 * only id, type and name.
 */
package com.ixdano.wkw.template;

import com.ixdano.wkw.enums.ExamType;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class ExamEO {
    public final int examId;
    public final ExamType type;
    public final String name;
    public final LocalDate date;
    public final DateTime beginTime, endTime, resultTime;

    ExamEO(int examId, ExamType type, String name, LocalDate date,
           DateTime beginTime, DateTime endTime, DateTime resultTime) {
        this.examId = examId;
        this.type = type;
        this.name = name;
        this.date = date;

        this.beginTime = beginTime;
        this.endTime = endTime;
        this.resultTime = resultTime;
    }

    @Override
    public String toString() {
        return String.format("Exam(%d, %s, %s)", examId, type, name);
    }
}
