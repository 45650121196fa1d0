/*
 * Immutable pair of a property string and its meaning text, used as the entries of
 * WordEO.meanings.
 */
package com.ixdano.wkw.template;

public class WordMeaning {
	public final String property;
	public final String meaning;
	
	public WordMeaning(String property, String meaning) {
		this.property = property;
		this.meaning = meaning;
	}
}
