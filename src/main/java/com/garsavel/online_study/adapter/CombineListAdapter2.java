/*
 * Does the same job as CombineListAdapter, with section headers inflated from list_header2 and
 * coloured from menu_title_background2, and it clears animation flags on SettingsAdapter2
 * sections. Positions map to a section header or a child item by walking the sections in insertion
 * order and subtracting each section's count plus one header row. View types put headers at 0 and
 * offset each section's types by those of earlier sections.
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

public class CombineListAdapter2 extends android.widget.BaseAdapter {

	private static final String TAG = "CombineListAdapter2";

	/**
	 * Display order is insertion order. Titles must be unique, because a repeated title replaces
	 * the earlier adapter in this map while mHeaders still gains another header entry.
	 */
	private final Map<String, Adapter> mSections = new LinkedHashMap<String, Adapter>();
	private final ArrayAdapter<String> mHeaders;
	private final static int HEAD_TYPE = 0;
	private Context mContext;
	TypedArray ta;
	int poi;
	private int[] headBackground;

	@SuppressLint("Recycle")
	public CombineListAdapter2(Context context) {
		mContext = context;
		mHeaders = new ArrayAdapter<String>(context, R.layout.list_header2);
		// 菜单标题背景
		TypedArray typedArray = mContext.getResources().obtainTypedArray(R.array.menu_title_background2);
		String[] title_background = mContext.
				getResources().getStringArray(R.array.menu_title_background_name);
		// Sized by the names array, with ids taken from menu_title_background2 and 0 where an id
		// is missing. getView indexes it by section number, so there must be no more sections than
		// entries.
		headBackground = new int[title_background.length];
		for(int mi = 0; mi < title_background.length; mi++){
			headBackground[mi] = typedArray.getResourceId(mi,0);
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
			// Only SettingsAdapter2 sections are touched; each of their entries stops showing its
			// animation.
			if (adapter instanceof SettingsAdapter2) {
				SettingsAdapter2 st = (SettingsAdapter2) adapter;
				List<SettingEntry> lst = st.getList();
				Iterator<SettingEntry> stlst_iterator = lst.iterator();
				while (stlst_iterator.hasNext()) {
					SettingEntry se = stlst_iterator.next();
					se.setShowAnimation(false);
				}
			}
		}
	}

	public int getViewTypeCount() {
		int total = 1; // HEAD_TYPE
		for (Adapter adapter : mSections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	public int getItemViewType(int position) {
		// Types start at 1 because 0 is reserved for headers; each section's types begin after the
		// counts of the sections before it.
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
		// Only a position past the last row reaches this.
		return -1;
	}

	public boolean areAllItemsSelectable() {

		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Always false, since header rows are disabled.
		return areAllItemsSelectable();
	}

	public boolean isEnabled(int position) {
		// Returns false for header rows, so they cannot be selected or clicked.
		return getItemViewType(position) != HEAD_TYPE;
	}

	public int getCount() {
		int total = 0;
		// Every section adds its item count plus one header row, so an empty section still takes
		// one row.
		for (Adapter adapter : mSections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	public Object getItem(int position) {
		Iterator<String> iterator = mSections.keySet().iterator();
		while (iterator.hasNext()) {
			String section = iterator.next();
			Adapter adapter = mSections.get(section);
			int size = adapter.getCount() + 1;
			// A header position returns the section title string instead of a child item.
			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);
			position -= size;
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		Iterator<String> iterator = mSections.keySet().iterator();
		while (iterator.hasNext()) {
			String section = iterator.next();
			Adapter adapter = mSections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				// Only a recycled header (id header_text) is handed back to the header
				// ArrayAdapter; any other view is dropped so it gets a new header.
				View mheaderview =
						((convertView != null) && (convertView
								.getId() == R.id.header_text)) ?
								convertView : null;
				View header = mHeaders.getView(sectionnum, mheaderview, parent);
				header.setBackgroundResource(headBackground[sectionnum]);
				// A blank title leaves an invisible header in place, so row positions stay the
				// same.
				if (((TextView) header).getText().toString().trim().equals("")) {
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
				// A recycled header is never passed to a child adapter, so children only reuse
				// item views.
				View vw1 =
						((convertView != null) && (convertView.getId() == R.id.header_text)) ?
						null : convertView;
				View vw = adapter.getView(position - 1, vw1, parent);
				// poi holds the last rendered item's offset within its section, with the header
				// counted as 0.
				poi = position;
				// Making child views non-clickable and non-focusable lets the list handle row
				// clicks itself.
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
