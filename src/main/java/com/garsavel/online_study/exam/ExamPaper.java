/*
 * Holds one exam paper's title, id, score, state code, parser and downloader as public fields.
 */
package com.garsavel.online_study.exam;

public class ExamPaper {
    public String mTitle;
    public String mId;
    public int    mScore;
    public ExamParser mParser;
    public ExamSystemDownloader mDownloader;
    public int   mStateCode;
}
