/*
 * Builds one flat word list by parsing the XML content of each exercise item in order.
 */
package com.garsavel.online_study.view.WordStudy;

import android.content.Context;

import com.garsavel.online_study.util.ExerciseItem;

import java.util.ArrayList;

public class WordSetData {
    private ArrayList<WordEntity> mItemList;

    public WordSetData(Context context,ArrayList<ExerciseItem> mExcList) {
        mItemList = new ArrayList<WordEntity>();
        for (ExerciseItem exerciseItem : mExcList) {
            WordStudyContentParser test = new WordStudyContentParser(exerciseItem.mContent);
            ArrayList<WordEntity> items = test.getItemList();
            // An item whose content was null or failed to parse yields null and is skipped, so the
            // list can end up empty.
            if (items != null) {
                mItemList.addAll(items);
            }
        }
    }

    public ArrayList<WordEntity> getList() {
        return mItemList;
    }
}
