/*
 * Backs a list of book contents in which each row shows its entry's menu name, row 0 is hidden and
 * the checked row is highlighted with an icon. setList stores the entries and, when a record names
 * one of their menu ids, at once fetches that menu's tree on a background task. When the fetch
 * succeeds the task saves the menu id through ConfigUtil and starts either the unit list or the
 * exercise screen, passing the fetched tree along. setSubject and the static bookname are read
 * only when the task finishes, so they must be set before then.
 */
package com.garsavel.online_study.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.activity.BookExerciseActivity;
import com.garsavel.online_study.activity.BookListActivity;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookContentEntry;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.MenuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BookContentListAdapter extends android.widget.BaseAdapter {
	private static final String TAG = "zdm";
	private Activity context;
	private int mSubject;
	private ArrayList<BookContentEntry> mList;
	private String bookItemName;

	/**
	 * Defaults to 1, the first visible row, because getView always hides row 0.
	 */
	private int checkedId = 1;
	private UtilService.ItemRecord mOpenRecord;
	/**
	 * Cached by setList and reported by getCount, so the count stays 0 until setList runs and does
	 * not follow later changes to the list.
	 */
	private int count;
	/**
	 * Shared by every instance and sent as the title to the exercise screen.
	 */
	public static String bookname;

	public BookContentListAdapter(Activity context) {
		this.context = context;
	}

	public ArrayList<BookContentEntry> getmList() {
		return mList;
	}

	public void setCheckedId(int checkedId) {
		this.checkedId = checkedId;
	}

	/**
	 * list must not be null, since its size is read at once. Every entry is checked against rec,
	 * so when several match, the last one wins; a null rec matches nothing and nothing is opened.
	 */
	public void setList(ArrayList<BookContentEntry> list, UtilService.ItemRecord rec) {
		mList = list;
		count = list.size();
		BookContentEntry en;
		MenuItem foundItem = null;
		
		Iterator<BookContentEntry> iter = list.iterator();
		while (iter.hasNext()) {
			en = iter.next();
			MenuItem mi = en.getmMenuItem();
			if(rec != null && mi.mId != null && (mi.mId.compareTo(rec.mMenuId) == 0)) {
				foundItem = mi;
				Log.e("setmList", " found enter menu, id: " + mi.mId);
			}
		}
		
		// A match remembers the record and the item name and starts the fetch right away, so
		// setting a list can move the user to another screen.
		if(foundItem != null) {
			mOpenRecord = rec;
			bookItemName = foundItem.mName;
			doExercise(foundItem);
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (mList == null)
			return -1;
		return mList.get(position).getmType();
	}

	public int getItemViewSubType(int position) {
		if (mList == null)
			return -1;
		return mList.get(position).getmSubType();
	}

	public int getCount() {
		return count;
	}

	public Object getItem(int position) {
		if (mList == null)
			return null;
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convertView, so the visibility, colour and
		// icon set below never carry over from another position.
		convertView = LayoutInflater.from(context).inflate(R.layout.list_item,
				null);

		ViewHold viewHold = new ViewHold();

		viewHold.unitName = (TextView) convertView.findViewById(R.id.item_text);

		BookContentEntry entry = mList.get(position);
		viewHold.unitName.setText(entry.getmMenuItem().mName);
		
		// Row 0 is hidden, the row at checkedId gets a right-hand icon and a highlight colour, and
		// every other row gets plain dark text.
		if(position == 0) {
			viewHold.unitName.setVisibility(View.GONE);

		} else if(position == checkedId) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_jc_right);
			// The minimum width is used for both sides, so the icon is drawn square.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
			viewHold.unitName.setCompoundDrawables(null, null, drawable, null);
			viewHold.unitName.setTextColor(Color.parseColor("#01B9FF"));
		} else {	
			viewHold.unitName.setTextColor(Color.parseColor("#222222"));
			viewHold.unitName.setVisibility(View.VISIBLE);
		}

		BookContentEntry item = (BookContentEntry)this.getItem(position);
		if(item != null){

			viewHold.unitName.setText(item.getmMenuItem().mName);
			viewHold.unitName.setTag(item);
		}

		
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Entries whose type is 0 cannot be selected; every other type can.
		if (getItemViewType(position) != 0)
			return true;
		else
			return false;
	}

	private void doExercise(MenuItem item) {
		if (item != null) {
			UtilService mUtilService = MyApp.getUtilService();
	        if(mUtilService != null) {
	        	mUtilService.setCurMenuId(item.mId);
	        }
			// A new pool is made for each call. Calling shutdown right after submitting still lets
			// the queued task run, and then lets the pool's threads end.
			ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(1, 3, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			new LoadBookMenuTask().executeOnExecutor(mThreadPool, item);
			mThreadPool.shutdown();
		}
	}

	class ViewHold {
		TextView unitName;
	}

	public void setSubject(int subject) {
		this.mSubject = subject;
	}

	private class LoadBookMenuTask extends AsyncTask<MenuItem, Void, Integer> {
		/**
		 * The depth of the menu tree requested from the web service.
		 */
		final private static int MENU_LEVEL_NUM = 4;
		private ProgressDialog mWaitDialog = null;
		private ArrayList<MenuItem> mMenuList = null;
		private MenuItem mItem = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(MenuItem... params) {

			// Any failure, including a missing parameter, gives -102 and leaves mMenuList null.
			int err = 0;
			try {
				mItem = params[0];
				Log.e(TAG, "mId="+mItem.mId);
				mMenuList = WebService.getBookMenuList(mItem.mId, MENU_LEVEL_NUM);
			} catch (Exception e) {
				err = -102;
				e.printStackTrace();
			}
			return err;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mWaitDialog != null && mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
			}
			// A null tree means the fetch failed, so nothing is opened.
			if (mMenuList == null) {
				return;
			}

			if (result == 0) {
				ConfigUtil.setLastxxYw(context,mItem.mId);
				int jump_index = -1;
				int unititem_number = mMenuList.size();

				Resources resources = context.getResources();
				String menu_jump = resources.getString(R.string.menu_jump);
				String menu_exam = resources.getString(R.string.menu_exam);

				// jump_index is set only when the first top menu's name equals the jump or exam
				// string. It is then one less than the size of the submenu list under that menu's
				// first submenu; otherwise it stays -1.
				if (mMenuList.get(0).mName.equals(menu_jump)|| mMenuList.get(0).mName.equals(menu_exam))
					jump_index = mMenuList.get(0).mSubMenuList.get(0).mSubMenuList.size() - 1;
				// Example: a nested list of 3 gives 2 and opens the unit list. A list of 2 gives
				// 1, which opens the unit list except for subject 2, where it goes to the
				// exercise. A list of 1 gives 0, and -1 also goes to the exercise.
				Bundle bundle = new Bundle();
				Intent nextIntent = null;
				Log.e("zzj", "jump_index="+jump_index+",mSubject="+mSubject+"\tbookname:"+BookContentListAdapter.bookname+"\tbookItemName:"+bookItemName);
				// Several exercise units open the unit list; otherwise go straight to the exercise
				if(jump_index > 0 && (mSubject != 2 || jump_index != 1)) {
		        	// The unit list receives the whole tree, with the fetched item's name as its
		        	// title.
		        	nextIntent = new Intent(context, BookListActivity.class);
		        	bundle.putSerializable("menu", mMenuList);
		        	bundle.putString("title", mItem.mName);
		        	Log.e("zzj", "bookname="+mItem.mName+",mMenuList="+mMenuList);
		        } else {
		        	// The exercise screen also receives jump_index, the shared book name and the
		        	// item name, and the item name is stored in UtilService as the current name.
		        	nextIntent = new Intent(context, BookExerciseActivity.class);
		        	bundle.putSerializable("menu", mMenuList);
		        	bundle.putInt("jump", jump_index);
		        	bundle.putString("title", BookContentListAdapter.bookname);
		        	bundle.putString("bookItemName", bookItemName);
		        	Log.e("zzj", "bookname="+BookContentListAdapter.bookname+",bookItemName="+bookItemName+",jump_index="+jump_index+",mMenuList="+mMenuList);
		        	UtilService mUtilService = MyApp.getUtilService();
			        if(mUtilService != null) {
			        	mUtilService.setCurName(bookItemName);
			        }
		        }
				
				nextIntent.putExtras(bundle);
				context.startActivity(nextIntent);
			}

			super.onPostExecute(result);
		}

	}


}
