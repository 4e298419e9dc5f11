/*
 * Shows a scrolling list of text lines, English or Chinese depending on the data type, plays the
 * matching audio through KaiKouBaoRecitePlayer, and keeps the line being read centred and
 * highlighted. SetData reads everything from the shared data object, attaches the adapter and then
 * starts the player after a short delay. English playback reports the current line index through
 * onChangeNext. Chinese playback reports time offsets through onOneWordReadComplete, and these are
 * mapped to a line through mChineseAudioIndex. The play/pause button toggles on the shared flags
 * mSuspendflag and mEnd. The try button switches containers and passes along a duration measured
 * by a separate ExoPlayer.
 */
package com.garsavel.online_study.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.model.IKaiKouBaoMusicPlayChangeNext;
import com.garsavel.online_study.model.KaiKouBaoBaseData;
import com.garsavel.online_study.model.KaiKouBaoChangeContainerTool;
import com.garsavel.online_study.model.KaiKouBaoRecitePlayer;
import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;

/**
 *预览页面
 */
@SuppressLint("ResourceAsColor")
public class KaiKouBaoReciteTextOfPrepare extends KaiKouBaoContainer implements View.OnTouchListener, IKaiKouBaoMusicPlayChangeNext, KaiKouBaoRecitePlayer.OnReciteCompletionListener{
    /**mContext 上下文对象*/
    private Context mContext = null;
    /**mContentView 快闪数据ListView*/
    private ListView mContentView= null;
    /**mSuspendBtn 暂停按钮*/
    private RelativeLayout mSuspendBtn = null;
    
    /**
     * Label of the play/pause button; zanting, kaishi and AgainRead switch its text and icon
     * between 播放 and 暂停.
     */
    private TextView tv_play=null;
    /**mTryReciteBtn 试一试按钮*/
    private Button mTryReciteBtn = null;
    /**mEnglisDataList  英文数据List*/
    private ArrayList<String> mEnglisDataList = null;
    /**mChineseDataList  中文数据List*/
    private ArrayList<String> mChineseDataList = null;
    /**mChineseAudioIndex 中文数据对应音频播放偏移时间*/
    private ArrayList<Long> mChineseAudioIndex = null;
    /**mChineseReciteAudioDataPath  中文音频信息*/
    private String mChineseReciteAudioDataPath = null;
    /**inflater inflater布局对象*/
    private LayoutInflater inflater = null;
    /**mAudioDataPath audio 数据存放数组*/
    private ArrayList<String> mAudioDataPath = null;
    /**mPlayer 快闪模式播放器对象*/
    private KaiKouBaoRecitePlayer mPlayer = null;
    /**mSuspendflag 是否点击了播放暂停按钮 false-没点击  true-点击了*/
    private boolean mSuspendflag = false;
    /**mCurrentWordNum 播放当前单词下标*/
    private int mCurrentWordNum = -1;
    /**mMainViewHeight 主容器view高度*/
    private int mMainViewHeight = -1;
    /**mDataType 数据类型 1 -- 英文    其他  -- 中文*/
    private int mDataType  = -1;
    /**
     * Set by AgainRead when playback stops on its own; dostartPlay then restarts from item 0 and
     * clears it.
     */
    private boolean mEnd= false;
    /**CHINESEUPDATA  跟新view*/
    private static final int CHINESEUPDATA = 0X200;
    /**BROWNNESS  文字默认颜色*/
    public static final int BROWNNESS = 0Xff353535;
    /**ORANGE 文字当前播放颜色*/
    public static final int ORANGE = 0Xfffe4040;
    
    /**
     * Assigned only on the Chinese branch of SetData, inside getAudioTimeLong.
     */
    DataSource.Factory dataSourceFactory;
    
    /**
     * Audio duration in milliseconds, cast from ExoPlayer's long; stays 0 until the duration
     * player reaches READY.
     */
    private int longTime;
    
