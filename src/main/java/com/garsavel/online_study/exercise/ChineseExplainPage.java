/*
 * Shows a Chinese reading exercise in a SyncShowView and plays its narration with ExoPlayer,
 * highlighting each sentence as the audio reaches it. onDetailInfoLoadOK takes the first exercise
 * and stores the parser result's sentence list, lead-in list and sound URL, and it creates the
 * player. A play request comes from the play-all button or from an in-text sound button through
 * the JavaScript interface. It becomes a sentence range, and startPlay hands that range to a
 * PlayRunnable thread. The thread drives the player through post, polls its position, and sends
 * highlight and finish messages to mMsgHandler. The range fields written by startPlay are read by
 * that thread.
 */
package com.garsavel.online_study.exercise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.adapter.DaoDuAdapter;
import com.garsavel.online_study.exam.RightExamTools;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.parser.BaseParser;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.util.MyLog;
import com.garsavel.online_study.util.ScreenStatusReceiver;
import com.garsavel.online_study.view.SyncShowView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the SyncShowView operation callbacks (onDaoDuClick, onSoundClick) and the clicks of the
 * explain, play-all and bear buttons.
 */
public class ChineseExplainPage extends ExercisePage implements SyncShowView.OnOperactionListener, View.OnClickListener{
	private final static String TAG = "ChineseExplainPage";
	
	/**
	 * Passed to setJSInterface together with this object, so scripts in the shown page can reach
	 * onSoundButtonClick.
	 */
	private static final String INTERFACE_NAME = "ExplainJS";
	
	private ArrayList<ExerciseItem> mExerciseList = null;
	
	private TextView mTitleTextView = null;
	private Button mJianJieButton = null;
	private Button mPlayAllButton = null;
	private SyncShowView mSyncShowView = null;
	private BaseParser.Result mParserResult = null;
	private ListView mDaoDuListView = null;
	private DaoDuAdapter mDaoDuAdapter = null;
	private ImageButton bear_button = null;
	private FrameLayout mExamViewRootContainer = null;
	private RightExamTools mToolsView = null;
	private RelativeLayout bottomBar = null;
	
	/**
	 * Starts false; switchExplain flips it, showing getFenDuanText when true and getMainText when
	 * false.
	 */
	private boolean mbCurrentIsJiangJie = false;;
	private PlayRunnable mPlayRunnable = null;
	/**
	 * Set to PREPARING by prepareSound and reset to IDLE or PREPARE_FAIL by the player listener.
	 */
	private int mPlayerPrepareStatus = PlayerStatus.IDLE;
	private ArrayList<BaseParser.JuZiItem> mJuZiList = null;
	/**
	 * True while play-all is active; only procPlayAll flips it, and the button label and icon
	 * follow it.
	 */
	private boolean mIsPlayAll = false;
	/**
	 * Paragraph index of the in-text sound button now playing, or -1; clicking the same index
	 * again stops playback.
	 */
	private int mPlayingButtonIndex = -1;
	/**
	 * Range of mJuZiList indices being played, written by startPlay and read by the worker loop.
	 */
	private int mStartJuZiIndex = 0;
	private int mEndJuZiIndex = 0;
	/**
	 * Start and end bounds of the range, compared directly against player.getCurrentPosition(),
	 * which is in milliseconds.
	 */
	private int mStartTime = 0;
	private int mEndTime = 0;
	
	private ExoPlayer player;
	DataSource.Factory dataSourceFactory;
	private String mUrl;
	/**
	 * When true, the next play-all restarts at sentence 0 instead of resuming. It is set after a
	 * paragraph play and on STATE_ENDED, and cleared when play-all starts.
	 */
	private boolean isAllBegin=true;
	
	/**
	 * Message codes for mMsgHandler, which lets the worker thread update the view on the handler's
	 * thread.
	 */
	private static final int EVENT_SELECT_JUZI = 106;
	private static final int EVENT_PLAY_FINISH = 107;
	
