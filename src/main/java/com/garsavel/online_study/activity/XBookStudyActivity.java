/*
 * Opens one electronic book and drives its study screen: it resolves the book from a file path in
 * the "StartArgs" extra, from a subject key, or from the last book stored in ConfigUtil, then
 * reads the book's publish metadata into a BookItem. LoadBookMenuTask fetches the book's menu tree
 * off the UI thread. The tree then fills mBookContentList and mGroupInfoArray for the left
 * expandable list, a RadioGroup of tabs along the top, and a container holding one ExercisePage
 * that makeNewPage builds by reflection from the menu type. Loading starts on a background thread
 * in onCreate, runs again in onNewIntent, and runs again when a "PREDATA_DOWNLOAD_FINISHED"
 * broadcast arrives. Fields such as mOneBook, mSubject, typeName and db are shared between those
 * threads and the UI callbacks.
 */
package com.garsavel.online_study.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.welsara.engine.jhtwebdtb.WebDtbEngine;
import com.welsara.engine.jhtwebdtb.WebDtbPublishParser;
import com.welsara.engine.platsign.PlatSignatureWrapper;
import com.garsavel.engine.BaseEngine;
import com.garsavel.engine.JwfdEngine;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.adapter.BookContentGroupingAdapter;
import com.garsavel.online_study.adapter.CombineListAdapter;
import com.garsavel.online_study.adapter.GradleChooseAdapter;
import com.garsavel.online_study.exam.ExamInfo;
import com.garsavel.online_study.exam.db.SqliteUtils;
import com.garsavel.online_study.exercise.AnimClassroomPage;
import com.garsavel.online_study.exercise.ChineseExplainPage;
import com.garsavel.online_study.exercise.ChineseRecitePage;
import com.garsavel.online_study.exercise.ChineseStudyPage;
import com.garsavel.online_study.exercise.ClickReadPageEx;
import com.garsavel.online_study.exercise.ExpandedSearchPage;
import com.garsavel.online_study.exercise.FunHousePage;
import com.garsavel.online_study.exercise.KaiKouBaoPage;
import com.garsavel.online_study.exercise.KnowledgeSearchPage;
import com.garsavel.online_study.exercise.NExamSystemPage;
import com.garsavel.online_study.exercise.NSyncShowPage;
import com.garsavel.online_study.exercise.VideoClassroomPage;
import com.garsavel.online_study.exercise.WordStudyPage;
import com.garsavel.online_study.model.ExercisePageOnKeyListener;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookContentEntry;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.CommonUtil;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.FileUtil;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.util.MyLog;
import com.garsavel.online_study.view.XSyncShowView;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class XBookStudyActivity extends Activity implements View.OnClickListener ,View.OnTouchListener {
	private static final String TAG="zzj";
	/**
	 * Request code that onActivityResult checks before it reads a selected BookItem from the
	 * result's "data" extra.
	 */
	private static final int REQUEST_SELECT_BOOK=100;
	/**
	 * Page class makeNewPage falls back to when the menu type matches no entry of
	 * R.array.exercise_type.
	 */
	private static final Class<?> DEFAULT_PAGE=NSyncShowPage.class;
	/**
	 * Menu type marking exam menus. For such menus showMenuList merges exercises across items, and
	 * loadExercise fills each exercise's stars and state from the database.
	 */
	private static final String EXAM_TYPE = "考试系统";
	private static final int MENU_LEVEL_NUM=3;
	/**
	 * Book currently shown. Background loaders set it, and LoadBookMenuTask.onPostExecute sets it
	 * again from the loaded item.
	 */
	private BookItem mOneBook=null;
	private ArrayList<MenuItem> mMenuList=null;
	/**
	 * Name of the book whose menu was last loaded, written in LoadBookMenuTask.doInBackground.
	 * Substring checks for "应用题", "古诗" and "文言文" on it choose the menu layout throughout the
	 * class. It stays empty until the first task runs, so none of those checks match before then.
	 */
	private String typeName = "";
	/**
	 * One BookContentEntry per group of the left list. This list and mGroupInfoArray, which maps a
	 * group's MenuItem to its child items, go to mLeftAdapter through setmList.
	 */
	private ArrayList<BookContentEntry> mBookContentList=null;
	private HashMap<MenuItem, List<MenuItem>> mGroupInfoArray=null;
	
	private ExpandableListView mGroupExpListView=null;
	private ListView mListView=null;
	private CombineListAdapter mCombineAdapter=null;
	private BookContentGroupingAdapter mLeftAdapter;
	/**
	 * Subject code from getSubject: 0, 1 or 2. Code 2 changes how the menu builders treat a jump
	 * list of exactly two items.
	 */
	private int mSubject=0;
	private String mSubjectCategroy=null;
	/**
	 * Raw StartArgs kept when it is not a file path, so the select-book button can pass it on to
	 * BookCaseActivity.
	 */
	private String mStartArgs=null;
	private LinearLayout mPageContainer=null;
	/**
	 * Rebuilt on every makeNewPage call. Position i must match entry i of R.array.exercise_type.
	 */
	private Class<?>[] PAGE_LIST=null;
	/**
	 * Always the current page (null when page creation failed). onKeyDown offers it each key
	 * first.
	 */
	private ExercisePageOnKeyListener mPageOnKeyListener=null;
	/**
	 * Compared by reference in loadExercise, so selecting the same MenuItem object again does
	 * nothing.
	 */
	private MenuItem mCurrentMenu=null;
	private ExercisePage mExercisePage=null;
	private TextView title;
	/**
	 * Resume position from the "openrecord" extra, kept only when check() passes. loadExercise
	 * hands it to each page it loads.
	 */
	private UtilService.ItemRecord mOpenRecord = null;
	/**
	 * Static flag set to false by showMenuList when more than one tab is shown, and to true
	 * otherwise.
	 */
	public static boolean showTitle;
	RadioGroup radiogroup;
	private TextView grade_choose;
	private View radio_line;
	/**
	 * Grade index last confirmed in the grade dialog, preselected the next time the dialog opens.
	 */
	private int tempSavePosition=0;
	private RadioButton yiWen;
	/**
	 * Exam database, opened lazily on a background thread, read by loadExercise for exam stars and
	 * closed in onDestroy.
	 */
	private SQLiteDatabase db;
	private RelativeLayout mBookLayout;
	private XSyncShowView mShowView;
	boolean isFirst;
	/**
	 * Items behind the grade dialog currently open. Its confirm handler indexes this list with the
	 * adapter's chosen position.
	 */
	List<MenuItem> list;
	/**
	 * Grade source for word-problem books. Only getGradeList adds to it.
	 */
	private List<MenuItem> gradeList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_xcontent);
		radio_line = findViewById(R.id.radio_line);
		gradeList=new ArrayList<>();
		// Both collections must exist before initMainView, because the click listeners and the
		// menu builders index into them.
		mBookContentList=new ArrayList<BookContentEntry>();
		mGroupInfoArray=new HashMap<MenuItem, List<MenuItem>>();
		MyLog.eLength("12384646546", "-1-");
		initMainView();
		showTitle=true;
		// The receiver finishes the activity and exits the app when the home key closes system
		// dialogs.
		registerHomeKeyReceiver();

		// 注册监听预资源下载任务完成
		IntentFilter intentFilter = new IntentFilter();
		// When this broadcast arrives, downloadReceiver runs the same book-loading sequence again,
		// now that the downloaded data may be present.
		intentFilter.addAction("PREDATA_DOWNLOAD_FINISHED");
		registerReceiver(downloadReceiver, intentFilter);
		grade_choose = findViewById(R.id.grade_button);
		grade_choose.setOnClickListener(this);
		// 平台验证
		mPlatformSignature = new PlatSignatureWrapper(this);
		// The callback receives the result: on success it copies the custom ISBN and series into
		// MyApp; on failure it shows a dialog whose button finishes this activity.
		mPlatformSignature.start( new PlatSignatureWrapper.OnVerify() {
			@Override
			public void onError(boolean success) {
				if(success)
				{
					//验证通过
					MyApp.getInstance().apkv = mPlatformSignature.getCustomIsbn();
					MyApp.getInstance().series = mPlatformSignature.getSeries();
				}
				else
				{
					PlatSignatureWrapper.showDialog(XBookStudyActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
						@Override
						public void run()
						{

							XBookStudyActivity.this.finish();
						}});
				}
			}});
		Log.d("lyx","xbookstudy-title-1-0-");
		// File lookup, database setup and book parsing run off the UI thread. Title changes go
		// back through runOnUiThread or title.post.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d("lyx","xbookstudy-title-1-1-");
				Intent intent = getIntent();
				// The database file and its table are prepared before any book loads, because
				// loadExercise reads exam results from db. The null check keeps one open handle
				// even when this sequence runs again.
				SqliteUtils.initDBFile(getApplicationContext());
				if (db == null){
					db=SQLiteDatabase.openOrCreateDatabase(SqliteUtils.getpath(XBookStudyActivity.this), null);
				}
				SqliteUtils.initDBTable(getApplicationContext(),db);
				if(intent != null){
					Serializable dataExtra = intent.getSerializableExtra("openrecord");
					if(dataExtra instanceof UtilService.ItemRecord) {
						mOpenRecord = (UtilService.ItemRecord) dataExtra;
						Log.d("lyx","Xbook-onCreate-1-"+mOpenRecord.toString());
						// A record that fails check() is dropped, so no page is told to jump to
						// it.
						if(!mOpenRecord.check()) {
							mOpenRecord = null;
						}
					}
					String stringExtra = intent.getStringExtra("StartArgs");
					Log.d("lyx","oncreat-intent-"+stringExtra);

					// Launch arguments containing "趣味算术" are forwarded to
					// InterestingLanguageActivity with a fixed path. This activity then finishes,
					// and return skips the book load.
					if(stringExtra != null && stringExtra.contains("趣味算术")){
						Intent interestingIntent = new Intent(XBookStudyActivity.this, InterestingLanguageActivity.class);
						interestingIntent.putExtra("StartArgs","f:/ansystem/固化数据/小学趣味算术.JXW");
						startActivity(interestingIntent);
						finish();
						return;
					}
					String path = null;
					// An "f:" prefix marks a file path. The two prefix characters are dropped and
					// the remainder is tried under several roots in turn: external storage,
					// /mnt/oem, /mnt/extsd1, then the physical external path on Android M and
					// above or the SD card path below it. For example, "f:/books/a.JXW" is first
					// tried as the external storage directory plus "/books/a.JXW".
					if(stringExtra != null && stringExtra.startsWith("f:")) {
						File file;
						path = Environment.getExternalStorageDirectory() + stringExtra.substring(2);
						file = new File(path);
						boolean exists = file.exists();
						if (!exists){
							// At most roots a missing file is retried with the other spelling of
							// the same name, swapping "修辞手法.JXW" and "修辞方法.JXW" in either
							// direction.
							if (path.endsWith("修辞手法.JXW")){
								path = path.replace("修辞手法.JXW","修辞方法.JXW");
								exists = new File(path).exists();
							}else if (path.endsWith("修辞方法.JXW")){
								path = path.replace("修辞方法.JXW","修辞手法.JXW");
								exists = new File(path).exists();
							}
							if (!exists){
								path = "/mnt/oem" + stringExtra.substring(2);
								exists = new File(path).exists();
								if (!exists){
									if (path.endsWith("修辞手法.JXW")){
										path = path.replace("修辞手法.JXW","修辞方法.JXW");
										exists = new File(path).exists();
									}else if (path.endsWith("修辞方法.JXW")){
										path = path.replace("修辞方法.JXW","修辞手法.JXW");
										exists = new File(path).exists();
									}
									if (!exists){
										// No spelling swap is tried under /mnt/extsd1. When no
										// candidate exists, the last path built still goes to
										// loadBookInfo, whose open-failure branch asks for the
										// book to be downloaded.
										path = "/mnt/extsd1"+stringExtra.substring(2);
										if(!new File(path).exists()){
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
												path = FileUtil.getPhysicalExternalFilePathAboveM() + stringExtra.substring(2);
												if(!new File(path).exists()){

													if (path.endsWith("修辞手法.JXW")){
														path = path.replace("修辞手法.JXW","修辞方法.JXW");
														exists = new File(path).exists();
													}else if (path.endsWith("修辞方法.JXW")){
														path = path.replace("修辞方法.JXW","修辞手法.JXW");
														exists = new File(path).exists();
													}
												}
											}else{
												path = FileUtil.getSDCardPath() + stringExtra.substring(2);
												if(!new File(path).exists()){

													if (path.endsWith("修辞手法.JXW")){
														path = path.replace("修辞手法.JXW","修辞方法.JXW");
													}else if (path.endsWith("修辞方法.JXW")){
														path = path.replace("修辞方法.JXW","修辞手法.JXW");
													}
												}
											}
										}
									}

								}
							}

						}


						Log.e("zzj", "path: "+path);
						// Returns null when the engine cannot open the file or the metadata does
						// not parse; nothing further is loaded in that case.
						mOneBook = loadBookInfo(path);
						if(mOneBook != null) {
							// The subject is derived before the menu load starts, because the menu
							// builders read mSubject.
							mSubject = getSubject(mOneBook.mId);
							MyApp.getInstance().bookPath=mOneBook.mLocalPath;
							mLeftAdapter.setbookname(mOneBook.mName);
							// runOnUiThread and title.post both set the same title text on the UI
							// thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									title.setText(mOneBook.mName);
								}
							});
							title.post(new Runnable() {
								@Override
								public void run() {
									title.setText(mOneBook.mName);
								}
							});

							mLeftAdapter.setSubject(mSubject);
							loadBookMenu(mOneBook, true);
						}
						// Clears the main-subject info in MyApp after a file-path launch.
						MyApp.getInstance().setMainSubjectInfo(null);
					} else if(stringExtra != null){
						mStartArgs = stringExtra;
						// Any other StartArgs value is treated as a subject key.
						// loadMainSubjectBookInfo fetches the last book stored for that key and
						// does not record it again.
						mSubjectCategroy = CommonUtil.getBookRecordKey(stringExtra);
						loadMainSubjectBookInfo(stringExtra);
					}
					
					else {
						// With no StartArgs, the last book studied overall is reopened.
						loadBookInfo();
					}
				} else {
					loadBookInfo();
				}
			}
		}).start();
	}


	/**
	 * Takes a View so it can act as a click handler; it only finishes the activity.
	 */
	public void backToActivity(View v) {
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null){
			Serializable dataExtra = intent.getSerializableExtra("openrecord");
			if(dataExtra instanceof UtilService.ItemRecord) {
				mOpenRecord = (UtilService.ItemRecord) dataExtra;
				Log.d("lyx","Xbook-onNewIntent-1-"+mOpenRecord.toString());
				if(!mOpenRecord.check()) {
					mOpenRecord = null;
				}
			}
			String stringExtra = intent.getStringExtra("StartArgs");
			String path = null;
			if(stringExtra != null && stringExtra.startsWith("f:")) {
				File file = null;
				path = Environment.getExternalStorageDirectory() + stringExtra.substring(2);
				file = new File(path);
				if(!file.exists()){
					path = "/mnt/oem" + stringExtra.substring(2);
					file = new File(path);
					if(!file.exists()){
						path = "/mnt/extsd1" + stringExtra.substring(2);
						file = new File(path);
						if(!file.exists()){
							// Whatever the last root gives is used without a further existence
							// check. loadBookInfo handles the open failure.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
								path = FileUtil.getPhysicalExternalFilePathAboveM() + stringExtra.substring(2);
							}else{
								path = FileUtil.getSDCardPath() + stringExtra.substring(2);
							}
						}
					}
				}
				Log.e("zzj", "path: "+path);
				mOneBook = loadBookInfo(path);

				if(mOneBook != null) {
					mSubject = getSubject(mOneBook.mId);
					MyApp.getInstance().bookPath=mOneBook.mLocalPath;
					mLeftAdapter.setbookname(mOneBook.mName);
					Log.d("lyx","xbookstudy-title-2-"+mOneBook.mName);
					title.setText(mOneBook.mName);

					mLeftAdapter.setSubject(mSubject);
					loadBookMenu(mOneBook, true);
				}
				MyApp.getInstance().setMainSubjectInfo(null);
			} else if(stringExtra != null){
				mStartArgs = stringExtra;
				mSubjectCategroy = CommonUtil.getBookRecordKey(stringExtra);
				loadMainSubjectBookInfo(stringExtra);
			} else {
				loadBookInfo();
			}
		} else {
			loadBookInfo();
		}
	}
	
	/**
	 * Must run before the background loader, which calls mLeftAdapter and title.
	 */
	private void initMainView() {
		mBookLayout=(RelativeLayout)findViewById(R.id.book_content_bk);
		title = (TextView) findViewById(androidx.media.R.id.title);
		mPageContainer=(LinearLayout)findViewById(R.id.layout_container);
		mGroupExpListView=(ExpandableListView)findViewById(R.id.expandableListView);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		mLeftAdapter=new BookContentGroupingAdapter(this);
		mGroupExpListView.setAdapter(mLeftAdapter);

		// checkedId is used as a child index. This works because every tab's id is set to its
		// position in the group (0, 1, 2 and so on).
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View childAt = group.getChildAt(checkedId);
				if(childAt!=null) {
					Log.e("gz-==",childAt.getTag().getClass().getName());
					// Poetry tabs carry an ExerciseItem and other tabs a MenuItem. The class name
					// is tested to tell them apart.
					if (childAt.getTag().getClass().getName().contains("ExerciseItem")) {
						ExerciseItem tag = (ExerciseItem) childAt.getTag();
						Log.e("gz-==",tag.getmTitle()+"--"+tag);
						ArrayList<ExerciseItem> arrayList=new ArrayList<>();
						arrayList.add(tag);
						// An ExerciseItem tab reuses the current page and reloads it with just
						// that exercise, without building a new page.
						mExercisePage.readyLoad(arrayList);
					} else {
						MenuItem menuItem = (MenuItem) childAt.getTag();
						loadExercise(menuItem);
					}
				}
			}
		} );

		isFirst=true;
		
		//初始化同步显示接口
		mShowView=(XSyncShowView)findViewById(R.id.sync_view);
		mShowView.setVerticalScrollBarEnabled(false);
		
		// 书本目录监听点击事件
		mGroupExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		//显示第一层菜单
				if(mLeftAdapter.getChildrenCount(groupPosition)<1){
					Log.e("zzj", "onGroupClick "+groupPosition);
					mLeftAdapter.singePoi = groupPosition;
					if(mLeftAdapter.lastView!=null){
						mLeftAdapter.lastView.setSelected(false);
					}
					mLeftAdapter.lastView = (TextView) v.findViewById(R.id.name_textview1);
					mLeftAdapter.lastView.setSelected(true);
					if(mLeftAdapter.secondView!=null){
						mLeftAdapter.secondView.setSelected(false);
					}
					mLeftAdapter.secondView = null;
					List<MenuItem> listMenuItem = new ArrayList<>();
					listMenuItem.add(mBookContentList.get(groupPosition).getmMenuItem());
					showMenuList(-1, listMenuItem);
				}else{
					List<MenuItem> mSubMenuItemList = mLeftAdapter.getChildList(groupPosition);
					// With fewer than two children the group's items are shown directly and
					// returning true stops the list from expanding. A jump value of -1 picks the
					// default-menu path; any other value loads child 0. With two or more children,
					// returning false lets the group expand.
					if(mSubMenuItemList == null || mSubMenuItemList.size() < 2) {
						if (mBookContentList.get(groupPosition).jump == -1) {
							showMenuList(-1, mLeftAdapter.getChildList(groupPosition));
						} else {
							showMenuList(0, mLeftAdapter.getChildList(groupPosition));
						}
						return true;
					}else{
						return false;
					}
				}
				return false;
			}
		});
		
		// Remembers the clicked child for its group in the adapter's array and clears the
		// childless-group selection. It then checks tab id 0 and loads that child from the group's
		// list.
		mGroupExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Log.e("zzj", "onChildClick "+groupPosition+","+childPosition+","+id);
				mLeftAdapter.getbSvChildClickedId()[groupPosition] = childPosition;
				mLeftAdapter.groupPoi = groupPosition;
				mLeftAdapter.singePoi = -1;
				mLeftAdapter.lastView = null;
				mLeftAdapter.notifyDataSetChanged();
				radiogroup.check(0);
				showMenuList(childPosition, mLeftAdapter.getChildList(groupPosition));
				return true;
				
			}
		});
	}
	
	/**
	 * With an index, loads the item at that index, merging exam items first. With -1, picks a
	 * default menu and rebuilds the tabs from the list. The list must have an element at the
	 * index, or at 0 for the exam case.
	 */
	private void showMenuList(final int index, List<MenuItem> menuList) {
		MyLog.eLength("81564654165", "-1-"+index+"-"+JSON.toJSONString(menuList));
		//点击菜单右侧列表触发
		if(index != -1){
			MenuItem item = null;
			Log.i(TAG, "menuList.size()……………………………" + menuList.size());

			if(menuList.get(0).mType != null){
				// With several exam items, the first exercise of each later item is appended to
				// item 0's list unless it is already there, and item 0 is then loaded. For example,
				// three exam items with one exercise each give item 0 three exercises. This changes
				// the shared MenuItem objects.
				if(menuList.size()>1 && menuList.get(0).mType.equals(EXAM_TYPE)){
					for (int i = 0; i < menuList.size(); i++) {
						if (i!=0 && !menuList.get(0).mSubExerciseList.contains(menuList.get(i).mSubExerciseList.get(0))){
							menuList.get(0).mSubExerciseList.add(menuList.get(i).mSubExerciseList.get(0));
						}
					}
					item = menuList.get(0);
				}else{
					item = menuList.get(index);
				}
			}else{
				// A null mType means the item is a folder, so the exam test looks at its first
				// child, or for word-problem books three levels down.
				try {
					if(typeName.contains("应用题")){
						// Word-problem tabs come from a fresh level-4 fetch of the chosen item's
						// first child.
						ArrayList<MenuItem> tempList = WebService.getBookMenuList(menuList.get(index).mSubMenuList.get(0).mId, 4);
						showMenuList(tempList);
						if(menuList.size()>1 && menuList.get(index).mSubMenuList.get(0).mSubMenuList.get(0).mSubMenuList.get(0).mType.equals(EXAM_TYPE)){
							for (int i = 0; i < menuList.size(); i++) {
								if (i!=0 && !menuList.get(0).mSubExerciseList.contains(menuList.get(i).mSubExerciseList.get(0))){
									menuList.get(0).mSubExerciseList.add(menuList.get(i).mSubExerciseList.get(0));
								}
							}
							item = menuList.get(0);
						}else{
							item = menuList.get(index);
						}
					}else{
						if(menuList.size()>1 && menuList.get(index).mSubMenuList.get(0).mType.equals(EXAM_TYPE)){
							for (int i = 0; i < menuList.size(); i++) {
								if (i!=0 && !menuList.get(0).mSubExerciseList.contains(menuList.get(i).mSubExerciseList.get(0))){
									menuList.get(0).mSubExerciseList.add(menuList.get(i).mSubExerciseList.get(0));
								}
							}
							item = menuList.get(0);
						}else{
							item = menuList.get(index);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			MyLog.eLength("81564663", "-1-");
			loadExercise(item);
			
		}else{
			if(menuList != null && menuList.size() > 0){
				// findMenuByName records the path to the last-opened exercise name in index1, one
				// slot per depth. Only slot 0 is used, and it stays 0 when the name is not found.
				String name = ConfigUtil.getLastExerciseOpenName(this);
				int[] index1 = new int[6];
				findMenuByName(new ArrayList<MenuItem>(menuList), name, index1, 0, false);
				//查找默认需要显示的菜单序号，带图柱状图
				ArrayList<MenuItem> Submenu = menuList.get(0).mSubMenuList;
				// The subject code point is computed from the first item's id and passed along
				// with its sub menus.
				MenuItem defaultMenu = getDefaultMenu(Submenu, getSubjectCodePoint(menuList.get(0).mId));
				if(defaultMenu == null){
					if(Submenu != null && Submenu.size() > 0){
						// With no typed default, the fallback is the second sub menu when it is
						// named "课本点读", otherwise the first. It then steps down to that item's
						// first child when one exists.
						if(Submenu.size()>1 && Submenu.get(1).mName.equals("课本点读")){
							defaultMenu = Submenu.get(1);
						}else {
							defaultMenu = Submenu.get(0);
						}
						defaultMenu = defaultMenu.mSubMenuList != null && defaultMenu.mSubMenuList.size() > 0 ? defaultMenu.mSubMenuList.get(0) : defaultMenu;
					}
				}
				if(defaultMenu == null){
					defaultMenu = menuList.get(0);
				}
				UtilService service = MyApp.getUtilService();
				if(service != null){
					service.setCurTypeId(defaultMenu.mId);
				}

				int index2 = index1[0];
				Log.e("zzj","index1="+index2);
				// Clamped because the index came from the name search, not from this list. For
				// example, a match at top-level position 3 in a two-item list falls back to 0.
				index2 = index2 >= menuList.size() ? 0 : index2;
				ArrayList<MenuItem> sublist= menuList.get(index2).mSubMenuList;

				if(sublist == null){
					showMenuList(menuList);
				}else{
					if(typeName.contains("应用题")){
						try {
							sublist= WebService.getBookMenuList(sublist.get(0).mId, 4);
							Log.e("gz_tempList2",sublist.toString());
							showMenuList(sublist);
						} catch (UnknownHostException e) {

							e.printStackTrace();
						}

					}else {

						showMenuList(sublist);
                    }
				}
				// The tab row is shown only when it holds two or more tabs.
				if(radiogroup.getChildCount()>1){
					showTitle=false;
					radiogroup.setVisibility(View.VISIBLE);
					radio_line.setVisibility(View.VISIBLE);
				} else {
					showTitle=true;
					radiogroup.setVisibility(View.GONE);
					radio_line.setVisibility(View.GONE);
				}
				Log.e("zzj","s showTitle="+defaultMenu);
				MyLog.eLength("81564663", "-2-");
				// The default menu is loaded after the tabs are rebuilt. A tab listener that
				// already loaded the same MenuItem object makes this call return early.
				loadExercise(defaultMenu);
				
			}
		}

	}

	/**
	 * Rebuilds the tab row. removeAllViews runs first, so even a null list leaves no stale tabs.
	 * Each tab's id is its position, which the checked-change listener relies on, and the first
	 * tab is marked checked.
	 */
	private void showMenuList(List<MenuItem> menuList) {
		radiogroup.removeAllViews();
		if(menuList == null){
			return;
		}
		if(typeName.contains("应用题")){
			List<MenuItem> tempList=menuList;
			// When the first item has no children of its own, they are fetched at level 4. A
			// failed fetch leaves tempList null and no tabs are built.
			if (menuList.get(0).mSubMenuList==null) {
				tempList=null;
				try {
					tempList= WebService.getBookMenuList(menuList.get(0).mId, 4);
					Log.e("gz_tempList2",tempList.toString());
				} catch (UnknownHostException e) {

					e.printStackTrace();
				}
			}
			if (tempList == null) {
				return;
			}
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(R.dimen.radio_height));
			radiogroup.setLayoutParams(params1);
			int j2 = 0;
			// Word-problem tabs are the first fetched item's children, each tagged with its
			// MenuItem.
			for (MenuItem i2 : tempList.get(0).mSubMenuList) {
				Log.e(TAG, "-i2.mName >" + i2.mName);


				final RadioButton radioButton = (RadioButton) LayoutInflater
						.from(this).inflate(R.layout.radiobutton, null);
				radioButton.setTag(i2);
				radioButton.setId(j2);

				radioButton.setText(i2.mName);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT,
						getResources().getDimensionPixelSize(
								R.dimen.radio_height), 1);
				radioButton.setLayoutParams(params);
				if(j2==0){
					radioButton.setChecked(true);
				}
				radiogroup.addView(radioButton);
				j2++;
			}
		}else {
			int j = 0;
			for (MenuItem i : menuList) {
						//古诗词部分，多一层
				if (typeName.contains("古诗")||typeName.contains("文言文")) {//如果是古诗词图层，需要做多一层解析,直接取index=0
					List<ExerciseItem> mSubExerciseList = menuList.get(0).mSubExerciseList;
					if (mSubExerciseList != null) {
						for (int x = 0; x < mSubExerciseList.size(); x++) {
							final RadioButton radioButton = (RadioButton) LayoutInflater
									.from(this).inflate(
											R.layout.activity_book_xcontent_radio, null);

							radioButton.setTag(mSubExerciseList.get(x));
							radioButton.setId(j);
							radioButton.setText(menuList.get(0).mSubExerciseList.get(x).mTitle);
							RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
									getResources().getDimensionPixelSize(R.dimen.radio_width_new),
									getResources().getDimensionPixelSize(R.dimen.radio_height_new));
							layoutParams.rightMargin = 20;
							radioButton.setLayoutParams(layoutParams);
							if (j == 0) {
								radioButton.setChecked(true);
							}
							radiogroup.addView(radioButton);
							j++;
						}
					}
					break;
				} else {
					ArrayList<MenuItem> tempList = new ArrayList<>();
					// Other books: each item adds a tab for each of its children. An item without
					// children falls back to the fetched children of the first item. j keeps
					// counting across items, so ids stay unique and equal to the child index.
					if (i.mSubMenuList != null) {
						tempList = i.mSubMenuList;
					} else {
						try {
							tempList = WebService.getBookMenuList(menuList.get(0).mId, 4).get(0).mSubMenuList;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
							RadioGroup.LayoutParams.MATCH_PARENT,
							getResources().getDimensionPixelSize(R.dimen.radio_height));
					radiogroup.setLayoutParams(params1);
					if(tempList != null && tempList.size() > 0) {
						for (MenuItem i2 : tempList) {
							Log.e(TAG, "-i2.mName >" + i2.mName);


							final RadioButton radioButton = (RadioButton) LayoutInflater
									.from(this).inflate(R.layout.radiobutton, null);
							radioButton.setTag(i2);
							radioButton.setId(j);

							radioButton.setText(i2.mName);
							RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
									RadioGroup.LayoutParams.WRAP_CONTENT,
									getResources().getDimensionPixelSize(
											R.dimen.radio_height), 1);
							radioButton.setLayoutParams(params);
							if (j == 0) {
								radioButton.setChecked(true);
							}
							radiogroup.addView(radioButton);
							j++;
						}
					}
				}
			}
		}
	}

	//找到第一层或第二层等默认的具体图层收缩列表
	private MenuItem getDefaultMenu(ArrayList<MenuItem> menuList, int subject){
		if(menuList == null || menuList.size() <= 0){
			return null;
		}
		MenuItem clickReadItem = null;
		MenuItem defaultItem = null;
		Iterator<MenuItem> iterator = menuList.iterator();
		while(iterator.hasNext()){
			MenuItem menuItem = iterator.next();
			if(menuItem.mSubMenuList == null){
				continue;
			}
			Iterator<MenuItem> iterator1 = menuItem.mSubMenuList.iterator();
			while(iterator1.hasNext()){
				MenuItem menuItem1 = iterator1.next();
				if(menuItem1.mType == null){
					continue;
				}
				if("课本点读".compareTo(menuItem1.mType) == 0){
					clickReadItem = menuItem1;
					break;
				}
				if("语文讲解".compareTo(menuItem1.mType) == 0){
					defaultItem = menuItem1;
					break;
				}
			}
			if(clickReadItem != null){
				break;
			}
			
		}
		
		if(clickReadItem != null){
			return clickReadItem;
		}
		
		return defaultItem;
	}

	// 查找默认需要显示的菜单序号，带图柱状图
	private MenuItem findMenuByName(ArrayList<MenuItem> menuList,
			String subName, int[] index, int deep, boolean checkId) {
		if (menuList == null)
			return null;
		int i = 0;
		int j = 0;
		Iterator<MenuItem> iterator = menuList.iterator();
		while (iterator.hasNext()) {
			MenuItem menuItem = iterator.next();
			MenuItem result = findMenuByName(menuItem.mSubMenuList, subName,
					index, deep + 1, checkId);
			if (result != null) {
				index[deep] = j;
				return result;
			}
			j++;
		}
		iterator = menuList.iterator();
		while (iterator.hasNext()) {
			MenuItem menuItem = iterator.next();
			String name = menuItem.mName;
			if (checkId) {
				name = menuItem.mId;
			}
			if (name.equals(subName)) {
				index[deep] = i;
				return menuItem;
			}
			i++;
		}
		return null;
	}
	
	// 菜单选择加载习题，第一次加载接口
	private void loadExercise(MenuItem menu) {
		Log.d("lyx","XbookStudyActivity-loadExercise-"+menu);
		if (menu == null)
			return;
		if (mCurrentMenu == menu)
			return;

		if (mExercisePage != null) {
			mExercisePage.onStop();//切换菜单前先停止当前画面
		}
		
		// 更新配置
		ConfigUtil.setLastExerciseOpenName(this, menu.mName);

		// 菜单已与当前菜单不同，此条件总是成立
		boolean recreate = mCurrentMenu == null
				|| mCurrentMenu.mType == null
				|| !mCurrentMenu.mType.equals(menu.mType)
				|| mCurrentMenu != menu;

		if (recreate) {
			if (mExercisePage != null) {
				mExercisePage.onStop();
				mExercisePage.onDestroy();
				mExercisePage = null;
			}
			mExercisePage = makeNewPage(menu.mType);
			//更新考试的状态和考试星级
			if(EXAM_TYPE.equals(menu.mType)){
				List<ExerciseItem> mSubExerciseList = menu.mSubExerciseList;
				for (int i = 0; i < mSubExerciseList.size(); i++) {
					ExerciseItem exerciseItem = mSubExerciseList.get(i);
					Log.i(TAG, "--------------------exerciseItem->"+exerciseItem);
					ExamInfo examInfoById = SqliteUtils.getExamInfoById(db, exerciseItem.mId);
					Log.i(TAG, "--------------------->"+examInfoById);
					if(examInfoById == null){
						menu.mSubExerciseList.get(i).setStarNum(0);
						menu.mSubExerciseList.get(i).setmStateCode(0);
					}else{
						menu.mSubExerciseList.get(i).setStarNum(examInfoById.getMaxStar());
						menu.mSubExerciseList.get(i).setmStateCode(1);
					}
				}
			}
			// The key listener follows the page, including null when makeNewPage failed. In that
			// case the container keeps the previous page's view.
			mPageOnKeyListener = mExercisePage;
			if (mExercisePage != null) {
				mPageContainer.removeAllViews();
				mPageContainer.addView(mExercisePage,
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
		mCurrentMenu = menu;
		if (mExercisePage != null) {
			//跳转到指定记录处
			if(mOpenRecord != null) {
				mExercisePage.setOpenRecord(mOpenRecord);
			}
			mExercisePage.onResume();

			// The sync view is visible only for an NSyncShowPage, which receives it to draw into.
			if(mExercisePage instanceof NSyncShowPage){
				mShowView.setVisibility(View.VISIBLE);
				((NSyncShowPage)mExercisePage).setSynshow(mShowView);
			}else{
				mShowView.setVisibility(View.GONE);
			}
			Log.e("zzj","menu.mSubExerciseList="+menu.mSubExerciseList);
			if(menu.mSubExerciseList!=null) {
				mExercisePage.readyLoad(menu.mSubExerciseList);//加载习题
			} else {
				// A menu without its own exercises is fetched at level 4, and the first non-null
				// exercise list is used. Search order: the first item, then its first child, then
				// that child's first child.
				try {
					ArrayList<MenuItem> itemList;
					itemList = WebService.getBookMenuList(mCurrentMenu.mId, 4);
					//再往下一层查找习题
                    if (itemList.get(0).mSubExerciseList!=null){
                        mExercisePage.readyLoad(itemList.get(0).mSubExerciseList);//加载习题
                    }else if (itemList.get(0).mSubMenuList.get(0).mSubExerciseList!=null){
                        mExercisePage.readyLoad(itemList.get(0).mSubMenuList.get(0).mSubExerciseList);//加载习题
                    }else {
						mExercisePage.readyLoad(itemList.get(0).mSubMenuList.get(0).mSubMenuList.get(0).mSubExerciseList);//加载习题
					}
				} catch (UnknownHostException e) {

					e.printStackTrace();
				}

			}
		}
	}
	
	/**
	 * The current page sees each key first; returning true consumes it and skips the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(mPageOnKeyListener != null) {
			if(mPageOnKeyListener.pageOnKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 建新的画面，每个种类画面都有
	private ExercisePage makeNewPage(String type) {
		MyLog.eLength("lyx", "makeNewPage-"+type);
		String[] pageTypes = getResources().getStringArray(R.array.exercise_type);

		PAGE_LIST = new Class<?>[] { WordStudyPage.class, AnimClassroomPage.class,
				ChineseStudyPage.class, KaiKouBaoPage.class, NExamSystemPage.class,
		ClickReadPageEx.class, FunHousePage.class, VideoClassroomPage.class,
		NSyncShowPage.class, ExpandedSearchPage.class,
				ChineseRecitePage.class, ChineseExplainPage.class,KnowledgeSearchPage.class };
		Class<?> clazz = DEFAULT_PAGE;

		System.out.println("makeNewPage, ================================type: "+type);
		for (int i = 0; i < pageTypes.length; i++) {
			//各种习题种类名字和习题的具体类型类对比
			//如果找到了习题类型，返回这种类型
			if (pageTypes[i].equals(type)) {
				clazz = PAGE_LIST[i];
				break;
			}
		}

		System.out.println("clazz, ================================clazz: "+clazz);

		ExercisePage page = null;
		try {
			page = (ExercisePage) clazz.getConstructor(Activity.class,
					IPopupView.class).newInstance(this, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return page;
	}

	//获取古诗词目录
	private void getMenuList(MenuItem menuItem) {
		try {
			ArrayList< MenuItem >menuList = WebService.getBookMenuList(menuItem.mId, 4);
			mBookContentList.clear();
			mGroupInfoArray.clear();
			List< MenuItem > item = new ArrayList<>();
			ArrayList<MenuItem> mSubMenuList = menuList.get(0).mSubMenuList.get(0).mSubMenuList;
			Log.e("zzj","gz_menuList="+mSubMenuList);
			for (int i = 0; i < mSubMenuList.size(); i++) {
				MenuItem menuItem1 = mSubMenuList.get(i);
				String jump = getString(R.string.menu_jump);
				String exam = getString(R.string.menu_exam);
				Log.e("gz--menu",menuItem1.mName);
				Log.e("gz--item","--"+menuItem1.mName);
				BookContentEntry entry = null;
				if (jump.equals(menuItem1.mName)) {
					entry = new BookContentEntry(menuItem1, 1, 1);
				} else if (exam.equals(menuItem1.mName)) {
					entry = new BookContentEntry(menuItem1, 1, 2);
				} else {
					entry = new BookContentEntry(menuItem1, 1, 0);
				}
	//直接就是第二层
				mBookContentList.add(entry);
			}
			MyLog.eLength("81564861651", "-1-1-"+JSON.toJSONString(mBookContentList));
			MyLog.eLength("81564861651", "-1-2-"+JSON.toJSONString(mGroupInfoArray));
			mLeftAdapter.setmList(mBookContentList, mGroupInfoArray);
			// Index 0 loads the first group's item straight away, without the default-menu search.
			showMenuList(0,mSubMenuList);
			mLeftAdapter.notifyDataSetChanged();

		}catch(UnknownHostException e){
			e.printStackTrace();
		}
	}
	//获取应用题目录
	private void getMenuListYYT(List<MenuItem> menuList) {
		try {
			Log.e("zzj--","menuList="+menuList);
			List< MenuItem > item = new ArrayList<>();
			mBookContentList.clear();
			mGroupInfoArray.clear();
			for (int i = 0; i < menuList.size(); i++) {
				MenuItem menuItem = menuList.get(i);
				String jump = getString(R.string.menu_jump);
				String exam = getString(R.string.menu_exam);
				BookContentEntry entry = null;
				ArrayList< MenuItem >menuList0 = WebService.getBookMenuList(menuItem.mId, 4);
                // A top item whose sub list is null throws here. The outer catch then abandons the
                // whole rebuild before setmList is reached.
                menuItem.mSubMenuList.clear();
				menuItem.mSubMenuList=menuList0;
				item.add(menuItem);
				MenuItem menuItem1 = menuList.get(i);
				Log.e("gz--item",jump+"--"+menuItem1);
				int jump_index=-1;
				ArrayList<MenuItem> jumpMenuList = null;
				try {
					// The entry kind is taken from the first child of this item's own list. When
					// that list is empty, the exception skips this item.
					MenuItem menuItem2 = menuList0.get(0);
					if (jump.equals(menuItem2.mName)) {
						entry = new BookContentEntry(menuItem1, 1, 1);
					} else if (exam.equals(menuItem2.mName)) {
						entry = new BookContentEntry(menuItem1, 1, 2);
					} else {
						entry = new BookContentEntry(menuItem1, 1, 0);
					}

					// When the first child is the jump or exam label, the group's children are
					// that child's first child's children, and jump_index is their count minus
					// one.
					if (menuList0.get(0).mName.equals(jump)||menuList0.get(0).mName.equals(exam)){
						jumpMenuList = menuList0.get(0).mSubMenuList.get(0).mSubMenuList;
						jump_index = jumpMenuList.size()-1;
						Log.e("zzj","menuList="+jumpMenuList);
					}
					Log.e("zzj","jump_index="+jump_index+",mMenuList="+menuList0);
					// With two or more jump items (and not subject 2 with exactly two), the entry
					// gets jump 0 and the item's own fetched list as children. Otherwise jump is
					// jump_index: -1 for a plain item, 0 for one jump item, 1 for subject 2 with
					// two. For example, three jump items give jump_index 2 and jump 0.
					if (jump_index > 0&&!(mSubject==2&&jump_index==1)) {
						if (menuItem1.mSubMenuList != null) {
							entry.jump = 0;
							mBookContentList.add(entry);
							Log.e("zzj","menu_list"+menuItem1.mSubMenuList);
							mGroupInfoArray.put(menuItem1, menuItem1.mSubMenuList);
						}
					}else {
						entry.jump = jump_index;
						mBookContentList.add(entry);
						if (jumpMenuList!=null){
							menuList0=jumpMenuList;
						}
						mGroupInfoArray.put(menuItem1, menuList0);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			Log.e("mBookContentList", mBookContentList.toString());
			Log.e("mGroupInfoArray", mGroupInfoArray.toString());
			MyLog.eLength("81564861651", "-2-1-"+JSON.toJSONString(mBookContentList));
			MyLog.eLength("81564861651", "-2-2-"+JSON.toJSONString(mGroupInfoArray));
			mLeftAdapter.setmList(mBookContentList,mGroupInfoArray);
			//显示第一层菜单
			int i = 0;
			// The first top item's first child's children become the initial tabs and are loaded
			// at index 0.
			ArrayList< MenuItem > allCurrent = item.get(i).mSubMenuList.get(0).mSubMenuList;
			Log.e("allCurrent", allCurrent.toString());
			showMenuList(0,allCurrent);
			mLeftAdapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the grade picker. Word-problem books list gradeList; other books list every
	 * second-level item of mMenuList, which must already be loaded. Confirming sets the button
	 * text, remembers the position, rebuilds the left list through getMenuList and clicks group 0.
	 */
	private void showDialog(){
		final Dialog dialog = new Dialog(this, R.style.MyCustomDialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.grade_choose_dialog,null,false);
		dialog.setContentView(view);
		RecyclerView grade_chose_recycle = view.findViewById(R.id.grade_choose_recycle);
		Button grade_sure = view.findViewById(R.id.grade_sure);
		Button grade_cancel = view.findViewById(R.id.grade_cancel);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		grade_chose_recycle.setLayoutManager(layoutManager);
		GradleChooseAdapter adapter;
		if (typeName.contains("应用题")){
			list=gradeList;
			adapter =new GradleChooseAdapter(this, gradeList);
		}else {
			 list=new ArrayList<>();
			for (int i = 0; i < mMenuList.size(); i++) {
				for (MenuItem secondMenuItem: mMenuList.get(i).mSubMenuList) {
					list.add(secondMenuItem);
				}
			}
			 adapter = new GradleChooseAdapter(this, list);
		}
		grade_chose_recycle.setAdapter(adapter);
		adapter.setChoosePosition(tempSavePosition);
		grade_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		GradleChooseAdapter finalAdapter = adapter;
		grade_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("gz_log","--"+list.get(finalAdapter.getChoosePosition()).toString());
				grade_choose.setText(list.get(finalAdapter.getChoosePosition()).mName);
				tempSavePosition=finalAdapter.getChoosePosition();
				getMenuList(list.get(finalAdapter.getChoosePosition()));
				//每次切换一次一级菜单 点击第一项
				mGroupExpListView.performItemClick(mGroupExpListView.getChildAt(0), 0, mGroupExpListView.getItemIdAtPosition(0));
				dialog.dismiss();
			}
		});
		
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_book_intro:
			intent = new Intent(this, BookInstroductionActivity.class);
			// The intro screen receives the current book, which is null until one has loaded.
			intent.putExtra("data", mOneBook);
			startActivity( intent);
			break;
		case R.id.bt_select_book:
			intent=new Intent(this,BookCaseActivity.class);
			// Without launch arguments of its own, the bookcase gets the main-subject info stored
			// in MyApp.
			if(mStartArgs == null) {
				mStartArgs = MyApp.getInstance().getMainSubjectInfo();
			}
			intent.putExtra("StartArgs", mStartArgs);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			break;
		case R.id.bt_prev_page:
			finish();
			break;

		case R.id.grade_button:
			showDialog();
			Log.e("===","---");
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
		}else if(event.getAction()==MotionEvent.ACTION_UP){
		}
		
		return false;
	}
	
	/**
	 * doInBackground sets WebService's local path and typeName, then fetches the level-3 menu. Any
	 * exception turns the result into -102, and onPostExecute then changes nothing. On 0 it stores
	 * the book and menu, builds the left list by book kind and shows the first group.
	 */
	private class LoadBookMenuTask extends AsyncTask<BookItem, Void, Integer> {
		private BookItem mItem=null;
		private ArrayList<MenuItem> mList=null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e(TAG, "onPreExecute");
		}

		@Override
		protected Integer doInBackground(BookItem... params) {
			Log.e(TAG, "doInBackground");
			int result=0;
			try{
				mItem=params[0];

				WebService.setLocalPath(mItem.mLocalPath);
				// typeName is written on the worker thread and read by onPostExecute and by the
				// later UI callbacks.
				typeName = mItem.mName;
				mList=WebService.getBookMenuList(mItem.mId,3);
			}catch(Exception e) {
				e.printStackTrace();
				result=-102;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(result==0){//RESULT_OK
				mOneBook = mItem;
				mMenuList=mList;
				Log.e("zzj", "result="+result+",mMenuList="+mMenuList);
				//古诗词单独写，并增加多一层
				if (typeName.contains("古诗")||typeName.contains("文言文")||typeName.contains("应用题")){
    				showLeftListMenu();
				}else {
					CreateMenuItem();
				}
				showMenuList1();//展开右侧图层列表
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds the left list for other books. Each second-level item becomes a group whose kind
	 * comes from its first child's name. Its children come from a level-4 fetch, using the same
	 * jump rule as getMenuListYYT. Each second-level item must have at least one child.
	 */
	private void CreateMenuItem(){
		if(mMenuList == null) {
			return;
		}
		getMenue(mMenuList);

		mBookContentList.clear();
		for(MenuItem item: mMenuList) {
			if(item.mSubMenuList == null) {
				continue;
			}
			String jump = getString(R.string.menu_jump);
			String exam = getString(R.string.menu_exam);
			Iterator<MenuItem> iterator = item.mSubMenuList.iterator();
			while(iterator.hasNext()) {
				MenuItem menuItem = iterator.next();
				//只判断第二级名字是不是等于跳转或考试
				MenuItem subMenuItem = menuItem.mSubMenuList.get(0);

				BookContentEntry entry = null;
				if(jump.equals(subMenuItem.mName)) {
					entry = new BookContentEntry(menuItem, 1, 1);
				} else if(exam.equals(subMenuItem.mName)) {
					entry = new BookContentEntry(menuItem, 1, 2);
				} else {
					entry = new BookContentEntry(menuItem, 1, 0);
				}
				
				// The service is told each group's id in turn, so the last group's id is the one
				// left set.
				UtilService service = MyApp.getUtilService();
				if(service != null) {
					service.setCurMenuId(entry.getmMenuItem().mId);
				}

				int jump_index=-1;
				try {
					ArrayList<MenuItem> temp = WebService.getBookMenuList(entry.getmMenuItem().mId, 4);
					ArrayList<MenuItem> jumpMenuList = null;

					if (temp.get(0).mName.equals(jump)||temp.get(0).mName.equals(exam)){
						jumpMenuList = temp.get(0).mSubMenuList.get(0).mSubMenuList;
						jump_index = jumpMenuList.size()-1;
						Log.e("zzj","menuList="+jumpMenuList);
					}
					Log.e("zzj","jump_index="+jump_index+",mMenuList="+temp);
					// With two or more jump items (and not subject 2 with exactly two), the
					// children are the jump items themselves and jump is 0. Otherwise jump is
					// jump_index and the children are the jump list when there is one, else the
					// fetched list.
					if (jump_index > 0&&!(mSubject==2&&jump_index==1)) {
						ArrayList<MenuItem> entrysList = temp.get(0).mSubMenuList.get(0).mSubMenuList;
						if (entrysList != null) {
							entry.jump = 0;
							mBookContentList.add(entry);
							Log.e("zzj", "menu_list" + entrysList);
							mGroupInfoArray.put(entry.getmMenuItem(), entrysList);
						}
					}else {
						entry.jump = jump_index;
						mBookContentList.add(entry);
						if (jumpMenuList!=null){
							temp=jumpMenuList;
						}
						mGroupInfoArray.put(entry.getmMenuItem(), temp);
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}

			}
		}

		MyLog.eLength("81564861651", "-3-1-"+mBookContentList.size()+"-"+JSON.toJSONString(mBookContentList));
		MyLog.eLength("81564861651", "-3-2-"+mGroupInfoArray.size()+"-"+JSON.toJSONString(mGroupInfoArray));
		mLeftAdapter.setmList(mBookContentList, mGroupInfoArray);

		mLeftAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Walks the whole menu tree and only logs each item's name, type and children.
	 */
	private void getMenue(ArrayList<MenuItem> menuList) {
		if(menuList == null) {
			return;
		}
		for(MenuItem item: menuList) {
			Log.e("zzj", "item1="+item.mName+",type="+item.mType+",list="+item.mSubMenuList);
			getMenue(item.mSubMenuList);
		}
		
	}

	/**
	 * Appends the top-level items to gradeList without clearing it first.
	 */
	private void	getGradeList(ArrayList<MenuItem> menuList) {
		if(menuList == null) {
			return;
		}
		for(MenuItem item: menuList) {
			Log.e("zzj", "item2="+item.mName+",type="+item.mType+",list="+item.mSubMenuList);
			gradeList.add(item);
		}
	}
	/**
	 * Shows the first group as if it were clicked. Jump -1 takes the default-menu path over its
	 * children, or over the item itself when it has none; other values load child 0. An empty list
	 * does nothing.
	 */
	private void showMenuList1() {
		if (mBookContentList.size() > 0) {
			if (mBookContentList.get(0).jump == -1) {
				if (mLeftAdapter.getChildList(0) == null) {
					List<MenuItem> menuItems = new ArrayList<>();
					menuItems.add(mBookContentList.get(0).getmMenuItem());
					showMenuList(-1, menuItems);
				} else {
					showMenuList(-1, mLeftAdapter.getChildList(0));
				}
			} else {
				showMenuList(0, mLeftAdapter.getChildList(0));
			}
		}
	}

	private void showLeftListMenu() {
		// This test is narrower than the one in onPostExecute. A name containing "古诗" but not
		// "古诗词", or containing "文言文" without being exactly "文言文", is built as a word-problem book.
		if (typeName.contains("古诗词")||typeName.equals("文言文")) {
			// The first grade of the first top item is loaded, and its name is shown on the grade
			// button.
			getMenuList(mMenuList.get(0).mSubMenuList.get(0));
			grade_choose.setText(mMenuList.get(0).mSubMenuList.get(0).mName);
			grade_choose.setVisibility(View.VISIBLE);
		}else{
				//加载应用题
				getMenuListYYT(mMenuList);
		}

		Set set = mGroupInfoArray.entrySet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			System.out.println("key = " + entry.getKey() + ", value = " + entry.getValue());

		}
		Log.e(TAG, "书本目录列表SIZE=3:" + mBookContentList.size() + "-" + mGroupInfoArray.size());
		mLeftAdapter.notifyDataSetChanged();
	}
	/**
	 * Ids shorter than 10 characters give 'A' (65). Otherwise the result is the code point at
	 * index 3; for example, "ABCC......" gives 'C', 67.
	 */
	private int getSubjectCodePoint(String bookId) {
		Log.e("zzj", "getSubject, bookid: "+bookId);
		if(bookId.length() < 10) {
			return 'A';
		}
		String subject = bookId.substring(3, 4);
		return subject.codePointAt(0);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for REQUEST_SELECT_BOOK with data is handled. A null book skips
		// the subject update, and loadBookMenu ignores it.
		if(requestCode == REQUEST_SELECT_BOOK && resultCode == Activity.RESULT_OK && data != null) {
			BookItem book = (BookItem) data.getExtras().get("data");
			if(book != null) {
				mSubject = getSubject(book.mId);
				MyApp.getInstance().bookPath=book.mLocalPath;
				mLeftAdapter.setbookname(book.mName);
				mLeftAdapter.setSubject(mSubject);
			}
			loadBookMenu(book, true);
		}
		
	}
	
	/**
	 * Records the book as the service's current book and, when record is set, as the last studied
	 * book. The menu load then starts on a new executor for each call. With an unbounded
	 * LinkedBlockingQueue the pool never grows past its single core thread. allowCoreThreadTimeOut
	 * lets that thread end after 5 idle seconds without a shutdown call.
	 */
	private void loadBookMenu(BookItem book, boolean record) {
		if(book != null) {
			UtilService service = MyApp.getUtilService();
			if(service != null) {
				service.setCurBook(book.mName);
			}
			if(record) {
				ConfigUtil.setLastStudyBook(this, book);
			}
			
			ThreadPoolExecutor	executor=new ThreadPoolExecutor(1, 3, 5, TimeUnit.SECONDS, 
					new LinkedBlockingQueue<Runnable>());
			executor.allowCoreThreadTimeOut(true);
			new LoadBookMenuTask().executeOnExecutor(executor,book);
		}
	}
	
	/**
	 * The character at index 3 of the book id selects the subject: 'B', 'D' or 'E' give 1, 'C'
	 * gives 2, anything else 0. For example, "ABCD…" gives 1. An id shorter than four characters
	 * throws StringIndexOutOfBoundsException.
	 */
	private int getSubject(String bookId) {

		switch(bookId.charAt(3)) {
		case 'B':
		case 'D':
		case 'E':
			return 1;
		case 'C':
			return 2;
		default:
			return 0;
		}
	}

	private boolean mIsRegisterHomeKeyReceiver = false;
	/**
	 * Only ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" acts: it finishes this activity and
	 * exits the app through MyApp. Other reasons are ignored.
	 */
	private BroadcastReceiver mHomeKeyBroadcastReceiver = new BroadcastReceiver() {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				Log.i(TAG, "onReceive(): =====home key======" + reason);
				if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
					XBookStudyActivity.this.finish();
					MyApp.getInstance().exit();// 终止应用程序
				}
			}}};

	private void registerHomeKeyReceiver() {
		// The flag prevents double registration. A failed registration leaves it false, so the
		// unregister step skips the receiver.
		if (!mIsRegisterHomeKeyReceiver) {
			try {
				IntentFilter homeFilter = new IntentFilter();
				homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				registerReceiver(mHomeKeyBroadcastReceiver, homeFilter);
				mIsRegisterHomeKeyReceiver = true;
			} catch (Exception e) {
				Log.i(TAG, "registerHomeKeyReceiver(): ======fail=======");
			}}}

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
	private PlatSignatureWrapper  mPlatformSignature ;
	/**
	 * Reruns the onCreate loading sequence on a new thread using the launch intent. The "趣味算术"
	 * redirect is left out, and the title is set only through title.post.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PREDATA_DOWNLOAD_FINISHED")) {
				// 在此处理预资源下载任务完成后的逻辑
				new Thread(new Runnable() {
					@Override
					public void run() {
						Intent intent = getIntent();
						SqliteUtils.initDBFile(getApplicationContext());
						if (db == null){
							db=SQLiteDatabase.openOrCreateDatabase(SqliteUtils.getpath(XBookStudyActivity.this), null);
						}
						SqliteUtils.initDBTable(getApplicationContext(),db);
						if(intent != null){
							Serializable dataExtra = intent.getSerializableExtra("openrecord");
							if(dataExtra instanceof UtilService.ItemRecord) {
								mOpenRecord = (UtilService.ItemRecord) dataExtra;
								if(!mOpenRecord.check()) {
									mOpenRecord = null;
								}
							}
							String stringExtra = intent.getStringExtra("StartArgs");
							String path = null;
							if(stringExtra != null && stringExtra.startsWith("f:")) {
								File file;
								path = Environment.getExternalStorageDirectory() + stringExtra.substring(2);
								file = new File(path);
								boolean exists = file.exists();
								if (!exists){
									if (path.endsWith("修辞手法.JXW")){
										path = path.replace("修辞手法.JXW","修辞方法.JXW");
										exists = new File(path).exists();
									}else if (path.endsWith("修辞方法.JXW")){
										path = path.replace("修辞方法.JXW","修辞手法.JXW");
										exists = new File(path).exists();
									}
									if (!exists){
										path = "/mnt/oem" + stringExtra.substring(2);
										exists = new File(path).exists();
										if (!exists){
											if (path.endsWith("修辞手法.JXW")){
												path = path.replace("修辞手法.JXW","修辞方法.JXW");
												exists = new File(path).exists();
											}else if (path.endsWith("修辞方法.JXW")){
												path = path.replace("修辞方法.JXW","修辞手法.JXW");
												exists = new File(path).exists();
											}
											if (!exists){
												path = "/mnt/extsd1"+stringExtra.substring(2);
												if(!new File(path).exists()){
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
														path = FileUtil.getPhysicalExternalFilePathAboveM() + stringExtra.substring(2);
														if(!new File(path).exists()){

															if (path.endsWith("修辞手法.JXW")){
																path = path.replace("修辞手法.JXW","修辞方法.JXW");
																exists = new File(path).exists();
															}else if (path.endsWith("修辞方法.JXW")){
																path = path.replace("修辞方法.JXW","修辞手法.JXW");
																exists = new File(path).exists();
															}
														}
													}else{
														path = FileUtil.getSDCardPath() + stringExtra.substring(2);
														if(!new File(path).exists()){

															if (path.endsWith("修辞手法.JXW")){
																path = path.replace("修辞手法.JXW","修辞方法.JXW");

															}else if (path.endsWith("修辞方法.JXW")){
																path = path.replace("修辞方法.JXW","修辞手法.JXW");
															}
														}
													}
												}
											}

										}
									}

								}


								Log.e("zzj", "path: "+path);
								mOneBook = loadBookInfo(path);
								if(mOneBook != null) {
									mSubject = getSubject(mOneBook.mId);
									MyApp.getInstance().bookPath=mOneBook.mLocalPath;
									mLeftAdapter.setbookname(mOneBook.mName);
									title.post(new Runnable() {
										@Override
										public void run() {
											Log.d("lyx","xbookstudy-title-4-"+mOneBook.mName);
											title.setText(mOneBook.mName);
										}
									});

									mLeftAdapter.setSubject(mSubject);
									loadBookMenu(mOneBook, true);
								}
								MyApp.getInstance().setMainSubjectInfo(null);
							} else if(stringExtra != null){
								mStartArgs = stringExtra;
								mSubjectCategroy = CommonUtil.getBookRecordKey(stringExtra);
								loadMainSubjectBookInfo(stringExtra);
							} else {
								loadBookInfo();
							}
						} else {
							loadBookInfo();
						}
					}
				}).start();
			}
		}
	};
	/**
	 * Paths not ending in "JXW" or "JXWX" (case-insensitive) open with JwfdEngine; those, and a
	 * null path, use WebDtbEngine. When open fails, a download of the book is requested and null
	 * is returned. Otherwise the publish XML becomes a BookItem, or null when any step of decoding
	 * or parsing fails.
	 */
	private BookItem loadBookInfo(String path) {
		BaseEngine engine;
		if(path != null && !path.toUpperCase().endsWith("JXW") && !path.toUpperCase().endsWith("JXWX")) {
			engine=new JwfdEngine();
		} else {
			engine=new WebDtbEngine();
		}
		boolean succeed=engine.open(path);
		
		BookItem item=null;
		if(!succeed){
			Log.e("zzj", "loadBookInfo, path: "+path+", open failed!");
			// 通知更新电子书
			Intent intent = new Intent();
			intent.putExtra("type", "guhua");
			String nameJxw = new File(path).getName();
			// Only an upper-case ".JXW" is removed from the title, so "a.JXW" gives "a" while
			// "a.jxw" stays as it is.
			intent.putExtra("title", nameJxw.replace(".JXW", ""));
			intent.putExtra("bookName", nameJxw);
			try {
				intent.setClassName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.DownloadService");
				startService(intent);
			} catch (Exception e) {
				e.printStackTrace();
				// If the download service cannot be started, the main activity is started with
				// "shouldHide". The same download request is sent again 3000 ms later, and a
				// second download service is also tried.
				Intent mainIntent = new Intent();
				mainIntent.setClassName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.MainActivity");
				mainIntent.putExtra("shouldHide", true);
				try {
					startActivity(mainIntent);
					radio_line.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.putExtra("type", "guhua");
							String nameJxw = new File(path).getName();
							intent.putExtra("title", nameJxw.replace(".JXW", ""));
							intent.putExtra("bookName", nameJxw);
							try {
								intent.setClassName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.DownloadService");

								startService(intent);
							} catch (Exception e) {
								e.printStackTrace();

							}
						}
					}, 3000);

				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					intent.setClassName("com.liulishuo.filedownloader.zzj", "com.liulishuo.filedownloader.zzj.DownloadService");
					startService(intent);
				} catch (Exception e1) {
				}
			}
			return item;
		}
		// close() is reached only after a successful open. The metadata bytes are decoded as UTF-8
		// before parsing.
		byte[] bytes = engine.getPublishXml();
		
		if(bytes != null) {
			String str=null;
			try {
				str = new String(bytes, "UTF-8");
				WebDtbPublishParser parser=new WebDtbPublishParser();
				if(parser.setContent(str)){
					if(parser.setLocalPath(path)) {
						String bookJson = parser.getBookItemJSONStr();
						if(!TextUtils.isEmpty(bookJson)) {
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(bookJson);
								item = BookItem.build(jsonObj);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		engine.close();
		
		return item;
	}
	
	/**
	 * Reopens the last book stored under a subject key. Passing false keeps loadBookMenu from
	 * recording it as the last studied book again.
	 */
	private void loadMainSubjectBookInfo(String startArgs){
		mOneBook = ConfigUtil.getLastStudyBook(this, startArgs);
		loadBookInfoBase(false);
	}
	
	private void loadBookInfo() {
		mOneBook = ConfigUtil.getLastStudyBook(this);
		loadBookInfoBase(true);
	}
	
	/**
	 * Shared tail of both last-book loaders: with no stored book nothing happens. Otherwise the
	 * subject, book path, adapter name and title are set before the menu load starts.
	 */
	private void loadBookInfoBase(boolean isAdd) {
		Log.e("zzj", "loadBookInofBase, mOneBook: "+mOneBook);
		if(mOneBook != null) {

			mSubject = getSubject(mOneBook.mId);

			MyApp.getInstance().bookPath=mOneBook.mLocalPath;
			mLeftAdapter.setbookname(mOneBook.mName);
				title.post(new Runnable() {
					@Override
					public void run() {
						Log.d("lyx","xbookstudy-title-3-"+mOneBook.mName);
						title.setText(mOneBook.mName);
					}
				});
			mLeftAdapter.setSubject(mSubject);
			loadBookMenu(mOneBook, isAdd);
		}
	}

	@Override
	public void onDestroy() {
		Log.e("test", "onDestroy");

		// The page is destroyed, and the sync view, the signature wrapper and the database are
		// released, before both receivers are unregistered. downloadReceiver is unregistered
		// without a check, matching its unconditional registration in onCreate.
		if(mExercisePage != null) {
				mExercisePage.onDestroy();
				mExercisePage = null;
		}
		
		if(mShowView!=null){
			mShowView.destroy();
		}
		mPlatformSignature.release();
		if (db != null) {
			SqliteUtils.closeDB(db);
		}
		
		mPageOnKeyListener = null;
		unregisterHomeKeyReceiver();
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}
}
