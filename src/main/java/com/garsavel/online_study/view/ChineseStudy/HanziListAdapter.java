/*
 * Splits a list of HanziItem entries into pages of mPageSize items and serves each page to a
 * horizontal page list as a GridView with its own HanziGridPageAdapter. Grids are built lazily by
 * getPage and cached in mViewList, which holds one slot per page from construction on. The click
 * listener and highlight state are pushed into the cached grids, and index helpers convert between
 * a global item index and a page with an offset.
 */
package com.garsavel.online_study.view.ChineseStudy;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;

public class HanziListAdapter extends HanziHorizontalPageListView.HZListAdapter {
	private static final String TAG = "HanziListAdapter";
	
	private Context	mContext;
	
	/**
	 * Items per page for highlight and screen lookups, taken from the constructor's count; paging
	 * itself uses mPageSize.
	 */
	private int PAGE_ITEM_COUNT = 8;
	private int mPageSize;
	private ArrayList<HanziItem> mItemList = new ArrayList<>();
	/**
	 * One slot per page; null until getPage builds that page's grid.
	 */
	private ArrayList<GridView> mViewList = new ArrayList<>();
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private int NumColumns;
	private int VerticalSpacing;


	public HanziListAdapter(Context context, ArrayList<HanziItem> itemsList, int pageSize, int NumColumns, int VerticalSpacing, int count) {
		mContext = context;
		
		mPageSize = pageSize;
        this.NumColumns = NumColumns;
        this.VerticalSpacing = VerticalSpacing;
		PAGE_ITEM_COUNT = count;

		mItemList = itemsList;

		// Rounds up, so mPageSize must be above zero: 10 items in pages of 8 give 10/8 = 1, plus 1
		// for the remainder, so 2 pages.
		int pageCount = mItemList.size() / mPageSize;
		if (mItemList.size() % mPageSize != 0) {
			pageCount ++;
		}
		
		// Null slots let getCount report the page count before any grid exists.
		mViewList.clear();
		for (int i = 0; i < pageCount; i ++) {
			mViewList.add(null);
		}

		for (HanziItem item : mItemList) {
			Log.i(TAG, "lang: " + item.mLang + ", mode: " + item.mMode + ", text: " + item.mHanzi + ", pinyin: " + item.mPinyin);
		}
	}
	
	public ArrayList<HanziItem> getList() {
		ArrayList<HanziItem> list = new ArrayList<>();
		for (HanziItem item : mItemList) {
			list.add(new HanziItem(item.mPinyin, item.mHanzi, item.mMode, item.mLang));
		}
		return list;
	}

	@Override
	public int getCount() {
		// Counts pages, while getItem indexes single items.
		return mViewList == null ? 0 : mViewList.size();
	}

	@Override
	public Object getItem(int position) {
		if (mItemList != null && position < mItemList.size()) {
			return mItemList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mViewList == null) {
			return null;
		}
		if (position >= mViewList.size()) {
			Log.e(TAG, "getView, invalid paramter positon: " + position + ", size: " + mViewList.size());
			return null;
		}

		GridView view = null;
		if (convertView != null) {
			view = (GridView)convertView;
			Log.i(TAG, "getView, use convertView============");
		} else {
			view = getPage(position);
			Log.i(TAG, "getView, create a new gridview============");
		}
		return view;
	}

	public void heightLight(boolean light, int global_idx) {
		// With 8 items per page, global index 11 gives page 11/8 = 1 and local index 11%8 = 3.
		int line = global_idx / PAGE_ITEM_COUNT;
		int localIdx = global_idx % PAGE_ITEM_COUNT;

		for (int i = 0; i < mViewList.size(); i ++) {
			GridView gv = mViewList.get(i);
			HanziGridPageAdapter adapter = (HanziGridPageAdapter)gv.getAdapter();
			// Only the target page highlights its item and the others clear theirs; light off or
			// index -1 clears every page.
			if (light && global_idx != -1) {
				if (i == line) {
					adapter.highLight(true, localIdx);
				} else {
					adapter.highLight(false, -1);
				}
			} else {
				adapter.highLight(light, -1);
			}

			adapter.notifyDataSetChanged();
		}
		this.notifyDataSetChanged();
	}

	public int getItemScreen(int global_idx) {
		return global_idx / PAGE_ITEM_COUNT;
	}


	/**
	 * Screen 1, offset 3 and pages of 8 give 11.
	 */
	public int getGlobalIdx(int screen, int offset) {
		return screen * mPageSize + offset;
	}


	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listenter) {
		mOnItemClickListener = listenter;
		// Built grids get the listener now; later ones get it in getPage.
		for (GridView gv : mViewList) {
			if (gv != null) {
				gv.setOnItemClickListener(listenter);
			}
		}
	}
	
	private GridView getPage(int page) {
		if (page >= mViewList.size()) {
			return null;
		}
		GridView view = mViewList.get(page);
		if (view == null) {
			view = new GridView(mContext);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 30 dp in pixels, rounded: density 2.0 gives 60 + 0.5, truncated to 60.
			view.setVerticalSpacing((int) ((mContext.getResources().getDisplayMetrics().density * 30) + 0.5f));
			view.setNumColumns(NumColumns);
			view.setHorizontalSpacing(VerticalSpacing);
			view.setGravity(Gravity.CENTER);
			
			ArrayList<HanziItem> list = new ArrayList<>();
			// Page 1 of 10 items with size 8 covers indexes 8 and 9, clipped at the list end.
			int start = page * mPageSize;
			int end = start + mPageSize;
			if (end > mItemList.size()) {
				end = mItemList.size();
			}
			for (int i = start; i < end; i ++) {
				list.add(mItemList.get(i));
			}

			view.setAdapter(new HanziGridPageAdapter(mContext, list));
			mViewList.set(page, view);
			view.setSelector(new ColorDrawable(0));
			view.setTag(R.id.hanzi_stroke_list_item_id, page);			
		}
		
		if (view != null) {
			view.setOnItemClickListener(mOnItemClickListener);	
		}
		
		return view;
	}	

}
