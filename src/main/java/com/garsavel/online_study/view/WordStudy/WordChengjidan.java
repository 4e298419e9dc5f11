/*
 * Shows a two-tab score report for the study item identified by WordStudyPage.mId. One tab lists
 * each word with a correctness percentage and plays its media when tapped. The other shows a
 * test-record list, a per-day activity line chart, a per-type average bar chart, an attempt-share
 * pie chart and three generated remarks. The constructor inflates both pages and starts a worker
 * thread that loads the record through DBContext, fills the score and count fields, and builds the
 * adapters. That thread hands off to the UI thread through view posts and a Handler message; the
 * handler runs setCharViewData, which calls the three remark builders once the fields they read
 * are set. A tab underline image slides between tabs as the pager page changes, and the ExoPlayer
 * built at start is released on detach.
 */
package com.garsavel.online_study.view.WordStudy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.exercise.WordStudyPage;
import com.garsavel.online_study.nearme.gamecenter.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("SimpleDateFormat")
public class WordChengjidan extends LinearLayout {
	private TextViews remark1;
	private TextViews remark2;
	private TextViews remark3;

	private TextView view2;
	private TextView view1;
	private ImageView image;

	private ViewPager mPager;
	private WordTestAdatper testAdapter;
	private List<View> list;
	private View viewOne;
	private View viewTwo;
	private TextView nulldata;
	private LinearLayout datalin;
	private PieChartView circleView;
	private LineCharView canvars;
	private BarChartView pillarView;
	ScoreRecordEntity scoreadapter;
	private LinearLayout layout;
	private LinearLayout layout2;
	private LinearLayout layout3;
	protected ScoreEntity mInfoById;
	private List<WordTestEntity> mdatas;
	/**
	 * currIndex is the page the underline currently sits under; index is the last page selected,
	 * which onConfigurationChanged reads to reposition the underline.
	 */
	private int currIndex = 0;
	private TextView[] views;
	private int bmpW;// 横线图片宽度
	private int offset;// 图片移动的偏移量
	private int index;
	/**
	 * Percentage for the word processed last in the loading loop, clamped at 0.
	 */
	protected float rigthweith;
	/**
	 * Total number of scores across all five test types, held as a float so the divisions that use
	 * it give fractions.
	 */
	protected float sumTime;;
	/**
	 * Media URLs from WordStudyPage.mlist, in the same order as the rows of the word list, so a
	 * row position selects its URL.
	 */
	protected ArrayList<String> wordate;

	/**
	 * Integer average score of each test type, in the order kancixuanyi, kanyixuanci,
	 * tingyinxuanci, kouyuceping, tingyinxieci, which is also the order of modelmap keys 0 to 4; a
	 * type with no scores stays 0.
	 */
	protected int Score1 = 0;
	protected int Score2 = 0;
	protected int Score3 = 0;
	protected int Score4 = 0;
	protected int Score5 = 0;
	/**
	 * Number of scores seen for each of the five types, in the same order; sum1 to sum5 hold the
	 * matching score totals.
	 */
	protected int time = 0;
	protected int time1 = 0;
	protected int time2 = 0;
	protected int time3 = 0;
	protected int time4 = 0;
	private int sum1 = 0;
	private int sum2 = 0;
	private int sum3 = 0;
	private int sum4 = 0;
	private int sum5 = 0;
	private Context context;
	private View view;
	/**
	 * Canonical date string mapped to the number of scores recorded on that date, in first-seen
	 * order.
	 */
	private LinkedHashMap<String, Integer> map01;
	private SimpleDateFormat sdf;
	private String newDay;
	/**
	 * Index 0 to 4 mapped to the test-type name; used to name types inside the remark texts.
	 */
	private LinkedHashMap<Integer, String> modelmap;
	private TextView nullword;
	private ListView listView;
	ScoreReordAdapter adapter;
	List<Integer> list2 = new ArrayList<Integer>();
	private String videoUrl;
	private ExoPlayer mediaPlayer;
	DataSource.Factory dataSourceFactory;
	private ArrayList<String> dateKeys;
	private int screenW;
	private NoScrollListview testrecordlist;
	public static ListView scoreList;
	private int sumdates;
	private String firstdate;
	/**
	 * Every calendar day from the first to the last date mapped to its score count, with 0 for
	 * days without records.
	 */
	private LinkedHashMap<String, Integer> mdatas1;
	/**
	 * Values of mdatas1 in day order; fed to the line chart and read by setRemark3.
	 */
	private int[] score;
	public static List<Boolean> rightsize;

	/**
	 * Only context is kept; the view argument is replaced by the layout inflated in initViews,
	 * which becomes this layout's single child.
	 */
	public WordChengjidan(Context context, View view, WordSetData wsData) {
		super(context);

		// 得到主页面的内容
		this.context = context;
		this.view = view;
		initViews();
	}

