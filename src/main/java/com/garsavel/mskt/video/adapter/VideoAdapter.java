/*
 * Binds a list of video entries, each a string map with keys such as fileName, typeStr,
 * subjectStr, ida2a2, filePath, ossUrl and gradeAnStr, to rows that show a title and a download
 * state, and drives downloading and playback from those rows. On each bind the adapter looks for
 * an existing DownloaderManager task by file name, registers the row's FileDownloaderCallback and
 * records the row under the task id, so that progress events reach the views that show that task.
 * For a missing file a click asks a server for a download url through OkHttpUtils, then adds and
 * starts a task. A local file or an online request instead launches an activity, and the path it
 * passes is rewrapped as a local player url when the media carries an encryption marker. Three
 * sparse arrays hold the shared row state: task id to holder, position to holder, and position to
 * task id; bind, the click handlers, the download callbacks and the server responses all update
 * them.
 */
package com.garsavel.mskt.video.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.FileDownloaderCallback;
import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.filelist.utils.Logger;
import com.garsavel.mskt.video.DemoApplication;
import com.garsavel.mskt.video.MainActivity;
import com.garsavel.mskt.video.R;
import com.garsavel.mskt.video.VideoDownload;
import com.garsavel.mskt.video.util.CommonUtil;
import com.garsavel.mskt.video.util.DiskUtils;
import com.garsavel.mskt.video.view.DownloadButton;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items come from the base class through getDataSet() and dataSet, indexed by adapter position;
 * each item is a HashMap of string fields read by key throughout this class.
 */
public class VideoAdapter  extends BaseAdapter {
	private static final String TAG = "VideoAdapter";
	private Context mContext;
	/**
	 * Maps a DownloaderManager task id to the holder that currently shows that task. The download
	 * callbacks resolve rows through this map, and onFinish removes the entry.
	 */
	private SparseArray<MyViewHolder> mViewHolderArray;
	/**
	 * Maps an adapter position to the holder last bound there; downloadAll reads it to decide
	 * whether a row can show its own progress.
	 */
	private SparseArray<RecyclerView.ViewHolder> mViewHolderArrayAll;
	/**
	 * Maps an adapter position to a task id; bind, the download click and every successful server
	 * response write to it.
	 */
	private SparseArray<Integer> mDownloadIdArray;
	private iVideoCallback mIVideoCallback;
	/**
	 * Key of the model's extra field that stores the server-issued downloadId from the non-topic
	 * url responses.
	 */
	static final String DOWNLOADID = "downloadId";
	private boolean mIsSelectable;
	/**
	 * Created lazily; setItemChecked clears it before each put, so it never holds more than one
	 * position.
	 */
	private SparseBooleanArray mSelectedPositions;
    /**
     * The click handlers cast mContext to VideoDownload, so this adapter must be built with that
     * activity as its context.
     */
    public VideoAdapter(Context context) {
		this.mContext = context;
		mViewHolderArray = new SparseArray<MyViewHolder>();
		mViewHolderArrayAll = new SparseArray<RecyclerView.ViewHolder>();
		mDownloadIdArray = new SparseArray<Integer>();
	}

	/**
	 * Must be set before any download click or network failure, because the listeners and the HTTP
	 * error handlers call mIVideoCallback without a null check.
	 */
	public void setCallback(iVideoCallback iVideoCallback){
		this.mIVideoCallback = iVideoCallback;
	}
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		FileDownloadLog.v(this, "onCreateViewHolder=" + viewType);
		// Every view type inflates the same row layout, so viewType only appears in the log.
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		View view = mLayoutInflater.inflate(R.layout.video_file, parent,false);
		return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		FileDownloadLog.v(this, "onBindViewHolder=" + position);
		// Binding runs in this order: fill the holder, paint the selection, show the status that
		// the file's existence implies, record the holder by position, wire the title click, and
		// then let any existing download task override that status.
		final HashMap<String, String> map_item = getDataSet().get(position);
		final MyViewHolder viewHolder = (MyViewHolder) holder;
		viewHolder.bind(map_item,position);
		final String fileName = map_item.get("fileName");
		final String category = map_item.get("typeStr");
		final String subject = map_item.get("subjectStr");
		final String ida2a2 = map_item.get("ida2a2");
		TextView file_title = holder.itemView.findViewById(R.id.file_title);
		file_title.setSelected(true);
		// Only the single checked position shows play_flag and the theme color; every other row is
		// reset to GONE and white, because recycled views keep the previous row's state.
		if(isItemChecked(position)){
			holder.itemView.findViewById(R.id.play_flag).setVisibility(View.VISIBLE);
			file_title.setTextColor(mContext.getResources().getColor(R.color.color_theme_main));
		}else{
			holder.itemView.findViewById(R.id.play_flag).setVisibility(View.GONE);
			file_title.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		// The local file path is built from category, fileName and subject; the same three values
		// locate the file in every method here, so they must match across calls.
		String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(),category,fileName,subject);
		FileDownloadLog.v(this, "path=" + path);

		File file = new File(path);// 下载路径
		if (file.exists()) {
			viewHolder.iv_status.setBackgroundResource(R.drawable.video_downloaded);
			viewHolder.tv_status.setText("已下载");
		} else {
			viewHolder.iv_status.setBackgroundResource(R.drawable.video_download);
			viewHolder.tv_status.setText("下载");
		}


		// For this customISBN value the download area is hidden.
		if("tmjlzdxt".equals(DemoApplication.customISBN)) {
			viewHolder.ll_download.setVisibility(View.GONE);
        }