    @SuppressLint("HandlerLeak")
    private Handler mChineseUpdataHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		if (msg.what == CHINESEUPDATA){
    			/**跟新view*/
    			chineseUpdataView();
    		}
    	}
    };
    
    /**
     * initView runs before waitToSetData so the list and buttons already exist when data is
     * applied; inflater must be set before the adapter inflates rows.
     */
    public KaiKouBaoReciteTextOfPrepare(Context context, KaiKouBaoBaseData presenter) {
		super(context, R.layout.kaikoubao_recite_prepare_view, null, presenter);
		mContext = context;
		inflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**初始化view*/
		initView(getmLayout());
		/**设置数据源*/
		waitToSetData();
	}
    
    @Override
	public void SetData() {
    	mDataType = getmKKBData().getmDatatype();
    	if (mDataType == 1) {
    		/**英文数据*/
    		mEnglisDataList = getmKKBData().getmEnglishData();
    		/**audio 音频*/
    		mAudioDataPath = getmKKBData().getmAudioDataPath();
    		if (mContentView != null) {
    			mContentView.setAdapter(new MyAdapter());
    		}
    	}else {
    		/**中文数据*/
    		mChineseDataList = getmKKBData().getmChineseData();
    		/**中文数据 对应的时间偏移量*/
    		mChineseAudioIndex = getmKKBData().getmTimeindex();
    		/**audio 音频*/
    		mChineseReciteAudioDataPath = getmKKBData().getmChineseReciteAudioDataPath();
    		/**获取中文音频时长*/
            getAudioTimeLong(mChineseReciteAudioDataPath);
    		if (mContentView != null) {
    			mContentView.setAdapter(new MyAdapter());
    		}
    	}
    	/**初始化播放器  并开始播放*/
    	initPlayer();
	}
    
    /**
     * Builds a progressive extractor source; dataSourceFactory must already be non-null.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ExtractorMediaSource.Factory( dataSourceFactory).createMediaSource(uri);
    }
    
    /**
     * Also creates dataSourceFactory, which buildMediaSource needs, so this must run before
     * buildMediaSource. The duration is read once the source is ready and the temporary player is
     * then released.
     */
    private void getAudioTimeLong(String audioPath) {
    	// The second argument is the user-agent string the factory sends for HTTP requests.
    	dataSourceFactory = new DefaultDataSourceFactory( MyApp.getInstance(), "audio/mpeg");
    	final ExoPlayer durationPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance());
    	durationPlayer.addListener(new Player.Listener() {
    		@Override
    		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    			// The duration is only known once the source is READY.
    			if (playbackState == Player.STATE_READY) {
    				longTime = (int) durationPlayer.getDuration();
    				durationPlayer.release();
    			}
    		}

    		@Override
    		public void onPlayerError(PlaybackException error) {
    			durationPlayer.release();
    		}
    	});
    	durationPlayer.prepare(buildMediaSource(Uri.parse(mChineseReciteAudioDataPath)));
    	// Prepared only to read metadata, so no sound is played.
    	durationPlayer.setPlayWhenReady(false);
    }
	
	/**
	 * Both controls share this object as touch listener; onTouch routes by view id.
	 */
	private void initView(View view){
		mContentView = (ListView) view.findViewById(R.id.preparetextcontent);
		mSuspendBtn = (RelativeLayout) view.findViewById(R.id.recitesuspend);
		tv_play=(TextView)view.findViewById(R.id.tv_play);
		mSuspendBtn.setOnTouchListener(this);
		mTryReciteBtn = (Button) view.findViewById(R.id.trybtn);
		mTryReciteBtn.setOnTouchListener(this);
	}
	
	/**
	 *暂停播放
	 */
	private void doSuspendPlay(){
		// The flag is set first so later toggles and AgainRead see the paused state.
		mSuspendflag = true;
		if (mDataType == 1) {
			/**英文 停止播放*/
			if (mPlayer.isPlaying()) {
				mPlayer.stopPlay();
			}
			mPlayer.setStop(true);
		}else {
			/**中文播放暂停*/
			if (!mPlayer.ismIsChinesePlayComplete()) {
				mPlayer.ChineseMusicPaues();
			}
		}
	}
	
	/**
	 *开始播放
	 */
	private void dostartPlay(){
		mSuspendflag = false;
		if (mDataType == 1) {
			/**英文 开启播放*/
			if (mEnd) {
				mPlayer.startReclyPlayMusic(0);
				mEnd = false;
			}
			mPlayer.setStop(false);
			mPlayer.reStartReclyPlay();
		}else {
			/**中文 开启播放*/
			if (mPlayer.ismIsChinesePlayComplete()) {
				mPlayer.startPlayChineseMusic();
			}else {
				if (mEnd) {
					mPlayer.startReclyPlayMusic(0);
					mEnd = false;
				}
				mPlayer.ChineseMusicRePlay();
			}
		}
	}
	
	private void doSuspend(View view , MotionEvent event){
		if(view.getId() == R.id.recitesuspend){
			// false means playing, so this touch pauses.
			if (mSuspendflag == false) {
				zanting();
			}else {
				//开启播放
				kaishi();
			}
			
		}
	}
	
	/**
	 * Does nothing when already paused or after onDestroy has cleared mSuspendBtn.
	 */
	public void zanting(){
		if (mSuspendBtn != null && mSuspendflag == false) {
			tv_play.setText("播放");
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_play);
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			tv_play.setCompoundDrawables(drawable,null,null,null);
			tv_play.setGravity(Gravity.CENTER);
			doSuspendPlay();
		}
	}
	
	/**
	 * Mirror of zanting: acts only while paused and mSuspendBtn is set.
	 */
	public void kaishi(){
		if (mSuspendBtn != null && mSuspendflag == true) {
			tv_play.setText("暂停");
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_pause);
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			tv_play.setGravity(Gravity.CENTER);
			tv_play.setCompoundDrawables(drawable,null,null,null);
			dostartPlay();
		}
	}
	
	/**
	 * Only ACTION_UP acts; down and move events are ignored.
	 */
	private void doTryRecite(View view , MotionEvent event){
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			KaiKouBaoChangeContainerTool.getInstance(null).gotoReciteTextOfTryRecite(getmKKBData());
			Log.e("zzj", "longTime=" + longTime);
			// A value of 1 or less (still 0 if the duration was never read) leaves
			// KaiKouBaoZanTing.longTime unchanged.
			if (longTime > 1) {
				KaiKouBaoZanTing.longTime = longTime;
			}
			break;
		}
	}
	
	
    /**
     * Attached to each row as its tag; getView still creates a new one for every row.
     */
    class ViewHolder{
    	 TextView mEnglishText;
    }
    
    /**
     * Count and items come from the English or Chinese list according to mDataType.
     */
    class MyAdapter extends BaseAdapter{
    	ViewHolder holder = null;
		@Override
		public int getCount() {
			if (mDataType == 1) {
				return mEnglisDataList.size();
			}else {
				return mChineseDataList.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (mDataType == 1) {
				return mEnglisDataList.get(position);
			}else {
				return mChineseDataList.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams", "ViewHolder"})
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and its colour comes from mCurrentWordNum, so
			// rows recreated while scrolling show the right highlight.
			View view = inflater.inflate(R.layout.kaikoubao_recite_prepare_view_list_item, null);
			/**填充view listview*/
			holder = new ViewHolder();
			holder.mEnglishText = (TextView) view.findViewById(R.id.tvRecite);
			view.setTag(holder);
			
			if (mDataType == 1) {
				holder.mEnglishText.setText(mEnglisDataList.get(position));
			}else {
				holder.mEnglishText.setText(mChineseDataList.get(position));
			}
			
			if (mCurrentWordNum == position) {
				/**当前正在播放*/
				holder.mEnglishText.setTextColor(ORANGE);
			}else {
				holder.mEnglishText.setTextColor(BROWNNESS);
			}
			return view;
		}
    	
    	
    }
    
	/**
	 * A new player is built on each SetData call; listeners are registered before playback starts
	 * 200 ms later.
	 */
	private void initPlayer() {
		mPlayer = new KaiKouBaoRecitePlayer();
		mPlayer.setOnReciteCompletionListener(this);
		if (mDataType == 1) {
			/**设置英文播放路径*/
			mPlayer.setmDataPath(mAudioDataPath);
		}else {
			/**设置中文播放路径*/
			mPlayer.setmChineseDataPath(mChineseReciteAudioDataPath);
		}
		/**设置切换下一音频回调函数*/
		mPlayer.setmChangeNextCallBack(this);
		/**延时开始播放*/
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mDataType == 1) {
					mPlayer.startReclyPlayMusic(0);
				}else {
					mPlayer.startPlayChineseMusic();
				}
			}
		}, 200);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.recitesuspend:
			doSuspend(v, event);
			break;
		case R.id.trybtn:
			doTryRecite(v, event);
			break;
		}
		// Returning false leaves the event unconsumed, so the Button still gets its normal touch
		// handling.
		return false;
	}
	
	/**
	 * num is the adapter position now being read. The list height is cached on the first call, and
	 * the item is placed half that height from the top (height 800 puts the row's top at 400).
	 * After 500 ms, once the scroll has laid out, the row is coloured; exceptions from missing
	 * child views are swallowed.
	 */
	@Override
	public void onChangeNext(final int num) {
		
		mCurrentWordNum = num;
		if (mMainViewHeight == -1) {
			mMainViewHeight = mContentView.getHeight();
		}
		mContentView.setSelectionFromTop(num, mMainViewHeight/2);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					textSetColor(num);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);
	}
	
	/**
	 * Converts an adapter position to a child index: first visible 3 and position 5 give child 2,
	 * and child 1 is reset to the default colour. Only the row just above is reset; other rows
	 * keep the colour getView gave them.
	 */
	private void textSetColor(int contentTextIndex){
		int rowIndex = contentTextIndex - mContentView.getFirstVisiblePosition();
		if (rowIndex > 0) {
			TextView previousTv = (TextView) mContentView.getChildAt(rowIndex - 1).findViewById(R.id.tvRecite);
			previousTv.setTextColor(BROWNNESS);
		}
		TextView currentTv = (TextView) mContentView.getChildAt(rowIndex).findViewById(R.id.tvRecite);
		currentTv.setTextColor(ORANGE);
	}

	/**
	 * Releases the player and clears mSuspendBtn, so zanting and kaishi do nothing afterwards.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			/**停止播放*/
			if (mPlayer.isPlaying()) {
				mPlayer.stopPlay();
			}
			mPlayer.setmIsChinesePlayComplete(true);
			mPlayer.release();
		}
		mSuspendBtn = null;
	}
	
	/**
	 * The player is released here as well; only initPlayer creates a new one.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mPlayer != null) {
			/**停止播放*/
			if (mPlayer.isPlaying()) {
				mPlayer.stopPlay();
			}
			mPlayer.setmIsChinesePlayComplete(true);
			mPlayer.setStop(true);
			mPlayer.release();
		}
		
	}
	
	/**
	 *更新跟随中文view
	 */
	private void chineseUpdataView(){
		// Reads mCurrentWordNum when run and again after 150 ms, so it always uses the latest
		// value set by onOneWordReadComplete.
		if (mMainViewHeight == -1) {
			mMainViewHeight = mContentView.getHeight();
		}
		mContentView.setSelectionFromTop(mCurrentWordNum, mMainViewHeight/2);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					textSetColor(mCurrentWordNum);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 150);
	}
	
	@Override
	public void onOneWordReadComplete(long timeOffset) {
		/**根据偏移时间 获取当前播放Item*/
		int currentItemNum = getTimeoffestIndex(timeOffset);
		// Only a change of line posts an update, so offsets that stay within one line do not
		// scroll again.
		if (mCurrentWordNum != currentItemNum) {
			/**更新view 执行跟随效果*/
			mCurrentWordNum = currentItemNum;
			mChineseUpdataHandler.sendEmptyMessage(CHINESEUPDATA);
		}
	}
	
	
	/**
	 * Assumes ascending offsets. With [0, 1500, 3200], 2000 returns 1 and 3500 returns 2 from the
	 * last-entry case. An offset below the first entry, or an empty list, returns 0.
	 */
	private int getTimeoffestIndex(long timeOffest){
		for (int i = 0; i < mChineseAudioIndex.size(); i++) {
			if (i < mChineseAudioIndex.size() - 1) {
				/**当前播放偏移量*/
				if (timeOffest >= mChineseAudioIndex.get(i) && 
					timeOffest < mChineseAudioIndex.get(i+1)) {
					return i;
				}
			}else {
				if (timeOffest >= mChineseAudioIndex.get(i)) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Required by the interface; intentionally empty.
	 */
	@Override
	public void onPlayFinish() {
		
	}

	@Override
	public void onCompletion(Boolean isComplete) {
		if (isComplete) {
			//完成状态
			isCompletion();
		}else {
			//暂停状态
			AgainRead();
		}
	}
	
	/**
	 * Only runs when the user has not paused. Setting mEnd and mSuspendflag makes the next tap go
	 * through kaishi to dostartPlay, which restarts from item 0.
	 */
	private void AgainRead(){
		if (!mSuspendflag) {
			mEnd = true;
			tv_play.setText("播放");
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_play);
			drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
			tv_play.setCompoundDrawables(drawable,null,null,null);
			tv_play.setGravity(Gravity.CENTER);
			mSuspendflag = true;
		}
	}
	
	/**
	 * Resets the current row to the default colour; if that row is not laid out, the resulting
	 * exception is caught.
	 */
	private void isCompletion(){
		try {
			int index = mCurrentWordNum - mContentView.getFirstVisiblePosition();
			TextView currentTv = (TextView) mContentView.getChildAt(index).findViewById(R.id.tvRecite);
			currentTv.setTextColor(BROWNNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
