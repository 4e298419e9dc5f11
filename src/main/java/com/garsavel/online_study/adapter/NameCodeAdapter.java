/*
 * Shows NameCodeItem names in rows holding one TextView. The text's selected state is taken from
 * the selection kept by ArrayListAdapter, so a selector in the layout can style the chosen row.
 * Rows are reused through the holder stored as their tag.
 */
package com.garsavel.online_study.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.NameCodeItem;

public class NameCodeAdapter extends ArrayListAdapter<NameCodeItem> {
	
	
	public NameCodeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if ( null != convertView ) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_name_code, null);
			vh = new ViewHolder();
			vh.mNameView = (TextView) convertView.findViewById(R.id.name_textview);
			convertView.setTag(vh);
		}
		NameCodeItem item = mList.get(position);
		vh.mNameView.setText(item.mName);
		// Set on every bind so a reused view does not keep another row's selected state.
		vh.mNameView.setSelected(isSelection(position));
		return convertView;
	}
	
	private class ViewHolder {
		TextView mNameView = null;
	}
}
