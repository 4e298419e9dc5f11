/*
 * Lets the user search a remote textbook catalogue. On create, a background thread fetches up to
 * ten hot keywords and rebuilds a tag layout on the UI thread; tapping a tag fills the search box.
 * Tapping the search text saves the query at the front of a comma-separated history in shared
 * preferences, switches from the history and hot panels to the results panel, and starts a worker
 * thread that pages through the search endpoint. The worker posts back to the UI thread, where
 * searchComplete copies the results into the shown list, binds a new adapter and clears the
 * single-search flag. The delete button empties the box, and the history list footer wipes the
 * stored history.
 */
package com.garsavel.online_study.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavel.online_study.adapter.BookStoreSearchAdapter;
import com.garsavel.online_study.adapter.BookstoreHomeAdapter;
import com.garsavel.online_study.model.BookStoreItem;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.NetUtil;
import com.garsavel.online_study.util.ScreenUtils;
import com.garsavel.online_study.util.UiUtils;
import com.garsavel.online_study.view.HotLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookStoreSearchActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static String TAG="BookStoreSearchActivity";
	private TextView tvSearch;
	private ListView mListView;
	private Button btnDelete;
	private EditText edit;
	private String mUrl = null;
	/**
	 * Starts empty, so the first initHotLayout call in onCreate builds no tags; updateSearchList
	 * later fills it with at most ten names.
	 */
	private String[] mNames = new String[0];
	private static BookstoreHomeAdapter mAdapter;

	private volatile boolean mSearching = false;
	/**
	 * Both lists are static, so they are shared by every instance of this activity; the worker
	 * replaces mBookStoreItems, while mShownBookStoreItems is the one bound to the adapter.
	 */
	private static List<BookStoreItem> mBookStoreItems = new ArrayList<BookStoreItem>();
	private static List<BookStoreItem> mShownBookStoreItems = new ArrayList<BookStoreItem>();
	private LinearLayout layout_history;
	private LinearLayout layout_hot;//hot说明和热门搜索的线性布局
	private FrameLayout layout_list;//搜索结果列表的布局
	private ListView searchHistoryList;//搜索历史列表
	private BookStoreSearchAdapter mSearchAdapter;//搜索历史的适配器
	private HotLayout mHotLayout;
	private View footerView;//搜索历史脚布局
	private TextView book_search_clear;//搜索历史脚布局的控件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookstore_search_layout);
		initViews();
		initViewsListen();
		initHotLayout();
		initSearchHistoryAdapter();
        // The keyword request is a network call, so it runs off the UI thread; its result is
        // handed back through a post rather than returned.
        Thread searchListThread = new Thread(new Runnable() {
            public void run() {
                updateSearchList();
            }
        });
        searchListThread.start();
	}

    /**
     * Runs on the worker thread. If the request or JSON parsing throws, the list keeps only the
     * keys read so far, possibly none, and is still posted. For example, if the fourth object
     * lacks "key", the first three are kept.
     */
    private ArrayList<String> updateSearchList() {
        final ArrayList<String> nameList = new ArrayList<String>();
        try {
            String json = NetUtil.getRequest("http://sync.textbook.example/app/text_book_download.php?op=search_list");
            JSONArray jsonArray = new JSONArray(json);
            int length = jsonArray.length();

            for (int i = 0; i < length; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                nameList.add(obj.getString("key"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tag layout is built from views, so the update is posted to the UI thread through
        // tvSearch.
        tvSearch.post(new Runnable() {
            public void run() {
                updateSearchList(nameList);
            }
        });
        return nameList;
    }

    private void updateSearchList(ArrayList<String> nameList) {
        if (nameList == null) {
            return;
        }
        int count = nameList.size();
        // Keeps only the first ten names; fourteen keys from the server give mNames ten entries.
        count = count > 10 ? 10 : count;
        mNames = new String[count];
        for (int i = 0; i < count; i++) {
            mNames[i] = nameList.get(i);
        }
        initHotLayout();
    }

    private void initViews() {
		tvSearch = findViewById(R.id.tv_search);
		btnDelete = findViewById(R.id.btn_delete);
		edit = findViewById(R.id.edit);
		searchHistoryList = findViewById(R.id.search_history);
		layout_hot = findViewById(R.id.booklayout_hottab);
		layout_history = findViewById(R.id.booklayout_history);
		layout_list = findViewById(R.id.booklayout_list);
		LayoutInflater inflater = LayoutInflater.from(BookStoreSearchActivity.this.getApplicationContext());
		// The footer is added here, and initViews runs before initSearchHistoryAdapter, so it is
		// in place before the history adapter is set.
		footerView = inflater.inflate(R.layout.book_history_list_footer, null, false);//加载脚布局
		searchHistoryList.addFooterView(footerView);//填加脚布局
		book_search_clear = (TextView) footerView.findViewById(R.id.book_search_clear);
		SharedPreferences sharedPreferences = getSharedPreferences("bookSearchRecord", Context.MODE_PRIVATE);
		String historyContent = sharedPreferences.getString("History", "");//获得历史搜索记录
		// The history panel is shown only when some history string is stored.
		if (historyContent.equals("")) {
			layout_history.setVisibility(View.GONE);
		} else {
			layout_history.setVisibility(View.VISIBLE);
		}
		// The hot panel is visible and the result list hidden until a search is started.
		layout_hot.setVisibility(View.VISIBLE);//一开始显示热门搜索
		layout_list.setVisibility(View.GONE);//一开始搜索结果列表是隐藏的
	}

	private void initViewsListen() {
		btnDelete.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		book_search_clear.setOnClickListener(this);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button appears only while the box has text, and an emptied box is
				// re-enabled.
				if (s.length() == 0) {
					btnDelete.setVisibility(View.GONE);
					edit.setEnabled(true);

				} else {
					btnDelete.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Runs on the UI thread through the worker's post. It copies the worker's list into the shown
	 * list and binds a fresh adapter to it, shows the not-found message when nothing came back,
	 * and then allows the next search.
	 */
	private void searchComplete(String str) {
        mShownBookStoreItems.clear();
        mShownBookStoreItems.addAll(mBookStoreItems);
        mListView = (ListView) findViewById(R.id.book_list);
        mAdapter = new BookstoreHomeAdapter(BookStoreSearchActivity.this, mShownBookStoreItems);
        mListView.setAdapter(mAdapter);
        if (mShownBookStoreItems.size() < 1) {
            String info = getString(R.string.text_book_search_not_found);
            Toast.makeText(BookStoreSearchActivity.this, info, 2).show();
        }
		mSearching = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tv_search:

            // Old results are cleared, and the current adapter notified, before the input is
            // checked, so even an empty query blanks the list.
            mShownBookStoreItems.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
			mBookStoreItems.clear();
			final String editText = edit.getText().toString().trim();
			// After trimming, blank input only shows a prompt and starts no thread.
			if (editText.length() <= 0) {
				Toast.makeText(BookStoreSearchActivity.this, "请输入要搜索的数据", Toast.LENGTH_LONG).show();
			}
			else {
				// This flag allows only one search thread at a time. It is cleared in
				// searchComplete on the UI thread.
				if (!mSearching) {
				    mSearching = true;
					// History is saved with the same trimmed text that is searched.
					saveSearchHistory();//保存搜索记录
					layout_history.setVisibility(View.GONE);//隐藏历史记录
					layout_hot.setVisibility(View.GONE);//隐藏热门搜索
					layout_list.setVisibility(View.VISIBLE);//显示搜索结果
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The query is URL-encoded as UTF-8 for the keys parameter; if
							// encoding throws, an empty key string is sent.
							String strenc = "";
							try {
								strenc = URLEncoder.encode(editText, "utf8");
							}
							catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// Falls back to 50 when the count request or integer parsing fails;
							// otherwise the server count caps the page index.
							int max = 50;
							try {
								String json = NetUtil.getRequest("http://sync.textbook.example/app/text_book_download.php?op=count");
								max = Integer.parseInt(json);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A fresh list is built on the worker thread. searchComplete later
							// copies it into mShownBookStoreItems on the UI thread, and only that copy
							// backs the adapter.
							mBookStoreItems = new ArrayList<BookStoreItem>();
							// The loop stops when i reaches max, when a page comes back empty, or
							// before a new page once 50 or more items are held, so one page can
							// push the total past 50. After each page, i is raised to the largest
							// numeric remoteId in it, and the loop step adds one. For example,
							// startid 0 returning ids 3, 7 and 12 makes the next request use
							// startid 13. Ids that are not numbers do not move i.
							for (int i = 0; i < max && mBookStoreItems.size() < 50; i++) {
								String url = "http://sync.textbook.example/app/text_book_download.php?op=search&keys=" + strenc + "&startid=" + i;
								List<BookStoreItem> list = UiUtils.getBookList(url);
								for (BookStoreItem item : list) {
									try {
										int id = Integer.parseInt(item.remoteId);
										if (i < id) {
											i = id;
										}
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
								if (list.size() < 1) {
									break;
								}
								mBookStoreItems.addAll(list);
							}
                            Log.e(TAG, "mBookStoreItems: "+mBookStoreItems.size());

							//更新UI，以及适配器的更新
							layout_history.post(new Runnable() {
								@Override
								public void run() {
                                    searchComplete(editText);
								}
							});
						}
					}).start();
				}
			}
			break;
			
		case R.id.btn_delete:
			// 删除上次输入数据
			edit.setText("");
			break;
		case R.id.book_search_clear:
			clearSearchHistory();//清除搜索历史
			break;
		}
	}

	
	//加载热门搜索（标签布局）
	private void initHotLayout () {
	    // Called once in onCreate and again when the keywords arrive; removing all views first
	    // keeps tags from being added twice.
	    mHotLayout = (HotLayout) findViewById(R.id.tv_hot);
        mHotLayout.removeAllViews();
	    // One params object with 10-pixel margins is shared by every tag.
	    HotLayout.MarginLayoutParams lp = new HotLayout.MarginLayoutParams(HotLayout.MarginLayoutParams.WRAP_CONTENT, HotLayout.MarginLayoutParams.WRAP_CONTENT);
	    lp.setMargins(10,10,10,10);
	    for (int i=0;i<mNames.length;i++) {
	        TextView textView = new TextView(this);
	        textView.setText(mNames[i]);
        	float textSize = getResources().getDimension(R.dimen.text_size_25);
            // getDimension already returns pixels, so the size is set in pixel units rather than
            // being scaled again.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	        textView.setPadding(25,5,25,5);
	        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.label));
	        
	        //点击标签填入搜索框
	        textView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                String str = ((TextView)v).getText().toString();
	                edit.setText(str);
                    // The cursor is placed after the filled-in keyword.
                    edit.setSelection(str.length());
	            }
	        });
	        mHotLayout.addView(textView,lp);
	    }
        
    }
	
	
	public void backToHome(View view) {
		onBackPressed();
	}
	@Override
	public void onBackPressed() {
		// 结束本界面
		super.onBackPressed();
	}

	//清除搜索历史 ,隐藏历史记录布局
	private void clearSearchHistory () {
		SharedPreferences sharedPreferences = getSharedPreferences("bookSearchRecord", Context.MODE_PRIVATE);//获取偏好设置文件
		// clear() removes every key in the bookSearchRecord preferences, not only History, and
		// commit writes synchronously before the panel is hidden.
		sharedPreferences.edit().clear().commit();//删除数据并提交
		layout_history.setVisibility(View.GONE);//隐藏历史记录布局
	}
	
	//初始化搜索历史
	private void initSearchHistoryAdapter () {
		mSearchAdapter = new BookStoreSearchAdapter(BookStoreSearchActivity.this);
		searchHistoryList.setAdapter(mSearchAdapter);
	}
	
	//将点击搜索的数据存到偏好设置文件
	private void saveSearchHistory () {
		// Trace: with "a,b," stored, input "b" splits to [a, b], removes b and puts it first, and
		// stores "b,a,". The first save stores the bare input with no comma, so "a" followed by
		// "c" gives "c,a,".
		String input = edit.getText().toString().trim();//得到输入内容
		SharedPreferences sharedPreferences = getSharedPreferences("bookSearchRecord", Context.MODE_PRIVATE);//获取偏好设置文件
		String historyContent = sharedPreferences.getString("History", "");//获得历史搜索记录
		if (!historyContent.equals("")) {//先判断历史搜索记录是否为空
			// split drops trailing empty strings, so the trailing comma adds no empty entry.
			String[] strings = historyContent.split(",");
			List<String> list = new ArrayList<String>(Arrays.asList(strings));
			for (int i = 0; i < list.size(); i ++) {
				if (input.equals(list.get(i))) {
					// Only the first matching entry is removed before the input is re-inserted at
					// the front.
					list.remove(i);//如果要输入的内容与历史记录一样，则先把一样的删除
					break;
				}
			}
			list.add(0, input);//放在第一个位置
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < list.size(); i ++) {
				stringBuilder.append(list.get(i) + ",");
			}
			sharedPreferences.edit().putString("History", stringBuilder.toString()).commit();//存数据并提交
		} else {
			sharedPreferences.edit().putString("History", input).commit();
		}
	}
}
