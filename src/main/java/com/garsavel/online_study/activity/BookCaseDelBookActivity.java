/*
 * Shows the user's bookcase in a removable list. The list comes from the local ConfigUtil store
 * when one is saved; otherwise it is fetched from WebService behind a progress dialog that cannot
 * be cancelled. Whatever list the activity holds is written back to the store in onPause.
 */
package com.garsavel.online_study.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garsavel.online_study.adapter.RemoveBookAdapter;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.ConfigUtil;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BookCaseDelBookActivity extends Base2Activity {

	private ListView mListView;
	private RemoveBookAdapter mAdapter;
	private ArrayList<BookItem> mBookList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView2(R.layout.activity_remove_book);

		setTitleVisibility(View.GONE);
		
		intView();
		mBookList = ConfigUtil.getBookCaseList(this);
		if(mBookList == null) {
			// With an unbounded queue the pool never grows past its single core thread; calling
			// shutdown right after submitting still lets the queued fetch run, then lets the
			// thread end.
			ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 3, 5,
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			new WebDataTask().executeOnExecutor(executor);
			executor.shutdown();
		} else {
			showBookList();
			System.out.println("__BookCaseDelBookActivity__onCreate___mBookList.size= "+mBookList.size());
		}
		System.out.println("__________mBookList==null ?="+( mBookList==null ?true:false ));
		
	}

	private void intView() {
		mListView = (ListView) findViewById2(R.id.remover_book_listview);
		mAdapter = new RemoveBookAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onPause() {
		if (mBookList != null) {
			System.out.println("__BookCaseDelBookActivity__onPause__mBookList.size= "+mBookList.size());
		}
		// Saves the list even when it is null, as after a failed fetch or one still running.
		ConfigUtil.setBookCaseList(this, mBookList);
		super.onPause();
	}
	
	private void showBookList() {
		mAdapter.setList(mBookList);
	}

	private class WebDataTask extends AsyncTask<Void, Void, Integer> {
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
			int result = 0;
			try {
				// The field is replaced on the worker thread and read back on the UI thread in
				// onPostExecute.
				mBookList = WebService.getUserBookFavList();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure yields -102, which leaves the list empty on screen; the dialog is
				// still dismissed.
				result = -102;
			}
			return result;
		}

		protected void onPostExecute(Integer result) {
			if (mWaitDialog != null && mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
			}

			if (result == 0) {
				showBookList();
				System.out.println("__BookCaseDelBookActivity__WebDataTask___mBookList.size= "+mBookList.size());
			} 

			super.onPostExecute(result);
		}
	}
	
}
