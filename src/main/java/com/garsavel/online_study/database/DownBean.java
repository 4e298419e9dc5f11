package com.garsavel.online_study.database;

/**
 * One row of the downonline table (books downloaded from the store).
 * Columns: id, bookid, bookName, publisher, size, isCollect.
 */
public class DownBean {

    private String id;
    private String bookId;
    private String bookName;
    private String publisher;
    private String size;
    private int isCollect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }
}
