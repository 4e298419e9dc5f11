/*
 * Lists the collected books stored through DatabaseUtil, or shows a hint bar in place of the list
 * when there are none. The shared header's collect, download-manager and search buttons are hidden
 * here. The list is read once in onCreate; later changes reach the screen only through the
 * adapter's callback.
 */
package com.garsavel.online_study.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garsavel.online_study.adapter.BookCollectAdapter;
import com.garsavel.online_study.database.CollectBean;
import com.garsavel.online_study.database.DatabaseUtil;
import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

public class BookStoreCollectActivity extends BaseFragmentActivity {
    private ListView listView;
    private LinearLayout layout;
    private List<CollectBean> mList = new ArrayList<CollectBean>();
    private DatabaseUtil mUtil;
    private BookCollectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookstore_collect_layout);
        mUtil = new DatabaseUtil(this);
        findViewById(R.id.btn_collect).setVisibility(View.GONE);
        findViewById(R.id.btn_down_manager).setVisibility(View.GONE);
        findViewById(R.id.btn_search).setVisibility(View.GONE);
        listView = (ListView)findViewById(R.id.book_list);

        layout = (LinearLayout)findViewById(R.id.hint_bar);
        // findAll is queried once; the adapter is given this same list object.
        mList = mUtil.findAll();
        if (mList.isEmpty()) {
            layout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            adapter = new BookCollectAdapter(BookStoreCollectActivity.this, mList);
            // The adapter reports the remaining list after a change; once it is empty the list is
            // swapped for the hint bar, otherwise it is redrawn.
            adapter.setmClickListener(new BookCollectAdapter.callBackToCollect() {
                @Override
                public void onCallCollect(List<CollectBean> list) {
                    if (list.isEmpty()) {
                        layout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            listView.setAdapter(adapter);
        }
    }

    public void clickBack(View v) {
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
