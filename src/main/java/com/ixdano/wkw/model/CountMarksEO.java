/*
 * Turns one JSON record read through JsonStreamReader into a spent count plus the details of a
 * single book, held in the nested BookAccount. creatByJson is the parsing entry point, and the
 * constructors and getters let other code build or read the same shape directly.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.utils.json.JsonStreamReader;

public class CountMarksEO {
    public Integer spent;
    public BookAccount bookAccount;

    /**
     * Returns null when the reader reports a null value, so callers must check the result.
     * Otherwise the top-level spent is read first, then the book sub-element is copied field by
     * field into a new BookAccount that is attached at the end.
     */
    public static CountMarksEO creatByJson(JsonStreamReader reader){
        CountMarksEO item;
        if(reader.isNull()){
            item = null;
        }else{
            item = new CountMarksEO();
            item.spent = reader.readInt("spent");



            // The book details sit under the key book, not at the top level, and each BookAccount
            // field is read with a key equal to its field name.
            JsonStreamReader streamReader = reader.readElement("book");
            BookAccount bookAccount = new BookAccount();
            bookAccount.bid = streamReader.readLong("bid");
            bookAccount.bid_str = streamReader.readString("bid_str");
            bookAccount.isbn = streamReader.readString("isbn");
            bookAccount.title = streamReader.readString("title");
            bookAccount.small_image = streamReader.readString("small_image");
            bookAccount.medium_image = streamReader.readString("medium_image");
            bookAccount.large_image = streamReader.readString("large_image");

            item.bookAccount = bookAccount;
        }
        return item;
    }

    /**
     * Builds a record without JSON, and the int argument is boxed into the Integer field spent.
     */
    public CountMarksEO( int spent, CountMarksEO.BookAccount bookAccount) {
        this.spent = spent;
        this.bookAccount = bookAccount;
    }

    public CountMarksEO() {
    }

    public Integer getSpent() {
        return spent;
    }

    public CountMarksEO.BookAccount getBookAccount() {
        return bookAccount;
    }

    /**
     * Book details under one spent count, with bid holding the id as a number and bid_str as text.
     */
    public static class BookAccount {
        public long bid;
        public String bid_str;
        public String isbn;
        public String title;
        public String small_image;
        public String medium_image;
        public String large_image;

        public long getBid() {
            return bid;
        }

        public String getBid_str() {
            return bid_str;
        }

        public String getIsbn() {
            return isbn;
        }

        public String getTitle() {
            return title;
        }

        public String getSmall_image() {
            return small_image;
        }

        public String getMedium_image() {
            return medium_image;
        }

        public String getLarge_image() {
            return large_image;
        }

        public BookAccount(long bid, String bid_str, String isbn, String title, String small_image, String medium_image, String large_image) {
            this.bid = bid;
            this.bid_str = bid_str;
            this.isbn = isbn;
            this.title = title;
            this.small_image = small_image;
            this.medium_image = medium_image;
            this.large_image = large_image;
        }

        public BookAccount() {
        }
    }
}
