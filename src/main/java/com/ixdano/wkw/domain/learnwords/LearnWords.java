/*
 * A Jackson bean holding an id, a word and a flag; unknown JSON keys are skipped.
 */
package com.ixdano.wkw.domain.learnwords;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One answered question of a learning round: its id and word, and whether it was answered right
 * (submit_learn_words sends the ids as its "rights" and "wrongs" lists).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LearnWords {

    private int id;
    private String word;
    /**
     * The getter isRight makes the JSON key "right"; the value is false until set.
     */
    private boolean right;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }
}
