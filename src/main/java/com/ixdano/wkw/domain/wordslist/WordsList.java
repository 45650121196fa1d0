/*
 * Jackson bean pairing an exam type id with its word strings, written and read through the getters
 * and setters.
 */
package com.ixdano.wkw.domain.wordslist;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of words of one exam type (ExamType id), as JacksonJsonUtil.WordsListToJson /
 * jsonToWordsList write and read it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WordsList {

    private int type;
    /**
     * Starts as an empty list, so a new object never returns null from getWords; setWords replaces
     * the list itself rather than copying into it.
     */
    private List<String> words = new ArrayList<String>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getWords() {
        return words;
    }

    public void setWords(List<String> words) {
        this.words = words;
    }
}
