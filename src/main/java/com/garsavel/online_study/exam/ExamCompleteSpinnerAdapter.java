/*
 * Supplies candidate strings to a spinner as plain TextViews, drawn in black at the text_size_24
 * dimension. getView draws the selected item left-aligned, and getDropDownView draws the list rows
 * on a white background. The list is fixed at construction, which is why observer registration
 * does nothing.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;

/**
 * Adapter over the candidate strings. Each instance keeps its own copy of the candidate list.
 */
class ExamCompleteSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
	private static final String TAG = "ExamCompleteSpinnerAdapter";
	/**
	 * Set once in the constructor and never replaced.
	 */
	private ArrayList<String> mCandiateList;
	private Context mContext;
	private float mTextSize;
	
	public ExamCompleteSpinnerAdapter(Context context, ArrayList<String> list) {
		mContext = context;
		// A pixel size, applied with COMPLEX_UNIT_PX so it is not scaled a second time.
		mTextSize = mContext.getResources().getDimension(R.dimen.text_size_24);
		mCandiateList = new ArrayList<String>(list);
	}
	
	@Override
	public int getCount() {
		if (mCandiateList == null) {
			return 0;
		}

		return mCandiateList.size();
	}

	@Override
	public Object getItem(int position) {
		if (mCandiateList == null) {
			return null;
		}
		
		if (position < 0 || position >= mCandiateList.size()) {
			return null;
		}
		
		return mCandiateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mCandiateList == null) {
			return null;
		}
		
		if (position < 0 || position >= mCandiateList.size()) {
			return null;
		}
		
		if (convertView == null) {
			convertView = new TextView(mContext);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		TextView tv = (TextView)convertView;
		tv.setGravity(Gravity.LEFT);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		tv.setText(mCandiateList.get(position));
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (mCandiateList == null) {
			Log.e(TAG, "getDropDownView, mCandiateList: " + mCandiateList);
			return null;
		}

		if (position < 0 || position >= mCandiateList.size()) {
			Log.e(TAG, "getDropDownView, invalid position: " + position);
			return null;
		}

		// The white background is set only when a row is created; a recycled view keeps whatever
		// background it already had.
		if (convertView == null) {
			convertView = new TextView(mContext);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView)convertView).setBackgroundColor(Color.WHITE);
		}

		TextView tv = (TextView)convertView;
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		tv.setText(mCandiateList.get(position));
		
		return convertView;
	}
}
