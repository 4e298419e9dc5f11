/*
 * Observer contract for a host that performs named actions with optional string data and receives
 * action results. It also shows MainPopupPage pages, with or without a position and animation,
 * hides its view and exits the app.
 */
package com.garsavel.online_study.model;

import android.app.Activity;

import com.garsavel.online_study.activity.MainPopupPage;

public interface IPopupView extends IObersver{
	void doAction(String strAction, String... extraData);

	void onActionResult(Activity context, String strAction, Object result);
	
	void popupView(MainPopupPage page, int position, boolean doAnimate);
	
	void popupView(MainPopupPage page);
	
	void hideView();
	void exitApp();
}
