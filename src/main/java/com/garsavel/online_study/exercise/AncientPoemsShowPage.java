/*
 * Shows an ancient poem or classical text as swipeable sections in a ViewPager and plays the first
 * section's audio. The constructor builds the views, then the ExoPlayer.
 * AncientPoemsActivity.IS_GSC picks which radio group is shown, and each button jumps the pager to
 * a section index. onDetailInfoLoadOK fills the page: optional text tabs, one AncientPoemsShowView
 * per ExerciseItem, the title and the play button. The page-change listener keeps the tab
 * highlight in step, and onDestroy releases the player.
 */
package com.garsavel.online_study.exercise;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.activity.AncientPoemsActivity;
import com.garsavel.online_study.activity.AncientPoemsExerciseActivity;
import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.util.MyLog;
import com.garsavel.online_study.view.AncientPoemsShowView;
import com.garsavel.online_study.view.FixedSpeedScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AncientPoemsShowPage extends ExercisePage implements View.OnClickListener{
	private static final String TAG = "zdm";

	public static String menuItem;
	private TextView ancientTitle;
	private RadioGroup gscRG;
	private RadioGroup wywRG;
	private RadioButton gscYuanwen, gscZhushi, gscShiren, gscYiwen,wywYuanwen,wywYiwen,wywZhushi,wywZiliao,wywShangxi;
	private AncientPoemsExerciseActivity exerciseActivity;

	/**
	 * The items from the last successful load; the play button does nothing until this is set and
	 * non-empty.
	 */
	private ArrayList<ExerciseItem> mExerciseList = null;
	private int mCurrentExerciseNo = -1;
	private LinearLayout mTabLayout = null;
	private ViewPager mViewPager = null;
	private FixedSpeedScroller mViewPagerScroller = null;
	private List<View> mTabPageViewList = null;
	private MyPagerAdapter mMyPagerAdapter = null;
	private final static int DEFAULT_DURATION = 100; // 毫秒
	private AncientPoemsShowView mShowView;

	private Button mPlayAllButton = null;
	private ExoPlayer mPlayer;
	DataSource.Factory dataSourceFactory;

	/**
	 * bmpW, offset and curIndex set the tab step width used in onPageSelected; bmpW stays 0 here,
	 * so the step is just the tab width.
	 */
	private int bmpW = 0;
	private int offset;
	private int curIndex = 0;
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Maps each classical-text section title to its page index; it is filled only in the
	 * non-IS_GSC branch of initView.
	 */
	private HashMap<String ,Integer> wywMaps;


	View.OnClickListener mTextTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the tab's index, set in onDetailInfoLoadOK, so it is also the matching
			// page position.
			Integer i=(Integer)view.getTag();
			mViewPager.setCurrentItem(i);
			TextView textV = (TextView) view;
			MyLog.log("textV:" + textV.getText().toString());
			selectText(textV,textViews);
		}
	};

	public AncientPoemsShowPage(Activity context, IPopupView popupView) {
		super(context, R.layout.page_ancient_poems_show, popupView);
		exerciseActivity = (AncientPoemsExerciseActivity) context;
		initView();
		initializePlayer();
	}

	private void initializePlayer(){
		// The bandwidth meter is shared with the data source factory that buildMediaSource later
		// uses.
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(mContext).build();

		dataSourceFactory = new DefaultDataSourceFactory(
				mContext, Util.getUserAgent(mContext, mContext.getPackageName()), bandwidthMeter);

		AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
		mPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);

		// Nothing plays until the play button sets playWhenReady.
		mPlayer.setPlayWhenReady(false);

		mPlayer.addListener(new Player.Listener() {
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				// When the track ends, the button goes back to the play icon, so the next tap
				// prepares the source again.
				if(playbackState== Player.STATE_ENDED){
					mPlayer.setPlayWhenReady(false);
					mPlayAllButton.setBackgroundResource(R.drawable.btn_play);
				}
			}
		});
	}

	private void initView() {
		ancientTitle = (TextView) findViewById(R.id.ancient_title);

		gscRG = (RadioGroup) findViewById(R.id.gsc_radio_group);
		gscRG.setVisibility(View.VISIBLE);

		gscYuanwen = (RadioButton) findViewById(R.id.yuanwen);
		gscZhushi = (RadioButton) findViewById(R.id.zhushi);
		gscShiren = (RadioButton) findViewById(R.id.shiren);
		gscYiwen = (RadioButton) findViewById(R.id.yiwen);

		// Both groups start with their first button checked, matching page 0, which initPageList
		// shows first.
		gscYuanwen.setChecked(true);
		gscYuanwen.setOnClickListener(this);
		gscZhushi.setOnClickListener(this);
		gscShiren.setOnClickListener(this);
		gscYiwen.setOnClickListener(this);

		wywRG = (RadioGroup) findViewById(R.id.wyw_radio_group);
		wywYuanwen = (RadioButton) findViewById(R.id.wyw_yuanwen);
		wywYiwen = (RadioButton) findViewById(R.id.wyw_yiwen);
		wywZhushi = (RadioButton) findViewById(R.id.wyw_zhushi);
		wywZiliao = (RadioButton) findViewById(R.id.wyw_ziliao);
		wywShangxi = (RadioButton) findViewById(R.id.wyw_shangxi);

		wywYuanwen.setChecked(true);
		wywYuanwen.setOnClickListener(this);
		wywYiwen.setOnClickListener(this);
		wywZhushi.setOnClickListener(this);
		wywZiliao.setOnClickListener(this);
		wywShangxi.setOnClickListener(this);

		mTabLayout = (LinearLayout) findViewById(R.id.text_tab_layout);
		mPlayAllButton = (Button) findViewById(R.id.playAll);
		mPlayAllButton.setVisibility(View.INVISIBLE);

		if(AncientPoemsActivity.IS_GSC) {
			gscRG.setVisibility(View.VISIBLE);
			wywRG.setVisibility(View.GONE);
			mPlayAllButton.setVisibility(View.VISIBLE);
		}
		else {
			gscRG.setVisibility(View.GONE);
			wywRG.setVisibility(View.VISIBLE);
			mPlayAllButton.setVisibility(View.GONE);
			// Buttons for sections the content lacks are hidden here, so the map lookups in
			// onClick only run for titles that exist.
			setWYWButtons();
		}

		mViewPager = (ViewPager) findViewById(R.id.pager_content);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// The adapter starts with no list; initPageList gives it one before attaching it, because
		// getCount reads the list.
		mMyPagerAdapter = new MyPagerAdapter(null);
		mViewPagerScroller = new FixedSpeedScroller(mViewPager.getContext(),
				new AccelerateInterpolator());
		// Page changes animate over DEFAULT_DURATION; onPageSelected sets the same value again.
		mViewPagerScroller.link(mViewPager, DEFAULT_DURATION);

		mPlayAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The audio always comes from the first item, whichever section is showing.
				if(mExerciseList == null || mExerciseList.size()<=0) return;

				ExerciseItem exercise = mExerciseList.get(0);
				if (exercise.mSound != null && exercise.mSound.length() > 0) {
					// The button toggles: while playing it pauses; otherwise it prepares a new
					// source from the sound URL and starts playback, swapping the icon to match.
					if (mPlayer.getPlayWhenReady()) {
						mPlayer.setPlayWhenReady(false);
						mPlayAllButton.setBackgroundResource(R.drawable.btn_play);
					} else {
						if (mPlayer == null) {
							initializePlayer();
						}
						String audioUrl = exercise.getResUrl(exercise.mSound);
						MediaSource mediaSource = buildMediaSource(Uri.parse(audioUrl));
						mPlayer.prepare(mediaSource);
						mPlayer.setPlayWhenReady(true);
						mPlayAllButton.setBackgroundResource(R.drawable.btn_stop);
					}
				}
			}
		});
	}

	private void setWYWButtons() {
		ArrayList<MenuItem> parentList = exerciseActivity.getMenuList();
		// Reads the sub-exercise list three menu levels down, taking the first entry at each
		// level; with duplicate titles the later index replaces the earlier one in the map.
		ArrayList<ExerciseItem> exListTmp = parentList.get(0).mSubMenuList.get(0).mSubMenuList.get(0).mSubExerciseList;
		// title -> page index, used to hide missing sections
		wywMaps = new HashMap<String, Integer>();
        for(int i=0;i<exListTmp.size();i++){
        	ExerciseItem item = exListTmp.get(i);
        	wywMaps.put(item.getmTitle(),i);
		}
		if(wywMaps.get("译文")==null) wywYiwen.setVisibility(View.GONE);
        if(wywMaps.get("注释")==null) wywZhushi.setVisibility(View.GONE);
        if(wywMaps.get("资料")==null) wywZiliao.setVisibility(View.GONE);
        if(wywMaps.get("赏析")==null) wywShangxi.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		// The poem buttons use fixed page indices 0 to 3, and only the first-page button shows the
		// play button again; the other three call stopPlay. The classical-text buttons take their
		// indices from wywMaps.
		switch (view.getId()) {
			case R.id.yuanwen:
				mViewPager.setCurrentItem(0);
				if(AncientPoemsActivity.IS_GSC)
					mPlayAllButton.setVisibility(View.VISIBLE);
				break;
			case R.id.zhushi:
				mViewPager.setCurrentItem(1);
				stopPlay();
				break;
			case R.id.shiren:
				mViewPager.setCurrentItem(2);
				stopPlay();
				break;
			case R.id.yiwen:
				mViewPager.setCurrentItem(3);
				stopPlay();
				break;
			case R.id.wyw_yuanwen:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.wyw_yiwen:
				mViewPager.setCurrentItem(wywMaps.get("译文"));
                break;
            case R.id.wyw_zhushi:
				mViewPager.setCurrentItem(wywMaps.get("注释"));
                break;
			case R.id.wyw_ziliao:
				mViewPager.setCurrentItem(wywMaps.get("资料"));
				break;
			case R.id.wyw_shangxi:
				mViewPager.setCurrentItem(wywMaps.get("赏析"));
				break;
			default:
				break;
		}
	}

	/**
	 * Hides the play button, pauses playback and restores the play icon, so the icon never shows
	 * stop while the button is hidden.
	 */
	private void stopPlay(){
		mPlayAllButton.setVisibility(View.GONE);
		mPlayer.setPlayWhenReady(false);
		mPlayAllButton.setBackgroundResource(R.drawable.btn_play);
	}

	private MediaSource buildMediaSource(Uri uri) {
		return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mPlayer!=null)
			mPlayer.release();
	}

	@Override
	public void onDetailInfoLoadFail(ArrayList<ExerciseItem> exerciseList) {

	}

	@Override
	public void onDetailInfoLoadOK(ArrayList<ExerciseItem> exerciseList) {
		// Resets the tab row and tab list before each load, so tabs from an earlier load do not
		// stay behind.
		mExerciseList = exerciseList;
		mCurrentExerciseNo = -1;
		mTabLayout.removeAllViews();
		textViews.clear();
		Log.e(TAG, "onDetailInfoLoadOK: "+mExerciseList );
		if (hasMulSubSection()) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			int i = 0;
			for (ExerciseItem exercise : mExerciseList) {
				// Inflating with a root attaches the tab to mTabLayout and returns the root, so
				// the new tab is read back as child i.
				View tab_layout = inflater.inflate(R.layout.text_tab, mTabLayout);
				TextView textV = (TextView) mTabLayout.getChildAt(i);
				textV.setWidth(getWidth() / mExerciseList.size());
				textV.setText(exercise.mTitle);
				textV.setTag(i);
				int x = getWidth() / mExerciseList.size();
				i++;
				textViews.add(textV);
				textV.setOnClickListener(mTextTabClickListener);
			}
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Example: a 1080-pixel-wide display with 3 tabs gives tabWidth 360 and offset 180, so
			// one tab step (offset * 2 + bmpW) is 360 pixels.
			int tabWidth = dm.widthPixels / i;
			offset = (tabWidth - bmpW) / 2;
			Matrix matrix = new Matrix();
			matrix.postTranslate(offset, 0);
			// The first tab starts highlighted, in step with page 0.
			selectText(textViews.get(0), textViews);
		}

		if (mExerciseList != null && mExerciseList.size() > 0) {
			MenuItem menuItem = mExerciseList.get(0).mMenuItem;
			if (menuItem != null) {
				ancientTitle.setText(menuItem.mName);
			}

			ExerciseItem exercise = mExerciseList.get(0);
			// The play button appears only when the first item has a non-empty sound path.
			if(exercise.mSound!=null && exercise.mSound.length()>0){
				mPlayAllButton.setVisibility(View.VISIBLE);
			}

			initPageList();
		}
	}

	private void initPageList() {
		if (mTabPageViewList == null) {
			mTabPageViewList = new ArrayList<View>();
		}

		// The adapter is detached before its list is cleared, so the pager never reads the list
		// while it is being rebuilt.
		mViewPager.setAdapter(null);
		mTabPageViewList.clear();
		for (ExerciseItem exercise : mExerciseList) {
			// One view per exercise item, in list order, so page i shows item i and matches tab i.
			AncientPoemsShowView view = new AncientPoemsShowView(exerciseActivity);
			view.setBackgroundColor(Color.alpha(0));
			view.setVerticalScrollBarEnabled(false);
			view.setExercise(exercise);
			mTabPageViewList.add(view);
		}

		mMyPagerAdapter.setList(mTabPageViewList);
		mViewPager.setAdapter(mMyPagerAdapter);
		mViewPager.setCurrentItem(0);

		Log.e(TAG, "initPageList: "+"setCurrentItem");

		if (mTabPageViewList.size() > 0) {
			View tmpView = mTabPageViewList.get(0);
			if (tmpView instanceof AncientPoemsShowView) {
				// Keeps a reference to the first page's view.
				mShowView = (AncientPoemsShowView) tmpView;
				mShowView.setBackgroundColor(Color.alpha(0));
			}
		}
	}

	/**
	 * Matches by reference: the given view gets the selected state and highlight colour, and every
	 * other tab is deselected with the normal colour.
	 */
	private void selectText(TextView textView, ArrayList<TextView> textViews) {
		for (int i = 0; i < textViews.size(); i++) {
			if (textViews.get(i) == textView) {
				textView.setSelected(true);
				textView.setTextColor(Color.parseColor("#ff5e00"));
			} else {
				textViews.get(i).setSelected(false);
				textViews.get(i).setTextColor(Color.parseColor("#541c01"));
			}
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			Log.e(TAG, "onPageSelected: position:"+position);
			mViewPagerScroller.setFixedDuration(DEFAULT_DURATION);
			// The translation runs from the old tab step to the new one; with a 360-pixel step,
			// moving from page 0 to page 2 goes from 0 to 720.
			Animation animation = new TranslateAnimation(curIndex * (offset * 2 + bmpW),
					(offset * 2 + bmpW) * position, 0, 0);
			curIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(200);

			// Tabs exist only when hasMulSubSection() was true, so the highlight is skipped when
			// there are fewer tabs than pages.
			if (position < textViews.size()) {
				selectText(textViews.get(position),textViews);
			}

			AncientPoemsShowView showView = (AncientPoemsShowView)mTabPageViewList.get(position);
			showView.setBackgroundColor(Color.alpha(0));
			showView.setVerticalScrollBarEnabled(false);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			MyLog.log("onPageScrolled: "+position);
			// Scroll events can arrive before initPageList has built the page list.
			if(mTabPageViewList==null) return;
			AncientPoemsShowView showView = (AncientPoemsShowView)mTabPageViewList.get(position);
			showView.setBackgroundColor(Color.alpha(0));
			showView.setVerticalScrollBarEnabled(false);
			// nudge the scroll position to force a redraw
			int scrollX = showView.getScrollX();
			int scrollY = showView.getScrollY();
			showView.scrollTo(scrollX,scrollY+1);
			showView.scrollTo(scrollX,scrollY);
			showView.setVerticalScrollBarEnabled(false);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			MyLog.log("onPageScrollStateChanged: "+state);
		}
	}

	private class MyPagerAdapter extends PagerAdapter {
		private List<View> mListViews = null;

		/**
		 * The page views are built in advance and kept in this list; the adapter only adds and
		 * removes them from the pager.
		 */
		public MyPagerAdapter(List<View> mListViews) {// 构造方法，参数是我们的页卡，这样比较方便。
			this.mListViews = mListViews;
		}

		public void setList(List<View> listViews){
			mListViews = listViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes the page view from the pager but keeps it in the list, so the same view is
			// added again when the page returns.
			View view = mListViews.get(position);
			((ViewPager) container).removeView(view);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The view itself is returned as the page key, which isViewFromObject matches by
			// reference.
			View view = mListViews.get(position);
			((ViewPager) container).addView(view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so restoreState has nothing to read back.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
