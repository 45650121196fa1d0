/*
 * Pairs each exam type id with the dictionary template of its words, so a caller holding an exam
 * id can reach the template name through templateId.name.
 */
package com.ixdano.wkw.enums;

/**
 * Exam type, sent as "type" by the exam and word commands. The ids are those of
 * AppUtils.Exam_Type; templateId is the dictionary template of the exam's words (none for NA).
 */
public enum ExamType {
    /**
     * Id 0 has no dictionary, so callers must check templateId for null before using it.
     */
    NA(0, null),
    SAT(1, TemplateType.DICT_SAT),
    TOEFL(2, TemplateType.DICT_TOEFL),
    CET4(3, TemplateType.DICT_CET4),
    CET6(4, TemplateType.DICT_CET6),
    GAOKAO(5, TemplateType.DICT_GAOKAO),
    ZHONGKAO(6, TemplateType.DICT_ZHONGKAO),
    IELTS(7, TemplateType.DICT_IELTS),
    TEM4(8, TemplateType.DICT_TEM4),
    TEM8(9, TemplateType.DICT_TEM8);

    public final int id;
    /**
     * Null only for NA; every other constant names its own DICT_ template.
     */
    public final TemplateType templateId;

    ExamType(int id, TemplateType templateId) {
        this.id = id;
        this.templateId = templateId;
    }

    /**
     * Returns null for an unknown id, so an exam or exam site of a type the client does not know
     * is kept with no type instead of failing the whole list it comes in.
     */
    public static ExamType of(int id) {
        // Ids run from 0 to 9 in declaration order, but the lookup still scans rather than
        // indexing values(); of(4) gives CET6, of(10) gives null.
        for (ExamType t : values()) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }
}
