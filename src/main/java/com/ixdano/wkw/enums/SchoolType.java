/*
 * Maps a school's numeric type to constants and back through of.
 */
package com.ixdano.wkw.enums;

/**
 * Kind of school, read from a school's "type" (SchoolEO).
 */
public enum SchoolType {
    JUNIOR_MIDDLE(1),
    SENIOR_HIGH(2),
    UNIVERSITY(3);

    public final int id;

    SchoolType(int id) {
        this.id = id;
    }

    /**
     * Returns null for an unknown id, so a school of a kind the client does not know leaves the
     * type unset instead of failing the account it comes with.
     */
    public static SchoolType of(int id) {
        // Linear scan over the three constants; of(3) gives UNIVERSITY and of(0) gives null.
        for (SchoolType t : values()) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }
}
