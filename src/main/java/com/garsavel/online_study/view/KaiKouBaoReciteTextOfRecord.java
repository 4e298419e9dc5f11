/*
 * Runs a timed voice recitation screen. The text lines are shown in a list, and a recording runs
 * for a time derived from the line count. Afterwards the learner can play back, pause and resume
 * their take, or start a new one. SetData picks the line list and starts the first cycle. Two
 * touch-driven buttons then move the screen between recording and playback by flipping the shared
 * flags mIsRecording, mIsPlayComplete and mPlayIsSuspend. A one-shot timer ends a take that runs
 * out of time by posting a message to mHandler, the record tool calls doComplete when playback
 * ends, and the list adapter reads mIsRecording so text is masked only while recording.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.model.KaiKouBaoBaseData;
import com.garsavel.online_study.model.KaiKouBaoRecordTool;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 语音背诵界面
 * 
 */
public class KaiKouBaoReciteTextOfRecord extends KaiKouBaoContainer implements View.OnClickListener, View.OnTouchListener, KaiKouBaoRecordTool.PlayComplete, KaiKouBaoRecitTextView.onRectTounchListener {
	/**
	 * Used as the text colour of every list row.
	 */
	public static final int BROWNNESS = -13290187;// 文字颜色
	private Context mContext = null;
	private ListView mTextContentView = null;
	private ImageView mMicrophoneBtn = null;
	private Button mSuspendeBtn = null;
	private Button mSaverecite = null;
	private KaiKouBaoProgressShow mReciteProgressBtn = null;
	private TimerTextView mTimerTextView;
	private ArrayList<String> mDataList = null;// 内容(英语或者汉语)集合
	/**
	 * Hint areas revealed during the current take; onRectClick caps it at three distinct entries
	 * and it is cleared when a new take starts.
	 */
	private ArrayList<Rect> mhasTouchRect = new ArrayList<Rect>();// 已点击提示的区域集合
	/**
	 * 1 selects the English lines in SetData and the English masking mode in the adapter; any
	 * other value selects the Chinese lines.
	 */
	private int mDatatype = -1;// 题目类型（英语，语文）
	private static final long DELAY_LOOP_CANCEL = 600;
	private KaiKouBaoRecordTool mRecordTool = null;// 录音工具
	/**
	 * Starts true, so the first SetData call finds a recording to stop; together with the two
	 * flags below it decides which branch each button takes.
	 */
	private boolean mIsRecording = true;// 是否在录音中
	/**
	 * With mPlayIsSuspend this encodes the three playback states used by doSuspendClick: complete
	 * (next tap plays from the start), paused (next tap resumes) and playing (next tap pauses).
	 */
	private boolean mIsPlayComplete = true;// 是否播放完毕
	private boolean mPlayIsSuspend = true;// 是否播放暂停
	private TextView tv_total_duration;
	/**
	 * Cleared by the first changeViewState call made while not recording; until then startRecord
	 * skips the start prompt and the play button stays hidden.
	 */
	private boolean isFirst = true;// 是否是第一次进入背诵题界面
	/**
	 * Message code posted by the record timer and matched in mHandler.
	 */
	private static int RECORDTIMEOVER = 1280;// 录音时间失效
	private int mHasRecordTime = -1;// 已录音时间
	private AnimationDrawable mAnim = null;
	private MyRecordTimer mTimer = null;
	private MyAdapter mAdapter = null;
	/**
	 * Set by the constructor that was chosen: 0 always times the take from the line count, while 1
	 * may use KaiKouBaoZanTing.longTime instead (see calculateRecordTime).
	 */
	private int chineseOrEnglish = 0;// 英语：0，汉语：1；当是汉语：时长问题
	/**
	 * Created on the constructing thread, so the timer's background callback is moved back to that
	 * thread's looper before doRecordTimeOver touches any views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RECORDTIMEOVER) {
				doRecordTimeOver();
			}
		}
	};

	/*
	 * 构造器
	 */
	public KaiKouBaoReciteTextOfRecord(Context context, KaiKouBaoBaseData kkbData) {
		super(context, R.layout.kaikoubao_recite_record_view);
		mContext = context;
		mRecordTool = KaiKouBaoRecordTool.getInstance(mContext);
		mRecordTool.setmCallBack(this); 
		initView(getmLayout());
		setmKKBData(kkbData);
		chineseOrEnglish = 0;
	}
    /**
     * Same set-up as the constructor above, but with the Chinese layout and the Chinese timing
     * rule.
     */
    public KaiKouBaoReciteTextOfRecord(Context context, KaiKouBaoBaseData kkbData,String e) {
		super(context, R.layout.kaikoubao_chinese_recite_record_view);
		mContext = context;
		mRecordTool = KaiKouBaoRecordTool.getInstance(mContext);
		mRecordTool.setmCallBack(this); 
		initView(getmLayout());
		setmKKBData(kkbData);
		chineseOrEnglish = 1;
	}

