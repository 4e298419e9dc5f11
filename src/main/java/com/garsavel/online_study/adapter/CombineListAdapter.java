/*
 * Merges several child adapters into one list, with each section preceded by a header row showing
 * its title. Every position-based method walks mSections in insertion order, subtracting each
 * section's item count plus one until the position falls inside a section. Offset 0 within a
 * section is its header, and offset k is child item k-1. Headers take view type 0, and each
 * section's types are shifted past those of earlier sections. Header backgrounds come from a
 * resource array indexed by section number.
 */
package com.garsavel.online_study.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.SettingEntry;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CombineListAdapter extends android.widget.BaseAdapter {

	/**
	 * Insertion order is display order. Titles are keys and must be unique: a repeated title
	 * replaces the earlier adapter while mHeaders gains a second entry, so header indexes no
	 * longer line up with sections.
	 */
	private final Map<String, Adapter> mSections = new LinkedHashMap<String, Adapter>();
	private final ArrayAdapter<String> mHeaders;
	private final static int HEAD_TYPE = 0;
	private Context mContext;
	TypedArray ta;
	int poi;
	private int[] headBackground;

	@SuppressLint("Recycle")
	public CombineListAdapter(Context context) {
		mContext = context;
		mHeaders = new ArrayAdapter<String>(context, R.layout.list_header);
		// 菜单标题背景
		TypedArray typedArray = mContext.getResources()
				.obtainTypedArray(R.array.menu_title_background);
		String[] title_background = mContext.getResources().getStringArray(
				R.array.menu_title_background_name);
		// The length follows the names array while ids come from menu_title_background; a missing
		// id reads as 0. getView indexes this by section number, so it needs at least as many
		// entries as there are sections.
		headBackground = new int[title_background.length];
		for (int mi = 0; mi < title_background.length; mi++) {
			headBackground[mi] = typedArray.getResourceId(mi, 0);
		}
		typedArray.recycle();
	}

	public void addSection(String section, Adapter adapter) {
		mHeaders.add(section);
		mSections.put(section, adapter);
	}

	public void addSection(int id, Adapter adapter) {
		String section = mContext.getString(id);
		mHeaders.add(section);
		mSections.put(section, adapter);
	}

	public void clear() {
		mHeaders.clear();
		mSections.clear();
	}

	public void clearAnimationTag() {
		Iterator<String> iterator = mSections.keySet().iterator();
		while (iterator.hasNext()) {
			Adapter adapter = mSections.get(iterator.next());
			// Only SettingsAdapter sections hold SettingEntry lists; every entry there has its
			// show-animation flag turned off.
			if (adapter instanceof SettingsAdapter) {
				SettingsAdapter st = (SettingsAdapter) adapter;
				List<SettingEntry> lst = st.getList();
				Iterator<SettingEntry> stlst_iterator = lst.iterator();
				while (stlst_iterator.hasNext()) {
					SettingEntry se = stlst_iterator.next();
					se.setShowAnimation(false);
				}
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		int total = 1; // HEAD_TYPE
		for (Adapter adapter : mSections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: section A has one view type and 2 items, and section B follows. Position 3 is
		// B's header (type 0). Position 4 is B's first item, with type 1 + 1 + B's own type for
		// item 0.
		int type = 1;
		Iterator<String> iterator = mSections.keySet().iterator();
		while (iterator.hasNext()) {
			String section = iterator.next();
			Adapter adapter = mSections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return HEAD_TYPE;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);
			position -= size;
			type += adapter.getViewTypeCount();
		}
		// Reached only for positions past the end.
		return -1;
	}

	public boolean areAllItemsSelectable() {

		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are disabled, so they cannot be selected or clicked.
		return getItemViewType(position) != HEAD_TYPE;
	}

	@Override
	public int getCount() {
		int total = 0;
		// Example: sections of 2 and 3 items give 3 + 4 = 7 rows.
		for (Adapter adapter : mSections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public Object getItem(int position) {
		Iterator<String> iterator = mSections.keySet().iterator();
		while (iterator.hasNext()) {
			String section = iterator.next();
			Adapter adapter = mSections.get(section);
			int size = adapter.getCount() + 1;
			// A header position returns the section title string rather than a child item.
			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		Iterator<String> iterator = mSections.keySet().iterator();
		while (iterator.hasNext()) {
			String section = iterator.next();
			Adapter adapter = mSections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				// A recycled view is reused as a header only if it was one (id header_text). The
				// item branch below withholds header views from child adapters, keeping the two
				// kinds apart.
				View mheaderview = ((convertView != null) && (convertView
						.getId() == R.id.header_text)) ? convertView : null;
				View header = mHeaders.getView(sectionnum, mheaderview, parent);
				header.setBackgroundResource(headBackground[sectionnum]);
				// A blank title leaves an invisible header row in place, so positions do not
				// shift.
				if (((TextView) header).getText().toString().trim()
						.equals("")) {
					header.setVisibility(View.INVISIBLE);
				} else {
					header.setVisibility(View.VISIBLE);
				}
				header.setClickable(false);
				header.setFocusable(false);
				header.setFocusableInTouchMode(false);
				return header;
			}
			if (position < size) {
				View vw1 = ((convertView != null) && (convertView.getId() == R.id.header_text)) ? null
						: convertView;
				View vw = adapter.getView(position - 1, vw1, parent);
				// poi holds the last rendered item's offset within its section, with the header
				// counted as 0.
				poi = position;
				// Item views are made non-clickable and non-focusable so they do not consume
				// touches, leaving row clicks to the ListView.
				vw.setClickable(false);
				vw.setFocusable(false);
				vw.setFocusableInTouchMode(false);
				return vw;
			}
			position -= size;
			++sectionnum;
		}
		return null;
	}

}