		// A recycled holder may still be stored under its old position; removing that entry first
		// keeps each holder under one position only. Example: a holder bound at position 3 and
		// then rebound to position 12 loses key 3 and gains key 12.
		int oldIndex = mViewHolderArrayAll.indexOfValue(holder);
		if (oldIndex >= 0) {
			mViewHolderArrayAll.removeAt(oldIndex);
		}
		mViewHolderArrayAll.put(position,holder);
		// A title click makes this position the only checked one. If the file exists it plays the
		// file locally; otherwise it requests an online url, using the ida2a2 of the map that bind
		// stored as the title's tag.
		file_title.setOnClickListener(new View.OnClickListener() {
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onClick(View v) {
				((VideoDownload) mContext).removeRunnable();
				Log.e("dz","itemView onClick category:"+category+" fileName:"+fileName+" subject:"+subject+" fileName:"+fileName);
				setItemChecked(position,true);
					String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(),category,fileName,subject);
					FileDownloadLog.v(this, "path=" + path);
					File file = new File(path);// 下载路径
					if (file.exists()) {
						if(TextUtils.isEmpty(path)){
							DemoApplication.getInstance().login();
						}else{
							Intent intent = new Intent();
							// Starts VideoDownload by explicit component with "path" and
							// "position" extras; a launch failure is only logged.
							intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.VideoDownload"));
							Log.i("zzj", "path: "+path);
							// A local file whose first bytes carry a marker is handed over as a
							// player url from getEncodeUrl; any other file is passed as a plain
							// path.
							if(isEncryptedFile(path)){
								intent.putExtra("path", getEncodeUrl(path));
							}else{

								intent.putExtra("path", path);
							}
							intent.putExtra("position", position);
							try {
								mContext.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {
						//获取在线url
						getOnlineDownUrl(DemoApplication.getInstance().mToken,(String) ((HashMap) file_title.getTag()).get("ida2a2"),position);
					}
				// Rebinds every row so that play_flag and the title color move to the newly
				// checked position.
				notifyDataSetChanged();
			}

		});
		// The first task whose file name equals this item's fileName is taken; later duplicates
		// are ignored.
		List<FileDownloaderModel> modelList = DownloaderManager.getInstance().getAllTask();
		FileDownloaderModel model = null;
		for (int i = 0; i < modelList.size(); i++) {
			if (modelList.get(i).getFileName().equals(fileName)) {
				model = modelList.get(i);
				break;
			}
		}
		// With a task present, the holder is registered by id and its callback is attached. The
		// displayed status then comes from the task alone: waiting, downloading, or, for any other
		// state, the downloaded icon and text.
		if(model!=null){
			mDownloadIdArray.put(position, model.getId());
			mViewHolderArray.put(model.getId(), viewHolder);
			Log.e("dz","mViewHolderArray model.getId():"+model.getId()+" holder:"+holder);
			//更新已经下载的回调
			DownloaderManager.getInstance().addFileDownloadListener(model.getId(), viewHolder.callback);
			Log.e("dz","add model.getId(): "+model.getId());
			viewHolder.iv_status.setBackgroundResource(R.drawable.video_download);
			viewHolder.tv_status.setText("下载");
			if (DownloaderManager.getInstance().isWaiting(model.getId())) {
				viewHolder.iv_status.setBackgroundResource(R.drawable.video_wait);
				viewHolder.tv_status.setText("等待下载");
			} else if (DownloaderManager.getInstance().isDownloading(model.getId())) {
				viewHolder.iv_status.setBackgroundResource(R.drawable.video_downloading);
				viewHolder.tv_status.setText("下载中");
			}  else{
				viewHolder.iv_status.setBackgroundResource(R.drawable.video_downloaded);
				viewHolder.tv_status.setText("已下载");
			}
		}

	}

	/**
	 * Clears all earlier entries first, so there is at most one checked position; passing false
	 * leaves no position checked.
	 */
	public void setItemChecked(int position, boolean checked) {
		if (mSelectedPositions == null) {
			mSelectedPositions = new SparseBooleanArray();
		}
		mSelectedPositions.clear();
		mSelectedPositions.put(position, checked);
	}

	/**
	 * Returns false until setItemChecked has been called once, and for any position other than the
	 * last one set.
	 */
	private boolean isItemChecked(int position) {
		if (mSelectedPositions != null) {
			return mSelectedPositions.get(position);
		}
		return false;
	}

	/**
	 * Holder类
	 */
	class MyViewHolder extends RecyclerView.ViewHolder{

		/**
		 * downloadButton's tag holds the task id that the row currently shows. Each callback
		 * compares it with the event id, so a recycled row ignores events for a task it no longer
		 * shows.
		 */
		DownloadButton downloadButton,onlineButton;
		TextView mFileTitle,mFileType,tv_status;
		LinearLayout ll_download;
		ImageView iv_status;
		public MyViewHolder(View itemView) {
			super(itemView);
			downloadButton = itemView.findViewById(R.id.download);
			onlineButton = itemView.findViewById(R.id.online);
			mFileTitle = itemView.findViewById(R.id.file_title);
			mFileType = itemView.findViewById(R.id.file_type);
			ll_download = itemView.findViewById(R.id.ll_download);
			iv_status = itemView.findViewById(R.id.iv_status);
			tv_status = itemView.findViewById(R.id.tv_status);
		}
		
		
        /**
         * Sets a readable title derived from filePath, starts a background lookup of this item's
         * task state, and wires the download, row and online buttons with the item's values
         * captured in closures.
         */
        public void bind(HashMap<String, String> map, final int position) {

        	final String ida2a2 = map.get("ida2a2");
			final String fileName = map.get("fileName");
			final String category = map.get("typeStr");
        	final String subject = map.get("subjectStr");
        	final String filePath = map.get("filePath");
			final String ossUrl = map.get("ossUrl");
			final String grade = map.get("gradeAnStr");

        	// This fileName-based title stays in place when the filePath parsing below throws.
        	mFileTitle.setText(fileName.replace(".mp4",""));
			mFileTitle.setSelected(true);
			// The whole map is stored as the title's tag; the title click in onBindViewHolder
			// reads ida2a2 from it.
			mFileTitle.setTag(map);
        	FileDownloadLog.v(this, "fileName=" + fileName);
        	try {
				// filePath is URL-decoded three times (url1, url2, then again before the split) to
				// undo nested percent-encoding. Each pass also turns '+' into a space, and a null
				// filePath throws into the catch below.
				String url1 = java.net.URLDecoder.decode(filePath, "utf-8");
				String url2 = java.net.URLDecoder.decode(url1, "utf-8");
				Log.d("dz"," strURLDecode="+url2);
				// The second-to-last path segment is taken as the book name and the last as the
				// title; with fewer than two segments the index throws and the fileName title
				// remains. Example: ".../BookA/BookA上册Lesson1_ISBN9.mp4" gives "BookA上册Lesson1",
				// then "上册Lesson1", then "Lesson1".
				String[] arrStrURLDecode = java.net.URLDecoder.decode(url2, "utf-8").split("/");
				String bookName = arrStrURLDecode[arrStrURLDecode.length-2];
				Log.d("dz"," bookName="+bookName);
				Log.d("dz"," fileName="+fileName);
				String title = arrStrURLDecode[arrStrURLDecode.length-1];
				Log.d("dz","1 name="+title);
				// Everything from "_ISBN" onward is dropped, including any extension that follows
				// it.
				if(title.contains("_ISBN")){
					title = title.substring(0,title.indexOf("_ISBN"));
				}
            	// replace removes every occurrence of the book name, not only a leading one.
            	if (title.contains(bookName)){
					title = title.replace(bookName,"");
				}
            	// Only one marker is handled: when "上册" is present, "下册" is not checked. All text
            	// up to and including the first occurrence of the marker is dropped.
            	if(title.contains("上册")){
					int markerIndex = title.indexOf("上册");
					String marker = "上册";
					title = title.substring(markerIndex+marker.length(),title.length());
				}else if(title.contains("下册")){
					int markerIndex = title.indexOf("下册");
					String marker = "下册";
					title = title.substring(markerIndex+marker.length(),title.length());
				}

				Log.d("dz","2 name="+title);
				// Strips any ".mp4" or ".MSKT" that survived the earlier cuts.
				title = title.replace(".mp4","").replace(".MSKT","");
        		mFileTitle.setText(title);
				FileDownloadLog.v(this, "fileName=" + fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
        	// The task constructor resets the button tag to 0 on this thread. The real task id and
        	// status arrive later in onPostExecute.
        	new DownLoadImage(this, callback).execute(category, fileName, subject,ossUrl);

			// For a missing file: an existing task that is downloading or waiting is paused and
			// the next queued task started; any other existing task resumes; with no task, a url
			// is requested. For a present file the action depends on the category: mingshiketang
			// and zhuantishiping do nothing, ansystem sends a broadcast, and tongbu_xuexi opens
			// the study activity.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((VideoDownload) mContext).removeRunnable();
					String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(),category,fileName,subject);
					FileDownloadLog.v(this, "path=" + path);
					File file = new File(path);// 下载路径
					if (!(file.exists())) {//没有下载
						List<FileDownloaderModel> list = DownloaderManager.getInstance().getAllTask();
						FileDownloaderModel model = null;
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getFileName().equals(fileName)) {
								model = list.get(i);
								break;
							}
						}
						if(model!=null) {
							// Pausing frees the running slot, so nextTask is started right away to
							// keep the queue moving.
							if(DownloaderManager.getInstance().isDownloading(model.getId()) || DownloaderManager.getInstance().isWaiting(model.getId())){//下载中，点击暂停
								mViewHolderArray.put(model.getId(), MyViewHolder.this);
								DownloaderManager.getInstance().pauseTask(model.getId());
								model = DownloaderManager.getInstance().nextTask();
								if(model != null){
									DownloaderManager.getInstance().startTask(model.getId());
								}
							}else{
								mViewHolderArray.put(model.getId(), MyViewHolder.this);
								if (downloadButton != null) {
									downloadButton.setTag(model.getId());
								}
								// Records the position of the first item with this fileName so
								// that the position-to-task map follows the click.
								for (int i = 0; i < getDataSet().size(); i++) {
									if (getDataSet().get(i).get("fileName").equals(fileName)) {
										mDownloadIdArray.put(i, model.getId());
										break;
									}
								}
								// The task resumes only when the callback's noNetworkAlert returns
								// true.
								if (mIVideoCallback.noNetworkAlert()) {
									DownloaderManager.getInstance().startTask(model.getId(), callback);
								}
							}
						}else{
							startDownUrl(MyViewHolder.this,DemoApplication.getInstance().mToken, ida2a2,category, subject, path, fileName,grade, callback);
						}
					}else{ //播放
						if(!mContext.getString(R.string.mingshiketang).equals(category) && !mContext.getString(R.string.zhuantishiping).equals(category)) {
							if(mContext.getString(R.string.ansystem).equals(category)) {
								Intent intent = new Intent("com.zzj.ansystem.downed");
								mContext.sendBroadcast(intent);
							}else if(mContext.getString(R.string.tongbu_xuexi).equals(category)) {
								Intent intent = new Intent();
								intent.setComponent(new ComponentName("com.garsavel.online_study", "com.garsavel.online_study.activity.BookStudyActivity"));
								// The path from the "/同步学习" marker to its end is passed as
								// StartArgs with an "f:" prefix. Example: ".../x/同步学习/a.mp4" gives
								// "f:/同步学习/a.mp4".
								int ind = path.indexOf("/同步学习");
								String openPath = path.substring(ind);
								Log.e("zzj","open path ="+openPath);
								intent.putExtra("StartArgs","f:"+openPath);

								try {
									mContext.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
									// Retries with the launcher package when the first activity
									// cannot be started.
									intent.setComponent(new ComponentName("com.garsavel.launcher", "com.garsavel.online_study.activity.BookStudyActivity"));
									try {
										mContext.startActivity(intent);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							}
						}
					}
				}
			};
			// The row's download area and the download button share one listener, so both toggle
			// the same task.
			ll_download.setOnClickListener(onClickListener);
			downloadButton.setOnClickListener(onClickListener);

			// Always requests an online url for this item, whether or not the file is already on
			// disk.
			onlineButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//获取在线url
					getOnlineDownUrl(DemoApplication.getInstance().mToken,ida2a2,position);
				}

			});

        	
        }

        /**
         * Used by downloadAll. For a missing file it resumes an existing task or requests a url.
         * Unlike the click path, it never pauses a running task and does not consult
         * noNetworkAlert.
         */
        public void download(HashMap<String, String> map){
        	final String ida2a2 = map.get("ida2a2");
			final String fileName = map.get("fileName");
			final String category = map.get("typeStr");
        	final String subject = map.get("subjectStr");
			final String ossUrl = map.get("ossUrl");
			final String grade = map.get("gradeAnStr");

			new DownLoadImage(this, callback).execute(category, fileName, subject,ossUrl);
			String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(),category,fileName,subject);
			FileDownloadLog.v(this, "path=" + path);
			File file = new File(path);// 下载路径
			if (!(file.exists())) {
				List<FileDownloaderModel> list = DownloaderManager.getInstance().getAllTask();
				FileDownloaderModel model = null;
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getFileName().equals(fileName)) {
						model = list.get(i);
						break;
					}
				}
				if(model!=null) {//已有下载任务
					mViewHolderArray.put(model.getId(), MyViewHolder.this);
					if (downloadButton != null) {
						downloadButton.setTag(model.getId());
					}
					DownloaderManager.getInstance().startTask(model.getId(), callback);
				}else{//没有下载任务
					startDownUrl(MyViewHolder.this,DemoApplication.getInstance().mToken, ida2a2,category, subject, path, fileName,grade, callback);
				}
			}
		}

        /**
         * One callback per holder. Each event looks up the holder currently mapped to the event
         * id, which may be a different holder than this one, and updates it only when that
         * holder's button tag equals the id.
         */
        FileDownloaderCallback callback = new FileDownloaderCallback() {

			@Override
			public void onStart(int id, long soFarBytes, long totalBytes,
								   int progress) {
				super.onStart(id, soFarBytes, totalBytes, progress);
				FileDownloadLog.v(this, "  onStart=" + id);
				// Registers this holder for the id and tags its button, so that the progress
				// events that follow pass the tag check.
				mViewHolderArray.put(id,MyViewHolder.this);
				if (downloadButton != null) {
					downloadButton.setTag(id);
				}
			}

			@Override
			public void onProgress(int id, long soFarBytes, long totalBytes,
									  long speed, int progress) {
				super.onProgress(id, soFarBytes, totalBytes, speed, progress);

				VideoAdapter.MyViewHolder holder = mViewHolderArray.get(id);
				FileDownloadLog.v(this,  id + "  onProgress=" +progress);
				if(holder!=null){
					DownloadButton downloadButton = holder.downloadButton;
					if (downloadButton != null) {
						// The tag is an Integer, because the DownLoadImage constructor sets it to
						// 0 during bind; it is unboxed here to compare with the id.
						int tag = (int) downloadButton.getTag();
						if (tag == id) {
							downloadButton.setText(progress + "%");
							holder.iv_status.setBackgroundResource(R.drawable.video_downloading);
							holder.tv_status.setText(progress + "%");

						}
					}
				}

			}

			@Override
			public void onStop(int id, long soFarBytes, long totalBytes,
								  int progress) {
				super.onStop(id, soFarBytes, totalBytes, progress);
				FileDownloadLog.v(this, "onStop=" + progress);
				VideoAdapter.MyViewHolder holder = mViewHolderArray.get(id);

				if(holder!=null) {
					DownloadButton downloadButton = holder.downloadButton;
					if (downloadButton != null) {
						int tag = (int) downloadButton.getTag();
						if (tag == id) {
							// A stopped task shows the resume text, so the next click on the row
							// resumes it through the click listener.
							downloadButton.setText(R.string.goon);
							holder.iv_status.setBackgroundResource(R.drawable.icon_sp_download);
							holder.tv_status.setText("继续");
						}
					}
				}
			}

			@Override
			public void onWait(int id) {
				super.onWait(id);
				VideoAdapter.MyViewHolder holder = mViewHolderArray.get(id);
				if(holder!=null) {
					DownloadButton downloadButton = holder.downloadButton;
					if (downloadButton != null) {
						int tag = (int) downloadButton.getTag();
						if (tag == id) {
							downloadButton.setText(R.string.waitting);
							holder.iv_status.setBackgroundResource(R.drawable.video_wait);
							holder.tv_status.setText("等待下载");
						}
					}
				}
			}

			@Override
			public void onFinish(int id, String path) {
				super.onFinish(id, path);
				VideoAdapter.MyViewHolder holder = mViewHolderArray.get(id);
				if (holder != null) {
					DownloadButton downloadButton = holder.downloadButton;
					if (downloadButton != null) {
						int tag = (int) downloadButton.getTag();
						if (tag == id) {
							downloadButton.setText("播放");
							holder.onlineButton.setVisibility(View.GONE);
							holder.iv_status.setBackgroundResource(R.drawable.video_downloaded);
							holder.tv_status.setText("已下载");
						}
					}
				}
				// The mapping is dropped once the task finishes, so later events for this id find
				// no holder.
				mViewHolderArray.remove(id);
			}

		};
        
        
	}

	/**
	 * 下载
	 */
	class DownLoadImage extends AsyncTask<String, Integer, Integer> {// 这里的Integer参数对应AsyncTask中的第三个参数（也就是接收doInBackground的返回值）

		/**
		 * Holds the row to update and the callback to attach to the task found in the background.
		 */
		MyViewHolder myViewHolder;
		FileDownloaderCallback callback;
		/**
		 * Runs on the calling thread: setting the tag to 0 makes events for the row's previous
		 * task fail the tag check until onPostExecute sets the new id.
		 */
		public DownLoadImage(MyViewHolder holder, FileDownloaderCallback callback) {

			myViewHolder = holder;
			myViewHolder.downloadButton.setTag(0);
			this.callback = callback;
		}

		@Override
		protected Integer doInBackground(String... params) {
			String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(),params[0],params[1],params[2]);
			FileDownloadLog.v(this, "path=" + path);
			File file  = new File(path);
			List<FileDownloaderModel> list = DownloaderManager.getInstance().getAllTask();
			FileDownloaderModel model = null;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getFileName().equals(params[1])) {
					model = list.get(i);
					break;
				}
			}
			if (model != null) {
				DownloaderManager.getInstance().addFileDownloadListener(model.getId(), callback);
				return model.getId();
			} else if (file.exists()) {
				return -1;
			} else {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer intValue) {
			super.onPostExecute(intValue);//需要与doInBackground中的结果对应
			Log.e("zzzzs.intValue()", intValue+"");
			// Runs on the main thread after the lookup. -1 shows the play text; 0 shows the
			// download state, and sets the button's download text only when MainActivity.isOnline
			// is true; any other value is a task id, which is tagged, registered and shown as
			// downloading, waiting or resumable.
			if (intValue == -1 ) {

				myViewHolder.downloadButton.setText("播放");

			} else if (intValue == 0) {
				if (MainActivity.isOnline) {
					myViewHolder.downloadButton.setText(R.string.download);
				}
				myViewHolder.iv_status.setBackgroundResource(R.drawable.video_download);
				myViewHolder.tv_status.setText("下载");
			} else {
				myViewHolder.downloadButton.setTag(intValue);
				mViewHolderArray.put(intValue, myViewHolder);
				if (DownloaderManager.getInstance().isDownloading(intValue)) {
					myViewHolder.downloadButton.setText(
							DownloaderManager.getInstance().getProgress(intValue) + "%");
					myViewHolder.iv_status.setBackgroundResource(R.drawable.video_downloading);
					myViewHolder.tv_status.setText(DownloaderManager.getInstance().getProgress(intValue) + "%");
				} else if (DownloaderManager.getInstance().isWaiting(intValue)) {
					myViewHolder.downloadButton.setText("等待");
					myViewHolder.iv_status.setBackgroundResource(R.drawable.video_wait);
					myViewHolder.tv_status.setText("等待下载");
				} else {
					myViewHolder.downloadButton.setText("继续");
					myViewHolder.iv_status.setBackgroundResource(R.drawable.icon_sp_download);
					myViewHolder.tv_status.setText("继续");
				}
			}
		}
	}


	/** 全部下载*/
	public void downloadAll(){
		// For each item whose file is missing, a row recorded at that position shows its own
		// progress through download(). An item with no recorded row starts through the holder-less
		// startDownUrl with a null callback. Each item is handled inside a lock on this adapter.
		int size = getDataSet().size();
		for(int i = 0;i<size;i++){
			synchronized (VideoAdapter.this) {
				HashMap<String,String> map = getDataSet().get(i);
				String ida2a2 = map.get("ida2a2");
				String fileName = map.get("fileName");
				String category = map.get("typeStr");
				String subject = map.get("subjectStr");
				String ossUrl = map.get("ossUrl");
				String grade = map.get("gradeAnStr");
				String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(),category,fileName,subject);
				FileDownloadLog.v(this, "path=" + path);
				File file = new File(path);// 下载路径
				if (!(file.exists())) {
					MyViewHolder myViewHolder = (MyViewHolder) mViewHolderArrayAll.get(i);
					if(myViewHolder!=null){
						myViewHolder.download(getDataSet().get(i));
					}else{
						startDownUrl(DemoApplication.getInstance().mToken,ida2a2,category, subject, path, fileName,grade, null);
					}
				}
			}
		}
	}

	/**
	 * noNetworkAlert serves both as the gate before resuming a task and as the response to every
	 * HTTP error here; noNetworkToast is not called in this class.
	 */
	public interface iVideoCallback {

		boolean noNetworkAlert();

		void noNetworkToast();
	}

	/**
	 * Resolves a streamable url and opens VideoDownload with it. The topic and non-topic modes
	 * differ in the request sent and in whether the returned url is decrypted. In both modes a 401
	 * code or an empty url triggers login.
	 */
	void getOnlineDownUrl(final String token,final String resId,final int postion) {
		Logger.getLogger().e("getOnlineDownUrl resId="+resId);
		if(VideoDownload.isTopic){
			// Builds the request from the item's own filePath. Example: "...?filePath=a/b.MSKT"
			// becomes "...?filePath=mp4u/a/b.mp4".
			String url = dataSet.get(postion).get("filePath").replace(".MSKT",".mp4").replace("filePath=", "filePath=mp4u/");
			// Sends the token header, with a connect timeout of 15000 ms.
			OkHttpUtils.get().url(url).addHeader("token", token).build().connTimeOut(15000).execute(
					new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							Logger.getLogger().e("getOnlineDownUrl onError=" + e);
							mIVideoCallback.noNetworkAlert();
						}

						@Override
						public void onResponse(String response, int id) {
							Logger.getLogger().e("getOnlineDownUrl response="+response);
							try {
								JSONObject json = new JSONObject(response);
								int code = json.getInt("code");
								// Any code other than 401 is treated as success; a missing "data"
								// or "url" key throws JSONException, which is only logged.
								if (code == 401) {
									DemoApplication.getInstance().login();
								} else {
									JSONObject data = json.getJSONObject("data");
									String fUrl  = data.getString("url");
									try {
										// If decryption throws, the url returned by the server is
										// used as received.
										fUrl = CommonUtil.decryptUrl(fUrl);
									} catch (Exception e) {
										e.printStackTrace();
									}
									final String finalUrl = fUrl;
									// The launch runs on a new thread because isEncryptedUrl opens
									// a network connection and reads from it.
									new Thread(new Runnable() {
										@Override
										public void run() {
											if (TextUtils.isEmpty(finalUrl)) {
												DemoApplication.getInstance().login();
											} else {
												Intent intent = new Intent();
												intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.VideoDownload"));
												Log.i("zzj", "adapter fUrl: " + finalUrl);
												if (isEncryptedUrl(finalUrl)) {
													intent.putExtra("path", getEncodeUrl(finalUrl));
												} else {
													intent.putExtra("path", finalUrl);
												}
												intent.putExtra("position", postion);
												try {
													mContext.startActivity(intent);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}).start();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		}else{
			String url = "http://api.example/api/jxwdownload/url?resSource=filelist2&useFotestr=H5Online";
			// This customISBN value switches the request to the alternate host.
			if("gmydzdxt".equals(DemoApplication.customISBN)){
				url = url.replace("http://api.example","http://api-alt.example");
			}
			// resId and useFor are sent as query parameters on top of the fixed query string.
			OkHttpUtils.get().url(url).addHeader("token", token).addParams("resId", resId).addParams("useFor","AndroidOnline").build().connTimeOut(15000).execute(
					new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							Logger.getLogger().e("getOnlineDownUrl onError=" + e);
							mIVideoCallback.noNetworkAlert();
						}

						@Override
						public void onResponse(String response, int id) {
							Logger.getLogger().e("getOnlineDownUrl response="+response);
							try {
								JSONObject json = new JSONObject(response);
								int code = json.getInt("code");
								if (code == 401) {
									DemoApplication.getInstance().login();
								} else {
									JSONObject data = json.getJSONObject("data");
									final String fUrl  = data.getString("url");

									new Thread(new Runnable() {
										@Override
										public void run() {
											if (TextUtils.isEmpty(fUrl)) {
												DemoApplication.getInstance().login();
											} else {
												Intent intent = new Intent();
												intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.VideoDownload"));
												Log.i("zzj", "adapter2 fUrl: " + fUrl);
												if (isEncryptedUrl(fUrl)) {
													intent.putExtra("path", getEncodeUrl(fUrl));
												} else {
													intent.putExtra("path", fUrl);
												}
												intent.putExtra("position", postion);
												try {
													mContext.startActivity(intent);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}).start();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		}


	}

	/**
	 * Holder-less variant used by downloadAll: the new task starts with the given callback, which
	 * downloadAll passes as null, and no row is mapped to it. Topic mode decrypts the url and
	 * files the task under the zhuantishiping category. Non-topic mode keeps the given category,
	 * stores the server's downloadId and reports it through startDown.
	 */
	public void startDownUrl(final String token,
							 final String resId, final String category,
							 final String subject,
							 final String path,
							 final String fileName,
							 final String grade,
							 final FileDownloaderCallback callback) {
		if(VideoDownload.isTopic){
			// The topic url is the menu path with "menu.json" replaced by the file name. Example:
			// ".../course/menu.json" with "a.mp4" gives ".../course/a.mp4".
			String url = VideoDownload.topic_filePath.replace("menu.json",fileName);
			Logger.getLogger().e("isTopic1 url="+url);
			Log.i(TAG, "startDownUrl6: "+url);
			OkHttpUtils.get().url(url).addHeader("token", token).build().connTimeOut(15000).execute(
					new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							Logger.getLogger().e("startDownUrl onError=" + e);
							mIVideoCallback.noNetworkAlert();
						}

						@Override
						public void onResponse(String response, int id) {
							Logger.getLogger().e("startDownUrl response="+response);
							try {
								JSONObject json = new JSONObject(response);
								int code = json.getInt("code");
								if (code == 401) {
									DemoApplication.getInstance().login();
								} else {
									JSONObject data = json.getJSONObject("data");
									String url  = data.getString("url");
									try {
										url = CommonUtil.decryptUrl(url);
										Logger.getLogger().e("decryptUrl(url) url="+url);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (TextUtils.isEmpty(url)) {
										DemoApplication.getInstance().login();
									} else {
										FileDownloaderModel model = new FileDownloaderModel();
										model.setCategory(mContext.getString(R.string.zhuantishiping));
										model.setPath(path);
										model.setFileName(fileName);
										model.setUrl(url);
										model.setSubject(subject);
										model.setGrade(grade);
										DownloaderManager manager = DownloaderManager.getInstance();
										// The id used afterwards comes from the model that addTask
										// returns, not from the model built above.
										model = manager.addTask(model);
										manager.startTask(model.getId(),callback);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}else{
			Logger.getLogger().e("resId=" + resId);
			String url = "http://api.example/api/jxwdownload/url?resSource=filelist2";
			if("gmydzdxt".equals(DemoApplication.customISBN)){
				url = url.replace("http://api.example","http://api-alt.example");
			}
			Log.i(TAG, "startDownUrl7: "+url);
			OkHttpUtils.get().url(url).addHeader("token", token).addParams("resId", resId).build().connTimeOut(15000).execute(
					new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							Logger.getLogger().e("startDownUrl onError=" + e);
							mIVideoCallback.noNetworkAlert();
						}

						@Override
						public void onResponse(String response, int id) {
							Logger.getLogger().e("startDownUrl response="+response);
							try {
								JSONObject json = new JSONObject(response);
								int code = json.getInt("code");
								if (code == 401) {
									DemoApplication.getInstance().login();
								} else {
									JSONObject data = json.getJSONObject("data");
									String url  = data.getString("url");
									String downloadId  = data.getString("downloadId");
									if (TextUtils.isEmpty(url)) {
										DemoApplication.getInstance().login();
									} else {
										FileDownloaderModel model = new FileDownloaderModel();
										model.setCategory(category);
										model.setPath(path);
										model.setFileName(fileName);
										model.putExtField(DOWNLOADID,downloadId);
										model.setUrl(url);
										model.setSubject(subject);
										model.setGrade(grade);
										DownloaderManager manager = DownloaderManager.getInstance();
										model = manager.addTask(model);
										manager.startTask(model.getId(),callback);

										// When the fileName is in the data set, its position is
										// linked to the new task id; -1 means no item has that
										// name.
										int postition = getPostition(fileName);
										if(postition!=-1){
											mDownloadIdArray.put(postition, model.getId());
										}
										// Runs only after the local task has been added and
										// started, and reports the server's downloadId for this
										// download.
										startDown(token,downloadId);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}

	}
	/**
	 * Same requests as the holder-less variant, but the new task is bound to the given row. In
	 * topic mode no downloadId is read or reported.
	 */
	public void startDownUrl(final MyViewHolder holder,final String token, final String resId, final String category,
							 final String subject, final String path, final String fileName, final String grade, final FileDownloaderCallback callback) {
		if(VideoDownload.isTopic){
			String url = VideoDownload.topic_filePath.replace("menu.json",fileName);
			Logger.getLogger().e("isTopic2 url="+url);
			Log.i(TAG, "startDownUrl8: "+url);
			OkHttpUtils.get().url(url).addHeader("token", token).build().connTimeOut(15000).execute(
					new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							Logger.getLogger().e("startDownUrl onError=" + e);
							mIVideoCallback.noNetworkAlert();
						}

						@Override
						public void onResponse(String response, int id) {
							Logger.getLogger().e("startDownUrl response="+response);
							try {
								JSONObject json = new JSONObject(response);
								int code = json.getInt("code");
								if (code == 401) {
									DemoApplication.getInstance().login();
								} else {
									JSONObject data = json.getJSONObject("data");
									String url  = data.getString("url");
									try {
										url = CommonUtil.decryptUrl(url);
										Logger.getLogger().e("decryptUrl(url) url="+url);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (TextUtils.isEmpty(url)) {
										DemoApplication.getInstance().login();
									} else {
										FileDownloaderModel model = new FileDownloaderModel();
										model.setCategory(mContext.getString(R.string.zhuantishiping));
										model.setPath(path);
										model.setFileName(fileName);
										model.setUrl(url);
										model.setSubject(subject);
										model.setGrade(grade);
										DownloaderManager manager = DownloaderManager.getInstance();
										model = manager.addTask(model);
										// The holder is mapped and its button tagged before
										// startTask, so the first callback events already find
										// this row and pass the tag check.
										mViewHolderArray.put(model.getId(), holder);
										if (holder.downloadButton != null) {
											holder.downloadButton.setTag(model.getId());
										}
										manager.startTask(model.getId(),callback);

										int postition = getPostition(fileName);
										if(postition!=-1){
											mDownloadIdArray.put(postition, model.getId());
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}else{
			Logger.getLogger().e("resId=" + resId);
			String url = "http://api.example/api/jxwdownload/url?resSource=filelist2";
			if("gmydzdxt".equals(DemoApplication.customISBN)){
				url = url.replace("http://api.example","http://api-alt.example");
			}
			Log.i(TAG, "startDownUrl9: "+url);
			OkHttpUtils.get().url(url).addHeader("token", token).addParams("resId", resId).build().connTimeOut(15000).execute(
					new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							Logger.getLogger().e("startDownUrl onError=" + e);
							mIVideoCallback.noNetworkAlert();
						}

						@Override
						public void onResponse(String response, int id) {
							Logger.getLogger().e("startDownUrl response="+response);
							try {
								JSONObject json = new JSONObject(response);
								int code = json.getInt("code");
								if (code == 401) {
									DemoApplication.getInstance().login();
								} else {
									JSONObject data = json.getJSONObject("data");
									String url  = data.getString("url");
									String downloadId  = data.getString("downloadId");
									if (TextUtils.isEmpty(url)) {
										DemoApplication.getInstance().login();
									} else {
										FileDownloaderModel model = new FileDownloaderModel();
										model.setCategory(category);
										model.setPath(path);
										model.setFileName(fileName);
										model.putExtField(DOWNLOADID,downloadId);
										model.setUrl(url);
										model.setSubject(subject);
										model.setGrade(grade);
										DownloaderManager manager = DownloaderManager.getInstance();
										// The model that addTask returns is kept separately, and
										// its id drives the mapping, the tag and the start call.
										FileDownloaderModel model2 = manager.addTask(model);
										mViewHolderArray.put(model2.getId(), holder);
										if (holder.downloadButton != null) {
											holder.downloadButton.setTag(model2.getId());
										}
										manager.startTask(model2.getId(),callback);
										int postition = getPostition(fileName);
										if(postition!=-1){
											mDownloadIdArray.put(postition, model2.getId());
										}
										startDown(token,downloadId);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}

	}


	/**
	 * Reports a started download to the server. Only a 401 response is acted on, by logging in
	 * again; every other response, and any parse error, is ignored.
	 */
	public void startDown(final String token,final String downloadId) {
		String url = "http://api.example/api/jxwdownload/start";
		if("gmydzdxt".equals(DemoApplication.customISBN)){
			url = url.replace("http://api.example","http://api-alt.example");
		}
		OkHttpUtils.get().url(url).addHeader("token", token).addParams("downloadId", downloadId).build().connTimeOut(15000).execute(
				new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Logger.getLogger().e("startDown onError=" + e);
						mIVideoCallback.noNetworkAlert();
					}

					@Override
					public void onResponse(String response, int id) {
						Logger.getLogger().e("startDown response="+response);
						try {
							JSONObject json = new JSONObject(response);
							int code = json.getInt("code");
							if (code == 401) {
								DemoApplication.getInstance().login();
							}
						} catch (Exception e) {
						}
					}
				});
	}

	//根据fileName得到该fileName的position
	int getPostition(String fileName){
		// Returns the first position whose fileName equals the argument, or -1 when none matches.
		int positon = -1;
		for(int i = 0;i<getDataSet().size();i++){
			HashMap<String, String> map = getDataSet().get(i);
			if(map.get("fileName").equals(fileName)){
				positon = i;
				break;
			}
		}
		return positon;
	}

	public static String getEncodeUrl(String furl) {
		if(furl==null){
			return null;
		}

		String schema = "file";
		// Lowercasing is used only for the prefix test; the substring keeps the original case.
		String urlLowerCase = furl.toLowerCase(Locale.CHINA);
		if (urlLowerCase.startsWith("http://")) {
			furl = furl.substring("http://".length());
			schema = "http";
		} else if (urlLowerCase.startsWith("file://")) {
			furl = furl.substring("file://".length());
		}

		// Exactly one '?' gives two parts; with no '?' or more than one, the whole string goes to
		// the else branch unchanged.
		String[] urls = furl.split("\\?");

		try {
			if (urls.length == 2) {
				Log.i("zzj", "urls[1]():"+urls[1]);
				// The '?' is put back before decoding, so the re-encoded query begins with "%3F"
				// and joins the path as one segment. Example: "h/v.mp4?a=b%20c" becomes
				// "h/v.mp4%3Fa%3Db+c" before the outer encoding.
				String param = java.net.URLDecoder.decode("?" + urls[1], "utf-8");
				furl = urls[0] + java.net.URLEncoder.encode(param, "utf-8");
				Log.i("zzj", "adapter  furl3():  "+furl);
				furl = "http://127.0.0.1:8100/EncMedia/playvideo?schema=" + schema + "&url=" + java.net.URLEncoder.encode(furl, "utf-8");
			} else {
				furl = "http://127.0.0.1:8100/EncMedia/playvideo?schema=" + schema + "&url=" + java.net.URLEncoder.encode(furl, "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An encoding failure makes the method return null.
			furl = null;
		}
		return furl;
	}

	/**
	 * A file counts as encrypted when its first six bytes read "SOLNOVIK" or "JXWVID". Returns false
	 * for an empty path, a missing file, a file no longer than six bytes, or a read error.
	 */
	public static boolean isEncryptedFile(String filePath) {
		boolean flag = false;
		if( TextUtils.isEmpty(filePath)){
			Log.i("zzj", "isEncryptedFile(): filePath is empty");
			return flag;
		}
		File file = new File(filePath);
		if( !file.exists()){
			Log.i("zzj", "isEncryptedFile(): !file.exists()");
			return flag;
		}

			BufferedInputStream bis = null;
			int len = 0;
			try {
				bis = new BufferedInputStream(new FileInputStream(file));
				len = bis.available();
				// available() stands in for the file size, and the check requires more than eight
				// bytes, the length of "SOLNOVIK". The eight bytes read are then compared in full
				// with "SOLNOVIK", or by their first six with "JXWVID".
				if (len > "SOLNOVIK".length()) {
					byte[] buf = new byte["SOLNOVIK".length()];
					bis.read(buf);
					String strRead = new String(buf, "UTF-8");
					Log.e("zzj", "strRead=" + strRead);
					if (strRead.equals("SOLNOVIK") || strRead.startsWith("JXWVID")) {
						flag = true;
					}
				}
				bis.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return flag;

	}
	/**
	 * Opens the url and reads its first eight bytes, using the same two markers as isEncryptedFile
	 * but with no length check first. This performs blocking network I/O. Any I/O error returns
	 * false.
	 */
	public static boolean isEncryptedUrl(String url) {
		boolean flag = false;
		if( TextUtils.isEmpty(url)){
			Log.i("zzj", "isEncryptedFile(): filePath is empty");
			return flag;
		}

		URLConnection conn = null;
		URL Url = null;
		BufferedInputStream bis = null;
		int len = 0;
		try {
			// A malformed url throws MalformedURLException, an IOException, so it also returns
			// false.
			Url = new URL(url);
			conn = Url.openConnection();
			conn.setDoInput(true);
			bis = new BufferedInputStream(conn.getInputStream());
			len = bis.available();
			Log.e("zzj","len="+len);
			byte[] buf = new byte["SOLNOVIK".length()];
			bis.read(buf);
			String strRead = new String(buf, "UTF-8");
			Log.e("zzj","strRead="+strRead);
			if (strRead.equals("SOLNOVIK") || strRead.startsWith("JXWVID")) {
				flag = true;
			}
			bis.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the stream on every path, including after an exception.
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}
}