	@Override
	public void SetData() {
		mDatatype = getmKKBData().getmDatatype();
		if (mDatatype == 1) {
			mDataList = getmKKBData().getmEnglishData();
		} else {
			mDataList = getmKKBData().getmChineseData();
		}
		// The adapter is built only after mDataList is set, because getCount reads its size
		// without a null check.
		if (mTextContentView != null) {
			mAdapter = new MyAdapter();
			mTextContentView.setAdapter(mAdapter);
		}
		// Starting a take and then stopping it at once leaves the screen idle with the play button
		// still hidden. That stop runs changeViewState, which clears isFirst, so the next
		// save-button press starts a real take with the start prompt; the label it sets is then
		// replaced.
		startRecord();
		doSaveBtnclick();
		mSaverecite.setText(R.string.startRecite);
	}

	private void startRecord() {
		//开始背诵语音播放
		if(!isFirst){
		playMedia(START_RECORD);
		 ToastUtil.showTextToastDia(mContext, mContext.getResources().getString(R.string.only_remind_three));
		 ToastUtil.showTextToastDia(mContext, "开始录音");
		}
		// The total-duration label is hidden while recording and shown again once recording stops.
		tv_total_duration.setVisibility(View.GONE);
		    mRecordTool.startRecord();
		    mReciteProgressBtn.showProgress(calculateRecordTime() / 100);
		// The timer is reused across takes and recreated only after onDestroy has cancelled and
		// nulled it, since a cancelled Timer cannot schedule again.
		if (mTimer == null) {
			mTimer = new MyRecordTimer();
		}
		// Schedules doRecordTimeOver after calculateRecordTime milliseconds; in English mode four
		// lines give 15000 + 4 × 7000 = 43000 ms.
		mTimer.start(calculateRecordTime());
	}

