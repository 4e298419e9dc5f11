/*
 * Lists downloaded lesson files from a "jwar" folder on primary external storage, and on a second
 * storage volume, in a grid whose list keeps a null entry at index 0, filtered by a grade chosen
 * from a pull-down menu. onCreate builds the views, the list control and adapter, registers a
 * media-mount receiver and refreshes the list, then hands over to CPActivity when that folder
 * holds no entry ending in ".JWAR". updateUI is the single refresh path: for the all-grades label
 * it scans both folders on a worker thread, otherwise it asks DownloaderManager for that grade,
 * then sorts by file name and swaps the adapter contents on the UI thread. Edit mode, toggled by a
 * long press or the edit button, turns the net button into a delete button whose checked rows go
 * through a confirm dialog to FileOperationHelper, with a progress dialog shown until onFinish.
 */
package com.garsavel.mskt.filelist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welsara.engine.platsign.PlatSignatureWrapper;
import com.welsara.engine.platsign.PlatSignatureWrapper.OnVerify;
import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.filelist.fileinfo.ModuleFactory;
import com.garsavel.mskt.filelist.list.FileCategoryHelper;
import com.garsavel.mskt.filelist.list.FileIconHelper;
import com.garsavel.mskt.filelist.list.FileListAdapter;
import com.garsavel.mskt.filelist.list.FileListAdapter.Model;
import com.garsavel.mskt.filelist.list.FileListControl;
import com.garsavel.mskt.filelist.list.FileOperationHelper;
import com.garsavel.mskt.filelist.list.IFileControlListener;
import com.garsavel.mskt.filelist.list.IOperationProgressListener;
import com.garsavel.mskt.filelist.utils.Logger;
import com.garsavel.mskt.filelist.utils.Util;
import com.garsavel.mskt.filelist.view.CommonDialog;
import com.garsavel.mskt.video.CPActivity;
import com.garsavel.mskt.video.R;
import com.garsavel.mskt.video.view.PullDownMenu;
import com.garsavel.mskt.video.view.PullDownMenu.Click;
import com.garsavel.mskt.video.view.PullDownMenu.Search;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

