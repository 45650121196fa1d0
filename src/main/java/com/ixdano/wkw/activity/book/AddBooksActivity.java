package com.ixdano.wkw.activity.book;

/**
 * The book catalogue from its root, opened by the "add book" cell and action of
 * BookCheckInMainFragment. It is AddBookListActivity without a "path" extra, so its
 * BookListDetailFragment starts at "/"; its folder rows open AddBookListActivity.
 */
public class AddBooksActivity extends AddBookListActivity {
}
