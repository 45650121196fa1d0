/*
 * Immutable value holding one word's name, level, counts, scores, symbol, tags and meanings, all
 * set once in the constructor.
 */
package com.ixdano.wkw.template;

import java.util.List;

public class WordEO {
	public final int level;
	public final String name;
	public final int degree;
	public final float times;
	public final int fromPoint;
	public final int toPoint;
	public final String symbol;
	/**
	 * The constructor stores the list as passed, so later changes made by the caller show through
	 * here.
	 */
	public final List<WordMeaning> meanings;
	public final String tags;
	public final float ya;
	
	public WordEO(int level, String name, int degree, float times, int fromPoint, int toPoint, String symbol, List<WordMeaning> meanings, String tags, float ya) {
		this.level = level;
		this.name = name;
		this.degree = degree;
		this.times = times;
		this.fromPoint = fromPoint;
		this.toPoint = toPoint;
		this.symbol = symbol;
		this.meanings = meanings;
		this.tags = tags;
		this.ya = ya;
	}
}
