/*
 * Shows four categories of content read from local book files, picked from a radio-button menu. A
 * pick sets the file path and the display mode, and then parsingBook runs. parsingBook opens the
 * book through an engine, parses its metadata into a BookItem and starts a background menu load.
 * When the load finishes, the menu tree is flattened into a left list and a map of groups for an
 * expandable list. Clicking an entry runs doExercise, which fetches a page of XML. The page
 * becomes either question/answer rows in the right list or one block of text, chosen by the static
 * flags isExamSystem and isFunJoke.
 */
package com.garsavel.online_study.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welsara.engine.jhtwebdtb.WebDtbEngine;
import com.welsara.engine.jhtwebdtb.WebDtbPublishParser;
import com.garsavel.engine.BaseEngine;
import com.garsavel.engine.JwfdEngine;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.adapter.BookContentListAdapter;
import com.garsavel.online_study.adapter.ExpandListAdapter;
import com.garsavel.online_study.adapter.RightListViewAdapter;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.service.UtilService.ItemRecord;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookContentEntry;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.MenuItem;

import java.io.File;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen has two states: the radiogroup picker, and the rl_left content panel with the title
 * in mulu. Exit and the Back key switch from the panel back to the picker.
 */
public class InterestingLanguageActivity extends Base2Activity implements OnClickListener {

	/**
	 * Concatenating with "" turns the File returned by getExternalStorageDirectory into its path
	 * string.
	 */
	private static final String STORAGE_ROOT = Environment.getExternalStorageDirectory() + "";
	private static final String BRAIN_TEASER = STORAGE_ROOT + "/ansystem/固化数据/小学脑筋急转弯.JXW";
	private static final String ALLEGORICAL = STORAGE_ROOT + "/ansystem/固化数据/小学歇后语.JXW";
	private static final String APHORISMS = STORAGE_ROOT + "/ansystem/固化数据/小学名言警句.JXW";
	private static final String FUNNY_JOKE = STORAGE_ROOT + "/ansystem/固化数据/小学幽默笑话.JXW";
	private static final String TAG = "zdm";
	/**
	 * Changed by the frame buttons and by a "f:" StartArgs extra; parsingBook reads it on every
	 * reload.
	 */
	private String loadPath = BRAIN_TEASER;
	private ExpandableListView expandableListView;
	private ListView rightListView;
	private ListView leftListView;
	private ExpandListAdapter expandListAdapter;
	private RightListViewAdapter rightListViewAdapter;
	private BookContentListAdapter mLeftAdapter;
	private List<String> questionList;
	private List<String> answerList;
	private RadioButton frame1;
	private RadioButton frame2;
	private RadioButton frame3;
	private RadioButton frame4;
	private ScrollView scrollView;
	private TextView syncDisplay;
	private TextView mulu;
	private RadioGroup radiogroup;
	private RelativeLayout rl_left;

	/**
	 * These flags are static, so every instance shares them and they keep their last values into
	 * the next launch. isExamSystem true fills the right list with question/answer pairs, and
	 * false shows plain text in syncDisplay. isFunJoke makes the content task pick a sub-menu by
	 * funJokePosition.
	 */
	private static boolean isExamSystem = true;
	private static boolean isFunJoke = false;

	private BookItem mOneBook = null;

	private ArrayList<MenuItem> mMenuList = null;
	private ArrayList<BookContentEntry> mBookContentList = null;

	/**
	 * Kept only when check() passes on the deserialized record; it is handed to the left adapter
	 * with the entry list.
	 */
	private UtilService.ItemRecord mOpenRecord;

	/**
	 * Child index last clicked in the expandable list. Exit resets it to 0, so the next content
	 * load starts from the first sub-menu.
	 */
	private int funJokePosition = 0;

