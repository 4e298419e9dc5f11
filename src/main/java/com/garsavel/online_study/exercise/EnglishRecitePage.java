/*
 * An ExercisePage subclass constructed with layout id 0 whose detail-load callbacks both have
 * empty bodies, so neither a loaded nor a failed list of exercise items changes anything on this
 * page.
 */
package com.garsavel.online_study.exercise;

import android.app.Activity;

import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.util.ExerciseItem;

import java.util.ArrayList;

public class EnglishRecitePage extends ExercisePage {

    public EnglishRecitePage(Activity activity, IPopupView popUpView) {
        super(activity, 0, popUpView);
    }

    @Override
    public void onDetailInfoLoadOK(ArrayList<ExerciseItem> detailsList) {
    }

    @Override
    public void onDetailInfoLoadFail(ArrayList<ExerciseItem> detailsList) {
    }
}
