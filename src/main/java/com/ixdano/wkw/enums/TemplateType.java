/*
 * Lists the templates by their storage key and by whether the key goes into the update request.
 */
package com.ixdano.wkw.enums;

/**
 * A template held by template.Source: name is its key in templates.plist (the bundled asset and
 * the saved copy) and in get_template; autoUpdate puts it in the keys sent to get_template, so the
 * server can hand out a newer version.
 */
public enum TemplateType {
    /** Target tree and target list (TargetEO). */
    TARGET("target", true),
    /** Word dictionaries, one per exam type (DictionaryMO). */
    DICT_SAT("dict_sat", true),
    DICT_TOEFL("dict_toefl", true),
    DICT_CET4("dict_cet4", true),
    DICT_CET6("dict_cet6", true),
    DICT_GAOKAO("dict_gaokao", true),
    DICT_ZHONGKAO("dict_zhongkao", true),
    DICT_IELTS("dict_ielts", true),
    DICT_TEM4("dict_tem4", true),
    DICT_TEM8("dict_tem8", true);

    /**
     * The same string keys the plist entry and the get_template entry, so renaming it breaks both
     * lookups.
     */
    public final String name;
    /**
     * True for every constant here, so all of them are offered for update.
     */
    public final boolean autoUpdate;

    TemplateType(String name, boolean autoUpdate) {
        this.name = name;
        this.autoUpdate = autoUpdate;
    }
}
