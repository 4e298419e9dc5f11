/*
 * Plays a two-role dialogue line by line and scores the lines the user speaks. SetData builds the
 * audio list, putting a copied blank sound in place of the chosen role's lines, and starts
 * KaiKouBaoPlayPlayer. The player calls back onChangeNext to show each line on role A (even index)
 * or role B (odd index), and onOneWordReadComplete when a line's audio ends. For a chosen role
 * that callback starts AiETP recording. onInfo grades the result, and sendmessge routes it through
 * mHandler to showRightOrWrong, which plays a feedback sound, records the outcome per role, and
 * after three seconds moves on or repeats the line.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.garsavel.online_study.exercise.KaiKouBaoPage;
import com.garsavel.online_study.model.IKaiKouBaoMusicPlayChangeNext;
import com.garsavel.online_study.model.KaiKouBaoBaseData;
import com.garsavel.online_study.model.KaiKouBaoChangeContainerTool;
import com.garsavel.online_study.model.KaiKouBaoPlayPlayer;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.solnovik.engine.aietp.AiETP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as the player's change-next callback and as AiETP's info listener; both button listeners
 * return false, so touch events still reach the buttons themselves.
 */
public class KaiKouBaoPlayText extends KaiKouBaoContainer implements View.OnTouchListener,IKaiKouBaoMusicPlayChangeNext,AiETP.OnInfoListener{ 

	
	/**
	 * The last three asset URIs are played through playMedia; setSoundData copies BLANK_SOUND's
	 * asset to storage by its asset-relative path and hands on BLANK_SOUND only where that fails.
	 */
	public static final String BLANK_SOUND="file:///android_asset/kaikoubao/sound/blank.mp3";
	public static final String START_RECORD="file:///android_asset/kaikoubao/sound/start_record.mp3";
	public static final String EVALUATION_WRONG="file:///android_asset/kaikoubao/sound/evaluation_wrong.mp3";
	public static final String EVALUATION_RIGHT="file:///android_asset/kaikoubao/sound/evaluation_right.mp3";
	private Context mContext=null;
	private Button mChooseRoleBtn=null;
	private Button mSuspendBtn=null;
	private ArrayList<String> mEnglishData=null;
	/**
	 * mDataPath keeps the lesson's own audio paths; mNewDataPath is the copy the player actually
	 * plays, with blanks for the user's lines.
	 */
	private ArrayList<String> mDataPath=new ArrayList<String>();
	private ArrayList<String> mNewDataPath=new ArrayList<String>();
	private KaiKouBaoPlayPlayer mPlayer=null;
	/**
	 * True while paused; it picks the suspend button's images and decides whether zanting or
	 * kaishi do anything.
	 */
	private boolean mSuspendflag=false;
	private static final long DELAY_LOOP_CANCEL = 600L;
	private LinearLayout mAroleView=null;
	private LinearLayout mBroleView=null;
	private LinearLayout mScoreBar=null;
	private TextView mScore=null;
	private KaiKouBaoRole mRole_A=null;
	private KaiKouBaoRole mRole_B=null;
	/**
	 * One of the ROLE_ codes from KaiKouBaoPlayTextOfChooseRole, fixed for the life of this view.
	 */
	private int mRoleType=-1;
	/**
	 * Talk animation of the role whose line is current; it is stopped and replaced on every line
	 * change.
	 */
	private AnimationDrawable mCurrentAnimation=null;
	private AnimationDrawable mAnimation=null;
	private KaiKouBaoRole mCurrentRole=null;
	/**
	 * Index of the current line, -1 until the first onChangeNext; the result lists are indexed by
	 * half of it.
	 */
	private int mCurrentNum=-1;
	/**
	 * Count of right answers across both roles, shown in mScore as "X" followed by the count.
	 */
	private int mRightNum=0;
	/**
	 * Element k holds the outcome of that role's k-th line, that is, line index / 2.
	 */
	private ArrayList<Boolean> mRoleA_Results=new ArrayList<Boolean>();
	private  ArrayList<Boolean> mRoleB_Results=new ArrayList<Boolean>();
	
	private Message message=null;
	

	
	/**
	 * mRoleType is set before initView, because initView marks the chosen roles from it.
	 */
	public KaiKouBaoPlayText(Context context,int roleType,KaiKouBaoBaseData data) {
		super(context, R.layout.kaikoubao_play_view);
		mContext=context;
		mRoleType=roleType;
		showTitle();
		initView(getmLayout());
		setmKKBData(data);
	}
	
