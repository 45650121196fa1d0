/*
 * Calls of(int) on each enum with one unknown id and needs no setup or Android runtime.
 */
package com.ixdano.wkw.enums;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The types read from server JSON (account, third-party platform, school, exam, exam site) go
 * through of(int) inside the parsers of whole responses; an id the client does not know must give
 * null, not an exception that would fail the login or the list.
 */
public class EnumOfTest {

    @Test
    public void unknownIdsGiveNull() {
        // The ids cover a large value, zero and a negative value.
        assertNull(AccountType.of(99));
        assertNull(AccountPlatform.of(2));
        assertNull(SchoolType.of(0));
        assertNull(ExamType.of(-1));
        assertNull(LoginType.of(7));
    }
}
