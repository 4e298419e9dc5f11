/*
 * Holds book content entries without drawing them, since getView hands back convertView as given.
 * Its use is setmList, which auto-opens the entry whose name matches a saved record. Opening sets
 * the current menu id on UtilService and loads that entry's sub-menus in the background. It then
 * always starts BookExerciseActivity in a new task, marked "nosave".
 */
package com.garsavel.online_study.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.activity.BookExerciseActivity;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookContentEntry;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.MenuItem;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BookContentItemFDAdapter extends BaseAdapter {

	private ArrayList<BookContentEntry> mList;
	private Context context;
	private int count;

	public static String bookname;
	private String bookItemName;
	private UtilService.ItemRecord mOpenRecord;

	public ArrayList<BookContentEntry> getmList() {
		return mList;
	}

	/**
	 * Matches by mName against rec.mName rather than by id; the last match wins, and a null rec
	 * opens nothing. mList must not be null.
	 */
	public void setmList(ArrayList<BookContentEntry> mList, UtilService.ItemRecord rec) {
		this.mList = mList;
		count = this.mList.size();
		
		MenuItem openItem = null;
		for( BookContentEntry entry : mList) {
			MenuItem item = entry.getmMenuItem();
			if( rec != null && item.mName != null && item.mName.equals(rec.mName)) {
				Log.e("setmList", " found enter menu, id: " + item.mId);
				openItem = item;	
			}
		}
		
		if( openItem != null ) {
			mOpenRecord = rec;
			doExercise(openItem);
		}
	}

	public BookContentItemFDAdapter(Context context) {


		this.context = context;
	}

	@Override
	public int getItemViewType(int position) {
		if (mList == null) {
			return -1;
		} else {
			return mList.get(position).getmType();
		}
	}

	public int getItemViewSubType(int position) {
		if (mList == null) {
			return -1;
		} else {
			return mList.get(position).getmSubType();
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int arg0) {

		if (mList == null) {
			return null;
		} else {
			return mList.get(arg0);
		}
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public void setbookname(String name) {
		bookname = name;
	}

	/**
	 * Returns convertView unchanged, which is null whenever the list has no view to recycle.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		return convertView;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == 0 ? false : true;
	}

	/**
	 * Same pattern as the other adapter: a per-call executor, shut down after the task is queued
	 * so its thread can end once the task finishes.
	 */
	private void doExercise(MenuItem item) {
		if (item != null) {
			UtilService service = MyApp.getUtilService();
			if( service != null) {
				service.setCurMenuId(item.mId);
			}
			ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 3, 5,
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			new LoadBookMenuTask().executeOnExecutor(executor, item);
			executor.shutdown();
		}
	}

	private class LoadBookMenuTask extends AsyncTask<MenuItem, Void, Integer> {
		private static final int MENU_LEVEL_NUM = 4;
		private ArrayList<MenuItem> mMenuList = null;
		private MenuItem mItem = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(MenuItem... params) {
			int result = 0;
			try {
				mItem = params[0];
				Log.e("zzj", "mId="+mItem.mId);
				mMenuList = WebService.getBookMenuList(mItem.mId,
						MENU_LEVEL_NUM);

			} catch (Exception e) {

				e.printStackTrace();
				result = -102;

			}

			return result;
		}

		/**
		 * A null list or a non-zero result opens nothing. Here jump_index is computed when the
		 * first menu's name equals either the jump or the exam string.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if (mMenuList == null) {
				return;
			}

			if (result == 0) {
				ConfigUtil.setLastxxYw(context, mItem.mId);

				int jump_index = -1;
				int size = mMenuList.size();
				String jumpText = context.getString(R.string.menu_jump);
				String testText = context.getString(R.string.menu_exam);
				if (mMenuList.get(0).mName.equals(jumpText)
						|| mMenuList.get(0).mName
								.equals(testText)) {
					jump_index = mMenuList.get(0).mSubMenuList.get(0).mSubMenuList
							.size() - 1;
				}
				Log.e("zzj", "jump_index="+jump_index);
				Intent intent = null;
				Bundle bd = new Bundle();
				intent = new Intent(context, BookExerciseActivity.class);
				bd.putSerializable("menu", mMenuList);
				bd.putInt("jump", jump_index);
				bd.putString("title", bookname);
				// The item's own name is sent, and also set on UtilService, instead of the
				// bookItemName field.
				bd.putString("bookItemName", mItem.mName);

				Log.e("zzj", "bookname="+bookname+",bookItemName="+bookItemName+",jump_index="+jump_index+",mMenuList="+mMenuList);
				bd.putInt("nosave", 1);
				UtilService service = MyApp.getUtilService();
				if( service != null) {
					service.setCurName(mItem.mName);
				}
				intent.putExtras(bd);
				// Needed because context may be a non-Activity Context, and starting an activity
				// from one requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			super.onPostExecute(result);
		}

	}

}
