/*
 * A LinearLayout that passes every touch event reaching it to an optional OnDispatchTouchListener
 * before normal dispatch to its children.
 */
package com.garsavel.online_study.view.clickread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ClickReadPopupDialogLinearLayout extends LinearLayout {
	private static final String TAG = "ClickReadPopupDialogLinearLayout";

	private	OnDispatchTouchListener		mOnDispatchTouchListener = null;
	
	public ClickReadPopupDialogLinearLayout(Context context) {
		super(context);
	}

	public ClickReadPopupDialogLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickReadPopupDialogLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(mOnDispatchTouchListener != null){
			mOnDispatchTouchListener.onDispatchTouchEvent(ev);
		}
		// The listener only observes. Whether the event is consumed still comes from the normal
		// LinearLayout dispatch, so children keep receiving touches.
		return super.dispatchTouchEvent(ev);
	}
	
	public interface		OnDispatchTouchListener{
		void onDispatchTouchEvent(MotionEvent ev); 
	}
	
	public void		setOnDispatchTouchListener(OnDispatchTouchListener listener){
		mOnDispatchTouchListener = listener;
	}
}
