/*
 * Lists the books that are currently downloading, as reported by the application's utility
 * service. onCreateView clears the list and converts each service item into a DownBean. A bean is
 * marked as collected when its book id matches a collected book stored in the database. If the
 * service is unavailable, the list is left as it was, which for a new fragment is empty, and the
 * hint bar is shown instead. The adapter is created with false here, unlike the downloaded-books
 * list.
 */
package com.garsavel.online_study.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.adapter.BookStoreDownAdapter;
import com.garsavel.online_study.database.CollectBean;
import com.garsavel.online_study.database.DatabaseUtil;
import com.garsavel.online_study.database.DownBean;
import com.garsavel.online_study.model.BookStoreItem;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;

import java.util.ArrayList;
import java.util.List;

public class BookDowningFragment extends Fragment {
    private static final String TAG = "BookDowningFragment";

    private BookStoreDownAdapter adapter;
    private ListView listView;
    private LinearLayout layout;
    private DatabaseUtil mUtil;
    private List<DownBean> mList = new ArrayList<DownBean>();

    private Context mContext;

    public BookDowningFragment() {
        super();
    }

    public BookDowningFragment(Context context) {
        super();
        mContext = context;
    }

    /**
     * Appends to mList rather than replacing it, so the caller clears it first. The collected
     * books are read once and then scanned again for each item.
     */
    private void getList(Context context, ArrayList<BookStoreItem> items) {
        List<CollectBean> list = new DatabaseUtil(context).findAll();

        for (BookStoreItem item : items) {
            Log.e(TAG, "getList, list: " + item.bookid);
            DownBean bean = new DownBean();
            bean.setId(item.getRemoteId());
            bean.setBookId(item.bookid);
            bean.setBookName(item.name);
            bean.setPublisher(item.publisher);
            bean.setSize(item.size);
            bean.setIsCollect(0);
            // The scan continues after a match, and a duplicate collected id just sets the flag to
            // 1 again.
            for (CollectBean collectBean : list) {
                String bookId = collectBean.getBookId();
                // A collected record with a null book id never matches.
                if (bookId != null && bookId.compareTo(item.bookid) == 0) {
                    bean.setIsCollect(1);
                }
            }
            mList.add(bean);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bookstore_collect_layout, container, false);
        RelativeLayout layout_title = (RelativeLayout) rootView.findViewById(R.id.layout_title);
        layout_title.setVisibility(View.GONE);

        // With the no-argument constructor no context was given, so the fragment's attached
        // context is used.
        if (mContext == null) {
            mContext = getContext();
        }
        mUtil = new DatabaseUtil(mContext);

        rootView.findViewById(R.id.btn_collect).setVisibility(android.view.View.GONE);
        rootView.findViewById(R.id.btn_down_manager).setVisibility(android.view.View.GONE);
        rootView.findViewById(R.id.btn_search).setVisibility(android.view.View.GONE);

        listView = (ListView) rootView.findViewById(R.id.book_list);
        layout = (LinearLayout) rootView.findViewById(R.id.hint_bar);

        UtilService utilService = MyApp.getUtilService();
        if (utilService != null) {
            ArrayList<BookStoreItem> items = utilService.getDownloadingList();
            // mList is a field that outlives the view, so clearing it stops a recreated view from
            // doubling the entries.
            mList.clear();
            getList(mContext, items);
        }

        if (mList.isEmpty()) {
            layout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            adapter = new BookStoreDownAdapter(mContext, mList, false);
            listView.setAdapter(adapter);
        }

        return rootView;
    }
}
