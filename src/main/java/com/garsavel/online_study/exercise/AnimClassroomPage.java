package com.garsavel.online_study.exercise;

import android.app.Activity;

import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.util.ExerciseItem;

import java.util.ArrayList;

/**
 * A page with layout id 0 that ignores both load callbacks, so loading detail data leaves it
 * unchanged.
 */
public class AnimClassroomPage extends ExercisePage {

    public AnimClassroomPage(Activity context,IPopupView view){
        super(context, 0,view);
    }

    @Override
    public void onDetailInfoLoadFail(ArrayList<ExerciseItem> exerciseList) {

    }

    @Override
    public void onDetailInfoLoadOK(ArrayList<ExerciseItem> exerciseList) {

    }
}