	/*
	 * 初始化View
	 */
	private void initView(View v) {
		mTextContentView = (ListView) v.findViewById(R.id.recordtextcontent);
		mSuspendeBtn = (Button) v.findViewById(R.id.recordsuspendbtn);
		mSuspendeBtn.setOnTouchListener(this);
		mSaverecite = (Button) v.findViewById(R.id.saveandreciteagianbtn);
		mSaverecite.setOnTouchListener(this);
		mReciteProgressBtn = (KaiKouBaoProgressShow) v.findViewById(R.id.recordrogressbar);
		mTimerTextView = (TimerTextView) v.findViewById(R.id.timerTextView);
		tv_total_duration = (TextView) v.findViewById(R.id.tv_total_duration);
		// Runs while mIsRecording is still true, so the play button starts out invisible.
		changeViewState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown releases the recorder, stops both time displays, ends the timer thread with
		// cancel and frees the prompt player.
		mRecordTool.release();
		mReciteProgressBtn.stop();
		mTimerTextView.stop();
		if (mTimer != null) {
			mTimer.stop();
			mTimer.cancel();
			mTimer = null;
		}
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	@Override
	public void onClick(View arg0) {
	}

	/*
	 * 播暂停和播放事件
	 */
	private void doSuspendClick(View v, MotionEvent event) {
		// The play button acts only after a take has stopped, and each branch reacts only to
		// ACTION_UP, so one press and release toggles once.
		if (!mIsRecording) {
			if (mIsPlayComplete) {// 播放完成状态下播放
				if (event.getAction() == MotionEvent.ACTION_UP) {// 按下松开按钮背景变更
					v.setBackgroundResource(R.drawable.btn_stop2);
					mIsPlayComplete = false;
					mPlayIsSuspend = false;
					mRecordTool.startPlaying();
					// Playback always starts from the beginning here, so the progress display and
					// countdown are reset to the full take length rather than to the elapsed time.
					int playTime = calculateRecordTime();
					mReciteProgressBtn.showProgress(playTime / 100);
					mTimerTextView.setMillisecond(playTime);
				}
			} else if (mPlayIsSuspend) {// 暂停状态下播放
				if (event.getAction() == MotionEvent.ACTION_UP) {// 按下松开按钮背景变更
					v.setBackgroundResource(R.drawable.btn_stop2);

					// Resuming clears the pause flags of both displays so they continue from where
					// they were held.
					if (mReciteProgressBtn.isMisPause()) {
						mReciteProgressBtn.setMisPause(false);
					}
					if(mTimerTextView.isMisPause()){
						mTimerTextView.setMisPause(false);
					}
					mPlayIsSuspend = false;
					mRecordTool.PlaySuspend(mPlayIsSuspend);
				}
			} else {// 播放中，播放停止
				if (event.getAction() == MotionEvent.ACTION_UP) {// 按下松开按钮背景变更
					v.setBackgroundResource(R.drawable.btn_read2);
					mPlayIsSuspend = true;
					mRecordTool.PlaySuspend(mPlayIsSuspend);
					mReciteProgressBtn.setMisPause(true);
					mTimerTextView.setMisPause(true);
				}
			}
		}
	}

	/*
	 * 保存退出事件
	 */
	private void doSaveAndReciteAgainClick(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {// 按下松开按钮背景变更
			doSaveBtnclick();
		}
	}

	private void doSaveBtnclick() {
		// Clears any pause left over from playback so the displays can run for the next step.
		if (mReciteProgressBtn.isMisPause()) {
			mReciteProgressBtn.setMisPause(false);
		}
		if (mTimerTextView.isMisPause()) {
			mTimerTextView.setMisPause(false);
		}
		// Stopping early shows the elapsed time from the timer text as the total, whereas
		// doRecordTimeOver shows the full length.
		if (mIsRecording) {// 录音中，结束录音
			mIsRecording = false;
			mRecordTool.stopRecording();
			mSaverecite.setText(R.string.reciteagain);
			// Cancels the pending timeout so it cannot end the next take.
			mTimer.stop();
			mReciteProgressBtn.stop();
			mTimerTextView.stop();
			String time = mTimerTextView.getText().toString();
			if (!TextUtils.isEmpty(time)) {
				tv_total_duration.setText("/" + time);
			}
			tv_total_duration.setVisibility(View.VISIBLE);
		} else {// 录音完成,背诵第n遍，重新开始录音
			// Any playback still running is stopped, and the play button is reset, before the new
			// take begins.
			if (!mIsPlayComplete) {// 点击保存时，如果还有播放音频在播放则先暂停
				mSuspendeBtn.setBackgroundResource(R.drawable.btn_read2);
				mIsPlayComplete = true;
				mRecordTool.stopPlay();
				mReciteProgressBtn.stop();
				mTimerTextView.stop();
			}
			mPlayIsSuspend = true;
			mIsRecording = true;
			// Clearing the revealed areas gives the learner three hints again for the new take.
			mhasTouchRect.clear();
			startRecord();
			mSaverecite.setText(R.string.overRecite);
			int loginMillis = calculateRecordTime();
			mTimerTextView.setMillisecond(loginMillis);
			// setTimes formats in GMT so the duration is not shifted by the device's time zone;
			// 43000 ms becomes 00:00:43.
			tv_total_duration.setText("/" + setTimes(loginMillis));
		}
		changeViewState();
	}

	/*
	 * 改变性改变状态
	 */
	private void changeViewState() {
		// Recording hides the play button. Otherwise the button is shown, except on the first idle
		// pass, which only clears isFirst.
		if (mIsRecording) {
			mSuspendeBtn.setVisibility(View.INVISIBLE);
		} else {
			if (!isFirst) {
				mSuspendeBtn.setVisibility(View.VISIBLE);
			}
			isFirst = false;
		}
		// Re-setting the adapter rebuilds every row, so getView applies the mask mode that matches
		// the new mIsRecording value.
		if (mTextContentView != null && mAdapter != null) {
			mTextContentView.setAdapter(mAdapter);
		}
	}

	/*
	 * 计算录音时间
	 */
	private int calculateRecordTime() {
		// English mode uses a 15 s base plus 7 s per line, so 3 lines give 15000 + 21000 = 36000
		// ms; a null list gives 0.
		if (chineseOrEnglish==0) {
			if (mDataList == null) {
				return 0;
			}
			int megeTime = 15 * 1000 + mDataList.size() * 7 * 1000;
			System.out.println("背诵时间长度1：" + megeTime+",KaiKouBaoZanTing.longTime="+KaiKouBaoZanTing.longTime);
			return megeTime;
		 	 
		}else{
			if (mDataList == null) {
				return 0;
			}
			 // Chinese mode uses the same formula while KaiKouBaoZanTing.longTime is below 2;
			 // otherwise it adds that value to 15 s as milliseconds, so 20000 gives 35000.
			 if(KaiKouBaoZanTing.longTime<2){
				 int megeTime = 15 * 1000 + mDataList.size() * 7 * 1000;
					System.out.println("背诵时间长度2：" + megeTime);
					return megeTime;
			 }
			 int megeTime = 15 * 1000 +KaiKouBaoZanTing.longTime;
				System.out.println("背诵时间长度3：" + megeTime);
				return megeTime;
		}		 
	}

	/*
	 * 录音时间完成
	 */
	private void doRecordTimeOver() {
		// Runs on mHandler's thread once the full time has passed. The timer task has already
		// fired, so it is not cancelled here, and the label shows the full length formatted by
		// setTimes.
		mIsRecording = false;
		mRecordTool.stopRecording();
		mReciteProgressBtn.stop();
		mTimerTextView.stop();
		String time = setTimes(calculateRecordTime());
		mTimerTextView.setText(time);
		if (!TextUtils.isEmpty(time)) {
			tv_total_duration.setText("/" + time);
		}
		mSaverecite.setText(R.string.reciteagain);
		tv_total_duration.setVisibility(View.VISIBLE);
		changeViewState();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.recordsuspendbtn:
			doSuspendClick(v, event);
			break;
		case R.id.saveandreciteagianbtn:
			doSaveAndReciteAgainClick(v, event);
			break;
		}
		// Returning false leaves the event to the button's own handling, so press states and
		// clicks still occur.
		return false;
	}

	
	

