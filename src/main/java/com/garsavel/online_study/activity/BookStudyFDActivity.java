/*
 * Opens a textbook and loads its menu in the background, hands the flattened entries to an adapter
 * and then finishes. onCreate and onNewIntent share one dispatch on the StartArgs extra. "f:" plus
 * a path opens that book file, any other value loads the last-studied book for that argument, and
 * a missing extra falls back to ConfigUtil's general last-studied book. Each path that yields a
 * book sets the subject code and the app-wide book path, names the adapter and calls loadBookMenu.
 * That runs LoadBookMenuTask, whose onPostExecute flattens the menu with CreateMenuItem, passes it
 * to the adapter and finishes the activity. A close-system-dialogs receiver finishes the activity
 * and exits the app on the home key reason.
 */
package com.garsavel.online_study.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.welsara.engine.jhtwebdtb.WebDtbEngine;
import com.welsara.engine.jhtwebdtb.WebDtbPublishParser;
import com.garsavel.engine.BaseEngine;
import com.garsavel.engine.JwfdEngine;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.adapter.BookContentItemFDAdapter;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookContentEntry;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.CommonUtil;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.MenuItem;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BookStudyFDActivity extends Activity {
	private static final String TAG = "zzj";
	/**
	 * Number of menu levels requested from WebService for each book.
	 */
	private static final int MENU_LEVEL_NUM = 3;
	private BookContentItemFDAdapter mLeftAdapter;

	// 图书信息
	private	BookItem mOneBook = null;
	private ArrayList<MenuItem> mMenuList = null;
	private ArrayList<BookContentEntry> mBookContentList = null;
	// 科目
	private int mSubject = 0;

	/**
	 * Request code that onActivityResult accepts, together with RESULT_OK, as a chosen book.
	 */
	private static final int REQUEST_SELECT_BOOK= 100;

	private String mSubjectCategroy = null;
	private String mStartArgs = null;

	/**
	 * Record from the launching intent, kept only when its check passes; it is handed to the
	 * adapter with the menu entries.
	 */
	private UtilService.ItemRecord mOpenRecord;
	/**
	 * Guards the receiver so it is registered and unregistered at most once each.
	 */
	private boolean mIsRegisterHomeKeyReceiver = false; //用于判断是否 注册了广播

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initMainView();
		Intent intent = getIntent();
		// Registered before the dispatch so that even the paths that return early have it;
		// onDestroy unregisters it.
		registerHomeKeyReceiver();
		if (intent != null) {
			Serializable openRecord = intent.getSerializableExtra("openrecord");
			if (openRecord instanceof UtilService.ItemRecord) {
				mOpenRecord = (UtilService.ItemRecord) openRecord;
				Log.e(TAG, "mOpenRecord=" + mOpenRecord);
				if (!mOpenRecord.check()) {
					mOpenRecord = null;
				}
			}
			String startArgs = intent.getStringExtra("StartArgs");
			// substring(2) strips the "f:" prefix, so "f:/sdcard/a.JXW" opens "/sdcard/a.JXW".
			if ((startArgs != null) && startArgs.startsWith("f:")) { // file
				String path = startArgs.substring(2);
				Log.e(TAG, "path1: " + path);
				mOneBook = loadBookInfo(path);
				if(mOneBook!= null){
					mSubject = getSubject(mOneBook.mId);
					MyApp.getInstance().bookPath = mOneBook.mLocalPath;
					mLeftAdapter.setbookname(mOneBook.mName);
					loadBookMenu(mOneBook, true);
				}
				
				// The main subject info is set to null for a book opened from a file.
				MyApp.getInstance().setMainSubjectInfo(null);
				return;// file
			} 
			if (startArgs != null) {
				mStartArgs = startArgs;
				mSubjectCategroy = CommonUtil.getBookRecordKey(startArgs);
				loadMainSubjectBookInfo(startArgs);
				return;
			}
		}
		// Reached when there is no intent or the intent carries no StartArgs.
		loadBookInfo();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The activity finishes whenever it stops being visible, so a later launch builds it again
		// from its intent.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterHomeKeyReceiver();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			Serializable openRecord = intent.getSerializableExtra("openrecord");
			if (openRecord instanceof UtilService.ItemRecord) {
				mOpenRecord = (UtilService.ItemRecord) openRecord;
				if (!mOpenRecord.check()) {
					mOpenRecord = null;
				}
			}
			String startArgs = intent.getStringExtra("StartArgs");
			if ((startArgs != null) && startArgs.startsWith("f:")) { // file
				String path = startArgs.substring(2);
				Log.e(TAG, "onNewIntent path: " + path);
				mOneBook = loadBookInfo(path);
				if(mOneBook!= null){
					mSubject = getSubject(mOneBook.mId);
					MyApp.getInstance().bookPath = mOneBook.mLocalPath;
					mLeftAdapter.setbookname(mOneBook.mName);
					loadBookMenu(mOneBook, true);
				}
				MyApp.getInstance().setMainSubjectInfo(null);
				return;// file
			} 
			if (startArgs != null) {
				mStartArgs = startArgs;
				mSubjectCategroy = CommonUtil.getBookRecordKey(startArgs);
				loadMainSubjectBookInfo(startArgs);
				return;
			}
		}
		loadBookInfo();
	}

	//初始化主界面
	private void initMainView() {
		mLeftAdapter = new BookContentItemFDAdapter(MyApp.getInstance());
		mBookContentList = new ArrayList<BookContentEntry>();
	}

	/**
	 * The engine is chosen by a case-insensitive JXW or JXWX suffix, and a null path also gets
	 * WebDtbEngine. If opening fails, a download service is asked for the file and null is
	 * returned. Otherwise the publish XML is decoded as UTF-8, parsed into a JSON item and built
	 * into a BookItem; any failure along the way yields null.
	 */
	private BookItem loadBookInfo(String path) {
		BaseEngine engine = null;
		if (path == null
				|| path.toUpperCase().endsWith("JXW")
				|| path.toUpperCase().endsWith("JXWX")) {
			engine = new WebDtbEngine();
		} else {
			engine = new JwfdEngine();
		}
		if (!engine.open(path)) {
			Log.e(TAG, "loadBookInfo, path: " + path + ", open failed!");
			Intent intent = new Intent();
			String type = "guhua";
			intent.putExtra("type", type);
			String fileName = new File(path).getName();
			// The replace is case-sensitive: "math.JXW" becomes the title "math", while "math.jxw"
			// keeps its suffix.
			String name = fileName.replace(".JXW", "");
			intent.putExtra("title", name);
			intent.putExtra("bookName", fileName);
			try {
				intent.setClassName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.DownloadService");
				startService(intent);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// The second service component is tried only when starting the first one
					// throws.
					intent.setClassName("com.liulishuo.filedownloader.zzj", "com.liulishuo.filedownloader.zzj.DownloadService");
					startService(intent);
				} catch (Exception ignored) {
				}
			}
			return null;
		}
		BookItem res = null;
		byte[] xml = engine.getPublishXml();
		if (xml != null) {
			try {
				String strXml = new String(xml, "UTF-8");
				WebDtbPublishParser parser = new WebDtbPublishParser();
				// Both the XML content and the local path must be accepted before the item JSON is
				// read.
				if (parser.setContent(strXml)
						&& parser.setLocalPath(path)) {
					String itemJsonStr = parser.getBookItemJSONStr();
					if (!TextUtils.isEmpty(itemJsonStr)) {
						try {
							JSONObject jsonItem = new JSONObject(itemJsonStr);
							res = BookItem.build(jsonItem);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		engine.close();
		return res;
	}

	private void loadMainSubjectBookInfo(String startArgs) {
		mOneBook = ConfigUtil.getLastStudyBook(this, startArgs);
		// false keeps this subject-specific book from being stored again with setLastStudyBook.
		loadBookInofBase(false);
	}


	private void loadBookInfo() {
		mOneBook = ConfigUtil.getLastStudyBook(this);
		loadBookInofBase(true);
	}
	
	
	private void loadBookInofBase(boolean isSave){
		Log.e(TAG, "loadBookInofBase, mOneBook: " + mOneBook);
		// With no stored book nothing is loaded, and the adapter keeps its empty state.
		if (mOneBook != null) {
			mSubject = getSubject(mOneBook.mId);
			MyApp.getInstance().bookPath = mOneBook.mLocalPath;
			mLeftAdapter.setbookname(mOneBook.mName);
			loadBookMenu(mOneBook, isSave);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_BOOK && resultCode == RESULT_OK) {
			if (data != null) {
				BookItem info = (BookItem) data.getExtras().get("data");
				if (info != null) {
					mSubject = getSubject(info.mId);
					MyApp.getInstance().bookPath = info.mLocalPath;
					mLeftAdapter.setbookname(info.mName);
				}
				// loadBookMenu ignores a null item, so a result without a book does nothing
				// further.
				loadBookMenu(info, true);
			}
		}
	}


	private void loadBookMenu(BookItem itemInfo, boolean isSave) {
		if (itemInfo != null) {
			UtilService service = MyApp.getUtilService();
			if (service != null) {
				service.setCurBook(itemInfo.mName);
			}
			if (isSave) {
				ConfigUtil.setLastStudyBook(this, itemInfo);
			}
			// A new pool is made for each load. shutdown right after the submit still lets the
			// queued task run, then lets the threads end.
			ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 3, 5,
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			new LoadBookMenuTask().executeOnExecutor(pool, itemInfo);
			pool.shutdown();
		}
	}

	/**
	 * This flattens the menu into list entries. Top items get level 0 and their children level 1.
	 * A child's type is decided by the name of its own first sub-item: 1 for jump, 2 for exam, 0
	 * otherwise. A second-level item with no sub-items gets type 0.
	 */
	private void CreateMenuItem() {
		if (mMenuList == null) {
			return;
		}
		// Only walks the tree to log it; it does not change the list.
		getMenue(mMenuList);
		// Cleared first so a repeat load replaces entries instead of appending.
		mBookContentList.clear();
		for (MenuItem item : mMenuList) {
			BookContentEntry entry = new BookContentEntry(item, 0, -1);// 一级菜单
			mBookContentList.add(entry);
			if (item.mSubMenuList != null) {
				// Two level menu
				String jumpStr = getString(R.string.menu_jump);
				String examStr = getString(R.string.menu_exam);
				for (MenuItem item1 : item.mSubMenuList) {
					// Only the first grandchild's name is compared. For example, a child whose
					// first sub-item is named exactly like the menu_exam string gets type 2.
					String subName = (item1.mSubMenuList != null && !item1.mSubMenuList.isEmpty())
							? item1.mSubMenuList.get(0).mName : null;
					BookContentEntry subEntry;
					if (jumpStr.equals(subName)) {
						subEntry = new BookContentEntry(item1, 1, 1);
					} else if (examStr.equals(subName)) {
						subEntry = new BookContentEntry(item1, 1, 2);// 同步测试
					} else {
						subEntry = new BookContentEntry(item1, 1, 0);// 单元目录
					}
					Log.e(TAG, "subEntry:" + subEntry.toString());
					mBookContentList.add(subEntry);
				}
			}
		}
	}
	
	
	/**
	 * Depth-first; a leaf's null sub-list ends the recursion.
	 */
	private void getMenue(ArrayList<MenuItem> list) {
		if (list == null) {
			return;
		}
		for (MenuItem item : list ) {
			Log.e(TAG, "item1="+item.mName+",type="+item.mType+",list="+item.mSubMenuList);
			getMenue(item.mSubMenuList);
		}
	}
	

	/**
	 * mItem and mList carry the background results to onPostExecute on the UI thread. The local
	 * path is set on WebService before the menu is fetched, and any exception turns the result
	 * into -102.
	 */
	private class LoadBookMenuTask extends
			AsyncTask<BookItem, Void, Integer> {
		private BookItem mItem = null;
		private ArrayList<MenuItem> mList = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e(TAG, "onPreExecute");
		}

		@Override
		protected Integer doInBackground(BookItem... params) {
			Log.e(TAG, "doInBackground");
			Integer res = 0;
			try {
				mItem = params[0];
				WebService.setLocalPath(mItem.mLocalPath);
				mList = WebService.getBookMenuList(mItem.mId, MENU_LEVEL_NUM);
			} catch (Exception e) {
				res = -102;
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.e(TAG, "result=" + result + ",mMenuList=" + String.valueOf(mMenuList));
			// On anything but 0, the fields are left as they were and the activity stays open.
			if (result == 0) {
				mOneBook = mItem;
				mMenuList = mList;
				CreateMenuItem();
				showMenuList();
				finish();
			}
			super.onPostExecute(result);
		}

	}
	
	private void showMenuList() {
		showLeftListMenu();
	}

	private void showLeftListMenu() {
		mLeftAdapter.setmList(mBookContentList, mOpenRecord);
	}

	/**
	 * The fourth character of the id picks the subject: D, B or E give 1, C gives 2, anything else
	 * 0. For example, "ABCE12" gives 1. The id must be at least four characters long.
	 */
	private int getSubject(String id) {
		int subject;
		switch (id.charAt(3)) {
		case 'D':
		case 'B':
		case 'E':
			subject = 1;
			break;
		case 'C':
			subject = 2;
			break;
		default:
			subject = 0;
			break;
		}
		return subject;
	}

	private BroadcastReceiver mHomeKeyBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				Log.i(TAG, "onReceive(): " + "=====home key======" + reason);
				// Only the exact reason "homekey" closes the activity and exits the app; other
				// close-dialog reasons are ignored.
				if (reason != null &&  reason.equals("homekey")) {
					finish();
					MyApp.getInstance().exit();
				}
			}
		}
	};


	private void registerHomeKeyReceiver() {
		if (!mIsRegisterHomeKeyReceiver) {
			try {
				IntentFilter homeFilter = new IntentFilter();
				homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				// If registration throws, the flag stays false and a later call may try again.
				registerReceiver(mHomeKeyBroadcastReceiver, homeFilter);
				mIsRegisterHomeKeyReceiver = true;
			} catch (Exception e) {
				Log.i(TAG, "registerHomeKeyReceiver(): ======fail=======");
			}
		}
	}

	private void unregisterHomeKeyReceiver() {
		if (mIsRegisterHomeKeyReceiver) {
			try {
				unregisterReceiver(mHomeKeyBroadcastReceiver);
			} catch (Exception e) {
				Log.i(TAG, "unregisterHomeKeyReceiver():unregisterReceiver() fail");
			}
			// The flag is reset even when unregistering throws.
			mIsRegisterHomeKeyReceiver = false;
		}
	}
}
