/*
 * Hosts a set of swipeable pages under an optional row of tab titles, inside a header with a
 * caption and a return button. onCreate inflates the shared layout. A subclass then calls
 * setViewList, which wires a ViewPager to the pages, adds the tab titles and sizes the tab cursor,
 * in that order. Every page change, whether from a swipe or a tab click, goes through the
 * page-change listener: it recolours the tabs, moves the cursor, resumes the new page and stops
 * the old one, then hands the position to the onPageSelected hook. Activity resume and stop reach
 * only the current page, while onDestroy reaches every page.
 */
package com.garsavel.online_study.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ImageUtil;
import com.garsavel.online_study.util.MyLog;
import com.garsavel.online_study.view.FixedSpeedScroller;

import java.util.ArrayList;
import java.util.List;

public class BaseTabActivity extends BaseActivity{
	/**
	 * Scroll and cursor animation time in milliseconds for swipes; a tab click raises the scroll
	 * time to 300 until the next page change resets it.
	 */
	private static final int DEFAULT_DURATION = 100;
	private View mMainView = null;
	private View mTitleView = null;
	private TextView mCaptionView = null;

	private List<View> mTabTitleViewList;
	private List<View> mTabPageViewList;

	private FixedSpeedScroller mViewPagerScroller;
	private ViewPager mViewPager;

	private ImageView mCursor = null;
	/**
	 * Index of the page shown, kept in step with the pager; the listener reads it before
	 * overwriting it so the old page and tab can be stopped and reset.
	 */
	private int mCurrentPage = 0;
	private List<MainPage> mMainPageList = null;
	private int[] mTabPositions = null;

	/**
	 * initView must run before setBaseView, which receives the inflated root; subclasses may call
	 * setViewList only after this returns, since every later lookup goes through mMainView.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setBaseView(mMainView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mMainPageList != null && mMainPageList.size() > 0){
			mMainPageList.get(mCurrentPage).onResume();
		}
	}

	@Override
	protected void onStop() {
		if(mMainPageList != null && mMainPageList.size() > 0){
			mMainPageList.get(mCurrentPage).onStop();
		}
		super.onStop();
	}

	protected void onDestroy() {
		if(mMainPageList != null){
			for(MainPage mainPage : mMainPageList){
				mainPage.onDestroy();
			}
		}
		super.onDestroy();
	}

	private void initView() {
		initMainView();
	}

	private void initMainView() {
		mMainView = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_mytab, null);

		mTitleView = mMainView.findViewById(R.id.view_flip_header);

		View returnView =  mTitleView.findViewById(R.id.button_return);
		returnView.setOnClickListener(mOnClickListener);

		mCaptionView = (TextView) mTitleView.findViewById(R.id.text_title);
	}

	protected void setTitleVisibility(int visibility){
		mTitleView.setVisibility(visibility);
	}

	protected void setCaption(int id){
		mCaptionView.setText(id);
	}

	protected void setCaption(String s){
		mCaptionView.setText(s);
	}

	protected void setViewList(List<View> tabTitleViewList, List<MainPage> mainPageList){
		setViewList(tabTitleViewList, mainPageList, 0);
	}

	/**
	 * Order matters: the pager is set up first so mCurrentPage already holds the start page when
	 * the tab head highlights it, and the tab list must be stored before the cursor is sized from
	 * its count.
	 */
	protected void setViewList(List<View> tabTitleViewList, List<MainPage> mainPageList, int firstVisibleItem){
		initViewPager(mainPageList, firstVisibleItem);
		initTabHead(tabTitleViewList);
		initImageView();
	}

	private void initTabHead(List<View> tabTitleViewList) {
		mTabTitleViewList = tabTitleViewList;
		View view = mMainView.findViewById(R.id.layout_title_all);
		// A null title list hides the whole tab row; the click handler and page listener then skip
		// all tab work.
		if(mTabTitleViewList == null){
			view.setVisibility(View.GONE);
			return;
		}

		view.setVisibility(View.VISIBLE);
		LinearLayout layoutTitle = (LinearLayout) mMainView.findViewById(R.id.layout_title);

		// Every tab gets the same layout weight of 1, so the tabs share the row's space evenly.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				1.0f);

		for(View tab : mTabTitleViewList){
			tab.setOnClickListener(mOnClickListener);
			layoutTitle.addView(tab, params);
		}

		View tab = mTabTitleViewList.get(mCurrentPage);
		if(tab instanceof TextView){
			((TextView) tab).setTextColor(Color.BLUE);
		}
	}

