/*
 * Lets the user pick one entry in each of three filter groups in an expandable list, search for
 * matching books, and passes a saved book list to the grid adapter. WebDataTask loads
 * mGradeTermList, mSubjectList and mPublishingList off the UI thread. procWebDataOK then stores
 * them in mGroupInfo under keys 0, 1 and 2, each with an "all" entry at index 0 whose code is
 * null. Child clicks store the chosen index per group in the adapter, and GetBookDataTask later
 * reads those indices to pick the items passed to WebService.getBookList. The saved list comes
 * from ConfigUtil, or from the server when nothing is stored, and is written back in onPause.
 */
package com.garsavel.online_study.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.garsavel.online_study.adapter.BookStoreGridItemAdapter;
import com.garsavel.online_study.adapter.BookStoreGroupingAdapter;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.NameCodeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BookStoreActivity extends Base2Activity implements View.OnClickListener {

    private ArrayList<NameCodeItem> mGradeTermList = null;
    private ArrayList<NameCodeItem> mSubjectList = null;
    private ArrayList<NameCodeItem> mPublishingList = null;
    private ArrayList<BookItem> mBookList = null;
    
    private ExpandableListView mGroupExpListView = null;
    private BookStoreGroupingAdapter mAdapter = null;
    private SparseArray<List<NameCodeItem>> mGroupInfo = new SparseArray<List<NameCodeItem>>();

    private GridView mGridView = null;
    private BookStoreGridItemAdapter mGridAdapter = null;
    
    private ArrayList<BookItem>         mBookAddedList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView2(R.layout.activity_bookstore);
        // initMainView must run first, since it creates mGridAdapter, which is used below.
        initMainView();

        // Each task gets its own pool; calling shutdown right after submitting still lets the
        // queued task run, and the idle thread then ends instead of staying alive.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 3, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue());
        new WebDataTask().executeOnExecutor(pool);
        pool.shutdown();
        
        mBookAddedList = ConfigUtil.getBookCaseList(this);
        if(mBookAddedList == null) {
            //获取收藏列表
            ThreadPoolExecutor listPool = new ThreadPoolExecutor(1, 3, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue());
            new WebDataGetListTask().executeOnExecutor(listPool);
            listPool.shutdown();
        }
        // When the web fetch was started this passes null for now; WebDataGetListTask hands the
        // adapter the fetched list when it finishes.
        mGridAdapter.setmBookList(mBookAddedList);
    }

    private void initMainView() {
    	setCaption(R.string.bookstore_title);
    	findViewById2(R.id.search_button).setOnClickListener(this);

        mGroupExpListView = (ExpandableListView)findViewById2(R.id.name_grouping_exp_listview);
        mAdapter = new BookStoreGroupingAdapter(this);
        mGroupExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            	// Records the picked child as the current choice for its group (0, 1 or 2) and
            	// returns true so the click counts as handled; notifyDataSetChanged redraws the
            	// groups with the updated array.
            	mAdapter.getbSvChildClickedId()[groupPosition] = childPosition;
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });

        mGridView = (GridView)findViewById2(R.id.grd_content);
        mGridAdapter = new BookStoreGridItemAdapter(this);
        mGridView.setAdapter(mGridAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_button) {
            doSearch();
        }
    }

    private void doSearch() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 3, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue());
        new GetBookDataTask().executeOnExecutor(pool);
        pool.shutdown();
    }
    
    @Override
    protected void onPause() {
    	ConfigUtil.setBookCaseList(this, mBookAddedList);
    	super.onPause();
    }

    /**
     * Runs on the UI thread only after all three fetches succeeded. A list the service returned as
     * null becomes empty, so every group still has its "all" entry, and inserting at 0 shifts the
     * fetched items to start at index 1.
     */
    private void procWebDataOK() {
        if(mGradeTermList == null) {
            mGradeTermList = new ArrayList<NameCodeItem>();
        }
        if(mSubjectList == null) {
            mSubjectList = new ArrayList<NameCodeItem>();
        }
        if(mPublishingList == null) {
            mPublishingList = new ArrayList<NameCodeItem>();
        }

        String tempStr = getResources().getString(R.string.grade_term_all);
        mGradeTermList.add(0, (new NameCodeItem(tempStr,null)));
        mGroupInfo.put(0, mGradeTermList);

        tempStr = getResources().getString(R.string.subject_all);
        mSubjectList.add(0, (new NameCodeItem(tempStr,null)));
        mGroupInfo.put(1, mSubjectList);

        tempStr = getResources().getString(R.string.publishing_all);
        mPublishingList.add(0, (new NameCodeItem(tempStr,null)));
        mGroupInfo.put(2, mPublishingList);

        mAdapter.setmGroupInfoArray(mGroupInfo);
        mGroupExpListView.setAdapter(mAdapter);
    }

    private void showSearchResult(){
        // A null or empty result clears the grid.
        mGridAdapter.setList(mBookList != null ? mBookList : new ArrayList<BookItem>());
    }

    private class WebDataTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog mWaitDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mWaitDialog == null) {
                // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
                mWaitDialog = new ProgressDialog(mContext);
                mWaitDialog.setCancelable(false);
                mWaitDialog.setCanceledOnTouchOutside(false);
            }
            mWaitDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int resp = 0;
            try {
                mGradeTermList = WebService.getGradeTermList();
                mSubjectList = WebService.getSubjectList();
                mPublishingList = WebService.getPublishingList();
            } catch (Exception e) {
                e.printStackTrace();
                // A failure in any of the three fetches gives -102, so procWebDataOK is skipped
                // and the expandable list never gets its adapter; lists fetched before the failure
                // stay in the fields.
                resp = -102;
            }
            return resp;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (null != mWaitDialog && mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
            if (result == 0) {
                procWebDataOK();
            }

            super.onPostExecute(result);
        }

    }

    private class GetBookDataTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog mWaitDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mWaitDialog == null) {
                mWaitDialog = new ProgressDialog(mContext);
                mWaitDialog.setCancelable(false);
                mWaitDialog.setCanceledOnTouchOutside(false);
            }
            mWaitDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int resp = 0;
            try {
                // Ids holds the chosen child index of each group, so Ids[1] = 2 selects
                // mGroupInfo.get(1).get(2), the second fetched item after the "all" entry. Before
                // procWebDataOK has filled mGroupInfo, get(0) returns null and the resulting
                // exception becomes -102, so no search result is shown.
                int[] Ids = mAdapter.getbSvChildClickedId();
                NameCodeItem gradeTerm = mGroupInfo.get(0).get(Ids[0]);
                NameCodeItem subject = mGroupInfo.get(1).get(Ids[1]);
                NameCodeItem publishing = mGroupInfo.get(2).get(Ids[2]);

                mBookList = WebService.getBookList(gradeTerm, subject, publishing);

            } catch (Exception e) {
                e.printStackTrace();
                resp = -102;
            }
            return resp;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (null != mWaitDialog && mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
            if (result == 0) {
                showSearchResult();
            }

            super.onPostExecute(result);
        }

    }

    private class WebDataGetListTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int resp = 0;
            try {
                mBookAddedList = WebService.getUserBookFavList();
            } catch (Exception e) {
                e.printStackTrace();
                resp = -102;
            }
            return resp;
        }

        @SuppressWarnings("static-access")
        @Override
        protected void onPostExecute(Integer result) {
            // Only a failed fetch that left the list null is replaced by an empty list; a
            // successful call that returned null passes null to the adapter.
            if ((result != 0) && (mBookAddedList == null)) {
                mBookAddedList = new ArrayList<BookItem>();
            }
            mGridAdapter.setmBookList(mBookAddedList);
            super.onPostExecute(result);
        }

    }
}
