/*
 * Models one multiple-choice item: a word, four option texts a to d, a correctness flag for each
 * option, a checked flag and a trueItem int. Every accessor only reads or writes its field.
 * Nothing keeps trueItem in step with the four flags, so callers must set both consistently.
 */
package com.ixdano.wkw.domain;

public class WordTest {
	private String word;
	private String itema;
	private boolean isitematrue;

	private String itemb;
	private boolean isitembtrue;

	private String itemc;
	private boolean isitemctrue;

	private String itemd;
	private boolean isitemdtrue;
	
	/**
	 * ischecked is independent of the option flags; it starts false and changes only through
	 * setIschecked.
	 */
	private boolean ischecked;
	/**
	 * trueItem starts at 0 and accepts any int, since no range is enforced.
	 */
	private int trueItem;
	
	public int getTrueItem() {
		return trueItem;
	}
	public void setTrueItem(int trueItem) {
		this.trueItem = trueItem;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public String getItema() {
		return itema;
	}
	public void setItema(String itema) {
		this.itema = itema;
	}
	public boolean isIsitematrue() {
		return isitematrue;
	}
	public void setIsitematrue(boolean isitematrue) {
		this.isitematrue = isitematrue;
	}
	public String getItemb() {
		return itemb;
	}
	public void setItemb(String itemb) {
		this.itemb = itemb;
	}
	public boolean isIsitembtrue() {
		return isitembtrue;
	}
	public void setIsitembtrue(boolean isitembtrue) {
		this.isitembtrue = isitembtrue;
	}
	public String getItemc() {
		return itemc;
	}
	public void setItemc(String itemc) {
		this.itemc = itemc;
	}
	public boolean isIsitemctrue() {
		return isitemctrue;
	}
	public void setIsitemctrue(boolean isitemctrue) {
		this.isitemctrue = isitemctrue;
	}
	public String getItemd() {
		return itemd;
	}
	public void setItemd(String itemd) {
		this.itemd = itemd;
	}
	public boolean isIsitemdtrue() {
		return isitemdtrue;
	}
	public void setIsitemdtrue(boolean isitemdtrue) {
		this.isitemdtrue = isitemdtrue;
	}
	public boolean isIschecked() {
		return ischecked;
	}
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
	

}
