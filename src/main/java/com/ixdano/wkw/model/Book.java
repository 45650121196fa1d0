/*
 * Mutable book record with three ways out. The getters and setters serve the screens.
 * getDoubanJson rebuilds the external lookup's JSON shape from the fields. writeToParcel and
 * CREATOR carry every field, in one fixed order, across Intents. The "" versus null defaults below
 * matter to callers that test isEmpty() or check for null, so keep them when adding fields.
 */
package com.ixdano.wkw.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A book as the check-in grids, the book detail and the check-in form show it. Filled from the
 * server's object JSON (BaseAppCompatActivity.getBookInfoFromJSONObject /
 * getNewBookInfoFromJSONObject: id is the decimal "oid"/"bid_str"), from the external ISBN lookup
 * (TargetTimeLineDetail) or by hand; it travels between screens in Intents as "book".
 *
 * Text fields start as "" (the grids test getBitmap().isEmpty() and getTitle().isEmpty() on books
 * nothing filled), except those the book detail shows, which start as null (the detail shows its
 * placeholder for null), and type starts as 0 (the grids unbox it).
 */
public class Book implements Parcelable {

    /**
     * The id stays "" rather than null, so getDoubanJson always writes an "id" key.
     */
    private String id = "";
    private String title = "";
    private String author = null;
    private String authorInfo = "";
    private String bitmap = "";
    private String ISBN = null;
    private String publisher = null;
    private String publishDate = null;
    private String summary = null;
    private String page = null;
    private String price = null;
    private String tag = "";
    private String content = "";
    private String url = "";
    /**
     * Defaults to 0.0, so a book that never had setRate called sends an "average" of 0.
     */
    private double rate;
    private int reviewCount;
    /** 0 for a book in use, 1 for a hot book (BookCheckInMainFragment's sections). */
    private Integer type = 0;

    public Book() {
    }

    /** A book with only a title and a cover; ("", "") is the grids' "add a book" cell. */
    public Book(String title, String bitmap) {
        // Leaves every other field at its default, so author and ISBN stay null.
        this.title = title;
        this.bitmap = bitmap;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The authors, each preceded by a space (" A B"). */
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorInfo(String authorInfo) {
        this.authorInfo = authorInfo;
    }

    /** The cover image URL. */
    public String getBitmap() {
        return bitmap;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public String getISBN() {
        return ISBN;
    }

    public void setISBN(String ISBN) {
        this.ISBN = ISBN;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /** The tag names, each preceded by a space (" x y"). */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /** The table of contents. */
    public void setContent(String content) {
        this.content = content;
    }

    /** The e-book link. */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * The book in the external ISBN API's format, the form TargetTimeLineDetail reads it in and
     * follow_douban_book sends it on: id, isbn13, title, author, author_intro, images.large,
     * publisher, pubdate, pages, price, summary, catalog, ebook_url, rating and tags. The joined
     * author string stays one entry of "author" (a name may hold spaces); tags are split at
     * spaces again; a rating the lookup did not give (NaN) is left out.
     */
    public String getDoubanJson() {
        try {
            JSONObject json = new JSONObject();
            // org.json's put removes a key whose value is null, so null fields such as ISBN,
            // publisher or summary are left out of the output rather than written as null.
            json.put("id", id);
            json.put("isbn13", ISBN);
            json.put("title", title);
            JSONArray authors = new JSONArray();
            // A null or blank author gives an empty array; otherwise the whole trimmed string is
            // the one element, e.g. " A B" becomes ["A B"].
            if (author != null && !author.trim().isEmpty()) {
                authors.put(author.trim());
            }
            json.put("author", authors);
            json.put("author_intro", authorInfo);
            // Nested to match the lookup's "images": {"large": url} shape.
            json.put("images", new JSONObject().put("large", bitmap));
            json.put("publisher", publisher);
            json.put("pubdate", publishDate);
            json.put("pages", page);
            json.put("price", price);
            json.put("summary", summary);
            json.put("catalog", content);
            json.put("ebook_url", url);
            // "numRaters" is always written, and is 0 when setReviewCount was never called.
            JSONObject rating = new JSONObject().put("numRaters", reviewCount);
            if (!Double.isNaN(rate) && !Double.isInfinite(rate)) {
                // optDouble gives NaN when the lookup had no average
                rating.put("average", rate);
            }
            json.put("rating", rating);
            JSONArray tags = new JSONArray();
            if (tag != null) {
                // Trimming first keeps a leading space from giving an empty first piece; " x y"
                // gives ["x", "y"], while "" splits to [""], which the isEmpty test then skips.
                for (String name : tag.trim().split("\\s+")) {
                    if (!name.isEmpty()) {
                        tags.put(new JSONObject().put("name", name));
                    }
                }
            }
            json.put("tags", tags);
            return json.toString();
        } catch (JSONException e) {
            // put() throws only for non-finite numbers, which are left out above
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        // 0 because the book carries no file descriptors.
        return 0;
    }

    /** Written in the order CREATOR reads back. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, so the null-default fields survive the trip as null.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(authorInfo);
        dest.writeString(bitmap);
        dest.writeString(ISBN);
        dest.writeString(publisher);
        dest.writeString(publishDate);
        dest.writeString(summary);
        dest.writeString(page);
        dest.writeString(price);
        dest.writeString(tag);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeDouble(rate);
        dest.writeInt(reviewCount);
        // writeValue writes a type tag before the value, so a null type also survives; it must be
        // read back with readValue.
        dest.writeValue(type);
    }

    public static final Creator<Book> CREATOR = new Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel in) {
            // Starts from the defaults, then every field is overwritten in the exact order
            // writeToParcel wrote it; adding a field means adding it at the same position in both
            // places.
            Book book = new Book();
            book.id = in.readString();
            book.title = in.readString();
            book.author = in.readString();
            book.authorInfo = in.readString();
            book.bitmap = in.readString();
            book.ISBN = in.readString();
            book.publisher = in.readString();
            book.publishDate = in.readString();
            book.summary = in.readString();
            book.page = in.readString();
            book.price = in.readString();
            book.tag = in.readString();
            book.content = in.readString();
            book.url = in.readString();
            book.rate = in.readDouble();
            book.reviewCount = in.readInt();
            // Reads the value tagged by writeValue; the class loader argument is needed by
            // readValue's signature, and Integer comes back boxed or null.
            book.type = (Integer) in.readValue(Integer.class.getClassLoader());
            return book;
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }
    };
}
