/*
 * Lists books with a cover, name and tick box, and sends each tick change to the server at once.
 * Ticked ids live in mTickedIds, so the box state follows the book rather than the reused row.
 * Each change starts a ModifyBookFavTask, which shows a non-cancelable progress dialog, calls
 * WebService on a background thread, then closes the dialog and shows a toast on success.
 */
package com.garsavel.online_study.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.view.RemoteImageView;

import java.util.HashSet;

public class RemoveBookAdapter extends ArrayListAdapter<BookItem> {

	// Ids of the books whose box is ticked, so a recycled row shows its own book's tick.
	private final HashSet<String> mTickedIds = new HashSet<String>();

	public RemoveBookAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if ( null != convertView ) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_book_remove, null);
			vh = new ViewHolder();
			vh.mTitlePage = (RemoteImageView) convertView.findViewById(R.id.book_title);
			vh.mTitle = (TextView) convertView.findViewById(R.id.book_name);
			vh.mDelBt = (CheckBox) convertView.findViewById(R.id.delete_button);
			convertView.setTag(vh);
		}
		final BookItem item = mList.get(position);
		vh.mTitlePage.setImageUrl(item.mIconUrl, item.mIconCachePath, position, getListView());
		vh.mTitle.setText(item.mName);
		final CheckBox mDelBt = vh.mDelBt;
		// The old listener is cleared first, so setChecked on a reused row does not fire it and
		// send a request for the previous book.
		mDelBt.setOnCheckedChangeListener(null);
		// Membership is by mId, so two BookItems with the same id share one tick.
		mDelBt.setChecked(mTickedIds.contains(item.mId));
		vh.mTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the name toggles the box, which fires the change listener below just as
				// a direct tap would.
				if (mDelBt.isChecked()) {
					mDelBt.setChecked(false);
				} else {
					mDelBt.setChecked(true);
				}
			}
		});
		
		vh.mDelBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A ticked box removes the book from the favourites, an unticked one adds it back.
				if (isChecked) {
					mTickedIds.add(item.mId);
				} else {
					mTickedIds.remove(item.mId);
				}
				// The negated flag picks the task kind: true means add.
				new ModifyBookFavTask(!isChecked).execute(item);
			}
		});
		return convertView;
	}
	
	private class ViewHolder {
		RemoteImageView mTitlePage = null;
		TextView mTitle = null;
		CheckBox mDelBt = null;
	}
	
	
	/**
	 * Returns the position of the first item with the same mId, or -1 when the list or item is
	 * null or nothing matches.
	 */
	private int findBookIndex(BookItem item){
		if (mList != null && item != null) {
			int index = 0;
			for (BookItem _item : mList) {
				if (_item.mId.equals(item.mId)) {
					return index;
				}
				index++;
			}
		}
		return -1;
	}
	
	private class ModifyBookFavTask extends AsyncTask<BookItem, Void, Integer> {
		
		private ProgressDialog mWaitDialog = null;
		private boolean mbIsAddTask = false;
		private BookItem mBookItem = null;
		
		public ModifyBookFavTask(boolean bIsAddtask) {
			mbIsAddTask = bIsAddtask;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Creates the dialog once; cancel is disabled for both back and outside touches so the
			// user waits for the request.
			if ( null == mWaitDialog ) {
				mWaitDialog = new ProgressDialog(mContext);
				mWaitDialog.setCancelable(false);
				mWaitDialog.setCanceledOnTouchOutside(false);
			}
			mWaitDialog.show();
		}

		@Override
		protected Integer doInBackground(BookItem... params) {
			mBookItem = params[0];
			// Stays ERROR_UNKNOW_HOST if the WebService call throws, so a failure reaches
			// onPostExecute as that code.
			int ret = WebService.ERROR_UNKNOW_HOST;
			try {
				if (mbIsAddTask) {
					ret = WebService.addUserBookFav(mBookItem.mId);
				} else {
					ret = WebService.delUserBookFav(mBookItem.mId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mWaitDialog != null && mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
			}
			// Only success shows a toast; any other code just closes the dialog.
			if (result == WebService.ERROR_SUCCESS) {
				Toast.makeText(mContext, "删除成功！", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

}
