/*
 * Builds a modal wait dialog from the progress theme and layout, showing a title and message. Each
 * constructor takes these as string resource ids or plain strings, resolves ids through the
 * context, and ends in init.
 */
package com.garsavel.online_study.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

public class MyWaitDialog extends Dialog {

	public MyWaitDialog(Context context, int title, int message) {
		super(context, R.style.dialog_progress_theme);
		init(context, context.getString(title), context.getString(message));
	}
	
	public MyWaitDialog(Context context, int title, String message) {
		super(context, R.style.dialog_progress_theme);
		init(context, context.getString(title), message);
	}
	
	public MyWaitDialog(Context context, String title, int message) {
		super(context, R.style.dialog_progress_theme);
		init(context, title, context.getString(message));
	}
	
	public MyWaitDialog(Context context, String title, String message) {
		super(context, R.style.dialog_progress_theme);
		init(context, title, message);
	}

	private void init(Context context, String title, String message){
		setContentView(R.layout.window_progress_dialog);
		// The back key cannot dismiss it, so the caller must dismiss it in code.
		setCancelable(false);
		// The layout must hold views with these ids, or findViewById returns null and setText
		// throws.
		TextView title_view = (TextView) findViewById(androidx.media.R.id.title);
		TextView message_view = (TextView) findViewById(com.google.android.material.R.id.message);
		title_view.setText(title);
		message_view.setText(message);
	}

}
