/*
 * Routes a launch to the study screen or the bookcase and has no screen of its own. It reads the
 * start arguments, records them on the app object, starts the chosen activity in a fresh task and
 * then finishes. It also handles a book-selection result by saving the book as the last studied
 * one and opening the study screen.
 */
package com.garsavel.online_study.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.MyLog;

import java.io.File;

import me.jessyan.autosize.AutoSizeCompat;

public class BookCaseWrapperActivity extends Activity {

	private static final int REQUEST_SELECT_BOOK = 100;
	private static final String TAG = "zzj";
	public static final String CUSTOMISBN = "customIsbn";

	@Override
	public Resources getResources() {
		// Runs AutoSize's global density conversion on every resource lookup before the resources
		// are returned.
		AutoSizeCompat.autoConvertDensityOfGlobal((super.getResources()));
		return super.getResources();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent it = this.getIntent();
		if (it != null) {
			String args = it.getStringExtra("StartArgs");
			String selectMenuName = it.getStringExtra("select_menu_name");

			Log.e(TAG, "StartArgs: "+args);
			MyLog.eLength("6168416515", "-1-"+selectMenuName);
			MyApp.getInstance().setStartArgs(args);

			Intent intent = new Intent();
			// Only arguments starting with d: can resume a saved book; null or other arguments
			// always go to the bookcase.
			if (args != null
				&& args.startsWith("d:")) {
				// The flag follows whether the arguments contain dzjc, so d:x/dzjc sets it and d:x
				// clears it.
				if(args.contains("dzjc")){
					MyApp.getInstance().isDzjc = true;
				}else{
					MyApp.getInstance().isDzjc = false;
				}
				BookItem book = ConfigUtil.getLastStudyBook(this, args);
				Log.e(TAG, "book: "+book);
				// Study is resumed only if a last book is saved for these arguments and its local
				// file still exists.
				if (book != null && new File(book.mLocalPath).exists()) {
					MyLog.eLength("6168416515", "-1-2-"+selectMenuName);
					intent.setClass(this, BookStudyActivity.class);
				} else {
					MyLog.eLength("6168416515", "-1-3-"+selectMenuName);
					intent.setClass(this, BookCaseActivity.class);
				}
				MyApp.getInstance().setMainSubjectInfo(args);
			} else {
				MyLog.eLength("6168416515", "-1-4-"+selectMenuName);
				intent.setClass(this, BookCaseActivity.class);
			}
			// NEW_TASK with CLEAR_TASK clears the existing task, so the target starts as its root,
			// without animation.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						|
						Intent.FLAG_ACTIVITY_CLEAR_TASK
						|
						Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("StartArgs", args);
			intent.putExtra("select_menu_name", selectMenuName);
			startActivity(intent);
			this.finish();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_SELECT_BOOK){
			if (resultCode == RESULT_OK && data != null) {
				BookItem book = (BookItem) data.getExtras().get("data");
				Log.e(TAG, "onActivityResult: "+book);
				if(book != null){
					ConfigUtil.setLastStudyBook(this, book);
					Intent intent = new Intent();
					intent.setClass(this, BookStudyActivity.class);
					startActivity(intent);
				}
			}
		}
		// Finishes whatever the result, including a cancel or an unknown request code.
		this.finish();
	}
}
