/*
 * Renders a list of HTML strings, one per row, in a SyncShowView inside a layout whose selected
 * state and background follow the inherited isSelection of ArrayListAdapter. Row views are reused
 * through a ViewHolder kept as the view's tag.
 */
package com.garsavel.online_study.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.view.SyncShowView;

@SuppressLint("ResourceAsColor")
public class DaoDuAdapter extends ArrayListAdapter<String> {
	
	
	public DaoDuAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A reused row already carries its holder as its tag, so only a new row is inflated and
		// has its views looked up.
		if ( null != convertView ) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_daodu_list, null);
			vh = new ViewHolder();
			vh.mLayout = convertView.findViewById(R.id.daodu_layout);
			vh.mTextView = (SyncShowView) convertView.findViewById(R.id.daodu_view);
			vh.mTextView.setVerticalScrollBarEnabled(false);
			convertView.setTag(vh);
		}
		String data = mList.get(position);
		
		vh.mTextView.setHtmlBody(data);
		// Both the selected state and the background are set on every bind, so a reused row never
		// keeps the highlight of the row it showed before.
		vh.mLayout.setSelected(isSelection(position));
		if(isSelection(position)){
			vh.mLayout.setBackgroundResource(R.drawable.box_explain);
		}else{
			vh.mLayout.setBackgroundResource(com.garsavel.mskt.video.R.drawable.line);
		}
		return convertView;
	}
	
	private class ViewHolder {
		SyncShowView mTextView = null;
		View mLayout = null;
	}
}
