/*
 * Jackson bean for one named template: the mapper fills key and val through the setters, and
 * callers compare the key before decoding val.
 */
package com.ixdano.wkw.domain.words;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One word template as get_template hands it out under its name: the hash key of the version and
 * the data (base64 of the deflated template JSON). JacksonJsonUtil keeps them as a map by name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WordsTemplate {

    /**
     * Hash key of the template version.
     */
    private String key;
    /**
     * Base64 text of the deflated template JSON; it has to be decoded and inflated before use.
     */
    private String val;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
