/*
 * Holds the numeric object kinds that the book and timeline requests send.
 */
package com.ixdano.wkw.enums;

/**
 * Kind of object followed, unfollowed, looked up or browsed (sent as "type" by follow_book,
 * unfollow_book, get_book_detail and tree_books). The ids are the object types ("otype") the
 * server uses for the same objects: 1 book, 4 app, 5 task cell, 6 web resource, 7 online course.
 */
public enum NewObjectType {
    BOOK(1),
    APP(4),
    TASK(5),
    RESOURCE(6),
    COURSE(7);

    /**
     * The ids skip 2 and 3, and the enum has no reverse lookup, so callers only send id.
     */
    public final int id;

    NewObjectType(int id) {
        this.id = id;
    }
}