@SuppressLint("NewApi")
public class CPListActivity extends Activity implements IFileControlListener,
		IOperationProgressListener, OnClickListener, Search {

	private static final String TAG = "CPListActivity";

	/**
	 * Resolved once, when the class loads, from the primary external storage directory;
	 * containsKYPC looks here for the .JWAR marker, and updateUI scans the same folder.
	 */
	private static final String KYPC_URL = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/jwar/";

	private String mRootPath;
	private String mSDRootPath;
	private String mOEMRootPath;

	private FrameLayout mContentContainer;
	private GridView mFileListView;
	private FileListAdapter mAdapter;
	private ProgressBar progressBar1;
	private FileListControl mFileListControl;
	/**
	 * Handed by reference to FileListAdapter in initFileList and read by getItem, getAllFiles and
	 * the delete and select-all handlers, which use adapter selection indexes directly as indexes
	 * into this list.
	 */
	private List<FileDownloaderModel> mFileNameList = new ArrayList<FileDownloaderModel>();
	private String mPreviousPath; // previous list path
	/**
	 * Stack of folder paths with their first visible grid position, kept by computeScrollPosition
	 * so that returning to a parent folder restores its scroll position.
	 */
	private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<PathScrollPositionItem>();
	private Button mBtnWeike;
	private Button mEditBtn;
	private Button mEditSelectAll;
	PullDownMenu subject_pop;
	PullDownMenu grade_pop;
	private View line1;
	private ImageView add_file;

	private FileOperationHelper mFileOperationHelper = null;
	private FileIconHelper mFileIconHelper;
	private FileCategoryHelper mFileCategoryHelper;

	private ProgressDialog progressDialog;
	// plat signature interface
	private PlatSignatureWrapper mPlatformSignature;
	private com.garsavel.mskt.filelist.fileinfo.Module mModule;
	/**
	 * Grade sent to CPActivity when the edit button shows the download label; it starts as the
	 * all-grades label and is replaced by the intent's grade in initData or by a pull-down
	 * selection.
	 */
	private String downloadGrade = "全部年级";
	/**
	 * Rows for the grade pull-down, each a map with the single key "item"; the menu's click
	 * position indexes straight into this list.
	 */
	List<HashMap<String, String>> gList;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_mskt);
		 // Seeds the leading null entry that updateUI and clearFileList also keep at index 0.
		 if(mFileNameList != null){
			 mFileNameList.add(null);
		 }
		// The start check ignores the intent and only needs the video-room module to be created;
		// returning before any view setup also means the receiver is never registered, which
		// onDestroy's guard relies on.
		if (!checkStartArgs(getIntent())) {
			// invalid start
			finish();
			return;
		}
		final Intent intent = getIntent();
		if (null != intent) {
			String prefix = "f:";
			String startagrs = intent.getStringExtra("StartArgs");
			if (null != startagrs && startagrs.startsWith(prefix)) {
				startagrs = startagrs.substring(prefix.length());
			}
		}
		// Order matters: initView creates subject_pop, line1 and mBtnWeike, which the long-press
		// listener in initFileList uses; initFileList creates mFileListView and mAdapter; updateUI
		// reads all of them, so it has to come last.
		initView();
		initFileList();
		initCategory();
		initIntentFilter();
		updateUI();
		// start signature service
		mPlatformSignature = new PlatSignatureWrapper(this);
		mPlatformSignature.start(new OnVerify() {
			@Override
			public void onError(boolean cancel) {
				if (cancel) {
					return;
				}
			}
		});
		subject_pop.setBackgroundResource(R.drawable.draw_shape_10_white);
		String grade = intent.getStringExtra("grade");
		Log.e(TAG, "onCreate: grade:" + grade);
		// With no ".JWAR" entry in the folder, forwards to CPActivity, passing the caller's grade
		// when present, and finishes; the refresh started by updateUI above has already begun by
		// then.
		if(!this.containsKYPC(".JWAR")){
			if(grade != null){
				startMainActivity(grade);
			}else{
				startMainActivity();
			}		
		}	
	}

	private void startMainActivity(String grade){
		Intent intent = new Intent(CPListActivity.this, CPActivity.class);
		intent.putExtra("grade", grade);
		startActivity(intent);
		CPListActivity.this.finish();
	}
	
	private void startMainActivity(){
		Intent intent = new Intent(CPListActivity.this, CPActivity.class);
		startActivity(intent);
		CPListActivity.this.finish();
	}
	
	
	/**
	 * Matches case-sensitively on the name's end, so "x.JWAR" counts and "x.jwar" does not; a
	 * missing folder or a null result from listFiles gives false.
	 */
	private boolean containsKYPC(String keyword) {
		boolean flag = false;
		File dir = new File(KYPC_URL + "/");
		
		if(dir.exists()){
			File[] files = dir.listFiles();
			if(files != null){
				for (int i = 0; i < files.length; i++) {
					Log.d(TAG, "files[i].getName(): " + files[i].getName());
					if (files[i].getName().endsWith (keyword)) {
						flag = true;
						break;	 
					}
				}
			}	
		}
		Log.e("zdm", "sdpath:" + Environment.getExternalStorageDirectory().getAbsolutePath() + "\n" + getTfStorageDirectory(CPListActivity.this));
		Log.d(TAG, "containsTBXX: " + dir.getPath());
		return flag;
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String grade = "";
		String subject = "";
		if (null != intent) {
			String strartArgs = intent.getStringExtra("StartArgs");
			Log.e(TAG, "StartArgs: " + strartArgs);
			if (null != strartArgs) {
				// split takes a regular expression, so the pipe is escaped; a StartArgs of
				// "d:A|e:B|z" gives grade A and subject B, and "z" is skipped because it neither
				// exceeds two characters nor carries a known prefix.
				String[] args = strartArgs.split("\\|");
				for (int i = 0; i < args.length; i++) {
					if (null != args[i]) {
						if (args[i].length() > 2) {
							if (args[i].startsWith("d:")) {
								grade = args[i].substring(2);
							} else if (args[i].startsWith("e:")) {
								subject = args[i].substring(2);
							}
						}
					}

				}
			}

		}
		// initData reads the "grade" extra from getIntent(), which keeps returning the starting
		// intent unless setIntent is called.
		initData(grade, subject);
		updateUI();
	}

	private boolean checkStartArgs(Intent intent) {

		try {
			mModule = ModuleFactory.create(this, com.garsavel.mskt.filelist.fileinfo.Module.MODULE_VIDEO_ROOM);
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onResume() {
		// Reapplies the bar styling now and again after a delay, then updateUI reloads the list on
		// every resume so downloads or deletions made elsewhere appear.
		restoreTranslucentBarsDelayed();
		super.onResume();
		updateUI();
		Log.d(TAG, "onResume");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		restoreTranslucentBarsDelayed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initIntentFilter(), which runs in onCreate only when the
		// start check passed and set mModule.
		if (mModule != null) unregisterReceiver(mediaReceiver);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Public with a single View parameter, the signature a layout's android:onClick attribute
	 * needs.
	 */
	public void moveBack(View v) {
		this.finish();
	}

	private void initCategory() {
	}

	private void initView() {
		line1 = findViewById(R.id.line1);
		Button btn = (Button) findViewById(R.id.button_return);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("zdm", "onclick()");
				finish();
			}
		});
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		mBtnWeike = (Button) findViewById(R.id.btn_net);
		// Hides the net button whenever its label is the download text; setAppTitleView later
		// relabels it and hides it again.
		if (mBtnWeike.getText().equals("下载")) {
			mBtnWeike.setVisibility(View.INVISIBLE);
		}
		mEditBtn = (Button) findViewById(R.id.edit_button);
		mEditSelectAll = (Button) findViewById(R.id.btn_select_all);

		subject_pop = (PullDownMenu) findViewById(R.id.subject_pop);
		grade_pop = (PullDownMenu) findViewById(R.id.grade_pop);
		// The grade menu is hidden but still set as the Search source, so its search callback can
		// still trigger a refresh.
		grade_pop.setVisibility(View.GONE);
		grade_pop.setSearchListen(this);
		grade_pop.setClick(new Click() {

			@Override
			public boolean onClick() {
				return true;
			}

			@Override
			public void onClick(int position) {
			}

		});

		subject_pop.setClick(new Click() {
			@Override
			public boolean onClick() {
				Log.e("zzj", "onClick");
				return true;
			}

			// Stores the chosen row's label in downloadGrade; updateUI takes its filter from
			// subject_pop.getTag(), not from downloadGrade.
			@Override
			public void onClick(int position) {
				Log.e("zzj", "onClick=" + position);
				Log.e(TAG, "onClick: position:" + gList.get(position).get("item"));
				downloadGrade = gList.get(position).get("item");
				updateUI();
			}

		});

		String grade = "";
		String subject = "";
		final Intent intent = getIntent();
		if (null != intent) {
			String strartArgs = intent.getStringExtra("StartArgs");
			Log.e(TAG, "StartArgs: " + strartArgs);
			if (null != strartArgs) {
				String[] args = strartArgs.split("\\|");
				for (int i = 0; i < args.length; i++) {
					if (null != args[i]) {
						if (args[i].length() > 2) {
							if (args[i].startsWith("d:")) {
								grade = args[i].substring(2);
							} else if (args[i].startsWith("e:")) {
								subject = args[i].substring(2);
							}
						}
					}

				}
			}

		}
		// Builds the pull-down rows and title before the list exists; updateUI later reads the
		// menu's tag as the filter.
		initData(grade, subject);

		mBtnWeike.setOnClickListener(this);
		mEditBtn.setOnClickListener(this);
		mEditSelectAll.setOnClickListener(this);
		setAppTitleView();
		
		// Created up front; onFinish dismisses and clears it, and showProgress makes a new one
		// when it is null.
		progressDialog = new ProgressDialog(this);
	}

	/**
	 * With a "grade" extra of G the rows are the all-grades label plus G, and both the title and
	 * downloadGrade become G; without it the rows are the all-grades label plus six grade labels
	 * and the title stays all-grades.
	 */
	private void initData(String defgrade, String subject) {
		gList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = null;
		Intent intent = getIntent();
		HashMap<String, String> allGradesItem = new HashMap<String, String>();
		allGradesItem.put("item", "全部年级");
		gList.add(allGradesItem);
		String myGrade = intent.getStringExtra("grade");
		Log.d(TAG, "initData: grade:" + myGrade);
		String grade = "全部年级";
		if (myGrade == null) {
			map = new HashMap<String, String>();
			map.put("item", "一年级");
			gList.add(map);

			map = new HashMap<String, String>();
			map.put("item", "二年级");
			gList.add(map);

			map = new HashMap<String, String>();
			map.put("item", "三年级");
			gList.add(map);

			map = new HashMap<String, String>();
			map.put("item", "四年级");
			gList.add(map);

			map = new HashMap<String, String>();
			map.put("item", "五年级");
			gList.add(map);

			map = new HashMap<String, String>();
			map.put("item", "六年级");
			gList.add(map);

		} else {
			grade = myGrade;
			downloadGrade = myGrade;
			map = new HashMap<String, String>();
			map.put("item", myGrade);
			gList.add(map);
		}
		subject_pop.setData(grade, gList, true);
		subject_pop.notifyAdapter();
		subject_pop.setTitle(grade);
	}

	private void initFileList() {
		mContentContainer = (FrameLayout) findViewById(R.id.content_container);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent and then added to the container by hand.
		mFileListView = (GridView) inflater.inflate(R.layout.file_grid, null);
		mFileListView.setVerticalSpacing(0);
		mContentContainer.addView(mFileListView);

		mFileListControl = new FileListControl(this, 4);
		mFileIconHelper = new FileIconHelper(this);
		mFileCategoryHelper = new FileCategoryHelper();
		mFileOperationHelper = new FileOperationHelper(this);
		mAdapter = new FileListAdapter(this, R.layout.list_item_layout,
				mFileListControl, mFileIconHelper, mFileNameList,
				4);
		Util.LOG(TAG, mFileListView + " " + mAdapter);
		mFileListView.setAdapter(mAdapter);
		// Long press toggles edit mode just like the edit button and returns false, leaving the
		// event unconsumed.
		mFileListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						line1.setVisibility(View.GONE);
						if (mAdapter.getAdpterModel() == Model.NORMAL) {
							setAdapterModel(Model.EDIT);
						} else {
							setAdapterModel(Model.NORMAL);
						}
						// Runs after setAdapterModel has set the label, so it overrides the
						// visibility chosen there: any label other than the download text is shown
						// with the red background.
						if (!mBtnWeike.getText().equals("下载")) {
							mBtnWeike.setVisibility(View.VISIBLE);
							mBtnWeike
									.setBackgroundResource(R.drawable.draw_shape_red);
						} else {
							mBtnWeike.setVisibility(View.INVISIBLE);
						}
						return false;
					}
				});

		mFileListControl.setupFileListView();
	}

	private void setAppTitleView() {
		mBtnWeike.setText(R.string.store_haidian);
		mBtnWeike.setVisibility(View.INVISIBLE);
	}

	private void updateUI() {
		boolean hasSDCard = Util.isSDCardReady();
		Util.isMounted(mSDRootPath);
		Util.LOG(TAG, "sdcard: " + hasSDCard);
		mFileListView.setVisibility(hasSDCard ? View.VISIBLE : View.GONE);
		subject_pop.getTag();

		// The menu's tag is the active filter: the all-grades label scans storage, any other value
		// is passed to DownloaderManager as a grade.
		final String grade = subject_pop.getTag();
		progressBar1.setVisibility(View.VISIBLE);
		if ("全部年级".equals(grade)) {
			// Each call starts a new thread for the directory scans; when calls overlap, each one
			// clears and refills the adapter in the order the threads finish.
			Thread t = new Thread(new Runnable() {
				public void run() {
					String sdcardPath = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					final List<FileDownloaderModel> list = refreshFileList(sdcardPath + "/jwar/");
					String tfPath = getTfStorageDirectory(CPListActivity.this);
					// The second volume's jwar folder is merged in only when its path differs from
					// primary storage, so the same folder isn't listed twice.
					if(!sdcardPath.equals(tfPath)){
						list.addAll(refreshFileList(tfPath + "/jwar/"));
					}
					Collections.sort(list, new Comparator<FileDownloaderModel>() {
						@Override
						public int compare(FileDownloaderModel lhs,
								FileDownloaderModel rhs) {
							return lhs.getFileName().compareTo(rhs.getFileName());
						}
					});
					runOnUiThreadImpl(new Runnable() {
						public void run() {
							mAdapter.clear();
							// The null entry is added only after sorting, because the comparator
							// calls getFileName on both elements and would throw on a null.
							list.add(0, null);
							mAdapter.addAll(list);
							progressBar1.setVisibility(View.GONE);
							mAdapter.notifyDataSetChanged();
						}
					});
				};
			});
			t.start();
		} else {
			// This branch runs on the calling thread; adding the null entry changes the returned
			// list in place, so getFileDownloadByGrade has to return a modifiable list.
			final List<FileDownloaderModel> list = DownloaderManager.getInstance()
					.getFileDownloadByGrade(null, grade);
			Collections.sort(list, new Comparator<FileDownloaderModel>() {
				@Override
				public int compare(FileDownloaderModel lhs,
						FileDownloaderModel rhs) {
					return lhs.getFileName().compareTo(rhs.getFileName());
				}
			});
			runOnUiThreadImpl(new Runnable() {
				public void run() {
					mAdapter.clear();
					list.add(0, null);
					mAdapter.addAll(list);
					progressBar1.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();

				}
			});
		}
	}

	private void initIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);// 为sdcard卸载action
		// Media mount broadcasts carry a file: data URI, and a filter with no data scheme would
		// not match them.
		filter.addDataScheme("file");
		this.registerReceiver(mediaReceiver, filter);
	}

	/**
	 * Reloads the list when storage is mounted or unmounted, so the grid follows card insertion
	 * and removal.
	 */
	private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// SD卡挂载状态改变,刷新界面
			if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())
					|| Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
				CPListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUI();
					}
				});
			}
		} // end onReceive
	};

	@Override
	public View getViewById(int id) {
		return findViewById(id);
	}

	@Override
	public void onDataChanged() {
		// Posts to the UI thread so listeners can report data changes from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void runOnUiThreadImpl(Runnable r) {
		runOnUiThread(r);
	}

	@Override
	public FileIconHelper getFileIconHelper() {
		return mFileIconHelper;
	}

	@Override
	public FileDownloaderModel getItem(int pos) {
		// Out-of-range positions give null, and so does position 0 because of the leading null
		// entry.
		if (pos >= 0 && pos <= mFileNameList.size() - 1) {
			return mFileNameList.get(pos);
		}
		return null;
	}

	@Override
	public Collection<FileDownloaderModel> getAllFiles() {
		return mFileNameList;
	}

	@Override
	public int getItemCount() {
		// Counts the leading null entry too: three files give 4.
		return mFileNameList.size();
	}

	/**
	 * Going into a subfolder records the previous folder's first visible position and returns 0;
	 * going back returns the position saved for the deepest recorded folder that prefixes the new
	 * path and pops that entry and all deeper ones. Example: stack [/a:5, /a/b:2], previous
	 * /a/b/c, new /a/b gives i=2, returns 2 and leaves [/a:5]. Prefix tests are plain string
	 * checks, so "/a/bc" counts as inside "/a/b".
	 */
	private int computeScrollPosition(String newPath) {
		int pos = 0;
		if (mPreviousPath != null) {
			if (newPath.startsWith(mPreviousPath)) {
				// to sub folder
				int firstVisiblePostion = mFileListView
						.getFirstVisiblePosition();
				if (mScrollPositionList.size() != 0
						&& mPreviousPath.equals(mScrollPositionList
								.get(mScrollPositionList.size() - 1).path)) {
					// already record the path, just update the position
					pos = firstVisiblePostion;
					mScrollPositionList.get(mScrollPositionList.size() - 1).pos = pos;
					Util.LOG(TAG, "mPreviousPath: " + mPreviousPath
							+ "  computeScrollPosition: update item: "
							+ mPreviousPath + " " + pos + " stack count:"
							+ mScrollPositionList.size());
				} else {
					// have not record the path, add cur pos.
					mScrollPositionList.add(new PathScrollPositionItem(
							mPreviousPath, firstVisiblePostion));
					Util.LOG(TAG, "mPreviousPath: " + mPreviousPath
							+ " computeScrollPosition: add item: "
							+ mPreviousPath + " " + firstVisiblePostion + " stack count:"
							+ mScrollPositionList.size());
				}
			} else {
				// back to parent folder
				int i = 0;
				// Empty-bodied loop: it only advances i while each stacked path is a prefix of
				// newPath.
				for (; i < mScrollPositionList.size()
						&& newPath.startsWith(mScrollPositionList.get(i).path); i++)
					;
				if (i > 0) {
					pos = mScrollPositionList.get(i - 1).pos;
				}
				for (int j = mScrollPositionList.size() - 1; j >= i - 1
						&& j >= 0; j--) {
					mScrollPositionList.remove(j);
				}
			}
		}
		mPreviousPath = newPath;
		return pos;
	}

	/**
	 * One stack entry: a folder path and the grid position to restore for it.
	 */
	private class PathScrollPositionItem {
		String path;
		int pos;

		PathScrollPositionItem(String s, int p) {
			path = s;
			pos = p;
		}
	}

	@Override
	public void search() {

		Logger.getLogger().e(subject_pop.getTag() + ","+grade_pop.getTag());
		runOnUiThreadImpl(new Runnable() {
			@Override
			public void run() {
				updateUI();
			}
		});

	}

	@Override
	public AbsListView getView() {
		return mFileListView;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_net) {
			line1.setVisibility(View.GONE);
			// The net button reads as list_del only in edit mode, so this branch is the delete
			// action.
			if (mBtnWeike.getText().toString()
					.equals(getString(R.string.list_del))) {
				SparseBooleanArray map = mAdapter.getSelectedItemIndex();
				ArrayList<FileDownloaderModel> list = new ArrayList<FileDownloaderModel>();
				for (int i = 0; i < map.size(); i++) {
					int x = map.keyAt(i);
					// The value is checked as well as the key because select-all writes explicit
					// false entries into the same array.
					if (map.get(x)) {
						list.add(mFileNameList.get(x));
					}
				}
				if (list.size() > 0) {
					doOperationDelete(list);
				} else {
					Toast.makeText(this, R.string.del_promat_msg,
							Toast.LENGTH_LONG).show();
				}
			} else {
				try {
					Intent intent = new Intent(this, CPActivity.class);
					intent.putExtra("category", mModule.getRootPath());
					// School-level labels are mapped to a starting grade label, the all-grades
					// label sends no grade extra, and any other tag is passed through as the
					// grade.
					if ("初中".equals(subject_pop.getTag())||"中学".equals(subject_pop.getTag())) {
						intent.putExtra("grade", "七年级");
					} else if ("高中".equals(subject_pop.getTag())) {
						intent.putExtra("grade", "高中必修一");
					} else if ("小学".equals(subject_pop.getTag())) {
						intent.putExtra("grade", "一年级");
					} else if ("全部年级".equals(subject_pop.getTag())) {
						// no grade filter
					} else {
						intent.putExtra("grade", subject_pop.getTag());
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("content_type", "口语评测");
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
				}
			}
		} else if (v.getId() == R.id.btn_select_all) {
			// Inverts each position's checked state rather than checking all: with four rows and
			// only row 2 checked, rows 0, 1 and 3 end up checked.
			if (Model.EDIT == mAdapter.getAdpterModel()) {
				SparseBooleanArray map = mAdapter.getSelectedItemIndex();
				for (int i = 0; i < mFileNameList.size(); i++) {
					if (map.get(i)) {
						map.put(i, false);
					} else {
						map.put(i, true);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		} else if (v.getId() == R.id.edit_button) {
			// While labelled with the download text this button opens CPActivity for category "4"
			// with downloadGrade; otherwise it toggles edit mode.
			if (mEditBtn.getText().equals("下载")) {
				Intent intent = new Intent();
				intent.setClass(this, CPActivity.class);
				intent.putExtra("category_id", "4");
				intent.putExtra("grade", downloadGrade);
				startActivity(intent);
				return;
			}
			line1.setVisibility(View.GONE);
			if (mAdapter.getAdpterModel() == Model.NORMAL) {
				setAdapterModel(Model.EDIT);
			} else {
				setAdapterModel(Model.NORMAL);
			}
			if (!mBtnWeike.getText().equals("下载")) {
				mBtnWeike.setVisibility(View.VISIBLE);
				mBtnWeike.setBackgroundResource(R.drawable.draw_shape_red);
			} else {
				mBtnWeike.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setAdapterModel(Model model) {
		// Padding is saved because setting a background drawable can replace a view's padding with
		// the drawable's; it is put back at the end.
		int pl = mBtnWeike.getPaddingLeft();
		int pt = mBtnWeike.getPaddingTop();
		int pb = mBtnWeike.getPaddingBottom();
		int pr = mBtnWeike.getPaddingRight();
		// Normal mode shows the delete label in red on the edit button and hides select-all and
		// the net button; edit mode shows the cancel label in white with blue text, shows
		// select-all and relabels the net button to list_del, which onClick treats as delete.
		if (model == Model.NORMAL) {
			mAdapter.setAdapterModel(Model.NORMAL);
			mEditBtn.setText("删除");
			line1.setVisibility(View.VISIBLE);
			mEditBtn.setBackgroundResource(R.drawable.draw_shape_red);
			mEditBtn.setTextColor(Color.rgb(255, 255, 255));
			mEditSelectAll.setVisibility(View.INVISIBLE);
			mBtnWeike.setText(R.string.store_haidian);
			mBtnWeike.setBackgroundResource(R.drawable.draw_shape_red);
			mBtnWeike.setVisibility(View.INVISIBLE);

		} else if (model == Model.EDIT) {
			mAdapter.setAdapterModel(Model.EDIT);
			mEditBtn.setText("取消");
			if (mEditBtn.getText().equals("取消")) {
				mEditBtn.setBackgroundResource(R.drawable.draw_shape_white);
				mEditBtn.setTextColor(Color.rgb(62, 166, 255));
				line1.setVisibility(View.GONE);
			} else {
				mEditBtn.setBackgroundResource(R.drawable.draw_shape_red);
			}
			mEditSelectAll.setVisibility(View.VISIBLE);
			mBtnWeike.setText(R.string.list_del);
			mBtnWeike.setBackgroundResource(R.drawable.draw_shape_red);

		}
		mBtnWeike.setPadding(pl, pt, pr, pb);
	}

	private void doOperationDelete(List<FileDownloaderModel> selectedFiles) {
		if (selectedFiles == null) {
			Toast.makeText(this,
					getResources().getString(R.string.have_no_seleceted_file),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Copied so the confirm callback works on its own list.
		final ArrayList<FileDownloaderModel> files = new ArrayList<FileDownloaderModel>(
				selectedFiles);

		final CommonDialog dialog = new CommonDialog(this);
		mBtnWeike.setVisibility(View.INVISIBLE);
		line1.setVisibility(View.GONE);
		dialog.setTitle(R.string.operation_delete_prompt);
		dialog.setMessage(R.string.operation_delete_confirm_message);

		dialog.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int which) {
						// Progress is shown only when Delete reports it started; onFinish
						// dismisses it later.
						if (mFileOperationHelper.Delete(files)) {
							showProgress(getString(R.string.operation_deleting));
						}
						dialog.cancel();
					}
				});
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int which) {
						dialog.cancel();
					}
				});
		dialog.show();
		// Runs as soon as show() returns, not after the user answers; the chosen files are already
		// held in the copy.
		setAdapterModel(Model.NORMAL);
	}

	@Override
	public void onFinish() {
		// Nulled after dismissal so showProgress builds a new dialog next time.
		if(progressDialog != null ){
			progressDialog.dismiss();
			progressDialog = null;
		}
		
	}

	@Override
	public void onFileChanged() {
		// Reloads the list on the UI thread after file operations change storage.
		runOnUiThreadImpl(new Runnable() {
			public void run() {
				updateUI();
			}
		});
	}
	
	private void showProgress(String msg) {
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Created while the activity is constructed, so the delayed restore runs on that thread's
	 * looper.
	 */
	private Handler mRestoreImmersiveModeHandler = new Handler();
	private Runnable restoreImmersiveModeRunnable = new Runnable() {
		@Override
		public void run() {
			restoreTransparentBars();
		}
	};

	@SuppressLint("NewApi")
	private void restoreTransparentBars() {
	}

	/**
	 * Applies the bar styling at once and again 500 ms later; every call posts another delayed run
	 * without removing earlier ones.
	 */
	public void restoreTranslucentBarsDelayed() {
		restoreTransparentBars();
		mRestoreImmersiveModeHandler.postDelayed(
				restoreImmersiveModeRunnable, 500);

	}

	@Override
	public Resources getResources() {
		// Adjusts the global display density before each resource lookup, so sizes follow the
		// auto-size scaling.
		AutoSizeCompat.autoConvertDensityOfGlobal((super.getResources()));
		return super.getResources();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and volume keys reapply the bar styling; the key still goes on to default handling
		// through super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			restoreTranslucentBarsDelayed();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void clearFileList() {
		if(mFileNameList != null){
			mFileNameList.clear();
			mFileNameList.add(null);
		}
	}

	/**
	 * Reads volume paths through reflection on StorageManager.getVolumePaths and takes the entry
	 * at index 1; with fewer than two paths, or when any reflection step fails, it returns null.
	 */
	private String getTfStorageDirectory(Context context) {
		StorageManager storageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		Class<?> cls = storageManager.getClass();
		String tfStorageDir = null;
		try {
			Method method = cls.getMethod("getVolumePaths");
			String[] paths = (String[]) method.invoke(storageManager);
			Log.i(TAG, "getTfStorageDirectory(): " + paths.length);
			if (paths.length >= 2) {
				tfStorageDir = paths[1];
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return tfStorageDir;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Lists only the direct children that pass Util.shouldShowJwarFile, each with its name and
	 * absolute path, and gives back a new empty list for a null, missing or non-directory path. It
	 * reads no activity fields, which lets updateUI call it from its worker thread.
	 */
	public List<FileDownloaderModel> refreshFileList(String GoToPath) {
		List<FileDownloaderModel> list = new ArrayList<FileDownloaderModel>();
		if(GoToPath == null){
			return list;
		}
		File file = new File(GoToPath);
		if (!file.exists() || !file.isDirectory()) {
			// not a direcotry
			return list;
		}
		Util.LOG("debug", " onRefreshFileList: " + GoToPath);
		File[] files = file.listFiles();

		if (files != null && files.length > 0) {
			for (File child : files) {
				String path = child.getAbsolutePath();
				Util.LOG("debug", "absolutePath: " + path);
				if (Util.shouldShowJwarFile(path)) {
					FileDownloaderModel item = new FileDownloaderModel();
					item.setFileName(child.getName());
					item.setPath(child.getAbsolutePath());
					list.add(item);
				}
			}
		}
		return list;
	}

}
