/*
 * A mutable bean with no logic. Every field except id has both a getter and a setter, and all
 * fields keep Java's zero values until the reader fills them. Nothing here checks that answer
 * points to a filled choice or that the counters agree with one another.
 */
package com.ixdano.wkw.domain.learnwords;

/**
 * One question of a learning round (get_learn_words): the word, its four choices and the number
 * of the right one, with the round's counters copied onto every question by
 * JacksonJsonUtil.jsonToQuestions. Probabilities are percentages.
 */
public class Questions {

    /**
     * Only settable: with no getter, code outside this class cannot read it back.
     */
    private int id;
    /**
     * From here to probability, WordsCard carries the same fields under the same names and types,
     * so a question's values can be moved onto a card one setter at a time.
     */
    private int answer;
    private String choice1;
    private String choice2;
    private String choice3;
    private String choice4;
    private String word;
    /**
     * The _one and _cnt counters are separate ints; none is derived from another here.
     */
    private int total_one;
    private int learned_one;
    /**
     * Floats, so a percentage such as 37.5 keeps its fraction.
     */
    private float probability_next;
    private int result;
    private int total_cnt;
    private int learned_cnt;
    private float probability;

    public void setId(int id) {
        this.id = id;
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

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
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
