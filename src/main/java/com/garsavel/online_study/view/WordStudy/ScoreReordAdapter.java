/*
 * Shows a list of WordEntity rows, each with the word, its meaning, its phonetic mark and an
 * accuracy percentage. The percentage is looked up by word in a map of strings. Inflated rows are
 * reused through a ViewHolder kept as the view's tag, and alternate rows get a tinted background.
 */
package com.garsavel.online_study.view.WordStudy;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScoreReordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The list and the map are stored as passed and read on every getView, so changes the caller
	 * makes appear on the next redraw.
	 */
	List<WordEntity> listdata1;
	Map<String, String> mdata;
	private String accuracy;
	ViewHolder holder = null;

	public ScoreReordAdapter(Context ct, ArrayList<WordEntity> listdata1,
			Map<String, String> mdata) {
		this.inflater = LayoutInflater.from(ct);
		this.listdata1 = listdata1;
		this.mdata = mdata;
	}

	@Override
	public int getCount() {
		return listdata1.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata1.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WordEntity wordentity = listdata1.get(position);
		// A new row inflates the layout and caches its child views in the holder. A recycled row
		// takes its holder from the tag and skips the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.word_accuracy_item, null);
			holder.top_title = (LinearLayout) convertView
					.findViewById(R.id.top_title);
			holder.word = (TextView) convertView.findViewById(R.id.myword);
			holder.wordMean = (TextView) convertView
					.findViewById(R.id.wordMean);
			holder.soundmark = (TextView) convertView
					.findViewById(R.id.soundmark);
			holder.accuracy = (TextView) convertView
					.findViewById(R.id.accuracy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set a color, because a recycled row may still carry the other one.
		if (position % 2 == 1) {
			holder.top_title.setBackgroundColor(Color.parseColor("#FFE7D0"));
		} else {
			holder.top_title
					.setBackgroundColor(Color.parseColor("#00000000"));
		}
		holder.word.setText(wordentity.word);
		holder.wordMean.setText(wordentity.explain);
		holder.soundmark.setText(wordentity.soundmark);
		// The value is reset first so that a word missing from the map shows empty text, not the
		// previous row's value. For example, with {"apple":"80"}, the row for apple shows "80%".
		accuracy = null;
		for (String key : mdata.keySet()) {
			if (wordentity.word.equals(key)) {
				accuracy = mdata.get(key);
			}
		}
		holder.accuracy.setText(accuracy == null ? "" : accuracy + "%");
		return convertView;
	}

	class ViewHolder {
		LinearLayout top_title;
		TextView word;
		TextView soundmark;
		TextView wordMean;
		TextView accuracy;
	}
}