	private void initViewPager(List<MainPage> mainPageList, int firstVisibleItem) {
		mViewPager = (ViewPager) mMainView.findViewById(R.id.pager_content);

		// Each MainPage is itself a View, so the pages double as the pager's item views.
		mTabPageViewList = new ArrayList<View>(mainPageList.size());

		mMainPageList = mainPageList;
		for(MainPage mainPage : mMainPageList){
			mTabPageViewList.add(mainPage);
		}

		mViewPager.setAdapter(new MyPagerAdapter(mTabPageViewList));
		mViewPager.setCurrentItem(firstVisibleItem);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mViewPagerScroller = new FixedSpeedScroller(
				mViewPager.getContext(), new AccelerateInterpolator());
		mViewPagerScroller.link(mViewPager, DEFAULT_DURATION);

		// mCurrentPage is read back from the pager, which clamps an out-of-range start index,
		// rather than taken from firstVisibleItem.
		mCurrentPage = mViewPager.getCurrentItem();
		// The start page is resumed here, since the listener fires only on later changes.
		mMainPageList.get(mCurrentPage).onResume();
	}

	private void initImageView() {
		if(mTabTitleViewList == null){
			return;
		}
		// An empty list would make the division below throw, so at least one tab is required.
		int nTab = mTabTitleViewList.size();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenLength = dm.widthPixels;
		int tabWidth = screenLength / nTab;
		// Rounds the width up so the tabs cover the full screen: 1080 pixels over 7 tabs gives 154
		// remainder 2, hence 155.
		if(screenLength % nTab != 0){
			tabWidth++;
		}

		mCursor = (ImageView) mMainView.findViewById(R.id.cursor);
		mCursor.setVisibility(View.GONE);
		if(mCursor.isShown()){
			Matrix matrix = new Matrix();
			matrix.postTranslate(10,0);
			mCursor.setImageMatrix(matrix);

			Bitmap bmpCursor = BitmapFactory.decodeResource(getResources(), com.garsavel.mskt.video.R.drawable.line);
			Bitmap bm = ImageUtil.resizeImage(bmpCursor, tabWidth, bmpCursor.getHeight());
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
			mCursor.setImageDrawable(drawable);

			mTabPositions = new int[nTab];
			mTabPositions[0] = 0;
			for(int i = 1; i < nTab; i++){
				mTabPositions[i] = mTabPositions[i - 1] + tabWidth;
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View clickedView) {
			if(judgeTabTitleClicked(clickedView)){
				return;
			}
			
			if(clickedView.getId() == R.id.button_return){
				finish();
			}
		}
	};

	private boolean judgeTabTitleClicked(View clickedView) {
		if(mTabTitleViewList == null){
			return false;
		}
		int clickedPage = -1;
		int index = 0;
		// Matching is by identity, so the clicked view must be the very instance passed in the
		// title list; any other view leaves clickedPage at -1 and the click falls through to the
		// return-button check.
		for(View tab : mTabTitleViewList){
			if(tab == clickedView){
				clickedPage = index;
				break;
			}
			index++;
		}

		if(clickedPage >= 0){
			// The longer duration is set before switching so the jump to a clicked tab scrolls
			// over 300 ms; the listener restores the default afterwards.
			mViewPagerScroller.setFixedDuration(300);
			mViewPager.setCurrentItem(clickedPage);
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Hook for subclasses, called after the new page is resumed and mCurrentPage updated; does
	 * nothing by default.
	 */
	protected void onPageSelected(int position) {
	}
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageSelected(int position) {
			if(mTabTitleViewList != null){
				if(mCursor.isShown()){
					// mCurrentPage still holds the previous page here, which gives the slide's
					// start point.
					int fromX = mTabPositions[mCurrentPage];
					int toX = mTabPositions[position];

					Animation animation = new TranslateAnimation(fromX, toX, 0, 0);

					animation.setFillAfter(true);
					animation.setDuration(DEFAULT_DURATION);
					mCursor.startAnimation(animation);
				}
				
				View view;
				view = mTabTitleViewList.get(position);
				if(view instanceof TextView){
					((TextView) view).setTextColor(Color.BLUE);
				}
				
				view = mTabTitleViewList.get(mCurrentPage);
				if(view instanceof TextView){
					((TextView) view).setTextColor(Color.WHITE);
				}
			}
			// The new page resumes before the old one stops; mCurrentPage is updated only
			// afterwards because both steps need the old index.
			mMainPageList.get(position).onResume();
			mMainPageList.get(mCurrentPage).onStop();

			mCurrentPage = position;
			MyLog.log("onPageSelected: " + position);
			// Resets the scroll time a tab click may have raised, so the next swipe uses the
			// default again.
			mViewPagerScroller.setFixedDuration(DEFAULT_DURATION);
			BaseTabActivity.this.onPageSelected(position);
		}
	}

	/**
	 * Serves the fixed list of prebuilt page views; nothing is created or recycled, each view is
	 * only added to and removed from the pager.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		} 

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Returns the page view itself as the item key, which is why isViewFromObject compares by
		 * identity.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position));
			return mListViews.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}
	}
}
