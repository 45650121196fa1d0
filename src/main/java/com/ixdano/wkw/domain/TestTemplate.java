/*
 * Extends Application with one extra string field that starts as "aa" rather than null.
 */
package com.ixdano.wkw.domain;

public class TestTemplate extends Application {
	private String testValue = "aa";

	public String getTestValue() {
		return testValue;
	}

	public void setTestValue(String testValue) {
		this.testValue = testValue;
	}

}
