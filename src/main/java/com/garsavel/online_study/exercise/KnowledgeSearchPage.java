/*
 * Exercise page created with layout id 0 whose load callbacks are empty. Successful or failed
 * directory results therefore leave it exactly as it was constructed.
 */
package com.garsavel.online_study.exercise;

import android.app.Activity;

import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.util.ExerciseItem;

import java.util.ArrayList;

public class KnowledgeSearchPage extends ExercisePage {

	public KnowledgeSearchPage(Activity context, IPopupView popupListener) {
		super(context, 0, popupListener);
	}
	
	@Override
	public void onDetailInfoLoadOK(ArrayList<ExerciseItem> mDirectoryItem) {
	}

	@Override
	public void onDetailInfoLoadFail(ArrayList<ExerciseItem> mDirectoryItem) {
	}
}
