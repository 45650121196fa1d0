/*
 * Holds a word name and its wcnt count, which GetLearnWords uses to look up and grade review
 * cards.
 */
package com.ixdano.wkw.domain;

public class ReviewWords {

	private String name;
	private int wcnt;

	public int getWcnt() {
		return wcnt;
	}

	public void setWcnt(int wcnt) {
		this.wcnt = wcnt;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
