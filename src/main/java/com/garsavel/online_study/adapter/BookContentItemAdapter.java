/*
 * Shows a book's table of contents as list rows, styled by each entry's subtype, and opens a
 * chosen entry's exercises. A row tap, or setmList finding the entry named by a saved record, sets
 * the current menu id on UtilService. It then loads that entry's sub-menu tree in the background
 * through WebService.getBookMenuList. Back on the UI thread it starts BookListActivity,
 * BookExerciseActivity or, for a gated row, VipActivity. bookItemName is shared state written just
 * before each load and read when the load finishes. getCount returns 0 until setmList has run,
 * because count is only set there.
 */
package com.garsavel.online_study.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsara.engine.platsign.Config;
import com.welsara.engine.platsign.VipActivity;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.activity.BookExerciseActivity;
import com.garsavel.online_study.activity.BookListActivity;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookContentEntry;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.util.MyLog;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BookContentItemAdapter extends BaseAdapter implements OnTouchListener{

	/**
	 * count caches mList.size() from setmList, so it does not follow later changes made directly
	 * to the returned list.
	 */
	private ArrayList<BookContentEntry> mList;
	private Activity context;
	private int count;
	private int mSubject;

	/**
	 * Static, so the value is shared by every instance of this adapter; it is sent as the exercise
	 * screen's "title".
	 */
	public static String bookname;
	private String bookItemName;
	private UtilService.ItemRecord mOpenRecord;
	private static final String TAG = "BookContentItemAdapter";
	
	/**
	 * Text colours per row kind: headings and subtype 0 use mMenuFontColor, subtype 1 uses
	 * mMenuJumpColor, and subtype 2 uses mMenuTestColor. onTouch restores these after a press.
	 */
	private int mMenuFontColor;
	private int mMenuJumpColor;
	private int mMenuTestColor;
	private int mMenuFontHeadClr;
	
	/**
	 * All four sizes come from text_size_20 and are applied in pixels through COMPLEX_UNIT_PX.
	 */
	private float mMenuFontSize;
	private float mMenuJumpSize;
	private float mMenuTestSize;
	private float mMenuFontHeadSize;
	
	private String strMenuName = "";
	/**
	 * When true, the row at position 1 never shows the VIP marker.
	 */
	private boolean firstVipShow = false;
	
	public ArrayList<BookContentEntry> getmList() {
		return mList;
	}

	
	public void setFirstVipShow(boolean aboolean){
		firstVipShow = aboolean;
	}
	
	/**
	 * mList must not be null. Every entry is compared by mId with rec.mMenuId; the loop does not
	 * break, so the last match wins. Entries with a null mId, or a null rec, never match. A match
	 * is opened at once with a null holder, so the VIP check in onPostExecute is skipped for it.
	 */
	public void setmList(ArrayList<BookContentEntry> mList, UtilService.ItemRecord rec) {
		this.mList = mList;
		count = this.mList.size();
		
		MenuItem openItem = null;
		for( BookContentEntry entry : mList) {
			MenuItem item = entry.getmMenuItem();
			if( rec != null && item.mId != null && 
					item.mId.compareTo(rec.mMenuId) == 0) {
				Log.e("setmList", " found enter menu, id: " + item.mId);
				openItem = item;	
			}
		}
		
		if( openItem != null ) {
			mOpenRecord = rec;
			bookItemName = openItem.mName;
			doExercise( openItem, null);
		}
	}

	/**
	 * strmenuname is forwarded unchanged to BookExerciseActivity as "select_menu_name".
	 */
	public BookContentItemAdapter(Activity context, String strmenuname) {


		this.context = context;
		this.strMenuName = strmenuname;
		MyLog.eLength("1564156346","-2-"+strmenuname);
		
		mMenuFontColor = Color.rgb(184, 134, 0);
		mMenuJumpColor = Color.rgb(230, 116, 24);
		mMenuTestColor = Color.rgb(0, 151, 178);
		mMenuFontHeadClr = Color.rgb(255, 255, 255);
		
		mMenuFontSize = context.getResources().getDimension(R.dimen.text_size_20);
		mMenuJumpSize = context.getResources().getDimension(R.dimen.text_size_20);
		mMenuTestSize = context.getResources().getDimension(R.dimen.text_size_20);
		mMenuFontHeadSize = context.getResources().getDimension(R.dimen.text_size_20);		
	}

	/**
	 * Returns the entry's type; isEnabled and the VIP marker both key off type 0.
	 */
	@Override
	public int getItemViewType(int position) {
		if (mList == null) {
			return -1;
		} else {
			return mList.get(position).getmType();
		}
	}

	/**
	 * The subtype, not the type, selects the row styling in getView.
	 */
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

	public void setSubject(int subject) {
		mSubject = subject;
	}

	public void setbookname(String name) {
		bookname = name;
	}

	/**
	 * Reuses convertView through the ViewHold kept in its tag. Because rows are recycled, each
	 * styled case resets every property the other cases change, for example setting fake bold back
	 * to false.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		ViewHold holder = null;
		if (convertView == null) {
			holder = new ViewHold();
			
			LayoutInflater factory = LayoutInflater.from(context);

			convertView = factory.inflate(R.layout.book_content_item, null);
			holder.unitName = (TextView) convertView
					.findViewById(R.id.unit_name);
			holder.img = (ImageView) convertView.findViewById(R.id.unit_sum_img);
			holder.box = (LinearLayout)convertView.findViewById(R.id.box);
			holder.vipImg = (TextView)convertView.findViewById(R.id.vip_img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHold)convertView.getTag();
		}
		
		
		// Subtype 3, and any value with no case here, skips styling, so the row keeps whatever the
		// recycled view last had.
		switch(getItemViewSubType(position)){
		case -1:
			
			((LinearLayout)convertView).setGravity(Gravity.CENTER); 
			holder.img.setVisibility(View.GONE);
			holder.unitName.setTextColor(mMenuFontColor);
			holder.unitName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMenuFontHeadSize);
			holder.unitName.getPaint().setFakeBoldText(true);
			
			holder.box.setGravity(Gravity.CENTER); 
			holder.box.setBackground(this.context.getResources().getDrawable(R.drawable.img_bt));
			holder.box.setPadding(20, 0, 20, 0);
			holder.unitName.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					Toast.makeText(context, hasFocus + "",
							Toast.LENGTH_SHORT).show();

				}
			});
			
			
			break;

		case 0:
			
			
			((LinearLayout)convertView).setPadding(30, 0, 20, 0);
			((LinearLayout)convertView).setGravity(Gravity.LEFT); 
			holder.img.setVisibility(View.GONE);
			holder.unitName.setTextColor(mMenuFontColor);
			holder.unitName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMenuFontSize);
			holder.unitName.getPaint().setFakeBoldText(false); 
			
			holder.box.setGravity(Gravity.LEFT); 
			holder.box.setBackgroundColor(0x0000000000);
			holder.box.setPadding(0, 0, 0, 0);
			holder.unitName.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					Toast.makeText(context, hasFocus + "",
							Toast.LENGTH_SHORT).show();

				}
			});
			// The listener stays on the view when it is later recycled for a heading row, since
			// case -1 never clears it.
			convertView.setOnTouchListener(this);
			break;
		case 1:
			
			((LinearLayout)convertView).setPadding(30, 0, 20, 0);
			((LinearLayout)convertView).setGravity(Gravity.LEFT); 
			holder.img.setBackgroundResource(R.drawable.icon_ym);
			holder.img.setVisibility(View.VISIBLE);
			holder.unitName.setTextColor(mMenuJumpColor);
			holder.unitName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMenuJumpSize);
			holder.unitName.getPaint().setFakeBoldText(false); 
			
			holder.box.setGravity(Gravity.LEFT); 
			holder.box.setBackgroundColor(0x0000000000);
			holder.box.setPadding(0, 0, 0, 0);
			holder.unitName.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					Toast.makeText(context, hasFocus + "",
							Toast.LENGTH_SHORT).show();

				}
			});
			convertView.setOnTouchListener(this);
			break;
		case 2:
			
			((LinearLayout)convertView).setPadding(30, 0, 20, 0);
			((LinearLayout)convertView).setGravity(Gravity.LEFT); 
			holder.img.setBackgroundResource(R.drawable.exam);
			holder.img.setVisibility(View.VISIBLE);
			holder.unitName.setTextColor(mMenuTestColor);
			holder.unitName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMenuTestSize);
			holder.unitName.getPaint().setFakeBoldText(false); 
			
			holder.box.setGravity(Gravity.LEFT); 
			holder.box.setBackgroundColor(0x0000000000);
			holder.box.setPadding(0, 0, 0, 0);
			holder.unitName.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					Toast.makeText(context, hasFocus + "",
							Toast.LENGTH_SHORT).show();

				}
			});
			convertView.setOnTouchListener(this);
			break;
			
		case 3:
			break;
		}
		
		
		// Type 0 rows never show the VIP marker. Other rows hide it at position 1 when
		// firstVipShow is set, or when Config.readOpenVipByHttp returns true, and show it
		// otherwise.
		BookContentEntry entry = (BookContentEntry) getItem(position);
		if (entry != null) {
			holder.unitName.setText(entry.getmMenuItem().mName);
			if(entry.getmType() == 0){
				Log.i(TAG, "getViewd: "+entry.getmType()+"___"+entry.getmMenuItem().mName);
				holder.vipImg.setVisibility(View.GONE);
			}else{
				if(position == 1 && firstVipShow){
					holder.vipImg.setVisibility(View.GONE);
				}else{
					if(!Config.readOpenVipByHttp(context)){
						
						holder.vipImg.setVisibility(View.VISIBLE);
					}else{
						holder.vipImg.setVisibility(View.GONE);
					}
				}
			}
			
			
			// onTouch finds the entry through this tag after getting the holder from the row's
			// tag.
			holder.unitName.setTag(entry);

			holder.unitName.setSelected(true);
		}

		return convertView;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	/**
	 * Type 0 rows are reported as disabled; every other type is enabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == 0 ? false : true;
	}

	/**
	 * hold is null when called from setmList. Each call builds its own executor with one core
	 * thread; shutdown right after submitting still lets the queued task run, then lets the thread
	 * end.
	 */
	private void doExercise(MenuItem item, ViewHold hold) {
		if (item != null) {
			UtilService service = MyApp.getUtilService();
			if( service != null) {
				service.setCurMenuId(item.mId);
			}
			ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 3, 5,
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			new LoadBookMenuTask(hold).executeOnExecutor(executor, item);
			executor.shutdown();
		}
	}

	/**
	 * Fetches MENU_LEVEL_NUM (4) levels of sub-menus for one item, then picks and starts the next
	 * screen.
	 */
	private class LoadBookMenuTask extends AsyncTask<MenuItem, Void, Integer> {
		private static final int MENU_LEVEL_NUM = 4;
		private ProgressDialog mWaitDialog = null;
		private ArrayList<MenuItem> mMenuList = null;
		private MenuItem mItem = null;
		
		private ViewHold hold;
		
		public LoadBookMenuTask(ViewHold hold){
			this.hold = hold;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Any exception gives -102. If it is thrown before the assignment, mMenuList stays null
		 * and onPostExecute returns early.
		 */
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
		 * Only a non-null list with result 0 opens a screen. jump_index is set only when the first
		 * menu's name equals the exam string, and it is the size of that menu's first child's
		 * sub-list minus 1. With 3 entries it is 2, so BookListActivity opens. When mSubject is 2
		 * and there are 2 entries, jump_index is 1, so the exercise opens. Any other first name
		 * leaves -1, which also opens the exercise.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if (mWaitDialog != null && mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
			}
			if (mMenuList == null) {
				return;
			}

			if (result == 0) {
				ConfigUtil.setLastxxYw(context, mItem.mId);

				int jump_index = -1;
				int size = mMenuList.size();
				String jumpText = context.getString(R.string.menu_jump);
				String testText = context.getString(R.string.menu_exam);
				
				if (mMenuList.get(0).mName
						.equals(testText)) {
					jump_index = mMenuList.get(0).mSubMenuList.get(0).mSubMenuList
							.size() - 1;
				}
												
				Bundle bd = new Bundle();
				Intent intent;
				Log.e("zzj", "jump_index="+jump_index+",mSubject="+mSubject);		
				MyLog.eLength("1564156346","-3-"+strMenuName);
				// Menus with several exam entries open the list; otherwise go straight to the exercise
				if (jump_index > 0 && (mSubject != 2 || jump_index != 1)) {
					Log.i(TAG, "onPostExecutde: 22");
					intent = new Intent(context, BookListActivity.class);
					bd.putSerializable("menu", mMenuList);
					bd.putString("title", mItem.mName);
					Log.e("zzj", "bookname="+mItem.mName+",mMenuList="+mMenuList);
				} else {
					// The VIP gate applies only to taps (hold non-null) whose row shows the
					// marker. The VIP state is read again here, when the load finishes.
					if(hold != null && hold.vipImg.getVisibility() == View.VISIBLE){
						if(!Config.readOpenVipByHttp(context)){
							Intent intent1 = new Intent(context, VipActivity.class);
							context.startActivity(intent1);
							return;
						}
					}
					Log.i(TAG, "onPostExecutde: 11");
					intent = new Intent(context, BookExerciseActivity.class);
					bd.putSerializable("menu", mMenuList);
					bd.putInt("jump", jump_index);
					bd.putString("title", bookname);
					
					MyLog.eLength("6168416515", "-3-"+strMenuName);
					
					
					bd.putString("select_menu_name", strMenuName);
					// bookItemName is assigned in onTouch and in setmList before the load starts.
					bd.putString("bookItemName", bookItemName);
		
					
					Log.e("tiaoz", "bookname="+bookname+",bookItemName="+bookItemName+",jump_index="+jump_index+",mMenuList="+mMenuList+"::"+firstVipShow);
					UtilService service = MyApp.getUtilService();
					if( service != null) {
						service.setCurName(bookItemName);
					}
				}
				// Runs for both the list and the exercise branches, using the bookItemName set
				// before the load.
				Config.saveFirstLook(context,bookItemName,true);
				intent.putExtras(bd);
				context.startActivity(intent);
			}
			super.onPostExecute(result);
		}

	}


	private class ViewHold {
		TextView unitName;
		TextView vipImg;
		ImageView img;
		LinearLayout box;
	}
	/**
	 * Set on the first ACTION_UP and cleared by a delayed runnable, so further releases in that
	 * window open nothing.
	 */
	boolean touch = false;
	/**
	 * The row's tag must be the ViewHold set in getView. Returning true consumes every event, so
	 * the list's own click handling never receives these touches, and opening happens only on
	 * ACTION_UP.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewHold holder = (ViewHold) v.getTag();
		BookContentEntry entry = (BookContentEntry) holder.unitName.getTag();
		switch (event.getAction()) {  
        case MotionEvent.ACTION_DOWN: 
        	// A pressed row turns dark grey. Move, up and cancel restore subtype 1 rows to the
        	// jump colour, subtype 2 rows to the exam colour and all others to mMenuFontColor.
        	if(entry.getmType() != 0){
        		holder.unitName.setTextColor(Color.DKGRAY);;
        	}
        	
            break;  
        case MotionEvent.ACTION_MOVE: 
        	if(entry.getmType() == 1){
    			holder.unitName.setTextColor(mMenuFontColor);
        	}else{
        		holder.unitName.setTextColor(mMenuFontColor);
        	}
        	if(entry.getmType() == 0){
        		holder.unitName.setTextColor(mMenuFontColor);
        	}
        	if(entry.getmSubType() == 1){
        		holder.unitName.setTextColor(mMenuJumpColor);
        	}
        	if(entry.getmSubType() == 2){
        		holder.unitName.setTextColor(mMenuTestColor);
        	}
            break;  
        case MotionEvent.ACTION_UP:  
        	if(entry.getmType() == 1){
    			holder.unitName.setTextColor(mMenuFontColor);
        	}else{
        		holder.unitName.setTextColor(mMenuFontColor);
        	}
        	if(entry.getmSubType() == 1){
        		holder.unitName.setTextColor(mMenuJumpColor);
        	}
        	if(entry.getmSubType() == 2){
        		holder.unitName.setTextColor(mMenuTestColor);
        	}
        	// Ignore repeated taps for two seconds
        	if(!touch){
        		touch = true;
	        	if(entry.getmType() != 0){
	        		bookItemName = entry.getmMenuItem().mName;
					doExercise(entry.getmMenuItem(), holder);
		        }
        	}
        	
        	// Posted on every release, even ignored ones. For taps at 0 ms and 1500 ms, the first
        	// reset at 2000 ms clears the flag, and the one at 3500 ms clears it again.
        	v.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			touch = false;
        		}
        	}, 2000);
            break;  
        case MotionEvent.ACTION_CANCEL:  
        	if(entry.getmType() == 1){
    			holder.unitName.setTextColor(mMenuFontColor);
        	}else{
        		holder.unitName.setTextColor(mMenuFontColor);
        	}
        	if(entry.getmType() == 0){
        		holder.unitName.setTextColor(mMenuFontColor);
        	}
        	if(entry.getmSubType() == 1){
        		holder.unitName.setTextColor(mMenuJumpColor);
        	}
        	if(entry.getmSubType() == 2){
        		holder.unitName.setTextColor(mMenuTestColor);
        	}
            break;  
        }  
		return true;
	}
}