	/**
	 * Sends message code 253 to KaiKouBaoPage's static handler; closeTitle sends 252 the same way.
	 */
	private void showTitle(){
		message=new Message();
		message.what=253;
		KaiKouBaoPage.mHandler.sendMessage(message);
	}
	
	private void closeTitle(){
		message=new Message();
		message.what=252;
		KaiKouBaoPage.mHandler.sendMessage(message);
	}
	

	@Override
	public void SetData() {
		mEnglishData=getmKKBData().getmEnglishData();
		mPlayer=new KaiKouBaoPlayPlayer();
		mPlayer.setmName("play");
		mDataPath=getmKKBData().getmAudioDataPath();
		mPlayer.setmOldDataPath(mDataPath);
		// setSoundData changes a clone, so mDataPath and the data object keep the original audio.
		mNewDataPath=setSoundData((ArrayList<String>) mDataPath.clone(), mRoleType);
		mPlayer.setmDataPath(mNewDataPath);
		mPlayer.setmChangeNextCallBack(this);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPlayer.startReclyPlayMusic(0);
			}
		}, 500);
		
	}
	

    // Copies the blank sound to storage and puts it in place of the lines the user reads himself
    private ArrayList<String> setSoundData(ArrayList<String> data,int roleType){
    	FileInputStream is;
    	String str=BLANK_SOUND; // the asset itself, where the copy fails
    	AssetManager am=mContext.getAssets();
			try {
				// The whole asset is read into one buffer sized by available().
				is=am.openFd("kaikoubao/sound/blank.mp3").createInputStream();
				byte[] buffer=new byte[is.available()];
				is.read(buffer);
				is.close();
				// A fixed file name, so each call overwrites the same file. DSYSFILES is made first.
				File f=new File(Environment.getExternalStorageDirectory(),"/DSYSFILES/"+"123.mp3");
				f.getParentFile().mkdirs();
				FileOutputStream fos=new FileOutputStream(f);
				fos.write(buffer);
				fos.close();
				str=f.getPath();
				System.out.println("path:"+str);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    		// With four paths, ROLE_A blanks indices 0 and 2 and ROLE_B blanks 1 and 3, the
	    		// lines onChangeNext gives to that role; any other roleType returns the list
	    		// unchanged.
	    		if(roleType==KaiKouBaoPlayTextOfChooseRole.ROLE_A){
	    			for(int i=0;i<data.size();i++){
	    				if(i%2==0){
	    					data.set(i, str);
	    				}
	    			}
	    		}
	    		if(roleType==KaiKouBaoPlayTextOfChooseRole.ROLE_B){
	    			for(int i=0;i<data.size();i++){
	    				if(i%2==1){
	    					data.set(i, str);
	    				}
	    			}
	    		}
	    		if(roleType==KaiKouBaoPlayTextOfChooseRole.ROLE_ALL){
	    			for(int i=0;i<data.size();i++){
	    					data.set(i, str);
	    			}
	    		}
    	return data;
    }
    
	private void initView(View view){
		mChooseRoleBtn=(Button)view.findViewById(R.id.chooserole);
		mChooseRoleBtn.setOnTouchListener(this);
		mSuspendBtn=(Button)view.findViewById(R.id.playsuspendbtn);
		mSuspendBtn.setOnTouchListener(this);
		mAroleView=(LinearLayout)view.findViewById(R.id.Arole);
		mBroleView=(LinearLayout)view.findViewById(R.id.Brole);
		mScoreBar=(LinearLayout)view.findViewById(R.id.scorebar);
		mScore=(TextView)view.findViewById(R.id.score);
		mRole_A=new KaiKouBaoRole(mContext);
		mRole_A.setRoletextbouncedBg(R.drawable.act_box_1);
		mRole_A.setRoleAlignParentLeft(true);
		mRole_A.getmRole().setBackgroundResource(R.drawable.xd1_0001);
		mRole_B=new KaiKouBaoRole(mContext);
		mRole_B.setRoletextbouncedBg(R.drawable.act_box_2);
		mRole_B.setRoleAlignParentRight(true);
		mRole_B.getmRole().setBackgroundResource(R.drawable.xe1_0001);
		mAroleView.addView(mRole_A.getmMainView());
		mBroleView.addView(mRole_B.getmMainView());		
		// Chosen roles are the ones onOneWordReadComplete records and grades.
		if(mRoleType==KaiKouBaoPlayTextOfChooseRole.ROLE_A){
			mRole_A.setmIsChoose(true);
		}else if(mRoleType==KaiKouBaoPlayTextOfChooseRole.ROLE_B){
			mRole_B.setmIsChoose(true);
		}else if(mRoleType==KaiKouBaoPlayTextOfChooseRole.ROLE_ALL){
			mRole_A.setmIsChoose(true);
			mRole_B.setmIsChoose(true);
		}
	}
	
	private void doChooseRoleClick(View v,MotionEvent event){
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			v.setBackgroundResource(R.drawable.button01_pre_yellow);
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			v.setBackgroundResource(R.drawable.button01_nor);
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			v.setBackgroundResource(R.drawable.button01_nor);
			// On release it switches to the role choice, then shuts down animation, player and
			// engine.
			KaiKouBaoChangeContainerTool.getInstance(null).gotoPlayTextOfchooseRole(null);
			if(mCurrentAnimation!=null&&mCurrentAnimation.isRunning()){
				mCurrentAnimation.stop();
			}
			if(mPlayer.isPlaying()){
				mPlayer.stopPlay();
			}
			AiETP.getInstance().stop();
			mPlayer.release();
			// Drops any queued grading message and the pending three-second step, so none of them
			// reach the released player.
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * The player stays alive with its stop flag set, so dostartPlay can resume it with
	 * reStartReclyPlay.
	 */
	private void doSuspendPlay(){
			AiETP.getInstance().stop();
			mSuspendflag=true;
			if(mPlayer.isPlaying()){
				mPlayer.stopPlay();
			}
			mPlayer.setStop(true);
			if(mCurrentAnimation!=null&&mCurrentAnimation.isRunning()){
				mCurrentAnimation.stop();
			}
	}

	private void dostartPlay(){
		mSuspendflag=false;
			mPlayer.setStop(false);
			mPlayer.reStartReclyPlay();
			if(mCurrentAnimation!=null){
				mCurrentAnimation.start();
			}
		
	}
	/**
	 * Down and move only change the image; the pause or resume happens on ACTION_UP, chosen by
	 * mSuspendflag.
	 */
	private void doSuspendClick(View v,MotionEvent event){
		if(mSuspendflag==false){
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.button_soundplayup);
			}else if(event.getAction()==MotionEvent.ACTION_MOVE){
				v.setBackgroundResource(R.drawable.button_soundplayup);
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.button_soundplaydown);
				doSuspendPlay();
			}
		}else if(mSuspendflag==true){
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.button_soundplaydown);
			}else if(event.getAction()==MotionEvent.ACTION_MOVE){
				v.setBackgroundResource(R.drawable.button_soundplaydown);
			}else if(event.getAction()==MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.button_soundplayup);
				dostartPlay();
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.chooserole:
			doChooseRoleClick( v, event);
			// closeTitle runs for every touch event on this button, not only ACTION_UP.
			closeTitle();
			break;
		case R.id.playsuspendbtn:
			doSuspendClick( v, event);
			break;
		default:
			break;
			
		}
		return false;
	}

	/**
	 * Pauses as if the button were released, but only when not already paused and the view is not
	 * destroyed (onDestroy nulls mSuspendBtn); kaishi is the reverse.
	 */
	public void zanting(){
		if(mSuspendBtn!=null&&mSuspendflag==false){
			mSuspendBtn.setBackgroundResource(R.drawable.button_soundplaydown);
			doSuspendPlay();
		}
	}
	public void kaishi(){
		if(mSuspendBtn!=null&&mSuspendflag==true){
			mSuspendBtn.setBackgroundResource(R.drawable.button_soundplayup);
			dostartPlay();	
		}
		
	}

	@Override
	public void onChangeNext(int num) {
		if(mCurrentNum!=num){
		mCurrentNum=num;
		}
		// An index past the text list changes nothing on screen.
		if(num>=mEnglishData.size()){
			System.out.println("返回");
			return;
		}
		mRole_A.dimessTextContent();
		mRole_B.dimessTextContent();
		// Resets both roles to their still frames before the next speaker starts talking.
		if(mCurrentAnimation!=null){
			mCurrentAnimation.stop();
			mRole_A.stopAnimation();
			mRole_B.stopAnimation();
			mRole_A.getmRole().setBackgroundResource(R.drawable.xd1_0001);
			mRole_B.getmRole().setBackgroundResource(R.drawable.xe1_0001);
			mCurrentAnimation=null;
		}
		// Even lines go to role A and odd lines to role B, the same split setSoundData uses.
		int temp=num%2;
		if(temp==0){
			mRole_A.showTextContent(mEnglishData.get(num));
			mRole_A.ShowAnimation(R.drawable.a_talk);
			mCurrentAnimation=mRole_A.getmRoleAnimation();
			mCurrentRole=mRole_A;
		}else if(temp==1){
			mRole_B.showTextContent(mEnglishData.get(num));
			mRole_B.ShowAnimation(R.drawable.b_talk);
			mCurrentAnimation=mRole_B.getmRoleAnimation();
			mCurrentRole=mRole_B;
		}
		
	}

	@Override
	public void onPlayFinish() {
		// Both result lists go into the shared data before the result screen opens.
		if(mCurrentAnimation!=null&&mCurrentAnimation.isRunning()){
			mCurrentAnimation.stop();
		}
		mRole_A.dimessTextContent();
		mRole_B.dimessTextContent();
		getmKKBData().setmRoleA_Results(mRoleA_Results);
		getmKKBData().setmRoleB_Results(mRoleB_Results);
		System.out.println("onPlayFinish");
		KaiKouBaoChangeContainerTool.getInstance(null).gotoKaiKoubaoPlayResult(mRoleType, getmKKBData());
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	//释放相关资源
	@Override
	public void onDestroy() {
		super.onDestroy();	
		System.out.println("onDestroy");
		closeTitle();
		if(mCurrentAnimation!=null&&mCurrentAnimation.isRunning()){
			mCurrentAnimation.stop();
		}
		// Shutdown follows the same order as doChooseRoleClick, then also releases the feedback
		// ExoPlayer.
		if(mPlayer.isPlaying()){
			mPlayer.stopPlay();
		}
		AiETP.getInstance().stop();
		mPlayer.release();
		mHandler.removeCallbacksAndMessages(null);
		releaseMedia(mp);
		mp=null;
		mSuspendBtn=null;
	}
	


	@Override
	public void onOneWordReadComplete(long time) {
		// time is used as the line index; if AiETP will not start, the line is graded as right.
		if(mCurrentRole.ismIsChoose()){
			mCurrentRole.showProgressicon(R.drawable.icon_luyin_close);
			playMedia(START_RECORD);
			if (AiETP.getInstance().start(mEnglishData.get((int)time), this)==false) {
					sendmessge(0, R.drawable.icon_luyin_right);
			}		
		}else{
			// Roles the user does not read are not graded and go straight to the next line.
			mCurrentRole.dimessProgressicon();
			mPlayer.playNext();
			mPlayer.mRightOrWrong=true;
		}
	}
	
    private void releaseMedia(ExoPlayer mp) {
        if (mp != null) {
            mp.release();
        }
    }
	

    /**
     * The progress icon is shown and hidden at once; then a feedback sound plays and the other
     * role reacts.
     */
    private void showRightOrWrong(final int res){
    	mCurrentRole.showProgressicon(res);
    	if(res==R.drawable.icon_luyin_right){
			mCurrentRole.dimessProgressicon();
    		playMedia(EVALUATION_RIGHT);
    	}else{
			mCurrentRole.dimessProgressicon();
    		playMedia(EVALUATION_WRONG);
    	}
    	// mCurrentAnimation must be set by onChangeNext before any grading arrives.
    	if(mCurrentAnimation.isRunning()){
			mCurrentAnimation.stop();
		}
    	if(mCurrentRole==mRole_A){
    		if(res==R.drawable.icon_luyin_right){		
    			mScoreBar.getVisibility();
    			mRightNum++;
    			mScore.setText("X"+mRightNum);
    			mRole_B.ShowAnimation(R.drawable.b_talk_right);
    			if(mRoleA_Results.size()<mCurrentNum/2+1){
    				mRoleA_Results.add(true);
    			}else{
    				mRoleA_Results.set(mCurrentNum/2,true);
    			}
    		}else{
    			mRole_B.ShowAnimation(R.drawable.b_talk_wrong);
    			if(mRoleA_Results.size()<mCurrentNum/2+1){
    				mRoleA_Results.add(false);
    			}else{
    				mRoleA_Results.set(mCurrentNum/2,false);
    				System.out.println(""+mCurrentNum+mCurrentNum/2);
    			}
    		}
    	}else if(mCurrentRole==mRole_B){
    		if(res==R.drawable.icon_luyin_right){
    			mScoreBar.getVisibility();
    			mRightNum++;
    			mScore.setText("X"+mRightNum);
    			mRole_A.ShowAnimation(R.drawable.a_talk_right);
    			if(mRoleB_Results.size()<mCurrentNum/2+1){
    				mRoleB_Results.add(true);
    			}else{
    				mRoleB_Results.set(mCurrentNum/2,true);
    			}
    		}else{
    			mRole_A.ShowAnimation(R.drawable.a_talk_wrong);
    			if(mRoleB_Results.size()<mCurrentNum/2+1){
    				mRoleB_Results.add(false);
    			}else{
    				mRoleB_Results.set(mCurrentNum/2,false);
    			}
    		}
    	}
    	// Three seconds later a right answer moves to the next line and a wrong one repeats it via
    	// continueEvaluat.
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
		    	if(res==R.drawable.icon_luyin_right){
					mCurrentRole.showProgressicon(R.drawable.icon_luyin_close);
					mCurrentRole.dimessProgressicon();
					mPlayer.playNext();
		    	}else{
					mCurrentRole.showProgressicon(R.drawable.icon_luyin_close);
					mCurrentRole.dimessProgressicon();
					mPlayer.continueEvaluat();
		    	}
				
			}
		}, 3000L);
    	
    	
    }
	/**
	 * Created with the constructing thread's looper, so showRightOrWrong runs there whatever
	 * thread sendmessge is called from.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				showRightOrWrong(msg.arg1);
				break;
			default:
				break;
			}
		};
	};
	
	private ExoPlayer mp;
	private MediaSource buildMediaSource(Uri uri){
		return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
	}
	
	DataSource.Factory dataSourceFactory;
    /**
     * The ExoPlayer is built once and reused; each call replaces its source, so a new sound cuts
     * off the previous one.
     */
    private void playMedia(String path) {
    	   if(mp==null){
        	DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(MyApp.getInstance()).build();
            dataSourceFactory = new DefaultDataSourceFactory(MyApp.getInstance(),
            		Util.getUserAgent(MyApp.getInstance(), MyApp.getInstance().getPackageName()),bandwidthMeter);
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector =new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
             mp = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);
        }

        mp.setPlayWhenReady(false);
        MediaSource videoSource = buildMediaSource(Uri.parse(path));// The MediaSource represents the media to be played.
	    mp.prepare(videoSource);// Prepare the player with the source.
	    mp.setPlayWhenReady(true);
		
	}
    


	@Override
	public void onInfo(int what, int result, int extra) {
		 // A result of 0 is graded by accuracy and any other result counts as wrong; accuracy
		 // 0x4B00 gives 75, which is right, while 0x4600 gives 70, which is wrong.
		 if (result == 0) {
		    if (getAccurate(AiETP.getInstance().getScore()) > 70) {
		    	sendmessge(0, R.drawable.icon_luyin_right);
		    } else {
		    	sendmessge(0, R.drawable.icon_luyin_wrong);	
		    }
		 } else {
			 sendmessge(0, R.drawable.icon_luyin_wrong);	
		 }
		
		
	}
	

	
	/**
	 * Every grade goes through mHandler as what 0, with the icon resource in arg1.
	 */
	private void sendmessge(int what,int arg1){
		Message msg=new Message();
		msg.what=what;
		msg.arg1=arg1;
		mHandler.sendMessage(msg);
	}
	
	// Constants for score parsing
	private static final int MASK_ACCURATE = 0x0000FF00;
	/**
	 * The accuracy byte, shifted down: 0x1234 gives 0x12 (18).
	 */
	private int getAccurate(int score) {
		return (score & MASK_ACCURATE) >> 8;
	}	

}
