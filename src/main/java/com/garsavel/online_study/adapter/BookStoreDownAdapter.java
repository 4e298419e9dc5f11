/*
 * Lists books as rows that show name, publisher, size and a cover loaded from a preview address
 * built from the book's id. A flag given at construction picks one of two fixed status labels for
 * every row. A row's subscribe button splits the book id into codes, looks the book up on a
 * background thread and, on a hit, stores it as the last studied book and restarts the app's task
 * at the study screen. A collect button toggles the book in the local database, but it is kept
 * invisible.
 */
package com.garsavel.online_study.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavel.online_study.database.CollectBean;
import com.garsavel.online_study.database.DatabaseUtil;
import com.garsavel.online_study.database.DownBean;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.WebResService;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.NameCodeItem;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class BookStoreDownAdapter extends android.widget.BaseAdapter {
	
	/**
	 * Replaced by the constructor's list; a null list gives a count of 0.
	 */
	private List<DownBean> mList = new ArrayList<DownBean>();
	private List<CollectBean> mList2 = new ArrayList<CollectBean>();
	private Context mContext;
	private DatabaseUtil mUtil;

	private HttpHandler mHandler;
	private File file;

	private BitmapUtils bitmapUtils;
	private String HOST_PATH = Environment.getExternalStorageDirectory()+ "/Solnovik_book/";
	private static final String TAG = "BookCollectAdapter";
	private BookCollectAdapter.callBackToCollect mClickListener;
	private boolean mDownloaded = false;
	
	public BookStoreDownAdapter(Context context, List<DownBean> list, boolean downloaded) {
		this.mContext = context;
		this.mList = list;
		this.bitmapUtils = new BitmapUtils(context);
		this.mUtil = new DatabaseUtil(mContext);
		
		this.mDownloaded = downloaded;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public DownBean getItem(int position) {
		DownBean result;
		// A failed lookup, such as an out-of-range position, is logged and gives null.
		try {
			result = mList.get(position);
		} catch(Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A recycled row is kept only if it last showed this same position; otherwise a fresh row
		// is inflated and tagged with a new holder.
		if(convertView == null || (holder != null && holder.mId != position)) {
			
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bookstore_item_list, null);
			
			holder.mResIcon = (ImageView)convertView.findViewById(R.id.res_icon);
			holder.mResName = (TextView)convertView.findViewById(R.id.res_name);
			holder.mPublishInfo = (TextView)convertView.findViewById(R.id.publish_info);
			holder.mResSize = (TextView)convertView.findViewById(R.id.res_size);
			holder.mDownloadTv = (TextView)convertView.findViewById(R.id.tv_download);
			holder.mSubscribeButton = (Button)convertView.findViewById(R.id.btn_subscribe);
			holder.mCollectButton = (Button)convertView.findViewById(R.id.btn_collect);
			holder.mBar = (ProgressBar)convertView.findViewById(R.id.download_progress);
			
			convertView.setTag(holder);
		}
		
		// Recording the position lets the check above recognise this row the next time it comes
		// back.
		holder.mId = position;
		
		final DownBean cBean = this.getItem(position);
		holder.mResName.setText(cBean.getBookName());
		holder.mPublishInfo.setText(cBean.getPublisher());
		holder.mResSize.setText(cBean.getSize());
		String url = "http://books.example/app/text_book_download.php?op=download_preview&id="+Integer.valueOf(cBean.getId());
		// BitmapUtils loads the cover into the icon view from a preview address that ends in the
		// book's numeric id.
		bitmapUtils.display(holder.mResIcon, url);
		
		// Both states use the same disabled background and are not clickable; only the label
		// differs.
		if(mDownloaded) {
			holder.mDownloadTv.setText("已下载");
			holder.mDownloadTv.setClickable(false);
			holder.mDownloadTv.setBackgroundResource(R.drawable.cantusebutton_nor);
		} else {
			holder.mDownloadTv.setText("下载中");
			holder.mDownloadTv.setClickable(false);
			holder.mDownloadTv.setBackgroundResource(R.drawable.cantusebutton_nor);
		}	
		
		final Button mCollectButton = holder.mCollectButton;
		// The collected background is applied only when the database already holds this id.
		if(mUtil.findById(cBean.getId()))
		{
			mCollectButton.setBackgroundResource(R.drawable.icon_collect_per);
		}
		mCollectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click checks the database again. It removes the book and shows a toast if
				// the book is present, and otherwise inserts the book's details.
				if(mUtil.findById(cBean.getId()))
				{
					mUtil.Delete(cBean.getId());
					Toast.makeText(mContext, "取消收藏", Toast.LENGTH_SHORT).show();
				}else{
						mUtil.Insert(cBean.getId(), cBean.getBookId(), cBean.getBookName(), cBean.getPublisher(),cBean.getSize(), 1);
					}
			}
		});
		// Hidden in every row, whatever its collected state.
		mCollectButton.setVisibility(View.INVISIBLE);
		
		holder.mSubscribeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String bookId = cBean.getBookId();
				// Ids shorter than 10 characters are logged and ignored, since the last code reads
				// up to index 10.
				if(bookId.length() < 10) {
					Log.e(TAG, "invalid bookid: " + bookId);
					return;
				}
				// Split the book id into the codes used to look the book up
				String pCode = bookId.substring(0, 3);
				// The characters at indexes 4 to 6 are skipped: an id ABCDEFGHIJ gives pCode ABC,
				// sCode D and gCode HIJ.
				String sCode = bookId.substring(3, 4);
				String gCode = bookId.substring(7, 10);
				Log.e(TAG, "bookid: " + bookId + ", pcode: " + pCode + ", scode: " + sCode + ", gcode: " + gCode);
				// Each code is used as both the name and the code of its item.
				final NameCodeItem pItem = new NameCodeItem(pCode, pCode);
				final NameCodeItem sItem = new NameCodeItem(sCode, sCode);
				final NameCodeItem gItem = new NameCodeItem(gCode, gCode);
				// The network lookup runs on a plain thread. An unknown host is caught, which
				// leaves list null, so nothing is opened.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ArrayList<BookItem> list = null;
						try {
							list = WebResService.getBookList(gItem, sItem, pItem);
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
						if(list != null && list.size() > 0) {
							// Only the first returned book is used.
							BookItem last = list.get(0);
							ConfigUtil.setLastStudyBook(mContext, last);
							
							Intent intent = new Intent();
							intent.setClassName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.online_study.activity.BookStudyActivity");
							// NEW_TASK lets this context start the activity, and CLEAR_TASK clears
							// the existing task, so the study screen becomes the root of a fresh
							// task.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							try {
								mContext.startActivity(intent);
							} catch(ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		ImageView mResIcon;
		TextView mResName;
		TextView mPublishInfo;
		TextView mResSize;
		TextView mDownloadTv;
		Button mSubscribeButton;
		Button mCollectButton;
		ProgressBar mBar;
		/**
		 * -1 means the holder has not yet been bound to any position.
		 */
		int mId = -1;
	}
}
