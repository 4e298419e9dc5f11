/*
 * Base for pages that are FrameLayouts inside an Activity, supplying empty lifecycle hooks and key
 * handlers that subclasses override.
 */
package com.garsavel.online_study.activity;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.garsavel.online_study.model.ExercisePageOnKeyListener;

public class MainPage extends FrameLayout implements ExercisePageOnKeyListener  {
	protected Context  mContext = null;
	protected Activity mActivity = null;
	
	
	public MainPage(Context context, int layoutId) {
		super(context);
		
		mContext  = context;
		if(context instanceof Activity)
			mActivity = (Activity)context;
		
		// A layoutId of 0 inflates nothing; otherwise the layout's views become children of this
		// page.
		if(layoutId != 0)
			LayoutInflater.from(mContext).inflate(layoutId, this);
		
		// onCreate is called from inside this constructor, so a subclass override runs before that
		// subclass's own field initialisers and constructor body.
		onCreate();
	}
	
	public MainPage(Context context) {
		this(context, 0);
	}

    public void onCreate() {
        
    }
 
    public void onResume() {}
    
    public void onPause() {}
    
    public void onStop() {}

    public void onDestroy() {
		// Once cleared, subclass checks on mActivity treat the page as having no Activity.
		mActivity = null;
	}
	
	@Override
	public boolean pageOnKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean pageOnKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	
	
}
