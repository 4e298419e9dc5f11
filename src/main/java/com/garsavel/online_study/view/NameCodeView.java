/*
 * Shows a list of NameCodeItem entries with one selected entry and an optional title above it. The
 * list and the selected index are kept in a NameCodeAdapter: setList resets the selection, a tap
 * moves it, and getSelection reads it back as an item.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavel.online_study.adapter.NameCodeAdapter;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.NameCodeItem;

import java.util.ArrayList;

public class NameCodeView extends LinearLayout implements AdapterView.OnItemClickListener {
	private TextView mTitleView = null;
	private ListView mListView = null;
	private NameCodeAdapter mNameCodeAdapter = null;
	
	public NameCodeView(Context context) {
		super(context);
		init();
	}
	
	public NameCodeView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	private void init(){
		setOrientation(LinearLayout.VERTICAL);
		
		Context context = getContext();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
				android.content.Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_name_code, this, true);
		
		mTitleView = (TextView)findViewById(R.id.title_textview);
		mListView = (ListView) findViewById(R.id.listview);

		mNameCodeAdapter = new NameCodeAdapter(getContext());
		mNameCodeAdapter.setListView(mListView);
		mListView.setAdapter(mNameCodeAdapter);
		mListView.setOnItemClickListener(this);
		// The title stays hidden until setTitle(String) is called.
		mTitleView.setVisibility(View.GONE);
	}
	
	public void setTitle(String title){
		mTitleView.setText(title);
		mTitleView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Unlike the String overload, this does not make a hidden title visible.
	 */
	public void setTitle(int title_id){
		mTitleView.setText(title_id);
	}

	/**
	 * list must be non-null; its first entry becomes selected, or -1 is set when it is empty.
	 */
	public void setList(ArrayList<NameCodeItem> list){
		mNameCodeAdapter.setList(list);
		if(list.size() > 0){
			mNameCodeAdapter.setSelection(0);
		}
		else{
			mNameCodeAdapter.setSelection(-1);
		}
	}

	/**
	 * Returns null when the adapter's index is negative, as after an empty setList.
	 */
	public NameCodeItem getSelection(){
		int pos = mNameCodeAdapter.getSelection();
		if(pos >= 0){
			return mNameCodeAdapter.getList().get(pos);
		}
		else{
			return null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mNameCodeAdapter.setSelection(position);
		// Refreshes the rows so they can show the new selection.
		mNameCodeAdapter.notifyDataSetChanged();
	}
}
