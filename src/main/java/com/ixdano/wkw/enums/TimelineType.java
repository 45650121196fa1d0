/*
 * Enum of timeline kinds; each id goes out as "type" together with the matching "tid".
 */
package com.ixdano.wkw.enums;

/**
 * Which timeline list_marks returns (sent as "type"; "tid" then names the target, group or user).
 */
public enum TimelineType {
    /** Everyone's marks; tid is 0. */
    ALL(0),
    /** Marks under one target; tid is the target id. */
    OBJECT(1),
    /** Marks in one group; tid is the group id. */
    GROUP(2),
    /** One user's marks; tid is the user id. */
    USER(3);

    /**
     * The value sent as "type".
     */
    public final int id;

    TimelineType(int id) {
        this.id = id;
    }
}
