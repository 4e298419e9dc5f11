/*
 * Shows each book's name as a single styled text row, using the list and context held by
 * ArrayListAdapter.
 */
package com.garsavel.online_study.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.BookItem;

public class BookListAdapter extends ArrayListAdapter<BookItem> {

	public BookListAdapter(Context context) {
		super(context);
	}

	@Override
	public Object getItem(int position) {
		
		// A position past the end returns null instead of reaching the list.
		if( position < super.getCount()) {
			return super.getItem( position );
		}
		
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView is reused but fully restyled on every call.
		TextView tv = (TextView)convertView;
		if( tv == null) {
			tv = new TextView(mContext);

		}
        
		
		BookItem item = mList.get( position );
		tv.setTextColor(Color.parseColor("#611500"));
		tv.setText(item.mName);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_29));
		tv.setPadding(20, 20, 20, 20);
		tv.setSingleLine(true);
		
		tv.setMarqueeRepeatLimit(-1);
		
		// Names too long for one line are cut in the middle, so their start and end stay visible.
		tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		return tv;
	}

}