	/**
	 * Wraps a URI in a progressive media source that reads through dataSourceFactory, so initViews
	 * must have built the factory before a row click calls this.
	 */
	private MediaSource buildMediaSource(Uri uri) {
		return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
	}

	@SuppressLint("NewApi")
	private void initViews() {

		// The bandwidth meter, data source factory and player are built once per instance;
		// mediaPlayer is released in onDetachedFromWindow.
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(MyApp.getInstance()).build();

		dataSourceFactory = new DefaultDataSourceFactory(MyApp.getInstance(), Util.getUserAgent(MyApp.getInstance(),
				MyApp.getInstance().getPackageName()), bandwidthMeter);

		// 创建选择轨道的工厂
		@SuppressWarnings("deprecation")
		AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

		// 创建默认轨道选择器
		@SuppressWarnings("deprecation")
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), trackSelectionFactory);

		// 创建播放器
		mediaPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);

		// Holds the two pager pages in tab order: index 0 is the word list page and index 1 the
		// statistics page, matching txListener indexes 0 and 1.
		list = new ArrayList<View>();
		view = LayoutInflater.from(context).inflate(R.layout.word_chengjidan,
				null);

		view1 = (TextView) view.findViewById(R.id.tv_guid1);
		view2 = (TextView) view.findViewById(R.id.tv_guid2);
		image = (ImageView) view.findViewById(R.id.cursor01);
		viewOne = LayoutInflater.from(context).inflate(R.layout.word_ring_page, null);
		viewTwo = LayoutInflater.from(context).inflate(
				R.layout.word_tongjipage, null);
		list.add(viewOne);
		list.add(viewTwo);

		listView = (ListView) viewOne.findViewById(R.id.listView1);
		nullword = (TextView) viewOne.findViewById(R.id.nullword);
		Log.e("dev", "WordChengjidan-12389-");

		nulldata = (TextView) viewTwo.findViewById(R.id.nulldata);
		datalin = (LinearLayout) viewTwo.findViewById(R.id.datalin);
		remark1 = (TextViews) viewTwo.findViewById(R.id.remark1);
		remark2 = (TextViews) viewTwo.findViewById(R.id.remark2);
		remark3 = (TextViews) viewTwo.findViewById(R.id.remark3);
		testrecordlist = (NoScrollListview) viewTwo.findViewById(R.id.testrecordlist);

		// Loading and aggregation run on a worker thread; views are touched only through
		// testrecordlist.post, the handler message and handler.post. The handler field already
		// exists here because field initializers run before the constructor body calls initViews.
		new Thread(new Runnable() {
			private String rigthscore;
			protected String word;
			private ArrayList<WordEntity> list03;

			@Override
			public void run() {
				mInfoById = DBContext.getScoreInfoById(DBContext.db,
						WordStudyPage.mId);
				if (mInfoById != null) {
					mdatas = new ArrayList<WordTestEntity>();
					// Flattens every record into one WordTestEntity per individual score for the
					// test-record list.
					for (int i = 0; i < mInfoById.scoreList.size(); i++) {
						Map<String, Map<String, List<Integer>>> item = mInfoById.scoreList
								.get(i);
						mdatas.addAll(getData(item));
					}
					testAdapter = new WordTestAdatper(context, mdatas);
					// post runs the adapter assignment on the UI thread, since the list view may
					// only be changed there.
					testrecordlist.post(new Runnable() {

						@Override
						public void run() {
							testrecordlist.setAdapter(testAdapter);
						}
					});
					// Each record maps a date string to a map from test-type name to the scores
					// taken. The type names are the same string resources used later as chart
					// labels, so these lookups depend on those resources matching the stored keys.
					@SuppressWarnings("unchecked")
					List<Map<String, Map<String, List<Integer>>>> list = mInfoById.scoreList;
					// 成绩记录的条数
					int tabNum = list.size();
					// Sums and counts accumulate in fields across all records and dates, so after
					// the loop each ScoreN is the overall integer average for its type; for
					// example, a total of 250 over 3 scores gives 83.
					for (int i = 0; i < tabNum; i++) {
						Map<String, Map<String, List<Integer>>> result_map = list
								.get(i);
						Set<String> key = result_map.keySet();
						Iterator<String> it = key.iterator();
						while (it.hasNext()) {
							String date = it.next();
							Map<String, List<Integer>> session_map = result_map
									.get(date);
							list2 = session_map.get(getResources().getString(R.string.kancixuanyi));
							if (list2 != null && list2.size()!=0) {
								for (int l : list2) {
									sum1 = sum1 + l;
									int score1 = 1;
									time = time + score1;
								}
								Score1 = sum1 / time;
							}
							List<Integer> list1 = session_map.get(getResources()
									.getString(R.string.kanyixuanci));
							if (list1 != null) {
								for (int k : list1) {
									sum2 = sum2 + k;
									int score = 1;
									time1 = time1 + score;
								}
								Score2 = sum2 / time1;

							}
							List<Integer> list3 = session_map.get(getResources()
									.getString(R.string.tingyinxuanci));
							if (list3 != null) {
								for (int k : list3) {
									sum3 = sum3 + k;
									int score = 1;
									time2 = time2 + score;
								}
								Score3 = sum3 / time2;
							}
							List<Integer> list4 = session_map.get(getResources()
									.getString(R.string.kouyuceping));
							if (list4 != null) {
								for (int k : list4) {
									sum4 = sum4 + k;
									int score = 1;
									time3 = time3 + score;
								}
								Score4 = sum4 / time3;
							}
							List<Integer> list5 = session_map.get(getResources()
									.getString(R.string.tingyinxieci));
							if (list5 != null) {
								for (int k : list5) {
									sum5 = sum5 + k;
									int score = 1;
									time4 = time4 + score;
								}
								Score5 = sum5 / time4;
							}
						}
					}
					sumTime = time + time1 + time2 + time3 + time4;
					// For each word, rightScoreMap holds a list whose length is subtracted from
					// all attempts to get a percentage: with sumTime 8 and 2 entries, (8 - 2) / 8
					// * 100 gives 75. Words without an entry get "100", and negative results are
					// clamped to 0.
					Map<String, List<Boolean>> rightscores = mInfoById.rightScoreMap;
					list03 = WordStudyPage.list2;
					Map<String, String> map = new HashMap<String, String>();
					for (WordEntity b : list03) {
						 word = b.word;

						if (rightscores != null
								&& rightscores.get(word) != null) {

							rightsize = rightscores.get(word);
							float rigthtwo = sumTime - rightsize.size();
							rigthweith = rigthtwo / sumTime * 100;

							if (rigthweith < 0) {
								rigthweith = 0;
							}
							// Pattern "0" formats the percentage as a whole number with no
							// decimals.
							DecimalFormat df=new DecimalFormat("0");
							rigthscore = df.format(rigthweith);
							map.put(word, rigthscore);
						}else{
							map.put(word, "100");
						}
					}
					// The adapter is created on the worker thread but attached only in
					// handleMessage.
					adapter = new ScoreReordAdapter(context, list03, map);
					Message msg = new Message();
					// 9527 is the what-code that handleMessage checks before building the charts
					// and wiring the word list.
					msg.what = 9527;
					handler.sendMessage(msg);
					// The URL at index j belongs to the word in row j, which the click listener
					// relies on; mlist must hold at least as many entries as list03.
					wordate = new ArrayList<String>();
					for (int j = 0; j < list03.size(); j++) {
						String downloadUrl = WordStudyPage.mlist.get(j);
						wordate.add(downloadUrl);
					}
				}else{
					// handler.post runs these visibility changes on the handler's thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							datalin.setVisibility(View.GONE);
							nulldata.setVisibility(VISIBLE);

							listView.setVisibility(View.GONE);
							nullword.setVisibility(VISIBLE);
						}
					});
				}

			}

			// Produces one entry per individual score, tagged with its date and test type; order
			// follows the maps' own key iteration.
			@SuppressLint("DefaultLocale")
			private List<WordTestEntity> getData(
					Map<String, Map<String, List<Integer>>> wordMap) {
				List<WordTestEntity> list = new ArrayList<WordTestEntity>();
				Set<String> keySet = wordMap.keySet();
				for (String date : keySet) {
					Map<String, List<Integer>> scoreMap = wordMap.get(date);
					Set<String> teString = scoreMap.keySet();
					for (String testType : teString) {
						List<Integer> scoreList = scoreMap.get(testType);
						for (Integer score : scoreList) {
							WordTestEntity mTestEntity = new WordTestEntity(
									date, testType, score);
							list.add(mTestEntity);
						}
					}
				}
				return list;
			}

		}).start();

		// Each tab takes half the screen, and offset centers the underline within its half.
		// Example: a 1080 px wide screen and a 200 px underline give offset (540 - 200) / 2 = 170.
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.redline_per).getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenW = dm.widthPixels;
		// 计算每个btn占屏幕的宽度
		offset = (screenW / 2 - bmpW) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		image.setImageMatrix(matrix);// 设置动画初始位置
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
		mPager = (ViewPager) view.findViewById(R.id.view_pager);
		views = new TextView[] { view1, view2 };
		// Serves the two pre-inflated pages from list; isViewFromObject compares identity because
		// instantiateItem returns the page view itself.
		mPager.setAdapter(new PagerAdapter() {

			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				((ViewPager) container).addView(list.get(position));
				return list.get(position);

			}

			@Override
			public void destroyItem(ViewGroup viewPager, int position, Object object) {
				((ViewPager) viewPager).removeView(list.get(position));

			}// 这是销毁当前的视图。

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;

			}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {

				// one is the distance between the underline's positions under the two tabs: 170 *
				// 2 + 200 = 540 in the example above, so selecting page 1 moves it 540 px right.
				// fillAfter keeps it there after the 200 ms animation.
				int one = offset * 2 + bmpW;// 横线图片移动的偏移量
				Animation animation = new TranslateAnimation(one * currIndex,
						one * position, 0, 0);
				currIndex = position;
				animation.setFillAfter(true);
				animation.setDuration(200);
				image.startAnimation(animation);
				// currIndex is updated before this call so the newly selected tab is the one
				// highlighted; index stores the same page for onConfigurationChanged.
				selectBtn(views[currIndex], views);
				index = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
		// Tab 0 is styled directly here because the pager starts on page 0.
		mPager.setCurrentItem(0);
		selectBtn(view1, views);

		addView(view);

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases the player created in initViews when the view leaves the window.
		mediaPlayer.release();
	}
	/**
	 * Created while the field initializers run, so it uses the constructing thread's looper. The
	 * worker thread sends message 9527 here so that chart building and adapter wiring happen on
	 * that thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==9527){
				setCharViewData();
				listView.setAdapter(adapter);
				view1.invalidate();
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// The row position indexes wordate directly. Preparing a new source
						// replaces whatever was playing, and setPlayWhenReady starts playback once
						// it is ready.
						videoUrl = wordate.get(position);
						MediaSource mediaSource = buildMediaSource(Uri.parse(videoUrl));
						mediaPlayer.prepare(mediaSource);
						mediaPlayer.setPlayWhenReady(true);
					}
				});
			}
		};
	};
	/**
	 * Builds the line, bar and pie charts on the statistics page from mInfoById and the loader's
	 * fields, then writes the three remarks. It needs at least one parsable date key, because
	 * list.get(0) is read without a check.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setCharViewData() {
		List<String> maps = new ArrayList<String>();

		List<String> list = new ArrayList<String>();

		// Every date key across records is kept, duplicates included, in first-seen order.
		for (int i = 0; i < mInfoById.scoreList.size(); i++) {
			Set<String> key = mInfoById.scoreList.get(i).keySet();
			for (Iterator<String> it = key.iterator(); it.hasNext();) {
				String str = it.next();
				maps.add(str);
			}
		}
		// Parsing and reformatting each key rewrites it in the yyyy年MM月dd日 pattern; keys that fail
		// to parse are logged and dropped, so list can be shorter than maps.
		sdf = new SimpleDateFormat("yyyy年MM月dd日");
		for (String str : maps) {
			try {
				Date parse = sdf.parse(str);
				String s = sdf.format(parse);
				list.add(s);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		firstdate = list.get(0);
		// Keeps the text between 年 and the trailing 日, then turns 月 into a dot, giving an MM.dd
		// label that is passed to the line chart as its starting date.
		String s = firstdate.substring(firstdate.indexOf("年") + 1, firstdate
				.length() - 1);
		String date = s.replace("月", ".");
		map01 = new LinkedHashMap<String, Integer>();

		// Counts runs of equal adjacent dates: [A, A, B] puts A→2 at i=2 and B→1 after the loop. A
		// date that appears again later in a separate run overwrites its earlier count.
		int count = 0;
		for (int i = 1; i < list.size(); i++) {
			String str = list.get(i);
			if (str.equals(list.get(i - 1))) {
				count++;
			} else {
				map01.put(list.get(i - 1), count + 1);
				count = 0;
			}
		}
		// The last run is closed here because the loop writes a run only when the next date
		// differs.
		if (list.size() > 0) {
			count++;
			map01.put(list.get(list.size() - 1), count);
		}
		List<Integer> values = new ArrayList<Integer>();
		GregorianCalendar gCal = new GregorianCalendar();
		dateKeys = new ArrayList<String>();
		mdatas1 = new LinkedHashMap<String, Integer>();

		for (String k : map01.keySet()) {
			dateKeys.add(k);
		}
		// 先找到最早和最晚而天的日期,首先从集合中取出首位元素
		String start = dateKeys.get(0);
		// 再从集合中取出末尾元素
		String end = dateKeys.get(dateKeys.size() - 1);
		// 然后再求出两个时间相差多少天。
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = sdf.parse(start);
			date2 = sdf.parse(end);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long temp = 0;
		Calendar cd = Calendar.getInstance();
		cd.setTime(date1);
		temp = cd.getTimeInMillis();

		cd.setTime(date2);

		// The millisecond difference divided by 86,400,000 gives whole days between the first and
		// last date; the +1 counts both ends, so three consecutive days give day1 = 3.
		Long day = Long.parseLong(String
				.valueOf((cd.getTimeInMillis() - temp) / (1000 * 3600 * 24)));

		int day1 = Integer.parseInt(day + "") + 1;

		// Example: A→2 and C→1, two days apart, yield A→2, B→0, C→1, so score becomes [2, 0, 1].
		// When dates ascend, the final put of end rewrites a key the loop already set, so the
		// order is kept.
		mdatas1.put(start, map01.get(start));
		// 判断首尾元素相差为0的情况下只添加当日时间
		for (int i = 1; i < day1; i++) {

			try {
				gCal.setTime(new SimpleDateFormat("yyyy年MM月dd日")
						.parse(start));

				gCal.add(GregorianCalendar.DATE, i);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			newDay = new SimpleDateFormat("yyyy年MM月dd日").format(gCal
					.getTime());
			if (dateKeys.contains(newDay)) {
				mdatas1.put(newDay, map01.get(newDay));
			} else {

				mdatas1.put(newDay, 0);
			}
		}
		mdatas1.put(end, map01.get(end));

		for (String k : mdatas1.keySet()) {
			values.add(mdatas1.get(k));
		}
		score = new int[values.size()];
		for (int i = 0; i < values.size(); i++) {
			score[i] = values.get(i);
		}

		// Keys 0 to 4 match the list positions that setRemark1 and setRemark2 store in their
		// buckets.
		modelmap = new LinkedHashMap<Integer, String>();
		modelmap.put(0, getResources().getString(R.string.kancixuanyi));
		modelmap.put(1, getResources().getString(R.string.kanyixuanci));
		modelmap.put(2, getResources().getString(R.string.tingyinxuanci));
		modelmap.put(3, getResources().getString(R.string.kouyuceping));
		modelmap.put(4, getResources().getString(R.string.tingyinxieci));

		layout = (LinearLayout) viewTwo.findViewById(R.id.layout_canvars);

		// A first record more than 30 days before today deletes this exercise's record and switches
		// both pages to their empty-state text.
		if (firstdate != null) {
			sumdates = sumdate(firstdate);
		}
		if (sumdates > 30) {
			DBContext bc = new DBContext(context);
			bc.delete(WordStudyPage.mId);
			// The record loaded when the page opened goes too, so the next score starts a new one.
			WordStudyPage.data.clear();
			WordStudyPage.mRightScoreMap.clear();
			datalin.setVisibility(View.GONE);
			nulldata.setVisibility(VISIBLE);

			listView.setVisibility(View.GONE);
			nullword.setVisibility(VISIBLE);
			return;
		} else {
			// The line chart receives the daily counts and the MM.dd label of the first date.
			canvars = new LineCharView(context, score, date);

		}
		// Each custom chart is switched to a software layer on API 14 and later.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			canvars
					.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
		}
		// The line chart's layout size comes from its own getMWidth and getMHeihgt.
		LayoutParams params = new LayoutParams(canvars
				.getMWidth(), canvars.getMHeihgt());
		canvars.setLayoutParams(params);
		layout.addView(canvars);
		// Called only after score and map01 are set, since setRemark3 reads both.
		setRemark3();

		int[] a1 = { Color.parseColor("#34CEFC"), Color.parseColor("#34CEFC"),
				Color.parseColor("#34CEFC"), Color.parseColor("#34CEFC"),
				Color.parseColor("#34CEFC") };

		// The static scoreList ends up referring to the same view as testrecordlist.
		scoreList = (ListView) viewTwo.findViewById(R.id.testrecordlist);
		pillarView = new BarChartView(context);

		layout3 = (LinearLayout) viewTwo.findViewById(R.id.bar3);

		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			pillarView
					.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
		}
		// Five groups of one bar each, all the same color, holding Score1 to Score5 in modelmap
		// order, with titles from name2 in that same order.
		pillarView.setGroupCount(5);
		pillarView.setBarColor(a1);// 设置柱形图的颜色
		pillarView.setDataCount(1);
		Log.d("dev", "pillarView-0-"+Score1);
		pillarView.setGroupData(0, new int[] { Score1 });
		pillarView.setGroupData(1, new int[] { Score2 });
		pillarView.setGroupData(2, new int[] { Score3 });
		pillarView.setGroupData(3, new int[] { Score4 });
		pillarView.setGroupData(4, new int[] { Score5 });
		// setRemark1 reads Score1 to Score5 and modelmap, both set by this point.
		setRemark1();

		String[] name2 = {
				getResources().getString(R.string.kancixuanyi),
				getResources().getString(R.string.kanyixuanci),
				getResources().getString(R.string.tingyinxuanci),
				getResources().getString(R.string.kouyuceping),
				getResources().getString(R.string.tingyinxieci) };
		pillarView.setGroupTitle(name2);
		LayoutParams params1 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pillarView.setLayoutParams(params1);
		layout3.addView(pillarView);

		// 创建饼状图
		layout2 = (LinearLayout) viewTwo.findViewById(R.id.pie2);
		circleView = new PieChartView(context);

		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			circleView
					.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
		}
		int[] a = { Color.parseColor("#F76365"), Color.parseColor("#FFB533"),
				Color.parseColor("#C356F1"), Color.parseColor("#41BDFE"),
				Color.parseColor("#32CD86") };
		circleView.setDataCount(5);
		circleView.setColor(a);
		// Pie slices are the attempt counts per type, in the same order as the bar groups;
		// setRemark2 derives its text from the same counts as shares of sumTime.
		int[] data = { time, time1, time2, time3, time4 };
		circleView.setData(data);
		circleView.setDataName(name2);
		circleView.setSpecial(-1);
		setRemark2();
		layout2.addView(circleView);

	}

	/**
	 * Whole days from firstdate to today, using the yyyy年MM月dd日 pattern. Returns 0 if either string
	 * fails to parse.
	 */
	private int sumdate(String firstdate) {
		SimpleDateFormat s = new SimpleDateFormat("yyyy年MM月dd日");
		// Formatting now and parsing it back drops the time of day, so both dates are local
		// midnights and the division gives whole days. For example, a first record dated 31 days
		// back returns 31, which makes setCharViewData delete the record.
		String time = s.format(new Date());

		Date date1 = null;
		Date date2 = null;
		try {
			date1 = s.parse(firstdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			date2 = s.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int day = 0;
		GregorianCalendar gCal1 = new GregorianCalendar();
		GregorianCalendar gCal2 = new GregorianCalendar();
		if (date1 != null && date2 != null) {
			gCal1.setTime(date1);
			gCal2.setTime(date2);
			day = (int) ((gCal2.getTimeInMillis() - gCal1.getTimeInMillis()) / (1000 * 3600 * 24));
		}
		return day;
	}

	/**
	 * Chooses remark3 from how many days in the charted range have at least one score (nonzero
	 * entries of score) and whether map01 contains today's date. The checks run in sequence and a
	 * later match overwrites an earlier one, so their order matters; with zero active days the
	 * text is left unchanged.
	 */
	private void setRemark3() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		String s = date.substring(date.indexOf("年") + 1, date
				.length() - 1);
		String date1 = s.replace("月", ".");
		List<Integer> dateList = new ArrayList<Integer>();

		for (int i = 0; i < score.length; i++) {
			if (score[i] != 0) {
				dateList.add(score[i]);
			}
		}
		// One active day gives py15, which py17 replaces when score covers more than one day.
		if (dateList.size() == 1) {
			remark3.setText(getResources().getString(R.string.py15));
		}
		if (score.length > 1) {
			if (dateList.size() == 1) {
				remark3.setText(getResources().getString(R.string.py17));
			}
		}
		if (dateList.size() == 2) {
			remark3.setText(getResources().getString(R.string.py16));
		}

		if (dateList.size() == 3) {

			remark3.setText(getResources().getString(R.string.py24));
		}
		if (dateList.size() == 4) {
			remark3.setText(getResources().getString(R.string.py25));
		}
		if (dateList.size() == 5) {
			remark3.setText(getResources().getString(R.string.py26));
		}
		if (dateList.size() == 6) {
			remark3.setText(getResources().getString(R.string.py27));
		}
		// When today has no scores, counts of 2 to 6 get py18 to py22 instead of py16 and py24 to
		// py27; date uses the same pattern as the map01 keys, so containsKey matches only that
		// exact day.
		if (!map01.containsKey(date)) {
			if (dateList.size() == 2) {
				remark3.setText(getResources().getString(R.string.py18));
			}
			if (dateList.size() == 3) {
				remark3.setText(getResources().getString(R.string.py19));
			}
			if (dateList.size() == 4) {
				remark3.setText(getResources().getString(R.string.py20));
			}
			if (dateList.size() == 5) {
				remark3.setText(getResources().getString(R.string.py21));
			}
			if (dateList.size() == 6) {
				remark3.setText(getResources().getString(R.string.py22));
			}

		}

		// Seven active days give py23, or py29 when today is missing; eight give py28 either way;
		// nine, ten, and eleven or more give py30, py31 and py32.
		if (dateList.size() == 7) {

			remark3.setText(getResources().getString(R.string.py23));
		}
		if (dateList.size() == 8) {

			remark3.setText(getResources().getString(R.string.py28));
		}
		if (!map01.containsKey(date)) {
			if (dateList.size() == 7) {
				remark3.setText(getResources().getString(R.string.py29));
			}
		}

		if (dateList.size() == 9) {
			remark3.setText(getResources().getString(R.string.py30));
		}
		if (dateList.size() == 10) {
			remark3.setText(getResources().getString(R.string.py31));
		}
		if (dateList.size() >= 11) {
			remark3.setText(getResources().getString(R.string.py32));
		}
	}

	/**
	 * Sorts the five types by share of all attempts into four buckets: exactly 0, above 0 and
	 * below 0.15, between 0.15 and 0.25, and above 0.25; a share of exactly 0.15 or 0.25 falls
	 * into none. The branches below exclude one another, so at most one sets remark2 and sb holds
	 * only that branch's names; if none applies, remark2 keeps its layout text.
	 */
	private void setRemark2() {
		float score1 = 0;
		float score2 = 0;
		float score3 = 0;
		float score4 = 0;
		float score5 = 0;

		// With sumTime 0 every share stays 0, so all five types land in the zero bucket and are
		// all named below.
		if (sumTime != 0) {

			score1 = time / sumTime;
			score2 = time1 / sumTime;
			score3 = time2 / sumTime;
			score4 = time3 / sumTime;
			score5 = time4 / sumTime;
		}

		List<Float> score22 = new ArrayList<Float>();
		List<Integer> colors1 = new ArrayList<Integer>();
		List<Integer> colors2 = new ArrayList<Integer>();
		List<Integer> colors3 = new ArrayList<Integer>();
		List<Integer> colors4 = new ArrayList<Integer>();
		score22.add(score1);
		score22.add(score2);
		score22.add(score3);
		score22.add(score4);
		score22.add(score5);
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < score22.size(); i++) {
			if (score22.get(i) == 0) {
				colors1.add(i);
			}
			if (score22.get(i) < 0.15
					&& score22.get(i) != 0) {
				colors2.add(i);
			}
			if (score22.get(i) > 0.15
					&& score22.get(i) < 0.25) {
				colors3.add(i);
			}
			if (score22.get(i) > 0.25) {
				colors4.add(i);
			}
		}
		int w_color1 = colors1.size();
		int w_color2 = colors2.size();
		int w_color3 = colors3.size();
		int w_color4 = colors4.size();

		// py10 applies only when all five types sit in the middle band, such as equal shares of
		// 0.2 each.
		if (w_color3 == 5) {
			remark2.setText(getResources().getString(R.string.py10));
		}
		// Types never attempted are named twice, around py12. Example: counts 4, 4, 2, 0, 0 out of
		// 10 give shares 0.4, 0.4, 0.2, 0, 0 and name the fourth and fifth types.
		if (w_color1 != 0) {
			for (int i = 0; i < w_color1; i++) {
				sb.append("\u201c" + modelmap.get(colors1.get(i)))
						.append("\u201d ");
			}
			remark2.setText(getResources().getString(R.string.py11) + sb.toString()
					+ getResources().getString(R.string.py12) + sb.toString()
					+ getResources().getString(R.string.py9));
		}
		// Types under 0.15 are named with py13 only when no type is at 0, not all five are small,
		// and some type is in the middle band or above.
		if (w_color2 != 0) {
			if (w_color1 == 0) {
				if (w_color2 != 5) {
					if (w_color3 != 0 || w_color4 != 0) {
						for (int i = 0; i < w_color2; i++) {
							sb.append("\u201c" + modelmap.get(colors2.get(i)))
									.append("\u201d ");
						}
						remark2.setText(getResources().getString(R.string.py11) + sb.toString()
								+ getResources().getString(R.string.py13));
					}
				}
			}
		}
		// When every type is in the two upper bands and both bands are present, the types above
		// 0.25 are named with py14.
		if (w_color3 != 0 && w_color4 != 0
				&& (w_color3 + w_color4) == 5) {
			for (int i = 0; i < w_color4; i++) {
				sb.append("\u201c" + modelmap.get(colors4.get(i)))
						.append("\u201d ");
			}
			remark2.setText(getResources().getString(R.string.py11) + sb.toString()
					+ getResources().getString(R.string.py14));
		}
	}

	/**
	 * Classifies each type's average as low (below 60), middle (60 to 85) or high (above 85); a
	 * type never attempted has 0 and counts as low. The integer bands cover every value, so the
	 * band counts add up to 5 and exactly one of seven cases sets the text: the first three when
	 * all five share one band, the four later ones for each mix of bands.
	 */
	private void setRemark1() {
		if (Score1 < 60 && Score2 < 60 && Score3 < 60 && Score4 < 60
				&& Score5 < 60) {
			remark1.setText(getResources().getString(R.string.remark1));
		}
		if (Score1 >= 60 && Score1 <= 85 && Score2 >= 60
				&& Score2 <= 85 && Score3 >= 60 && Score3 <= 85
				&& Score4 >= 60 && Score4 <= 85 && Score5 >= 60
				&& Score5 <= 85) {
			remark1.setText(getResources().getString(R.string.remark2));
		}
		if (Score1 > 85 && Score2 > 85 && Score3 > 85 && Score4 > 85
				&& Score5 > 85) {
			remark1.setText(getResources().getString(R.string.remark3));
		}

		List<Integer> scores = new ArrayList<Integer>();
		scores.add(Score1);
		scores.add(Score2);
		scores.add(Score3);
		scores.add(Score4);
		scores.add(Score5);
		int i;
		List<Integer> colors1 = new ArrayList<Integer>();
		List<Integer> colors2 = new ArrayList<Integer>();
		List<Integer> colors3 = new ArrayList<Integer>();

		for (i = 0; i < scores.size(); i++) {
			if (scores.get(i) >= 60 && scores.get(i) <= 85) {
				colors1.add(i);
			}
			if (scores.get(i) > 85) {
				colors2.add(i);

			}
			if (scores.get(i) < 60) {
				colors3.add(i);

			}
		}
		int w_color1 = colors1.size();
		int w_color2 = colors2.size();
		int w_color3 = colors3.size();

		StringBuilder sb = new StringBuilder();
		StringBuilder sb1 = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		// Middle and high only: high names follow remark4, and middle names follow remark40.
		if (w_color1 != 0 && w_color2 != 0 && w_color1 + w_color2 == 5) {
			for (i = 0; i < w_color1; i++)
			{
				sb.append("\u201c" + modelmap.get(colors1.get(i)))
						.append("\u201d ");
			}
			for (i = 0; i < w_color2; i++)
			{
				sb1.append("\u201c" + modelmap.get(colors2.get(i)))
						.append("\u201d ");
			}

			remark1.setText(getResources().getString(R.string.remark4) + sb1.toString()
					+ getResources().getString(R.string.remark40) + sb.toString()
					+ getResources().getString(R.string.py9));

		}
		// High and low only: the low names appear twice, after py2 and after py3.
		if (w_color2 != 0 && w_color3 != 0
				&& (w_color2 + w_color3) == 5) {
			for (i = 0; i < w_color2; i++)
			{
				sb1.append("\u201c" + modelmap.get(colors2.get(i)))
						.append("\u201d ");
			}
			for (i = 0; i < w_color3; i++)
			{
				sb2.append("\u201c" + modelmap.get(colors3.get(i)))
						.append("\u201d ");
			}
			remark1.setText(getResources().getString(R.string.py1) + sb1.toString()
					+ getResources().getString(R.string.py2) + sb2.toString()
					+ getResources().getString(R.string.py3) + sb2.toString()
					+ getResources().getString(R.string.py4));
		}
		// All three bands. Example: averages 90, 70, 50, 0, 88 put the first and fifth types after
		// py1, the third and fourth after py2, and the second after py5.
		if (w_color1 != 0 && w_color2 != 0 && w_color3 != 0
				&& w_color1 + w_color2 + w_color3 == 5) {
			for (i = 0; i < w_color1; i++)
			{
				sb.append("\u201c" + modelmap.get(colors1.get(i)))
						.append("\u201d ");
			}
			for (i = 0; i < w_color2; i++)
			{
				sb1.append("\u201c" + modelmap.get(colors2.get(i)))
						.append("\u201d ");
			}
			for (i = 0; i < w_color3; i++)
			{
				sb2.append("\u201c" + modelmap.get(colors3.get(i)))
						.append("\u201d ");
			}
			remark1.setText(getResources().getString(R.string.py1) + sb1.toString()
					+ getResources().getString(R.string.py2) + sb2.toString()
					+ getResources().getString(R.string.py5) + sb.toString()
					+ getResources().getString(R.string.py6));
		}
		// Middle and low only: low names follow py7, and middle names follow py8.
		if (w_color1 != 0 && w_color3 != 0
				&& (w_color1 + w_color3) == 5) {
			for (i = 0; i < w_color1; i++)
			{
				sb.append("\u201c" + modelmap.get(colors1.get(i)))
						.append("\u201d ");
			}
			for (i = 0; i < w_color3; i++)
			{
				sb2.append("\u201c" + modelmap.get(colors3.get(i)))
						.append("\u201d ");
			}
			remark1.setText(getResources().getString(R.string.py7) + sb2.toString()
					+ getResources().getString(R.string.py8) + sb.toString()
					+ getResources().getString(R.string.py9));
		}
	}

	// 选中头部文字
	private void selectBtn(TextView currentBtn, TextView[] views) {
		// Highlights the tab whose view is identical to currentBtn and resets every other tab to
		// the unselected colors and background.
		for (int i = 0; i < views.length; i++) {
			if (views[i] == currentBtn) {
				currentBtn.setSelected(true);
				currentBtn.setTextColor(Color.parseColor("#ffffff"));
				currentBtn
						.setBackgroundResource(R.drawable.btn_blue20_half_pre2);
			} else {
				views[i].setSelected(false);
				views[i].setTextColor(Color.parseColor("#31CFFC"));
				views[i]
						.setBackgroundResource(R.drawable.btn_white20_half_pre2);
			}
		}

	}

	/**
	 * Tab click handler that stores the page index it switches to; it also styles the tabs
	 * directly, alongside onPageSelected.
	 */
	public class txListener implements OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
			selectBtn(views[index], views);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.redline_per).getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenW = dm.widthPixels;
		// Recomputes offset for the new screen width. Because currIndex already equals index after
		// onPageSelected, the animation below starts and ends at the current tab's new position
		// instead of sliding between tabs.
		offset = (screenW / 2 - bmpW) / 2;

		// 计算每个btn占屏幕的宽度
		int one = offset * 2 + bmpW;// 图片移动的偏移量

		Animation animation = new TranslateAnimation(one * currIndex, one
				* index, 0, 0);
		currIndex = index;
		animation.setFillAfter(true);
		animation.setDuration(200);
		image.startAnimation(animation);
		selectBtn(views[currIndex], views);
	}

}
