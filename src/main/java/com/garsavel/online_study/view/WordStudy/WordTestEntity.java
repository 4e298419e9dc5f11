/*
 * Plain record of one test result: a date string, a model string and an integer score, each in a
 * public field.
 */
package com.garsavel.online_study.view.WordStudy;

public class WordTestEntity {
    public String mdate;
    public String model;
    public int mScore;

    public WordTestEntity(String mdate, String model, int mScore) {
        this.mdate = mdate;
        this.model = model;
        this.mScore = mScore;
    }}