	/**
	 * A Timer whose pending task reference is replaced on each start. stop cancels only that task;
	 * the timer thread lives on until cancel is called in onDestroy.
	 */
	class MyRecordTimer extends Timer {
		private TimerTask mTask = null;

		public MyRecordTimer() {
		}

		public void start(int time) {

			mTask = new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer thread, so it only posts a message instead of touching
					// views.
					mHandler.sendEmptyMessage(RECORDTIMEOVER);
				}
			};
			this.schedule(mTask, time);
		}

		public void stop() {
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
		}
	}

	 /**
	  * Assigned the first time playMedia runs; buildMediaSource reads it, so it must not be called
	  * before then.
	  */
	 DataSource.Factory dataSourceFactory;
	 
	 private MediaSource buildMediaSource(Uri uri) {
			return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));

		}
	// 开始录音提示音
		public static final String START_RECORD = "file:///android_asset/kaikoubao/sound/start_record.mp3";
		private ExoPlayer mp; 
		/**
		 * The player and the data source factory are built once and kept. Each call prepares a new
		 * source from the URL and plays it as soon as it is ready.
		 */
		private void playMedia(String soundUrl) {
			if (mp == null) {
				DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(MyApp.getInstance()).build();
		         dataSourceFactory = new DefaultDataSourceFactory(
		                MyApp.getInstance(),
		                Util.getUserAgent(MyApp.getInstance(), MyApp.getInstance().getPackageName()),
		                bandwidthMeter);

		         AdaptiveTrackSelection.Factory videoTrackSelectionFactory =new AdaptiveTrackSelection.Factory();
		         DefaultTrackSelector trackSelector =
		                new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
		        

		        // Create the player
		        mp = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);
			}
			
			

			Uri uri = Uri.parse(soundUrl);
			MediaSource mediaSource = buildMediaSource(uri);
			mp.prepare(mediaSource);
			mp.setPlayWhenReady(true);//准备完成立即播放
		 
		}
	/*
	 * 录音播放完毕
	 */
	@Override
	public void doComplete() {
		// Called by the record tool when playback ends; returning to the complete state makes the
		// next play tap start from the beginning.
		mReciteProgressBtn.stop();
		mTimerTextView.stop();
		mIsPlayComplete = true;
		mSuspendeBtn.setBackgroundResource(R.drawable.btn_read2);
		mPlayIsSuspend = true;
	}

	class MyAdapter extends BaseAdapter {
		MyAdapter() {

		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			KaiKouBaoRecitTextView recit = null;
			// Recycled rows already carry the rect listener, so it is set only on newly created
			// ones.
			if (convertView == null) {
				recit = new KaiKouBaoRecitTextView(mContext);
				recit.setmRectListener(KaiKouBaoReciteTextOfRecord.this);
			} else {
				recit = (KaiKouBaoRecitTextView) convertView;
			}
			// While recording, every row starts fully hidden; afterwards, rows start shown.
			if (mIsRecording) {
				recit.setmShowMode(KaiKouBaoRecitTextView.ALLHIDE);
			} else {
				recit.setmShowMode(KaiKouBaoRecitTextView.SHOWALLFIRST);
			}

			recit.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_24));
			recit.setLineSpacing(5f, 1f);
			recit.setTextColor(KaiKouBaoReciteTextOfRecord.BROWNNESS);
			recit.setText(mDataList.get(position));
			// The boolean tells the row whether its lines are of the English data type.
			if (mIsRecording) {// 录音中根据内容集合对内容进行模糊处理
				if (mDatatype == 1) {
					recit.showHideSentence(mDataList.get(position), true);
				} else {
					recit.showHideSentence(mDataList.get(position), false);
				}
			}

			return recit;
		}

	}

	@Override
	public boolean onRectClick(Rect rect) {
		// Allows up to three distinct areas per take. An area already revealed is always accepted
		// again without using a slot, and a fourth new one is refused; for example A, B and C are
		// accepted, A again is accepted, and D is refused. contains compares Rect values, not
		// instances.
		if (mhasTouchRect.size() >= 3 && !mhasTouchRect.contains(rect))
			return false;
		if (!mhasTouchRect.contains(rect) && mhasTouchRect.size() < 3)
			mhasTouchRect.add(rect);
		return true;
	}

	public String setTimes(long times) {

		SimpleDateFormat formatter_minute = new SimpleDateFormat("HH:mm:ss");
		formatter_minute.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return formatter_minute.format(times);

	}
}
