/*
 * Lists the entries found two levels below the first item of the "menu" list passed in the extras,
 * under the passed "title". A tap opens BookExerciseActivity with the whole menu list and the
 * tapped row as "jump", using FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.garsavel.online_study.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookListActivity extends Base2Activity {
	private ListView mListView = null;
	private TextView mTextView = null;
	private ArrayList<MenuItem> mMenuList = null;
	private String mTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_list);
		initMainView();
	}
	

	/**
	 * 返回上一界面
	 * @param view
	 */
	public void backToItem(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onDestroy();
	}
	
	private void initMainView() {
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// The extras must hold a non-empty "menu" list whose first item has a non-empty
			// sub-menu; the get(0) calls below throw otherwise.
			mMenuList = (ArrayList<MenuItem>) bundle.getSerializable("menu");
			mTitle = bundle.getString("title");
			Log.i("BookListActivity", mTitle);
		}
		
		mListView = (ListView) findViewById(R.id.lv_booklist);
		mTextView = (TextView) findViewById(R.id.tv_booklist_tilte);
		
		mTextView.setText(mTitle);
		
		MenuItem item = mMenuList.get(0);
		item = item.mSubMenuList.get(0);
		
		
		// Each child becomes one row: the "text" key of every map is bound to tv_item_content in
		// layout_book_list, so row i shows mList.get(i).mName.
		ArrayList<MenuItem> mList = item.mSubMenuList;
		int size = mList.size();
		String[] from ={"text"};
		int[] to = {R.id.tv_item_content};
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		for (int i = 0; i < size; i++) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("text",  mList.get(i).mName);
			Log.i("mList", mList.get(i).mName);
			list.add(m);
		}
		SimpleAdapter simAdapter = new SimpleAdapter(this, list, R.layout.layout_book_list, from, to);
		mListView.setAdapter(simAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View contentView, int position, long id) {
				if(position >=0) {
					Bundle b = new Bundle();
					Intent intent = new Intent(BookListActivity.this,BookExerciseActivity.class);
					b.putSerializable("menu", mMenuList);
					// position is the row index within mList, the third level, while the list sent
					// along is the top-level mMenuList.
					b.putInt("jump", position);
					intent.putExtras(b);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(intent);
				}
			} 
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
