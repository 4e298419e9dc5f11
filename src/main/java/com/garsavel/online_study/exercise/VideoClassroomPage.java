/*
 * Shows a list of exercise items in a ListView inflated from the videoclassroomview layout. The
 * constructor passes that layout to the ExercisePage superclass, then creates the backing list and
 * finds the ListView, in that order. Each successful load appends its items to that list and
 * rebinds the list view; an empty load or a failed load changes nothing.
 */
package com.garsavel.online_study.exercise;

import android.app.Activity;
import android.widget.ListView;

import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.adapter.VideoDirectoryAdapter;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ExerciseItem;

import java.util.ArrayList;

public class VideoClassroomPage extends ExercisePage {
	private ListView VideoList = null;
	
	private VideoDirectoryAdapter mAdapter;
	private ArrayList<ExerciseItem> mDirectoryItem = null;
	
	public VideoClassroomPage(Activity context, IPopupView popupView) {
		super(context, R.layout.videoclassroomview, popupView);
		
		initData();
		initView();
	}

	@Override
	public void onDetailInfoLoadOK(ArrayList<ExerciseItem> infoItem) {
		if (infoItem.size() == 0) {
			return;
		}
		
		for (ExerciseItem item : infoItem) {
			mDirectoryItem.add(item);
		}
		
		if (VideoList != null) {
			// A new adapter is built over the whole accumulated list, so items from earlier loads
			// stay shown alongside the new ones.
			mAdapter = new VideoDirectoryAdapter(mContext, mDirectoryItem);
			VideoList.setAdapter(mAdapter);
		}
	}
	
	@Override
	public void onDetailInfoLoadFail(ArrayList<ExerciseItem> infoItem) {
	}
	
	private void initData() {
		mDirectoryItem = new ArrayList<ExerciseItem>(); 
	}
	
	private void initView() {
		VideoList = (ListView) findViewById(R.id.list1);
	}
}