	@SuppressLint("HandlerLeak")
	private Handler mMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case EVENT_SELECT_JUZI:{
				int index = msg.arg1;
				mSyncShowView.selectJuZi(index);
			}break;
			case EVENT_PLAY_FINISH:{
				procPlayFinish();
			}break;
			// Sent by the screen-off listener; clicking the play-all button while it is playing
			// toggles play-all off and pauses.
			case 200:
				mPlayAllButton.performClick();
				break;
			}
			
		}
	};
	/**
	 * Status codes stored in mPlayerPrepareStatus.
	 */
	public class PlayerStatus{
		public static final int IDLE = 0;
		public static final int RUN  = 1;
		public static final int PAUSE = 2;
		public static final int STOP = 3;
		public static final int PREPARING = 6;
		public static final int PREPARE_OK = 7;
		public static final int PREPARE_FAIL = 8;
	}
	
	/**
	 * The layout is inflated by the superclass before initView looks up views. The screen receiver
	 * is then created and its listener registered.
	 */
	public ChineseExplainPage(Activity cxt, IPopupView popupView){
		super(cxt, R.layout.page_chinese_explain, popupView);
		initView();

		screenStatusReceiver=new ScreenStatusReceiver(cxt);
		screenStatusReceiver.begin(new ScreenStatusReceiver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				Log.e("屏幕亮屏","--");
			}
			@Override
			public void onScreenOff() {
				Log.e("屏幕息屏","--");
				// isFastClick returns true only if at least 1000 ms passed since its previous
				// call, so repeated screen-off events within a second do nothing. Pausing happens
				// only while the button shows the "暂停" label set during play-all.
				if (ChineseExplainPage.isFastClick()){
					if(mPlayAllButton.getText().toString().equals("暂停")){
						mMsgHandler.sendEmptyMessage(200);
					}
				}
			}
			@Override
			public void onUserPresent() {
			}

			@Override
			public void onHome(Intent data) {
				// Only the "homekey" reason triggers onStop, which pauses the player.
				String reason=data.getStringExtra("reason");
				if(reason!=null){
					if(reason.equals("homekey")){
						Log.e("gz_home","点击了home键");
						ChineseExplainPage.this.onStop();
					}
				}
			}
		});
	}

	/**
	 * Static, so each new page replaces the receiver kept by earlier instances.
	 */
	public static ScreenStatusReceiver screenStatusReceiver;

	/**
	 * Binds views and listeners; the lead-in list starts hidden.
	 */
	private void initView(){
		mTitleTextView = (TextView)findViewById(R.id.title_textview);
		mJianJieButton = (Button)findViewById(R.id.showExplain);
		mPlayAllButton = (Button) findViewById(R.id.playAll);
		bottomBar = (RelativeLayout) findViewById(R.id.tools);
		bear_button = (ImageButton) findViewById(R.id.bear_button);
		mExamViewRootContainer = (FrameLayout)findViewById(R.id.exam_system_paper_view_paper_root);
		mToolsView = (RightExamTools)findViewById(R.id.exam_system_tools_view);
		mSyncShowView = (SyncShowView)findViewById(R.id.sync_show_view);
		mSyncShowView.setVerticalScrollBarEnabled(false);
		mSyncShowView.setOnOperationListener(this);
		mDaoDuListView = (ListView)findViewById(R.id.daodu_listview);
		mDaoDuAdapter = new DaoDuAdapter(mContext);
		mDaoDuAdapter.setListView(mDaoDuListView);
		mDaoDuListView.setAdapter(mDaoDuAdapter);
		mDaoDuListView.setVisibility(View.GONE);
		mJianJieButton.setOnClickListener(this);
		mPlayAllButton.setOnClickListener(this);
		bear_button.setOnClickListener(this);
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only pauses the player; a running worker keeps polling.
		if(player!=null){
			player.setPlayWhenReady(false);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The worker is stopped and waited on before the player is released and nulled, and its
		// loop ends once player is null.
		if(mPlayRunnable!=null)mPlayRunnable.exitAndWait();
		if (player != null){
			player.release();
			player=null;
		}
		if(screenStatusReceiver!=null){
			screenStatusReceiver.unregisterListener();
		}

	}

	@Override
	public void onDetailInfoLoadOK(ArrayList<ExerciseItem> list) {
		MyLog.eLength("215615616","1-"+JSON.toJSONString(list));
		// Only the first exercise is used; an empty or null list leaves the page unfilled.
		this.mExerciseList = list;
		if (this.mExerciseList != null
				&& this.mExerciseList.size() > 0 ) {
			MyLog.log("1111+++"+mExerciseList.get(0).mTitle.toString());
			ExerciseItem item;
			MenuItem menuItem = null;
			item = this.mExerciseList.get(0);
			menuItem = item.mMenuItem;
			if (menuItem != null){
				mTitleTextView.setText(menuItem.mName);
			}
			this.mSyncShowView.setJSInterface(this, INTERFACE_NAME);
			this.mSyncShowView.setExercise(this.mExerciseList.get(0));
			Object ret = this.mSyncShowView.getParserResult();
			// Sentences, lead-ins and sound are loaded only for a BaseParser.Result. Otherwise
			// mJuZiList stays null and play requests only change button state.
			if(ret instanceof BaseParser.Result){
				this.mParserResult = (BaseParser.Result)ret;

				MyLog.eLength("156413213","-1-"+JSON.toJSONString(this.mParserResult));
				this.mJuZiList = this.mParserResult.getJuZiList();
				this.mDaoDuAdapter.setList(this.mParserResult.getDaoDuList());
				this.prepareSound(this.mParserResult.getSoundUrl());
			}

		}
	}
	@Override
	public void onDetailInfoLoadFail(ArrayList<ExerciseItem> list) {
		
	}
	/**
	 * The adapter and list are touched only when the index changes, so repeated clicks on the same
	 * entry cost nothing.
	 */
	public void onDaoDuClick(int index) {
		int selectedIndex = this.mDaoDuAdapter.getSelection();
		if(selectedIndex != index){
		    this.mDaoDuAdapter.setSelection(index);
		    this.mDaoDuAdapter.notifyDataSetChanged();
		    this.mDaoDuListView.setSelection(index);
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showExplain:
			// While play-all is active the sound buttons are shown again before the content is
			// swapped.
			if(mIsPlayAll){
				this.mSyncShowView.showAllSoundButton();
			}
			this.switchExplain();
			
			break;
		case R.id.playAll:
			this.procPlayAll();
			break;
		case R.id.bear_button:
			doBearAction(v);
			break;
		default:
			break;
		}
	}
	//切换简介和文章内容
	@SuppressLint("NewApi")
	private void switchExplain(){
		String htmlContent = null;
		this.mbCurrentIsJiangJie = !this.mbCurrentIsJiangJie;
		if(this.mbCurrentIsJiangJie){
			if(this.mParserResult != null){
				htmlContent = this.mParserResult.getFenDuanText();
			}
		}else{
			if(this.mParserResult != null){
				htmlContent = this.mParserResult.getMainText();
			}
		}
		
		this.mJianJieButton.setSelected(this.mbCurrentIsJiangJie);
		// Captured before setHtmlBody replaces the content, so the delayed runnable can restore
		// the reading position.
		final int posy= this.mSyncShowView.getScrollY();
		MyLog.eLength("5154665156","-1-"+htmlContent);
		this.mSyncShowView.setHtmlBody(htmlContent);



		// Waits 600 ms after setHtmlBody, then restores the old scroll offset and re-highlights
		// the current sentence in the newly set content, on the UI thread.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mSyncShowView.scrollTo(0, posy);
				if(mPlayRunnable != null){
					mPlayRunnable.selectJuzi();
				}
			}
		}, 600);
	}
	//判断该继续论读或者暂停，然后进行操作
	private void procPlayAll(){
		Log.d("lyx","procPlayAll-1-");
		this.mIsPlayAll = !this.mIsPlayAll;
		mPlayAllButton.setSelected(this.mIsPlayAll);
		if(mIsPlayAll){
			mPlayAllButton.setText("暂停");
			Drawable img = mContext.getResources().getDrawable(R.drawable.btn_stop3);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			mPlayAllButton.setCompoundDrawables(img, null, null, null);

		}else{
			mPlayAllButton.setText("朗读");
			Drawable img = mContext.getResources().getDrawable(R.drawable.btn_read3);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			mPlayAllButton.setCompoundDrawables(img, null, null, null);

		}
		Log.d("lyx","procPlayAll-2-");
		if(this.mIsPlayAll == false){
			Log.d("lyx","procPlayAll-3-");
			//pause play
			if(this.mPlayRunnable != null) this.mPlayRunnable.pause();
			this.mSyncShowView.showAllSoundButton();
		}else{
			Log.d("lyx","procPlayAll-4-");
			//restart play
			this.mPlayingButtonIndex = -1;
			this.mSyncShowView.resetSoundButton();
			this.mSyncShowView.hideAllSoundButton();
			if(this.mJuZiList != null ){
				Log.d("lyx","procPlayAll-5-"+(player.getDuration()));
				// Restarts from sentence 0 when the whole text has never started or has ended, when
				// no worker is running, or when the duration is still unknown. Otherwise it only
				// resumes the paused player at its current position.
				if(player==null||player.getDuration() <= 0||isAllBegin||this.mPlayRunnable==null||!this.mPlayRunnable.isRunning()){
					Log.d("lyx","procPlayAll-6-");
					isAllBegin=false;
					// With 12 sentences this plays indices 0 through 11, from the first sentence's
					// start time to the last one's end time.
					this.startPlay(0, this.mJuZiList.size() - 1);
				}
				else{
					Log.d("lyx","procPlayAll-7-");
					player.setPlayWhenReady(true);
				}

			}
		}
	}
	

	/**
	 * Handles EVENT_PLAY_FINISH. It is ignored if a worker is still running, for example one
	 * started before the old finish message arrived. Under play-all, calling procPlayAll toggles
	 * it off and restores the read button.
	 */
	private void procPlayFinish(){
		if(this.mPlayRunnable != null && this.mPlayRunnable.isRunning()){
			return;
		}
		if(this.mIsPlayAll){
			this.procPlayAll();
		}else{
			this.mPlayingButtonIndex = -1;
			this.mSyncShowView.resetSoundButton();
		}
	}
	
	/**
	 * Clicking the playing button stops without waiting. Any other index selects the first
	 * contiguous run of sentences whose mZiRanDuanIndex matches it.
	 */
	public void onSoundClick(int buttonIndex) {
		Log.e(TAG, ", invalid index: "+buttonIndex+" mPlayingButtonIndex:"+mPlayingButtonIndex);
		if(this.mPlayingButtonIndex == buttonIndex){
			this.stopPlay(false);
			this.mPlayingButtonIndex = -1;
		}else{
			int startJuZiIndex = -1;
			int endJuZiIndex = -1;
			
			this.mPlayingButtonIndex = buttonIndex;
			if(this.mJuZiList == null){
				return;
			}
			int juZiIndex = 0;
			for(BaseParser.JuZiItem juZi : this.mJuZiList){
				if(juZi.mZiRanDuanIndex == buttonIndex){
					if(startJuZiIndex < 0){
						startJuZiIndex = juZiIndex;
					}
					endJuZiIndex = juZiIndex;
				}
				else if(endJuZiIndex >= 0){
					break;
				}
				juZiIndex++;
			}
			
			if(startJuZiIndex < 0){
				MyLog.loge("Invalid sound button index!!!");
				return;
			}
			// Makes a later play-all restart from sentence 0 instead of resuming this paragraph.
			isAllBegin=true;
			this.startPlay(startJuZiIndex, endJuZiIndex);
		}
	}
	
	private void startPlay(int startJuZiIndex, int endJuZiIndex){
		MyLog.eLength("5156451616","-1-"+startJuZiIndex+"-"+endJuZiIndex);
        // Only the start index is range-checked; the end index is used as given.
        if(startJuZiIndex >= this.mJuZiList.size()){
        	return ;
        }
        
        this.mStartJuZiIndex = startJuZiIndex;
		this.mEndJuZiIndex = endJuZiIndex;
		this.mStartTime = this.mJuZiList.get(this.mStartJuZiIndex).mStartTime;
		MyLog.eLength("515654564","-1-"+JSON.toJSONString(this.mJuZiList.get(this.mEndJuZiIndex)));
		this.mEndTime = this.mJuZiList.get(this.mEndJuZiIndex).mEndTime;
		
		MyLog.log("play juZi from: "+startJuZiIndex+" to "+endJuZiIndex );
		MyLog.log("play time from: "+this.mStartTime+" to "+this.mEndTime);
		
		playInThread();
	}
	
	private void playInThread(){
		// The previous worker is asked to exit and waited on, up to 20 checks of 120 ms, before
		// the new one is created.
		this.stopPlay(true);
		this.mPlayRunnable = new PlayRunnable(this.mStartJuZiIndex);
		Thread thread = new Thread(this.mPlayRunnable);
		thread.start();
	}
	
	private void stopPlay(boolean waitForExit){
		if(this.mPlayRunnable != null && this.mPlayRunnable.isRunning()){
			if(waitForExit){
				this.mPlayRunnable.exitAndWait();
			}else{
				this.mPlayRunnable.exit();
			}
		}
	}
	/**
	 * Runs on the UI thread via the worker's post. It builds a fresh source from mUrl on every
	 * play, then seeks to mStartTime.
	 */
	private void play() {
		MediaSource mediaSource = buildMediaSource(Uri.parse(mUrl));
		player.prepare(mediaSource);
		player.setPlayWhenReady(true);
		player.seekTo(mStartTime);
	}

	private class PlayRunnable implements Runnable {
		/**
		 * 120 ms between checks in exitAndWait.
		 */
		private final static int WAIT_TIME = 20 * 6; // sleep time for every check while waiting for exit
		/**
		 * 650 ms between position polls, so the highlight moves at most one sentence per poll.
		 */
		private final static int SLEEP_TIME = 1300 / 2; // sleep time for every wake up
		private boolean mIsRunning = false;
		private boolean mIsExiting = false;
		private int mCurrentJuZiIndex = -1;
		/**
		 * Written on the UI thread by the posted runnable and read by the loop, so each check sees
		 * the position from an earlier poll.
		 */
		long time ;
		public PlayRunnable(int startJuZiIndex){
			super();
			this.mCurrentJuZiIndex = startJuZiIndex;
			// Set in the constructor so isRunning is true even before the thread starts running.
			this.mIsRunning = true;
		}
		
		public void run() {
			this.mIsRunning = true;
			this.mIsExiting = false;
			
			post(new Runnable() {
				@Override
				public void run() {
					play();
				}
			});
			ChineseExplainPage.this.selectJuZi(this.mCurrentJuZiIndex);
			time=0;
			// Ends when exit is requested, when the player is nulled, or when the range end time
			// is reached.
			while(!this.mIsExiting&&player!=null){
				post(new Runnable(){
					@Override
					public void run(){
						time = player.getCurrentPosition();
						// On the UI thread the player is paused as soon as its position passes the
						// range end.
						if(time >= (mEndTime)){
							player.setPlayWhenReady(false);
						}
					}
				});
				Log.e("zzj","time="+time+",mEndTime="+mEndTime);
				if(time >= (mEndTime)){
					break;
				}
				// Advances the highlight when the current sentence's end time has passed. For a
				// sentence ending at 3000 ms and time 3100, the index moves up by one.
				if(time >= (mJuZiList.get(this.mCurrentJuZiIndex).mEndTime)){
					if(this.mCurrentJuZiIndex < (mEndJuZiIndex)){
						this.mCurrentJuZiIndex++;
						ChineseExplainPage.this.selectJuZi(this.mCurrentJuZiIndex);
					}
				}
				if(!this.mIsExiting){
					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Clears the highlight, marks the worker stopped, then posts EVENT_PLAY_FINISH for
			// procPlayFinish.
			this.mCurrentJuZiIndex = -1;
			ChineseExplainPage.this.selectJuZi(this.mCurrentJuZiIndex);	
			this.mIsRunning = false;
			this.mIsExiting = true;
			MyLog.log("PlayRunnable exit...");
			ChineseExplainPage.this.postMessage(EVENT_PLAY_FINISH, 0, 0);
		}
		//重新选中当前正在播放的句子
		public void selectJuzi(){
			ChineseExplainPage.this.selectJuZi(this.mCurrentJuZiIndex);
		}
		/**
		 * Posts a pause to the UI thread; the loop is not stopped.
		 */
		public void pause(){

			post(new Runnable(){
				@Override
				public void run(){
					if(player != null )
						player.setPlayWhenReady(false);
				}
			});

		}
		/**
		 * Posts a resume to the UI thread.
		 */
		public void restart(){

			post(new Runnable(){
				@Override
				public void run(){
					if(player != null )
						player.setPlayWhenReady(true);
				}
			});
		}
		/**
		 * Stops the player on the UI thread; the loop notices mIsExiting within one sleep.
		 */
		public void exit(){

			post(new Runnable(){
				@Override
				public void run(){
					if(player != null )
						player.stop();
				}
			});

			this.mIsExiting = true;
		}
		/**
		 * Waits at most 20 × 120 = 2400 ms for mIsRunning to clear, then returns whether or not it
		 * did.
		 */
		public void exitAndWait(){
			this.exit();
			for(int i = 0; this.mIsRunning && i < 20; ++i){
				try {
					Thread.sleep(WAIT_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		public boolean isRunning(){
			return this.mIsRunning;
		}
	}

	/**
	 * Creates the data source factory used by buildMediaSource, with a user agent built from the
	 * package name, and builds the player.
	 */
	private void initializePlayer() {
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this.mContext).build();
		dataSourceFactory = new DefaultDataSourceFactory(this.mContext,
				Util.getUserAgent(this.mContext, this.mContext.getPackageName()), bandwidthMeter);
		AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);


		player = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);
		player.setPlayWhenReady(true);
		player.addListener(new Player.Listener() {
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				// When playback ends, this resets the button to the read state and rewinds to 0.
				// It sets isAllBegin so the next play-all starts over, then posts the finish
				// message.
				if(playbackState == Player.STATE_ENDED) {
					post(new Runnable() {
						@Override
						public void run() {
							mPlayAllButton.setText("朗读");
							Drawable img = mContext.getResources().getDrawable(R.drawable.btn_read3);
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
							mPlayAllButton.setCompoundDrawables(img, null, null, null);
							mPlayerPrepareStatus = PlayerStatus.IDLE;
							isAllBegin=true;
							player.seekTo(0);
							// The worker's flags are set directly so isRunning is already false
							// when procPlayFinish runs, and its loop exits.
							if(mPlayRunnable!=null){
								ChineseExplainPage.this.selectJuZi(-1);
								mPlayRunnable.mIsRunning = false;
								mPlayRunnable.mIsExiting = true;
							}
							player.setPlayWhenReady(false);
							MyLog.log("PlayRunnable exit...");
							ChineseExplainPage.this.postMessage(EVENT_PLAY_FINISH, 0, 0);
						}
					});
				}else if(playbackState == Player.STATE_IDLE){
					mPlayerPrepareStatus = PlayerStatus.IDLE;
				}
			}
			@Override
			public void onPlayerError(PlaybackException e) {
				mPlayerPrepareStatus = PlayerStatus.PREPARE_FAIL;
			}
		});
	}

	private MediaSource buildMediaSource(Uri uri) {
			return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));

	}

	/**
	 * Creates the player only once; the URL is just stored, and preparing waits until play().
	 */
	private void prepareSound(String url){
		mPlayerPrepareStatus = PlayerStatus.PREPARING;
		if(player == null){
			initializePlayer();
		}
		mUrl=url;

	}
	
	/**
	 * Goes through mMsgHandler so highlight requests from the worker thread are applied on the
	 * handler's thread; -1 clears the highlight.
	 */
	private void selectJuZi(int index){
		MyLog.log("select juzi: "+index);
		this.postMessage(EVENT_SELECT_JUZI, index, 0);
	}
	
	private void postMessage(int what, int arg1, Object obj){
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = obj;
		this.mMsgHandler.sendMessage(msg);
	}

	/**
	 * Computes the button center from bottomBar's offset plus the button's own position. With
	 * bottomBar left 0, button left 600 and width 80, centerX is 640. The tools view opens if
	 * hidden and stops otherwise.
	 */
	private void doBearAction(View view){
		if(mToolsView != null) {
			if (mToolsView.getVisibility() != View.VISIBLE) {
				int centerX = bottomBar.getLeft() + view.getLeft()
						+ (view.getWidth() / 2);
				int centerY = bottomBar.getTop() + view.getTop()
						+ (view.getHeight() / 2);

				FrameLayout.LayoutParams l = getToolsDrawLayoutParams();
				mToolsView.start(centerX, centerY, l.leftMargin, l.topMargin,
						l.rightMargin, l.bottomMargin);
				mToolsView.setVisibility(View.VISIBLE);
			}
			else {
				mToolsView.stop();
			}
		}
	}

	/**
	 * 注意这里主要获取画板的LayoutParams,服务于涂鸦图片
	 */
	private FrameLayout.LayoutParams getToolsDrawLayoutParams() {
		FrameLayout.LayoutParams lRoot = (FrameLayout.LayoutParams) this.mExamViewRootContainer
				.getLayoutParams();
		//顶部外边框
		int topMargin=lRoot.topMargin;
		//底部外边框,根据底部填空,判断值是多少
		int bottomMargin = lRoot.bottomMargin +125;
		//左侧外边框
		int leftMargin = lRoot.leftMargin;
		//右侧外边框
		int rightMargin=lRoot.rightMargin;
		// Same size as the root container with its margins copied, except the bottom margin, which
		// gets 125 added; a root bottomMargin of 20 gives 145.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				lRoot.width, lRoot.height);
		lp.leftMargin = leftMargin;
		lp.rightMargin = rightMargin;
		lp.topMargin = topMargin;
		lp.bottomMargin = bottomMargin;

		return lp;
	}

	private final static String BUTTON_NAME_PREFIX = "sound_button_";
	@JavascriptInterface
	public void onSoundButtonClick(String buttonName){
		if(buttonName.length() <= BUTTON_NAME_PREFIX.length()){
			Log.e(TAG, "onSoundButtonClick, invalid button: "+buttonName);
			return;
		}
		try{
			int buttonIndex = Integer.parseInt(buttonName.substring(BUTTON_NAME_PREFIX.length()));
			this.onSoundClick(buttonIndex);

		}catch(NumberFormatException error){
            error.printStackTrace();
            return;
		}

	}

	private static final int MIN_CLICK_DELAY_TIME = 1000;
	private static long lastClickTime;
	/**
	 * Returns true when at least 1000 ms passed since the previous call, and always records the
	 * current time. The first call after class load returns true because lastClickTime starts at
	 * 0.
	 */
	public static boolean isFastClick() {
		boolean flag = false;
		long currentClickTime = System.currentTimeMillis();
		if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
			flag = true;
		}
		lastClickTime = currentClickTime;
		return flag;
	}
	/**
	 * True only if a running process with foreground importance has processName equal to pkgName;
	 * an empty process list gives false.
	 */
	private boolean isTopActivity(String pkgName, Activity cxt){
		ActivityManager activityManager = (ActivityManager) cxt.getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
		if(appProcessInfos.size()==0){
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
			Log.d("gz_top",Integer.toString(appProcess.importance));
			Log.d("gz_top",appProcess.processName);
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				if (appProcess.processName.equals(pkgName)) {
					// 说明在前台！
					Log.d("gz_top","true");
					return true;
				}
			}

		}
		Log.d("gz_top","false");
		return false;

	}
}
