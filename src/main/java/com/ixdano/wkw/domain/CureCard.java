/*
 * Holds nine colour values as strings: one per named text-view slot, plus color_score. Setters
 * store whatever string they receive, with no parsing or format check, so each getter returns null
 * until its setter has run.
 */
package com.ixdano.wkw.domain;

public class CureCard {

	/**
	 * The five color_down_text_view_* fields share one prefix and differ only by suffix (dowl,
	 * dowr, topl, topm, topr). Each has its own getter and setter, so changing one never affects
	 * the others.
	 */
	private String color_down_text_view_dowl;
	private String color_down_text_view_dowr;
	private String color_down_text_view_topl;
	private String color_down_text_view_topm;
	private String color_down_text_view_topr;
	private String color_middle_down_text_view;
	private String color_middle_top_text_view;
	/**
	 * color_score is a string like the others, not a number, and nothing here derives it from any
	 * other field.
	 */
	private String color_score;
	private String color_top_text_view;

	/**
	 * Accessor names repeat the field names with their underscores, for example
	 * getColor_top_text_view for color_top_text_view, so any name-based binding must use that
	 * exact form.
	 */
	public String getColor_top_text_view() {
		return color_top_text_view;
	}

	public void setColor_top_text_view(String color_top_text_view) {
		this.color_top_text_view = color_top_text_view;
	}

	public String getColor_middle_top_text_view() {
		return color_middle_top_text_view;
	}

	public void setColor_middle_top_text_view(String color_middle_top_text_view) {
		this.color_middle_top_text_view = color_middle_top_text_view;
	}

	public String getColor_middle_down_text_view() {
		return color_middle_down_text_view;
	}

	public void setColor_middle_down_text_view(String color_middle_down_text_view) {
		this.color_middle_down_text_view = color_middle_down_text_view;
	}

	public String getColor_score() {
		return color_score;
	}

	public void setColor_score(String color_score) {
		this.color_score = color_score;
	}

	public String getColor_down_text_view_topl() {
		return color_down_text_view_topl;
	}

	public void setColor_down_text_view_topl(String color_down_text_view_topl) {
		this.color_down_text_view_topl = color_down_text_view_topl;
	}

	public String getColor_down_text_view_topm() {
		return color_down_text_view_topm;
	}

	public void setColor_down_text_view_topm(String color_down_text_view_topm) {
		this.color_down_text_view_topm = color_down_text_view_topm;
	}

	public String getColor_down_text_view_topr() {
		return color_down_text_view_topr;
	}

	public void setColor_down_text_view_topr(String color_down_text_view_topr) {
		this.color_down_text_view_topr = color_down_text_view_topr;
	}

	public String getColor_down_text_view_dowl() {
		return color_down_text_view_dowl;
	}

	public void setColor_down_text_view_dowl(String color_down_text_view_dowl) {
		this.color_down_text_view_dowl = color_down_text_view_dowl;
	}

	public String getColor_down_text_view_dowr() {
		return color_down_text_view_dowr;
	}

	public void setColor_down_text_view_dowr(String color_down_text_view_dowr) {
		this.color_down_text_view_dowr = color_down_text_view_dowr;
	}
}
