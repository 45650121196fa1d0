package com.ixdano.wkw.domain.words;

/**
 * A single word template written and read on its own (JacksonJsonUtil.WordsTemplateToJson /
 * jsonToWordsTemplate); same JSON as WordsTemplate.
 */
public class WordsTemplateTest extends WordsTemplate {
}
