/*
 * Feeds a list of bookstore entries into list rows showing name, publisher, size in MB and a
 * remote icon, plus a download control, a favorite toggle and a study button. For each row getView
 * works out the local target file from the entry's grade and subject. If a file of the expected
 * byte length is already there, the row is marked downloaded; otherwise a click starts or cancels
 * an xUtils download. Running downloads are tracked in mHandlerMap, keyed by target path, and in
 * mDownloadingList, which is handed to UtilService after each change. The study button fetches a
 * book list on a worker thread, stores the chosen book and launches the study activity.
 */
package com.garsavel.online_study.adapter;

import android.annotation.SuppressLint;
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

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.database.DatabaseUtil;
import com.garsavel.online_study.model.BookStoreItem;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.service.WebResService;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.Constants;
import com.garsavel.online_study.util.NameCodeItem;
import com.garsavel.online_study.util.NetworkStatusManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookstoreHomeAdapter extends android.widget.BaseAdapter {

	private static final String TAG = "BookstoreHomeAdapter";

	private Context mContext;
	private List<BookStoreItem> mBookList = new ArrayList<BookStoreItem>();
	private BitmapUtils bitmapUtils;
	private DatabaseUtil mUtil;
	/**
	 * Handler of the most recently started download; each new start overwrites it, and getmHandler
	 * returns it.
	 */
	private HttpHandler mHandler;
	private String[] mGradeList;
	private String[] mSubjectList;
	/**
	 * Set in the constructor to the external storage root plus a resource-defined folder name;
	 * getDownloadPath appends the subject folder and the file name.
	 */
	private String PRIMARY_SCHOOL_PATH;
	private String MIDDLE_SCHOOL_PATH;
	/**
	 * Entries whose download has started but has not yet succeeded or failed; add2DownloadingList
	 * keeps it free of duplicates.
	 */
	private ArrayList<BookStoreItem> mDownloadingList = new ArrayList<BookStoreItem>();
	/**
	 * Running download handlers keyed by target file path. While a path is present here, a click
	 * on that row cancels the download instead of starting one.
	 */
	private Map<String, HttpHandler> mHandlerMap = new HashMap<String, HttpHandler>();

	public BookstoreHomeAdapter(Context context, List<BookStoreItem> bookList) {
		this.mContext = context;
		this.mBookList = bookList;
		bitmapUtils = new BitmapUtils(context);
		mUtil = new DatabaseUtil(context);

		mGradeList = context.getResources().getStringArray(R.array.grade_list);
		mSubjectList = context.getResources().getStringArray(
				R.array.text_book_subject_list);

		PRIMARY_SCHOOL_PATH = Environment.getExternalStorageDirectory() + "/"
				+ context.getResources().getString(R.string.text_book_dir_primary_school);
		MIDDLE_SCHOOL_PATH = Environment.getExternalStorageDirectory() + "/"
				+ context.getResources().getString(R.string.text_book_dir_middle_school);
	}

	public HttpHandler getmHandler() {
		return mHandler;
	}

	/**
	 * Builds <school root>/<subject>/<name>.JXW. A null grade or subject is matched as an empty
	 * string. The grade's index in grade_list picks the root and the subject's index in the
	 * subject list picks the folder.
	 */
	private String getDownloadPath(BookStoreItem bookItem) {

		String gradeStr = bookItem.grade;
		String subjectStr = bookItem.subject;

		if (gradeStr == null)
			gradeStr = "";
		if (subjectStr == null)
			subjectStr = "";

		int i = 0;
		boolean primaryFlag = true;
		for (String grade : mGradeList) {
			if (grade != null && grade.compareTo(gradeStr) == 0) {
				break;
			}
			++i;
		}

		// Indexes 0 to 5 give the primary root and anything higher gives the middle root. A grade
		// that is not found leaves i equal to the array length, so it is sorted by that length in
		// the same way.
		if (i < 6) { // first 6 is primary school
			primaryFlag = true;
		} else {
			primaryFlag = false;
		}

		int j = 0;
		for (String subject : mSubjectList) {
			if (subject != null && subject.compareTo(subjectStr) == 0) {
				break;
			}
			++j;
		}
		// Example: with 12 subjects and no match, j ends at 12 and 12 % 12 = 0, so the first
		// subject's folder is used. A matched index is unchanged. The subject array must not be
		// empty, or the modulo divides by zero.
		j = j % mSubjectList.length;

		String desDir;

		if (primaryFlag) {
			// primary school
			desDir = fileInDir(PRIMARY_SCHOOL_PATH + "/" + mSubjectList[j],
					bookItem.name + ".JXW");
		} else {
			// middle school
			desDir = fileInDir(MIDDLE_SCHOOL_PATH + "/" + mSubjectList[j],
					bookItem.name + ".JXW");
		}
		return desDir;

	}

	/**
	 * Returns dir + "/" + fileName when the canonical path of that file lies under the canonical
	 * dir. Otherwise, or if canonicalizing throws IOException, only the last path segment of
	 * fileName is kept, so separators in a book name do not add folders. The returned string is
	 * built from dir as given, not its canonical form.
	 */
	private String fileInDir(String dir, String fileName) {
		File base = new File(dir);
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = new File(base, fileName).getCanonicalPath();
			if (targetPath.startsWith(basePath + File.separator)) {
				return dir + "/" + fileName;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dir + "/" + new File(fileName).getName();
	}

	/**
	 * indexOf uses BookStoreItem equality to skip duplicates. The list is passed to UtilService
	 * only when the service exists; without it, only the local list changes.
	 */
	private void add2DownloadingList(BookStoreItem bookItem) {
		if (mDownloadingList.indexOf(bookItem) == -1)
			mDownloadingList.add(bookItem);
		UtilService utilService = MyApp.getUtilService();
		if (utilService != null) {
			utilService.setDownloadingList(mDownloadingList);
		}
	}

	/**
	 * Mirrors add2DownloadingList, so UtilService receives the list again after every finish or
	 * failure.
	 */
	private void removeFromDownloadingList(BookStoreItem bookItem) {
		if (mDownloadingList.indexOf(bookItem) != -1)
			mDownloadingList.remove(bookItem);
		UtilService utilService = MyApp.getUtilService();
		if (utilService != null) {
			utilService.setDownloadingList(mDownloadingList);
		}
	}

	/**
	 * 获取长度
	 */
	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return mBookList == null ? 0 : mBookList.size();
	}

	/**
	 * 获取对应的某项
	 */
	@Override
	public BookStoreItem getItem(int position) {
		// An out-of-range position or a null list yields null instead of an exception. getView
		// dereferences the result, so it must be called only with positions below getCount.
		BookStoreItem ret = null;
		try {
			ret = mBookList.get(position);
		} catch (Exception e) {
			ret = null;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 获取Id
	 */
	@Override
	public long getItemId(int itemId) {
		return itemId;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BookStoreItem book;
		ViewHolder holder = null;
		View view = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view is reused only when its holder was last bound to this same position. Any
		// other position inflates a fresh row, so listeners bound for another book are not carried
		// over.
		if (convertView == null || (holder != null && holder.mId != position)) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.bookstore_item_list, null);
			holder.mResIcon = (ImageView) view.findViewById(R.id.res_icon);
			holder.mResName = (TextView) view.findViewById(R.id.res_name);
			holder.mPublishInfo = (TextView) view
					.findViewById(R.id.publish_info);
			holder.mResSize = (TextView) view.findViewById(R.id.res_size);
			holder.mDownloadTv = (TextView) view.findViewById(R.id.tv_download);
			holder.mSubscribeButton = (Button) view
					.findViewById(R.id.btn_subscribe);
			holder.mCollectButton = (Button) view.findViewById(R.id.btn_collect);
			holder.mBar = (ProgressBar) view.findViewById(R.id.download_progress);
			holder.mCollectButton.setVisibility(View.INVISIBLE);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		// Records the bound position for the reuse check above.
		holder.mId = position;
		book = getItem(position);
		holder.mResName.setText(book.getName());
		holder.mPublishInfo.setText(book.getPublisher());

		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		// getSize is a byte count held as a string; for example, "3145728" / 1024 / 1024 = 3.0,
		// shown as "3.0MB".
		double filesize = Double.valueOf(book.getSize()) / 1024 / 1024;
		String fileSize = decimalFormat.format(filesize) + "MB";
		holder.mResSize.setText(fileSize);

		String iconurl = Constants.IMG_URL
				+ Integer.valueOf(book.getRemoteId());
		bitmapUtils.display(holder.mResIcon, iconurl);

		final String downUrl = Constants.DOWN_URL
				+ Integer.valueOf(book.getRemoteId());
		final String path = getDownloadPath(book);

		File f = new File(path);
		UtilService utilService = MyApp.getUtilService();
		if (utilService != null) {
			Log.e(TAG, "=-===================find book: " + utilService.findBook(book.bookid));
		}
		// size stays -1 when the size string is not an integer. A file length is never negative,
		// so such a book is never shown as downloaded.
		int size = -1;
		try {
			size = Integer.parseInt(book.getSize());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Only an existing file whose byte length equals the listed size counts as finished. A
		// partial file falls through and gets the download listener.
		if (f.exists() && f.length() == size) {
			Log.e(TAG, "--------------file exist" + f.getAbsolutePath());
			holder.mDownloadTv.setText("已下载");
			holder.mDownloadTv.setClickable(false);
			holder.mDownloadTv.setBackgroundResource(R.drawable.cantusebutton_nor);
			holder.mBar.setVisibility(View.INVISIBLE);
		} else {

			final TextView tvDown = holder.mDownloadTv;
			final ProgressBar bar = holder.mBar;

			// downFlag and num belong to this one binding. The shared mHandlerMap keyed by path
			// lets a newly inflated row for the same book still see a download started by an
			// earlier listener.
			holder.mDownloadTv.setOnClickListener(new View.OnClickListener() {
				private String num;
				private boolean downFlag = false;

				@Override
				public void onClick(View v) {

					if (!NetworkStatusManager.checkIsWifi(mContext)) {
						NetworkStatusManager.showNetWraningDialog(mContext);
						return;
					}

					HttpUtils utils = new HttpUtils();

					// Starts only when neither this listener nor mHandlerMap has a download in
					// progress for this path; otherwise the click pauses.
					if (!downFlag && !mHandlerMap.containsKey(path)) {

						add2DownloadingList(book);

						// The true/false flags ask xUtils to resume an existing partial file and
						// not to rename the target, which is what lets the "继续" state continue
						// rather than restart.
						mHandler = utils.download(downUrl, path, true, false,
								new RequestCallBack<File>() {
									@Override
									public void onSuccess(
											ResponseInfo<File> responseInfo) {
										downFlag = true;
										Toast.makeText(mContext,
												"下载成功"
														+ responseInfo.result
																.getPath(),
												Toast.LENGTH_LONG).show();
										tvDown.setText("已下载");
										tvDown.setClickable(false);
										tvDown.setBackgroundResource(R.drawable.cantusebutton_nor);
										bar.setVisibility(View.INVISIBLE);
										// Writes the finished book into the download table before
										// the path is released from mHandlerMap.
										mUtil.insertDwon(book.getRemoteId(),
												book.getBookid(),
												book.getName(),
												book.getPublisher(),
												book.getSize(), 1);
										mHandlerMap.remove(path);
										removeFromDownloadingList(book);
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										downFlag = false;
										// Removes the partial file, so the next attempt starts
										// empty and the exists-and-size check cannot match a
										// broken file.
										File f = new File(path);
										if (f.isFile()) {
											f.delete();
										}
										tvDown.setText("下载");
										tvDown.setClickable(true);
										tvDown.setBackgroundResource(R.drawable.aconsulting_nor);
										bar.setProgress(0);
										bar.setVisibility(View.INVISIBLE);
										Log.e(TAG, "-------------onFailure");
										mHandlerMap.remove(path);
										removeFromDownloadingList(book);
									}

									@Override
									public void onLoading(long total,
											long current, boolean isUploading) {
										downFlag = true;
										DecimalFormat df0 = new DecimalFormat(
												"0");
										// Whole-number percentage that also drives the progress
										// bar; for example, current 512 of total 2048 gives "25".
										num = df0
												.format(new Double((double) current
														/ (double) total) * 100);
										tvDown.setText("下载中" + num + "%");
										Log.e(TAG, "current/total:" + current
												+ "/" + total);
										bar.setProgress(Integer.parseInt(num));
										super.onLoading(total, current,
												isUploading);
									}

									@Override
									public void onStart() {
										Log.e(TAG, "-------------onStart");
										tvDown.setBackgroundResource(R.color.transparency);
										bar.setVisibility(View.VISIBLE);
										super.onStart();
									}
								});
						// Registered after download() returns; the success and failure callbacks
						// remove this entry.
						mHandlerMap.put(path, mHandler);
					} else {
						// Pausing cancels the handler and forgets it, so the next click issues a
						// new download() for the same path.
						HttpHandler running = mHandlerMap.remove(path);
						if (running != null) {
							running.cancel();
						}
						downFlag = false;
						tvDown.setText("继续");
						Log.e(TAG, "暂停下载");
					}
				}
			});
		}
		final Button mButton = holder.mCollectButton;
		// Favorite state is read from the database on every bind, so the icon follows changes made
		// elsewhere.
		if (mUtil.findById(book.getRemoteId())) {
			mButton.setBackgroundResource(R.drawable.icon_collect_per);
		} else {
			mButton.setBackgroundResource(R.drawable.icon_collect_nor);
		}
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-reads the database on each click to choose between delete and insert, rather
				// than trusting the current icon.
				if (mUtil.findById(book.getRemoteId())) {
					mUtil.Delete(book.getRemoteId());
					mButton.setBackgroundResource(R.drawable.icon_collect_nor);
					Toast.makeText(mContext, "取消收藏", Toast.LENGTH_SHORT).show();
				} else {
					mUtil.Insert(book.getRemoteId(), book.getBookid(),
							book.getName(), book.getPublisher(), book.getSize(),
							1);
					Toast.makeText(mContext, "已收藏", Toast.LENGTH_SHORT).show();
					mButton.setBackgroundResource(R.drawable.icon_collect_per);
				}
			}
		});
		holder.mSubscribeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bookid is sliced at fixed offsets: characters 0-2, 3 and 7-9, with 4-6 unused.
				// For example, "ABCDEFGHIJ" gives pCode "ABC", sCode "D" and gCode "HIJ".
				final String bookId = book.bookid;
				// the grade code runs up to index 10
				if (bookId.length() < 10) {
					Log.e(TAG, "invalid bookid: " + bookId);
					return;
				}
				final String pCode = bookId.substring(0, 3);
				final String sCode = bookId.substring(3, 4);
				final String gCode = bookId.substring(7, 10);
				Log.e(TAG, "bookid: " + bookId + ", pcode: " + pCode
						+ ", scode: " + sCode + ", gcode: " + gCode);

				final NameCodeItem pItem = new NameCodeItem(pCode, pCode);
				final NameCodeItem sItem = new NameCodeItem(sCode, sCode);
				final NameCodeItem gItem = new NameCodeItem(gCode, gCode);

				// The book list comes from a network call, so it runs off the UI thread. On
				// UnknownHostException or an empty list, nothing is saved and no activity starts.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						BookItem bookToStudy = null;
						ArrayList<BookItem> list = null;
						try {
							list = WebResService.getBookList(gItem, sItem, pItem);
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
						if (list != null && list.size() > 0) {
							for (BookItem bi : list) {
								// Prefers the entry whose id equals bookid ignoring case, and
								// falls back to the first entry.
								if (bi.mId.compareToIgnoreCase(bookId) == 0) {
									bookToStudy = bi;
									break;
								}
							}
							if (bookToStudy == null) {
								bookToStudy = list.get(0);
							}
							ConfigUtil.setLastStudyBook(mContext, bookToStudy);

							Intent intent = new Intent();
							intent.setClassName(
									"com.garsavel.online_study.nearme.gamecenter",
									"com.garsavel.online_study.activity.BookStudyActivity");
							// NEW_TASK together with CLEAR_TASK clears the existing task before
							// the study activity starts.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							try {
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				});
				thread.start();
			}
		});
		return view;
	}

	/**
	 * Cached child views of one row, plus the position it was last bound to (-1 until the first
	 * bind).
	 */
	class ViewHolder {
		int mId = -1;
		ImageView mResIcon;
		TextView mResName;
		TextView mPublishInfo;
		TextView mResSize;
		TextView mDownloadTv;
		Button mSubscribeButton;
		Button mCollectButton;
		ProgressBar mBar;
	}
}
