/*
 * Mutable data holder that bundles a user name and password, a key, an int type, a template
 * string, a point score, a success level, and references to a WordsList and a WordsTemplate. Every
 * accessor only reads or writes its own field, with no validation or defaults. Unset strings and
 * objects stay null and the ints stay 0 until a setter runs.
 */
package com.ixdano.wkw.domain;

import com.ixdano.wkw.domain.words.WordsTemplate;
import com.ixdano.wkw.domain.wordslist.WordsList;

public class Application {

	private String key;
	private String passWord;
	private int pointScore;
	private String successLevel;
	private String template;
	private int type;
	private String userName;
	/**
	 * The setter stores the passed object reference itself, so later changes to that object show
	 * through getWordsList.
	 */
	private WordsList wordsList;
	private WordsTemplate wordsTemplate;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public WordsTemplate getWordsTemplate() {
		return wordsTemplate;
	}

	public void setWordsTemplate(WordsTemplate wordsTemplate) {
		this.wordsTemplate = wordsTemplate;
	}

	public WordsList getWordsList() {
		return wordsList;
	}

	public void setWordsList(WordsList wordsList) {
		this.wordsList = wordsList;
	}

	public String getSuccessLevel() {
		return successLevel;
	}

	public void setSuccessLevel(String successLevel) {
		this.successLevel = successLevel;
	}

	public int getPointScore() {
		return pointScore;
	}

	public void setPointScore(int pointScore) {
		this.pointScore = pointScore;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
}
