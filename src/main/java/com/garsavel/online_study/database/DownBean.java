package com.garsavel.online_study.database;

/**
 * One row of the downonline table (books downloaded from the store). Its columns are those of a
 * collect row: id, bookid, bookName, publisher, size, isCollect.
 */
public class DownBean extends CollectBean {
}
