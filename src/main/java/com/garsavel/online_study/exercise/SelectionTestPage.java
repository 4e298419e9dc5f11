/*
 * Exercise page registered with layout id 0 whose load callbacks, for success and failure alike,
 * ignore the delivered list, so nothing from a load ever reaches the screen.
 */
package com.garsavel.online_study.exercise;

import android.app.Activity;

import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.util.ExerciseItem;

import java.util.ArrayList;

public class SelectionTestPage extends ExercisePage {

	public SelectionTestPage(Activity activity, IPopupView popupView) {
		super(activity, 0, popupView);
	}

	@Override
	public void onDetailInfoLoadOK(ArrayList<ExerciseItem> exerciseList) {
	}

	@Override
	public void onDetailInfoLoadFail(ArrayList<ExerciseItem> exerciseList) {
	}

}
