/*
 * An ExercisePage subclass constructed with layout id 0 whose detail-load callbacks both have
 * empty bodies, so this page ignores loaded and failed exercise item lists alike and keeps no
 * state of its own.
 */
package com.garsavel.online_study.exercise;

import android.app.Activity;

import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.util.ExerciseItem;

import java.util.ArrayList;

public class ExpandedSearchPage extends ExercisePage {

    public ExpandedSearchPage(Activity activity, IPopupView popUpView) {
        super(activity, 0, popUpView);
    }

    @Override
    public void onDetailInfoLoadOK(ArrayList<ExerciseItem> detailsList) {

    }

    @Override
    public void onDetailInfoLoadFail(ArrayList<ExerciseItem> detailsList) {

    }

}
