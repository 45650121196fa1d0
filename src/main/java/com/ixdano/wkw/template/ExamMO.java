/*
 * Keeps the exam template in one static map keyed by exam id. load fills the map and the static
 * getters read it. Each load clears the map first, so it replaces earlier data rather than
 * merging. LinkedHashMap keeps exams in JSON order.
 */
package com.ixdano.wkw.template;

import android.util.Log;

import com.ixdano.wkw.enums.ExamType;
import com.ixdano.wkw.utils.DateTimeUtil;
import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public final class ExamMO {
    private static final String TAG = ExamMO.class.getSimpleName();
    private static final ExamMO instance = new ExamMO();

    private final Map<Integer, ExamEO> examMap;

    public static void load(String content) {
        instance.load(JsonStreamReader.create(content));
    }

    /**
     * Returns a new list, so callers can change it without touching the stored map.
     */
    public static List<ExamEO> gets() {
        return new ArrayList<>(instance.examMap.values());
    }

    /**
     * Scans every exam linearly and returns an empty list when none match.
     */
    public static List<ExamEO> getByType(ExamType type) {
        ArrayList<ExamEO> list = new ArrayList<>();

        for(ExamEO exam : instance.examMap.values()) {
            if (exam.type == type) list.add(exam);
        }

        return list;
    }
    /**
     * Returns null for an id that was never loaded.
     */
    public static ExamEO getByExamId(int examId) {
        return instance.examMap.get(examId);
    }

    private ExamMO() {
        this.examMap = new LinkedHashMap<>();
    }

    private void load(JsonStreamReader jroot) {
        this.examMap.clear();

        for (JsonStreamReader jitem : jroot.streamElement()) {
            // The date is the first element of the "date" array, parsed with LocalDate.parse. The
            // three times go through the ISO 8601 helper.
            ExamEO exam = new ExamEO(
                jitem.readInt("eid"),
                ExamType.of(jitem.readInt("type")),
                jitem.readString("name"),
                LocalDate.parse(jitem.readElement("date").readString(0)),
                DateTimeUtil.parseIso8601DateTime(jitem.readString("b_time")),
                DateTimeUtil.parseIso8601DateTime(jitem.readString("e_time")),
                DateTimeUtil.parseIso8601DateTime(jitem.readString("r_time")));

            // A repeated eid replaces the earlier exam but keeps that exam's first position in
            // iteration order.
            this.examMap.put(exam.examId, exam);
        }
        Log.i(TAG, "ExamMO.load() " + this.examMap.size());
    }
}
