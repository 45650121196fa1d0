/*
 * A mutable bean with no logic: each field has a matching getter and setter, and all fields except
 * flag and know start at Java's zero values. The second block of fields repeats those of Questions
 * under the same names and types, so a question's values can be copied onto a card one setter at a
 * time.
 */
package com.ixdano.wkw.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One word card: the word with its phonetic symbol, meaning, exam flags and the levels (1 to 3)
 * of the green, orange and red bars, plus the question and learning counters when it comes from
 * a learning round. GetLearnWords fills it; WordsAdapter and SecretWordsAdapter show it and pass
 * whole lists on as JSON (JacksonJsonUtil.listToJson / jsonToList), so every property has a
 * getter and a setter.
 */
public class WordsCard {

    private String word;
    private String symbol;
    private String means;
    /**
     * Starts as an empty list, so a card built without flags can be iterated at once; setFlag
     * stores the list it is given, and getFlag returns that same list, so changes made through
     * either side alter the card.
     */
    private List<String> flag = new ArrayList<String>();
    /**
     * The bar levels stay 0 until set, which is outside the 1 to 3 range of a filled card.
     */
    private int green;
    private int orange;
    private int red;
    /** "认识", "不认识", or "" for a card of a learning round (no review bar). */
    private String know = "";
    private int wcnt;
    private float ya;

    /**
     * The number of the right choice among choice1 to choice4.
     */
    private int answer;
    private String choice1;
    private String choice2;
    private String choice3;
    private String choice4;
    /**
     * Round counters; they are the same on every card of one round, because the questions they
     * come from each carry copies of the round's values.
     */
    private int total_one;
    private int learned_one;
    /**
     * Probabilities are percentages stored as floats, so a value such as 37.5 keeps its fraction.
     */
    private float probability_next;
    private int result;
    private int total_cnt;
    private int learned_cnt;
    private float probability;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getMeans() {
        return means;
    }

    public void setMeans(String means) {
        this.means = means;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getFlag() {
        return flag;
    }

    public void setFlag(List<String> flag) {
        this.flag = flag;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getOrange() {
        return orange;
    }

    public void setOrange(int orange) {
        this.orange = orange;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    /**
     * Not null unless setKnow(null) is called, since the field starts as an empty string.
     */
    public String getKnow() {
        return know;
    }

    public void setKnow(String know) {
        this.know = know;
    }

    public int getWcnt() {
        return wcnt;
    }

    public void setWcnt(int wcnt) {
        this.wcnt = wcnt;
    }

    public float getYa() {
        return ya;
    }

    public void setYa(float ya) {
        this.ya = ya;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public String getChoice1() {
        return choice1;
    }

    public void setChoice1(String choice1) {
        this.choice1 = choice1;
    }

    public String getChoice2() {
        return choice2;
    }

    public void setChoice2(String choice2) {
        this.choice2 = choice2;
    }

    public String getChoice3() {
        return choice3;
    }

    public void setChoice3(String choice3) {
        this.choice3 = choice3;
    }

    public String getChoice4() {
        return choice4;
    }

    public void setChoice4(String choice4) {
        this.choice4 = choice4;
    }

    public int getTotal_one() {
        return total_one;
    }

    public void setTotal_one(int total_one) {
        this.total_one = total_one;
    }

    public int getLearned_one() {
        return learned_one;
    }

    public void setLearned_one(int learned_one) {
        this.learned_one = learned_one;
    }

    public float getProbability_next() {
        return probability_next;
    }

    public void setProbability_next(float probability_next) {
        this.probability_next = probability_next;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getTotal_cnt() {
        return total_cnt;
    }

    public void setTotal_cnt(int total_cnt) {
        this.total_cnt = total_cnt;
    }

    public int getLearned_cnt() {
        return learned_cnt;
    }

    public void setLearned_cnt(int learned_cnt) {
        this.learned_cnt = learned_cnt;
    }

    public float getProbability() {
        return probability;
    }

    public void setProbability(float probability) {
        this.probability = probability;
    }
}
