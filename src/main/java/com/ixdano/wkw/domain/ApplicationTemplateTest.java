package com.ixdano.wkw.domain;

/**
 * The application state as JacksonJsonUtil.applicationToJson / jsonToApplication write and read
 * it: the properties of Application (user name, password, key, template, type, score, level, word
 * list and word template).
 */
public class ApplicationTemplateTest extends Application {
}
