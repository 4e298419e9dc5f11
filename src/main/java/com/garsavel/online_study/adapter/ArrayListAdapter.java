/*
 * Base for ListView adapters backed by an ArrayList, adding a single selected index and a stored
 * reference to the hosting ListView; subclasses supply only getView.
 */
package com.garsavel.online_study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * -1 means nothing is selected. Changing it does not notify, so callers must refresh the views
	 * themselves.
	 */
	private int mSelectionIndex = -1;
	protected ArrayList<T> mList;
	protected ListView mListView;

	public ArrayListAdapter(Context context) {
		mContext = context;
	}

	public void setSelection(int index) {
		mSelectionIndex = index;

	}

	public int getSelection() {
		return mSelectionIndex;
	}

	public boolean isSelection(int index) {
		return mSelectionIndex == index;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before data arrives.
		if (mList != null) {
			return mList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	public ArrayList<T> getList() {
		return mList;
	}

	public void setList(ArrayList<T> list) {
		mList = list;
		notifyDataSetChanged();
	}
	
	public void setList(T[] array) {
		// Copies the array into a new list sized to fit, then relies on setList(ArrayList) to
		// notify.
		ArrayList<T> list = new ArrayList<T>(array.length);
		for (T obj : array) {
			list.add(obj);
		}
		setList(list);
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	public ListView getListView() {
		return mListView;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

    @Override
    public long getItemId(int position) {
        return position;
    }
}
