package com.garsavel.online_study.model;

import org.json.JSONObject;

/**
 * One book of the store list (text_book_download.php?op=list / op=search). JSON keys:
 * {"id": store id, "bookid": book id (as in the book's publish XML), "name", "publisher",
 *  "size": file size in bytes, "grade", "subject"}; every value is read as a string.
 */
public class BookStoreItem {

    /** Store id: the id of op=download / op=download_preview. */
    public String remoteId;
    public String bookid;
    public String name;
    public String publisher;
    public String size;
    public String grade;
    public String subject;

    /**
     * Fills this item from one store JSON object. A missing key leaves ""; returns this.
     */
    public BookStoreItem from(JSONObject json) {
        remoteId = json.optString("id");
        bookid = json.optString("bookid");
        name = json.optString("name");
        publisher = json.optString("publisher");
        size = json.optString("size");
        grade = json.optString("grade");
        subject = json.optString("subject");
        return this;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getBookid() {
        return bookid;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getSize() {
        return size;
    }

    /**
     * The same store id is the same book (the downloading list finds and removes items by this).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BookStoreItem)) {
            return false;
        }
        String other = ((BookStoreItem) o).remoteId;
        return remoteId == null ? other == null : remoteId.equals(other);
    }

    @Override
    public int hashCode() {
        return remoteId == null ? 0 : remoteId.hashCode();
    }
}