	/**
	 * Maps each second-level menu item to the children shown under it as an expandable group;
	 * CreateMenuItem rebuilds it on each menu load.
	 */
	private HashMap<MenuItem, List<MenuItem>> mGroupInfoArray = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_interesting_language);
		Log.d("lyx","InterestingLanguageActivity-onCreate-");
		// initView must come first because parsingBook uses the views, adapters and
		// mBookContentList it creates.
		initView();
		parsingBook();
	}
	
	/**
	 * Called from onCreate, initExamSystem and syncDisplay. The intent extras are read again on
	 * every call, so a "f:" StartArgs path replaces whatever loadPath a frame button just set.
	 */
	private void parsingBook() {
		if (mLeftAdapter != null) {
			mLeftAdapter.setCheckedId(1);
			mLeftAdapter.notifyDataSetChanged();
		}
		if (isExamSystem == true) {
			questionList = new ArrayList<String>();
			answerList = new ArrayList<String>();
			rightListViewAdapter = new RightListViewAdapter(this);
			rightListView.setAdapter(rightListViewAdapter);
		}
		Intent it = getIntent();
		if (it != null) {
			Serializable data = it.getSerializableExtra("openrecord");
			if (data instanceof ItemRecord) {
				mOpenRecord = (ItemRecord) data;
				if (!mOpenRecord.check())
					mOpenRecord = null;
			}
			String startArgs = it.getStringExtra("StartArgs");
			// The text after "f:" is a path under external storage, for example "f:/a/b.JXW" gives
			// STORAGE_ROOT + "/a/b.JXW". If that file is missing, the "/mnt/oem" prefix is used
			// without checking it.
			if (startArgs != null && startArgs.startsWith("f:")) {
				loadPath = Environment.getExternalStorageDirectory()
						+ startArgs.substring(2);
				if (!new File(loadPath).exists()) {
					loadPath = "/mnt/oem" + startArgs.substring(2);
				}
			}
			// A path containing this category name skips the picker and opens the content panel
			// straight in exam mode. It repeats the steps of initExamSystem without calling
			// parsingBook, because that call would come back here.
			if(loadPath.contains("趣味算术")){
				Log.d("lyx","InterestingLanguageActivity-onCreate-趣味算术-");
				radiogroup.setVisibility(View.GONE);
				rl_left.setVisibility(View.VISIBLE);
				mulu.setText("趣味算术");
				
				isExamSystem = true;
				isFunJoke = false;
				syncDisplay.setVisibility(View.GONE);
				expandableListView.setVisibility(View.GONE);
				rightListView.setVisibility(View.VISIBLE);
				leftListView.setVisibility(View.VISIBLE);
				questionList = new ArrayList<String>();
				answerList = new ArrayList<String>();
				rightListViewAdapter = new RightListViewAdapter(this);
				rightListView.setAdapter(rightListViewAdapter);
			}
			// loadBookInfo returns null when the file fails to open or its metadata fails to
			// parse, and then no menu load starts.
			mOneBook = loadBookInfo(loadPath);
			if (mOneBook != null) {
				Log.e(TAG, "path:" + loadPath + "\tmOneBook:" + mOneBook);
				MyApp.getInstance().bookPath = mOneBook.mLocalPath;
				loadBookMenu(mOneBook, true);
			}
			// Runs whether or not the book loaded.
			MyApp.getInstance().setMainSubjectInfo(null);
		}
	}

	/**
	 * Records the current book name, optionally saves it as the last studied book, then loads its
	 * menu off the main thread.
	 */
	private void loadBookMenu(BookItem value, boolean save) {
		if (value != null) {
			UtilService util = MyApp.getUtilService();
			if (util != null)
				util.setCurBook(value.mName);
			// set recently
			if (save) {
				ConfigUtil.setLastStudyBook(this, value);
			}
			// The queue is unbounded, so the pool never grows past its single core thread. Calling
			// shutdown right after submitting still lets the queued task finish, and then the
			// thread ends.
			ExecutorService ex = new ThreadPoolExecutor(1, 3, 5,
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			new LoadBookMenuTask().executeOnExecutor(ex, value);
			ex.shutdown();
		}
	}

	/**
	 * Fetches the book's top menu in the background and builds the lists on the main thread once
	 * the fetch succeeds.
	 */
	private class LoadBookMenuTask extends AsyncTask<BookItem, Void, Integer> {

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
			int ret = 0;
			try {
				mItem = params[0];
				WebService.setLocalPath(mItem.mLocalPath);
				mList = WebService.getBookMenuList(mItem.mId, MENU_LEVEL_NUM);
			} catch (Exception e) {
				e.printStackTrace();
				// -102 marks a failed fetch. onPostExecute acts only on 0, so after a failure the
				// lists keep their previous contents.
				ret = -102;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				mOneBook = mItem;
				mMenuList = mList;
				// CreateMenuItem runs here on the main thread, together with the per-item menu
				// fetches it makes.
				CreateMenuItem();
				try {
					showMenuList();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * show books menu list
	 * 
	 * @throws UnknownHostException
	 */
	private void showMenuList() throws UnknownHostException {

		// Needs a non-empty mBookContentList and a non-null mGroupInfoArray, both filled by
		// CreateMenuItem.
		mLeftAdapter.setList(mBookContentList, mOpenRecord);
		Log.e(TAG, "书本目录列表SIZE=" + mBookContentList.size());

		initFirstContent(mBookContentList);

		mLeftAdapter.notifyDataSetChanged();

		// Drops entry 0, the first top-level item, before passing the rest to the expandable list.
		// For example, 5 entries leave entries 1 to 4. subList returns a view backed by
		// mBookContentList.
		List<BookContentEntry> list = mBookContentList.subList(1,
				mBookContentList.size());

		Log.e(TAG, "showMenuList: mGroupInfoArray:" + mGroupInfoArray.size()
				+ "\tlist:" + list.size() + "\tlist:" + list);
		expandListAdapter.setmList(list, mGroupInfoArray);
		expandListAdapter.notifyDataSetChanged();
	}

	/**
	 * Flattens two menu levels. Each top-level item becomes an entry with level 0 and jump -1.
	 * Each of its sub items becomes a level-1 entry typed 1, 2 or 0, depending on whether the name
	 * of its first child matches the menu_jump string, the menu_exam string, or neither. Each sub
	 * item's own menu is then fetched to fill its group in mGroupInfoArray.
	 */
	private void CreateMenuItem() {
		if (mMenuList == null)
			return;

		getMenue(mMenuList);
		// Cleared so that a reload does not append to entries from an earlier book.
		mBookContentList.clear();
		mGroupInfoArray = new HashMap<MenuItem, List<MenuItem>>();
		for (MenuItem menuItem : mMenuList) {
			BookContentEntry bookContentEntry = new BookContentEntry(menuItem,
					0, -1);
			mBookContentList.add(bookContentEntry);
			if (menuItem.mSubMenuList != null) {
				String menu_jump = getString(R.string.menu_jump);
				String menu_exam = getString(R.string.menu_exam);
				for (MenuItem item : menuItem.mSubMenuList) {
					// Each sub item must have a non-empty mSubMenuList, or get(0) throws.
					MenuItem item1 = item.mSubMenuList.get(0);
					if (menu_jump.equals(item1.mName)) {
						bookContentEntry = new BookContentEntry(item, 1, 1);
					} else if (menu_exam.equals(item1.mName)) {
						bookContentEntry = new BookContentEntry(item, 1, 2);
					} else {
						bookContentEntry = new BookContentEntry(item, 1, 0);
					}
					mBookContentList.add(bookContentEntry);

					Log.e(TAG, "menuList:" + menuItem.mSubMenuList.get(0).mSubMenuList);

					UtilService util = MyApp.getUtilService();
					if (util != null)
						util.setCurMenuId(bookContentEntry.getmMenuItem().mId);
					// 获取到三级目录的内容
					try {
						ArrayList<MenuItem> fetchedList = WebService
								.getBookMenuList(bookContentEntry.getmMenuItem().mId,
										MENU_LEVEL_NUM);
						// A null fetch skips only this sub item: it gets no group, and its jump
						// stays as set by the constructor.
						if (fetchedList == null) {
							// A null fetch skips only this item; the build goes on with the rest.
							continue;
						}
						ArrayList<MenuItem> menu_list = null;
						int jump_index = -1;

						// When the first fetched item is named like a jump or exam menu, the real
						// children sit two levels deeper, and jump_index becomes their count minus
						// one. Otherwise jump_index stays -1, and the whole fetched list becomes
						// the group.
						if (fetchedList.get(0).mName
								.equals(getString(R.string.menu_jump))
								|| fetchedList.get(0).mName
										.equals(getString(R.string.menu_exam))) {
							menu_list = fetchedList.get(0).mSubMenuList.get(0).mSubMenuList;
							jump_index = menu_list.size() - 1;
							Log.e("zzj", "menuList=" + menu_list);
						}

						Log.e("zzj", "jump_index=" + jump_index + ","
								+ "mMenuList=" + fetchedList);

						// Only counts of three or more children reach this branch; jump_index is
						// then at least 2. For example, 4 children give jump_index 3, so jump is
						// set to 0 and those 4 are mapped. With 2 children, jump becomes 1; with 1
						// child, jump becomes 0; both go to the else branch.
						if (jump_index > 0 && jump_index != 1) {
							ArrayList<MenuItem> menu = fetchedList.get(0).mSubMenuList
									.get(0).mSubMenuList;
							if (menu != null) {
								bookContentEntry.jump = 0;
								Log.e("zzj", "menu_list" + menu);
								mGroupInfoArray.put(bookContentEntry.getmMenuItem(),
										menu);
							}
						} else {
							bookContentEntry.jump = jump_index;
							mGroupInfoArray.put(bookContentEntry.getmMenuItem(),
									menu_list != null ? menu_list : fetchedList);
						}
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	private void getMenue(ArrayList<MenuItem> menuList) {
		if (menuList == null)
			return;
		for (MenuItem tempMenu : menuList) {

			getMenue(tempMenu.mSubMenuList);
		}
	}

	/**
	 * 退出当前界面
	 * 
	 * @param view
	 */
	public void Exit(View view) {
		// For the arithmetic book the activity closes at once. Otherwise, if the content panel is
		// showing, this returns to the picker, resets the title and child index and collapses
		// every group. If the picker is showing, the activity closes. The view argument is not
		// used, so onKeyDown passes null.
		if (loadPath.contains("趣味算术")) {
			InterestingLanguageActivity.this.finish();
		} else {
			if (radiogroup.getVisibility() == View.GONE) {
				radiogroup.setVisibility(View.VISIBLE);
				rl_left.setVisibility(View.GONE);
				mulu.setText("趣味语文");
				funJokePosition = 0;
				
				// 折叠列表
				ExpandableListAdapter expandableListAdapter = expandableListView
						.getExpandableListAdapter();
				// The adapter returned here is expandListAdapter, set in initView.
				int groupCount = expandableListAdapter.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					expandableListView.collapseGroup(i);
				}
			} else {
				InterestingLanguageActivity.this.finish();
			}
		}
	}

	private void initView() {

		mulu = (TextView) findViewById(R.id.mulu);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		
		frame1 = (RadioButton) findViewById(R.id.frame1);
		frame2 = (RadioButton) findViewById(R.id.frame2);
		frame3 = (RadioButton) findViewById(R.id.frame3);
		frame4 = (RadioButton) findViewById(R.id.frame4);
		frame1.setOnClickListener(this);
		frame2.setOnClickListener(this);
		frame3.setOnClickListener(this);
		frame4.setOnClickListener(this);
		syncDisplay = (TextView) findViewById(R.id.sync_display);
		scrollView = (ScrollView) findViewById(R.id.scroll_content);
		rightListView = (ListView) findViewById(R.id.right_lv);
		leftListView = (ListView) findViewById(R.id.left_lv);
		// Created once here; the left adapter and both click handlers index this same list.
		mBookContentList = new ArrayList<BookContentEntry>();
		mLeftAdapter = new BookContentListAdapter(this);
		leftListView.setAdapter(mLeftAdapter);
		leftListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		leftListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mBookContentList directly, because the left adapter holds
				// that list. The entry's first sub-menu item is what gets loaded, so an entry with
				// no sub-menu throws here.
				BookContentEntry bookContentEntry = mBookContentList
						.get(position);
				Log.e(TAG, "onItemClick: position:" + position
						+ "\tmSubMenuList:"
						+ bookContentEntry.getmMenuItem().mSubMenuList);
				MenuItem menuItem = bookContentEntry.getmMenuItem().mSubMenuList
						.get(0);
				doExercise(menuItem);
				mLeftAdapter.setCheckedId(position);
				// This clear runs before the content task's onPostExecute, which later refills the
				// lists on the main thread.
				if (questionList != null) {
					questionList.clear();
					answerList.clear();
				}
				mLeftAdapter.notifyDataSetChanged();
			}
		});

		expandableListView = (ExpandableListView) findViewById(R.id.expand_list);
		expandListAdapter = new ExpandListAdapter(this);
		expandableListView.setAdapter(expandListAdapter);
		expandableListView
				.setOnChildClickListener(new OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						
						Log.e(TAG, "onChildClick " + groupPosition + ","
								+ childPosition + "," + id);
						// Stores the selected child for this group in the adapter's per-group
						// array, along with which group was last clicked, so the adapter can
						// highlight them.
						expandListAdapter.getbSvChildClickedId()[groupPosition] = childPosition;
						expandListAdapter.groupPoi = groupPosition;
						expandListAdapter.notifyDataSetChanged();

						funJokePosition = childPosition;
						// The group position is used as an index into the sub-menu list of the
						// first top-level item. funJokePosition then chooses which sub-menu's
						// exercise the content task shows.
						BookContentEntry bookContentEntry = mBookContentList.get(0);
						MenuItem menuItem = bookContentEntry.getmMenuItem().mSubMenuList.get(groupPosition).mSubMenuList
								.get(0);
						doExercise(menuItem);
						return true;
					}
				});
	}

	private void initFirstContent(List<BookContentEntry> entries) {
		// Loads the first leaf under the first top-level item, then marks position 1 as checked.
		// Position 1 is the first level-1 entry, because index 0 is the top-level header.
		BookContentEntry bookContentEntry = entries.get(0);
		MenuItem menuItem = bookContentEntry.getmMenuItem().mSubMenuList.get(0).mSubMenuList
				.get(0);
		doExercise(menuItem);
		if (questionList != null) {
			questionList.clear();
			answerList.clear();
		}
		mLeftAdapter.setCheckedId(1);
		mLeftAdapter.notifyDataSetChanged();
	}

	/**
	 * Initialize examination paper data
	 */
	private void initExamSystem() {
		// Turns exam mode on and shows the list views. It recreates the lists and the right
		// adapter before reloading through parsingBook.
		isExamSystem = true;
		isFunJoke = false;
		syncDisplay.setVisibility(View.GONE);
		expandableListView.setVisibility(View.GONE);
		rightListView.setVisibility(View.VISIBLE);
		leftListView.setVisibility(View.VISIBLE);
		questionList = new ArrayList<String>();
		answerList = new ArrayList<String>();
		rightListViewAdapter = new RightListViewAdapter(this);
		rightListView.setAdapter(rightListViewAdapter);
		parsingBook();
	}

	private void syncDisplay() {
		// Switches to text mode. isFunJoke must already be set by the caller, because the content
		// task reads it later.
		isExamSystem = false;
		syncDisplay.setVisibility(View.VISIBLE);
		rightListView.setVisibility(View.GONE);
		parsingBook();
	}

	@Override
	public void onClick(View v) {
		// Each button sets loadPath before reloading, because parsingBook reads it. Frames 1 and 2
		// use exam mode. Frame 3 shows text with the left list, and frame 4 shows text with the
		// expandable list.
		switch (v.getId()) {
		case R.id.frame1:
			loadPath = BRAIN_TEASER;
			radiogroup.setVisibility(View.GONE);
			rl_left.setVisibility(View.VISIBLE);
			mulu.setText("脑筋急转弯");
			initExamSystem();
			break;
		case R.id.frame2:
			loadPath = ALLEGORICAL;
			radiogroup.setVisibility(View.GONE);
			rl_left.setVisibility(View.VISIBLE);
			mulu.setText("歇后语");
			initExamSystem();
			break;
		case R.id.frame3:
			loadPath = APHORISMS;
			expandableListView.setVisibility(View.GONE);
			leftListView.setVisibility(View.VISIBLE);
			isFunJoke = false;
			radiogroup.setVisibility(View.GONE);
			rl_left.setVisibility(View.VISIBLE);
			mulu.setText("名言警句");
			syncDisplay();
			break;
		case R.id.frame4:
			loadPath = FUNNY_JOKE;
			expandableListView.setVisibility(View.VISIBLE);
			leftListView.setVisibility(View.INVISIBLE);
			isFunJoke = true;
			radiogroup.setVisibility(View.GONE);
			rl_left.setVisibility(View.VISIBLE);
			mulu.setText("幽默笑话");
			syncDisplay();
			break;
		default:
			break;
		}
	}

	/**
	 * Inside each page element, the answer child is named by TEXT_TAG and the question child by
	 * CHILD_TAG.
	 */
	private static final String TEXT_TAG = "item";
	private static final String CHILD_TAG = "neirong";
	/**
	 * Menu depth passed to WebService.getBookMenuList.
	 */
	private static final int MENU_LEVEL_NUM = 4;

	private BookItem loadBookInfo(String path) {
		BaseEngine engine = null;
		// The extension check is case-insensitive. Paths not ending in JXW or JXWX use JwfdEngine,
		// and the rest use WebDtbEngine. A null path also takes WebDtbEngine, because the first
		// condition fails.
		if (path != null && !path.toUpperCase().endsWith("JXW")
				&& !path.toUpperCase().endsWith("JXWX"))
			engine = new JwfdEngine();
		else
			engine = new WebDtbEngine();

		BookItem item = null;
		if (!engine.open(path)) {
			Log.e(TAG, "loadBookInfo, path: " + path + ", open failed!");
			// When the book fails to open, a download service is asked for it, with the file name
			// without ".JXW" as the title. A second service component is tried if the first start
			// throws. Either way the method returns null.
			Intent intent = new Intent();
			intent.putExtra("type", "guhua");
			String name = new File(path).getName();
			intent.putExtra("title", name.replace(".JXW", ""));
			intent.putExtra("bookName", name);
			try {
				intent.setClassName("com.garsavel.online_study.nearme.gamecenter",
						"com.garsavel.mskt.video.DownloadService");
				startService(intent);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					intent.setClassName("com.liulishuo.filedownloader.zzj",
							"com.liulishuo.filedownloader.zzj.DownloadService");
					startService(intent);
				} catch (Exception e1) {
				}
			}
			return null;
		} else {
			// Each step has to succeed for item to be set: the publish XML bytes, decoding them as
			// UTF-8, parser.setContent, parser.setLocalPath, a non-empty JSON string, and
			// BookItem.build. If any step fails, item stays null.
			byte[] data = engine.getPublishXml();
			Log.e(TAG, "loadBookInfo, path: " + data + ", data!");
			if (data != null) {
				try {
					String text = new String(data, "UTF-8");
					Log.e(TAG, "loadBookInfo, path: " + text + ", content!");
					WebDtbPublishParser parser = new WebDtbPublishParser();
					if (parser.setContent(text)) {
						Log.e(TAG,
								"loadBookInfo,------------0 content: " + text);
						if (parser.setLocalPath(path)) {
							Log.e(TAG, "loadBookInfo,------------1 content: "
									+ text);
							text = parser.getBookItemJSONStr();
							Log.e(TAG, "loadBookInfo,------------2 text: "
									+ text);
							if (!TextUtils.isEmpty(text)) {
								try {
									JSONObject obj = new JSONObject(text);
									item = BookItem.build(obj);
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
		}
		// Reached only after a successful open.
		engine.close();
		return item;
	}

	private void doExercise(MenuItem value) {
		Log.e(TAG, "doExercise: MenuItem" + value);
		// A null menu item is ignored. Otherwise it uses the same one-thread executor pattern as
		// loadBookMenu.
		if (value != null) {
			UtilService util = MyApp.getUtilService();
			if (util != null)
				util.setCurMenuId(value.mId);
			ExecutorService ex = new ThreadPoolExecutor(1, 3, 5,
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			new LoadBookMenuTaskContent().executeOnExecutor(ex, value);
			ex.shutdown();
		}
	}

	/**
	 * Fetches the menu under a clicked leaf, picks one exercise from it and renders that
	 * exercise's page.
	 */
	private class LoadBookMenuTaskContent extends
			AsyncTask<MenuItem, Void, Integer> {

		/**
		 * Same value as the outer constant, which it hides inside this class.
		 */
		private static final int MENU_LEVEL_NUM = 4;

		private ProgressDialog mWaitDialog = null;
		private MenuItem mItem = null;
		private ArrayList<MenuItem> mMenuList = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(MenuItem... params) {
			int ret = 0;
			try {
				mItem = params[0];
				Log.e(TAG, "doInBackground: mItem:" + mItem + "\tid:"
						+ mItem.mId);
				mMenuList = WebService
						.getBookMenuList(mItem.mId, MENU_LEVEL_NUM);
			} catch (Exception e) {
				e.printStackTrace();
				ret = -102;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mWaitDialog != null && mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
			}
			// A null menu returns before the result code is checked.
			if (mMenuList == null) {
				Log.e(TAG, "mMenuList: null");
				return;
			}
			if (result == 0) {
				// 记录最近做的习题，便于快速打开
				ConfigUtil.setLastxxYw(getApplicationContext(), mItem.mId);
				// By default the first exercise of the first sub-menu is used. In joke mode, the
				// sub-menu at funJokePosition is used when that index exists. For example, with 3
				// sub-menus, position 5 falls back to the default.
				ExerciseItem item = mMenuList.get(0).mSubMenuList.get(0).mSubExerciseList
						.get(0);
				if (isFunJoke) {
					if (funJokePosition < mMenuList.get(0).mSubMenuList.size()) {
						item = mMenuList.get(0).mSubMenuList
								.get(funJokePosition).mSubExerciseList.get(0);
					}
				}
				Log.e(TAG, "onPostExecute: item:" + item);

				checkExercise(item);

				super.onPostExecute(result);
			}
		}

		/**
		 * Runs on the main thread inside onPostExecute and appends to the shared lists. It clears
		 * those lists first.
		 */
		private void checkExercise(ExerciseItem exercise) {
			String content = null;
			try {
				// Uses the book that the outer activity last loaded.
				WebService.setLocalPath(mOneBook.mLocalPath);
				content = WebService.getExercisePage(exercise);
				if (content == null)
					return;
				StringReader sr = new StringReader(content);
				SAXReader reader = new SAXReader();
				Document doc = reader.read(sr);
				Element rootElement = doc.getRootElement();
				if (questionList != null) {
					questionList.clear();
					answerList.clear();
				}
				// Walks two levels of the page XML: each child of the root, and each child of that
				// child.
				for (Iterator i = rootElement.elementIterator(); i.hasNext();) {
					Element element = (Element) i.next();
					for (Iterator o = element.elementIterator(); o.hasNext();) {
						Element element2 = (Element) o.next();
						// In text mode, only the first grandchild is shown. Its "&nbsp;" entities
						// become spaces, and then the method returns.
						if (isExamSystem == false) {
							String text = element2.getText();
							if (text.contains("&nbsp;")) {
								text = text.replaceAll("&nbsp;", " ");
							}
							Log.e(TAG, "Element: " + text);
							syncDisplay.setText(text);
							// Posted so that the scroll runs after the new text has been laid out.
							scrollView.post(new Runnable() {
								public void run() {
									// scroll to up
									scrollView.fullScroll(ScrollView.FOCUS_UP);
								}
							});
							return;
						}
						// Either child may be absent, so the two lists can end up with different
						// lengths. The adapter pairs them by index.
						String question = element2.elementTextTrim(CHILD_TAG);
						String answerText = element2.elementTextTrim(TEXT_TAG);
						if (question != null) {
							questionList.add(question);
							Log.e(TAG, "question:" + question);
						}
						if (answerText != null) {
							// Drops the first six characters and the last one. For example, a
							// 10-character answer keeps characters 6 to 8. An answer shorter than
							// 6 characters throws an exception that is not caught here.
							String answer = answerText.substring(6,
									answerText.length() - 1);
							if (answer != null) {
								answerList.add(answer);
							}
						}
					}
				}
				// Pushes the refilled lists to the adapter and scrolls back to the first row.
				rightListViewAdapter.setList(questionList, answerList);
				rightListView.smoothScrollToPositionFromTop(0, 0, 10);
				rightListViewAdapter.notifyDataSetChanged();

			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through Exit, so it first returns from the content panel to the picker;
		// returning true consumes the key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Exit(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
