/*
 * Feeds a list view from a list of string maps, one row per map, showing the "fileName" value and
 * the "fileSize" value after formatting by DiskUtils.forFromatSize. getView inflates a row layout
 * only when no recycled view is passed in. It keeps the row's child views in a ViewHolder stored
 * as the view's tag, then sets the text for the requested position.
 */
package com.garsavel.mskt.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavel.mskt.video.R;
import com.garsavel.mskt.video.util.DiskUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PredataAdapter extends BaseAdapter {

	/**
	 * The list is held by reference, so entries the caller adds or removes show up on the next
	 * getCount or getView call.
	 */
	ArrayList<HashMap<String, String>> arrayList;
	Context mContext;
	String[] arrayFile;

	public PredataAdapter(Context context,
			ArrayList<HashMap<String, String>> arrayList) {
		mContext = context;
		this.arrayList = arrayList;

	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {

		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_predata, null);
			holder = new ViewHolder();
			holder.iv_download = (ImageView) convertView
					.findViewById(R.id.iv_download);
			holder.tv_filename = (TextView) convertView
					.findViewById(R.id.tv_filename);
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);

			convertView.setTag(holder);
		} else {
			// A recycled row already carries its ViewHolder from first inflation, so the
			// findViewById lookups are skipped.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_filename
				.setText(arrayList.get(position).get("fileName"));
		// "fileSize" must parse as a float or Float.parseFloat throws; for example "2048" is
		// divided once by 1024 and shows as 2.00.
		holder.tv_size.setText(DiskUtils.forFromatSize((Float.parseFloat(arrayList.get(position).get("fileSize")))) + "");
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_download = null;
		TextView tv_filename = null, tv_size = null;
	}

}
