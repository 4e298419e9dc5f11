/*
 * Pages through a loaded list of exercises, one SyncShowView per exercise in a ViewPager, with a
 * strip of title tabs above it and an indicator image that slides under the selected tab.
 * onDetailInfoLoadOK rebuilds the tabs and pages. Tab clicks and swipes both end in onPageSelected
 * and selectText, which keep the pager, the indicator and the tab colours in step. A read-aloud
 * button streams the first exercise's sound through ExoPlayer, and a posted runnable updates its
 * label. The host activity must be a BookExerciseActivity, and onDestroy releases the player.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.activity.BookExerciseActivity;
import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.util.MyLog;
import com.garsavel.online_study.view.FixedSpeedScroller;
import com.garsavel.online_study.view.SyncShowView;

import java.util.ArrayList;
import java.util.List;

public class SyncShowPage extends ExercisePage {
	
	private ArrayList<ExerciseItem> mExerciseList = null;
	private int mCurrentExerciseNo = -1;
	private TextView mTitleTextView = null;
	private LinearLayout mTabLayout = null;
	private ViewPager mViewPager = null;
	private FixedSpeedScroller mViewPagerScroller = null;
	/**
	 * Null until the first initPageList; the same list object is handed to the adapter, so
	 * clearing it also empties the adapter's data.
	 */
	private List<View> mTabPageViewList = null;
	private MyPagerAdapter mMyPagerAdapter = null;
	private Button mJianJieButton = null;
	private Button mPlayAllButton = null;
	private ImageView mMenuButton = null;

	private int bmpW = 0;  // 头部图片的宽度
	private int curIndex = 0; // 当前图片的下标
	private int offset;  // 偏移量
	
	private ImageView tab_img;
	private ArrayList<LinearLayout> text_linear = new ArrayList<LinearLayout>();
	/**
	 * Index i holds the tab tagged i, so a tag read by the click listener and a page position from
	 * the pager pick the same tab.
	 */
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	private ArrayList<View> textLines = new ArrayList<View>();
	private BookExerciseActivity bookActivity;
	
	private ExoPlayer mPlayer;
	private static final int DEFAULT_DURATION = 100;
	private SyncShowView mShowView;
	DataSource.Factory dataSourceFactory;
	
	public SyncShowPage(Activity activity, IPopupView popupView) {
		super(activity, R.layout.page_sync_show, popupView);
		
		// Throws ClassCastException if any other activity hosts the page; this activity becomes
		// the context of every page view.
		bookActivity = (BookExerciseActivity)activity;
		
		initView();
		initializePlayer();
	}

	private void initializePlayer() {
//         TrackSelector 的作用是：在使用 ExoPlayer 播放器的流程中，会为每种多媒体类型都创建一个 Renderer，
//         然后 Renderers 会通过 TrackSelector 从可用的 track list 中选取某一 track。
//         也就是当轮到 Renderer 解码的时候，它调用 TrackSelector 去获取 track 然后进行解码。
		DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter.Builder(mContext).build();
		 dataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, mContext.getPackageName()),
						defaultBandwidthMeter);

		AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
		TrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), trackSelectionFactory);

		mPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);
		mPlayer.setPlayWhenReady(false);
		mPlayer.addListener(new Player.Listener() {

			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

				// Unlike a pause, the end of playback leaves playWhenReady true, so the click
				// handler also checks the playback state before it treats a press as a stop.
				if (playbackState == Player.STATE_ENDED){
					postSetPlayAllBtnText("朗读");
				}
			}
		});
	}
	
	private void initView() {
		
		mTitleTextView = (TextView)findViewById(R.id.title_textview);
		mTabLayout = (LinearLayout)findViewById(R.id.text_tab_layout);
		tab_img = (ImageView) findViewById(R.id.tab_img);
		mMenuButton = (ImageView)findViewById(R.id.img_partitem);
		mJianJieButton = (Button)findViewById(R.id.showExplain);
		mPlayAllButton = (Button)findViewById(R.id.playAll);
		
		// INVISIBLE keeps the buttons' space in the layout until a load reveals the play button.
		mJianJieButton.setVisibility(View.INVISIBLE);
		mPlayAllButton.setVisibility(View.INVISIBLE);
		
		
		if (MyApp.getInstance().isHideMenu()) {
			mMenuButton.setVisibility(View.GONE);
		}
		mViewPager = (ViewPager)findViewById(R.id.pager_content);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The adapter starts without a list and is attached only in initPageList, after setList,
		// because getCount would dereference the null list.
		mMyPagerAdapter = new MyPagerAdapter(null);
		mViewPagerScroller = new FixedSpeedScroller(mViewPager.getContext(), new AccelerateInterpolator());
		// Page transitions animate through this scroller with DEFAULT_DURATION.
		mViewPagerScroller.link(mViewPager, DEFAULT_DURATION);
		
		
		
		
		mPlayAllButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mExerciseList.size() <= 0) {
					return;
				}
				ExerciseItem et = mExerciseList.get(0);
				if (et.mSound == null || et.mSound.length() <= 0) {
					return;
				}
				// getPlayWhenReady serves as the playing flag. True, unless playback has ended,
				// means this press pauses.
				// Otherwise a fresh source is prepared, so playback restarts from the beginning.
				if (mPlayer.getPlayWhenReady() && mPlayer.getPlaybackState() != Player.STATE_ENDED) {
					mPlayer.setPlayWhenReady(false);
					// Only the text changes here, with no posting, since click handlers already
					// run on the UI thread.
					mPlayAllButton.setText("朗读");
				} else {
					if(mPlayer == null){
						initializePlayer();
					}
					String url = "";
					url = et.getResUrl(et.mSound);
					MediaSource mediaSource = buildMediaSource(Uri.parse(url));
					mPlayer.prepare(mediaSource);
					mPlayer.setPlayWhenReady(true);
					postSetPlayAllBtnText("停止");
				}
			}
		});
	}
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageSelected(int position) {
	    	MyLog.log(curIndex + "---->>>" + position);
	    	mViewPagerScroller.setFixedDuration(DEFAULT_DURATION);
	        // Slides the indicator from the old tab's slot to the new one, each slot being
	        // offset*2+bmpW wide; with offset 136 and bmpW 0, moving from tab 0 to tab 2 animates
	        // x from 0 to 544.
	        Animation animation = new TranslateAnimation(curIndex * (offset * 2 + bmpW), (offset * 2 + bmpW) * position, 0, 0);
	        // Updated only after the animation is built, because the start position needs the old
	        // index.
	        curIndex = position;
	        animation.setFillAfter(true);// True:图片停在动画结束位置
	        animation.setDuration(200);
	        tab_img.startAnimation(animation);
	        // Swipes update the tab colours only through this call.
	        selectText(textViews.get(position), textViews,textViews.get(position));
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			MyLog.log("onPageScrolled: " + position);
			// Scroll callbacks can arrive before initPageList has built the page list.
			if (mTabPageViewList == null) {
				return;
			}
			SyncShowView pageView = (SyncShowView)mTabPageViewList.get(position);
            int x = pageView.getScrollX();
            int y = pageView.getScrollY();
            // Scrolling down one pixel and straight back leaves the position unchanged but still
            // issues two scroll changes to the page at this position.
            pageView.scrollTo(x, y + 1);
            pageView.scrollTo(x, y);
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			MyLog.log("onPageScrollStateChanged: " + state);
		}
		
	}
	
	private MediaSource buildMediaSource(Uri uri) {
		return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
	}
	
	private void postSetPlayAllBtnText(final String text){
		
		post(new Runnable() {
			
			@Override
			public void run() {
				mPlayAllButton.setText(text);
			}
		});
	}
	
	@Override
	public void onDestroy(){
		
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
		}
	}
	
	@Override
	public void onDetailInfoLoadOK(ArrayList<ExerciseItem> exerciseList) {
		MyLog.eLength("615645615616","-1-"+JSON.toJSONString(exerciseList));
		mExerciseList = exerciseList;
		mCurrentExerciseNo = -1;
		mTabLayout.removeAllViews();
		// Cleared together with the tab views so that indices restart at 0 and line up with the
		// new tags.
		textViews.clear();
		if (hasMulSubSection()) {
			mTabLayout.setVisibility(View.VISIBLE);
			tab_img.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			LinearLayout item;
			TextView textView;
			int width = 0;
			int i = 0;
			
			for (ExerciseItem et : mExerciseList) {
				// With a root given, inflate attaches the tab layout to mTabLayout and returns
				// mTabLayout itself, so getChildAt(i) reaches the tab just added only while each
				// inflation contributes exactly one TextView child.
				item = (LinearLayout)inflater.inflate(R.layout.text_tab_old, mTabLayout);
				textView = (TextView)item.getChildAt(i);
				textView.setText(et.mTitle);
				// The tag stores the tab's index for mTextTabClickListener.
				textView.setTag(i);
				i++;
				textViews.add(textView);
				textView.setOnClickListener(mTextTabClickListener);
				width = textView.getWidth();
				
			}
			tab_img.setMinimumWidth(width * 3);
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Divides the screen width minus 260 pixels evenly among the i tabs and centres the
			// indicator in its slot: on a 1080-pixel screen with 3 tabs and bmpW 0, (820 / 3 - 0)
			// / 2 gives 136 by integer division.
			offset = ((dm.widthPixels - 260) / i - bmpW) / 2;	
	        Matrix matrix = new Matrix();
	        matrix.postTranslate(offset, 0);
	        tab_img.setImageMatrix(matrix);// 设置动画初始位置
	        // The first tab starts highlighted to match the pager's first page.
	        selectText(textViews.get(0), textViews,textViews.get(0));

		}else{
			tab_img.setVisibility(View.GONE);
		}

		// Runs whether or not tabs were built; the title here depends only on the first item's
		// menu.
		if (mExerciseList != null && mExerciseList.size() > 0) {
			MenuItem menu = mExerciseList.get(0).mMenuItem;
			if (menu != null) {
				mTitleTextView.setText(menu.mName);
			}
			ExerciseItem et = mExerciseList.get(0);
			if (et.mSound == null || et.mSound.length() <= 0) {
			} else {
				mPlayAllButton.setVisibility(View.VISIBLE);
			}
			initPageList();
		}
	}
	
	/**
	 * Rebuilds every page from mExerciseList and attaches the adapter anew; it runs only from a
	 * load with a non-empty list.
	 */
	private void initPageList() {
		if (mTabPageViewList == null) {
			mTabPageViewList = new ArrayList<View>();
		}
		// Detaching first lets the pager destroy its old pages through destroyItem while the
		// shared list still holds them; clearing the list before this would make destroyItem index
		// an empty list.
		mViewPager.setAdapter(null);
		mTabPageViewList.clear();
		MyLog.eLength("5156156163","-1-"+ JSON.toJSONString(mExerciseList));

		for (ExerciseItem et : mExerciseList) {
			// Each page is a new view built on the host activity, with its vertical scroll bar
			// turned off.
			SyncShowView pageView = new SyncShowView(bookActivity);
			pageView.setVerticalScrollBarEnabled(false);
			pageView.setExercise(et);
			pageView.scrollTo(1, 1);
			mTabPageViewList.add(pageView);
		}
		mMyPagerAdapter.setList(mTabPageViewList);
		mViewPager.setAdapter(mMyPagerAdapter);
		mViewPager.setCurrentItem(0);
        if (mTabPageViewList.size() > 0) {
            View v = mTabPageViewList.get(0);
            if (v instanceof SyncShowView) {
            	// Keeps a reference to the first page, nudged to (1, 1) just as every page was
            	// when it was built.
            	mShowView = (SyncShowView) v;
			Log.e("zzj","scrollTo");
                mShowView.scrollTo(1, 1);
            }
        }
	}
	
	/**
	 * A click moves the pager to the index stored in the tag; the explicit selectText also covers
	 * a click on the tab already shown, for which the pager raises no page-selected event.
	 */
	View.OnClickListener mTextTabClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View tabView) {
			int index = (Integer)tabView.getTag();
			mViewPager.setCurrentItem(index);
			
			TextView textV = (TextView) tabView;
			MyLog.log("textV:"+textV.getText().toString());

			selectText(textV, textViews,tabView);	
		}
	};

	/**
	 * Compares by reference: the matching tab is selected and drawn in the highlight colour, and
	 * every other tab is deselected and drawn in the base colour.
	 */
	private void selectText(TextView tv, ArrayList<TextView> tA, View tabView) {
		for (int i = 0; i < tA.size(); i++) {
			if (tA.get(i) == tv) {
				tv.setSelected(true);
				tv.setTextColor(Color.parseColor("#F7FF18"));
			} else {
				tA.get(i).setSelected(false);
				tA.get(i).setTextColor(Color.parseColor("#FFFFFF"));
			}
		}
	}
	
	/**
	 * Serves the prepared page views, each acting as its own page key; instantiateItem adds a view
	 * to the pager and destroyItem removes it.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private List<View> mListViews = null;
		
		public MyPagerAdapter(List<View> list) {
			super();
			mListViews = list;
		}
		
		public void setList(List<View> list) {
			mListViews = list;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			// Looks the view up by position, so the shared list must still hold it when the pager
			// destroys the page.
			View view = mListViews.get(position);
			((ViewPager)container).removeView(view);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = mListViews.get(position);
			((ViewPager)container).addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
			// Returning null means no adapter state is saved along with the pager's own state.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
		
	}

	@Override
	public void onDetailInfoLoadFail(ArrayList<ExerciseItem> exerciseList) {
	}

}
