/*
 * A listening-practice screen that shows English sentences in a list and, in one practice mode,
 * their Chinese lines too, while a KaiKouBaoListenPlayer plays the matching audio paths and the
 * current row is highlighted. SetData binds the adapter and, 200 ms later, gives the player the
 * audio list and starts at index 0. The player then calls onChangeNext with each index, which
 * scrolls the list and recolours rows. It calls onCompletion either to dim the last row or to mark
 * the end, so that the next start replays from 0. mSuspendflag holds the pause state and is shared
 * by the touch handler, zanting/kaishi and AgainRead. The practice mode and repeat count are kept
 * here and pushed to the player whenever they change and again on a restart after the end.
 */
package com.garsavel.online_study.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsavel.online_study.model.IKaiKouBaoMusicPlayChangeNext;
import com.garsavel.online_study.model.KaiKouBaoBaseData;
import com.garsavel.online_study.model.KaiKouBaoListenPlayer;
import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class KaiKouBaoListenText extends KaiKouBaoContainer implements OnTouchListener, OnClickListener,IKaiKouBaoMusicPlayChangeNext,KaiKouBaoListenPlayer.OnListenCompletionListener {
	/**
	 * ORANGE marks the row being played, BROWNNESS is used for all other rows, and DARK is the
	 * text colour of a selected mode button.
	 */
	public static final int ORANGE =0xFFFF4200;
	public static final int BROWNNESS =0xFF611500;
	public static final int DARK =0xFFAD4F00;
	private Context mContext = null;
	//播放模式选择
	private PopupWindow mPopupwindow =null;
	
	
	//文本相应的英文数据
	private ArrayList<String> mTextEnglishData = null;
	//文本相应的汉语数据
	private ArrayList<String> mTextChineseData = null;
	//听力模式的才有的音频的路径的集合
	private ArrayList<String> mMuiscDataPath = null;

	
	
	/**
	 * Rows come from ListenTextAdapter, which is bound in SetData.
	 */
	private ListView mContentView = null;

	//暂停按钮
	private Button mSuspendBtn = null;
	/**
	 * The root button opens the repeat-count popup, and its label is replaced with the text of the
	 * chosen count.
	 */
	private Button mListenrootBtn =null;
	/**
	 * These three fields stay null until initmPopupWindowView first inflates the popup, so
	 * showCyclicalModeBtn is only reached after that.
	 */
	private Button mListenonceBtn =null;
	private Button mListentwiceBtn =null;
	private Button mListenthriceBtn =null;
	private Button mNormalmodeBtn =null;
	private Button mStrengthmodeBtn =null;
	private Button mEorCmodeBtn =null;
	
	private ListenTextAdapter mAdapter = null;
	//暂停标志
	private boolean mSuspendflag = false;
	//循环模式
	public final static int ONCE_MODE = 1;
	public final static int TWICE_MODE = 2;
	public final static int THRICE_MODE = 3;
	/**
	 * The value stays -1 only until initVariable sets ONCE_MODE.
	 */
	private int mCyclicalMode = -1;
	//练习模式
	public final static int NORMAL_PRACTICE_MODE = 1;
	public final static int STRENGTH_PRACTICE_MODE = 2;
	public final static int EORC_PRACTICE_MODE = 3;
	private int mPracticeMode =-1;
	//读播控制
	private KaiKouBaoListenPlayer mPlayer = null;
	/**
	 * 布局填充
	 */
	private LayoutInflater inflater = null;
	//主布局的高度
	private int mMainViewHeight = -1;
	//当前需要跳转到的
	private int mCurrentWordNum = -1;
	//播放结束的标志
	private boolean mEnd= false;
	
	/**
	 * initVariable must run before initView, because initView calls showPraticeModeBtn, which
	 * reads mPracticeMode; with the initial -1 no button would be highlighted.
	 */
	public KaiKouBaoListenText(Context context, KaiKouBaoBaseData model) {
        super(context, R.layout.kaikoubao_listen_view, null,model);
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        initVariable();
        initView(getmLayout());
        waitToSetData();
    }
	/**
	 * @Title: initVariable
	 * @Description: 变量的初始化
	 */
	private void initVariable() {
		// The player reports back to this view through the completion listener here and through
		// the change-next callback set in SetData.
		mPlayer = new KaiKouBaoListenPlayer();
		mPlayer.setOnListenCompletionListener(this);
		mPlayer.setStop(false);
		//初始化暂停属性
		mSuspendflag = false;
		mCyclicalMode = ONCE_MODE;
		mPracticeMode = NORMAL_PRACTICE_MODE;
		mPlayer.setmPracticeMode(mPracticeMode);
		mPlayer.setmCyclicalMode(mCyclicalMode);
	}
	
	//获取数据
	@Override
	public void SetData() {
		mTextEnglishData = getmKKBData().getmEnglishData();
		mTextChineseData = getmKKBData().getmChineseData();
		mMuiscDataPath =getmKKBData().getmAudioDataPath();
		for(int i=0;i<mMuiscDataPath.size();i++){
			Log.d("xzj", "xzj-------------------------paht = "+mMuiscDataPath.get(i));
		}
		// The adapter is created once and reused if SetData runs again.
		if(mAdapter == null){
			mAdapter = new ListenTextAdapter();
		}
		if(mContentView != null){
			mContentView.setAdapter(mAdapter);
		}
		// The runnable checks mPlayer because onDestroy may have nulled it during the 200 ms
		// delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mPlayer == null){
					return;
				}
				mPlayer.setmChangeNextCallBack(KaiKouBaoListenText.this);
				mPlayer.setmDataPath(mMuiscDataPath);
				mPlayer.startReclyPlayMusic(0);
			}
		}, 200);
	}
	private void initView(View view) {
		mContentView = (ListView) view.findViewById(R.id.textcontent);
		mSuspendBtn = (Button) view.findViewById(R.id.suspendbtn);
		mSuspendBtn.setOnTouchListener(this);
		mListenrootBtn =(Button) view.findViewById(R.id.listenrootbtn);
		mListenrootBtn.setBackgroundResource(R.drawable.button01_nor);
		mListenrootBtn.setOnClickListener(this);
		mNormalmodeBtn =(Button) view.findViewById(R.id.normalmodebtn);
		mNormalmodeBtn.setOnClickListener(this);
		mStrengthmodeBtn =(Button) view.findViewById(R.id.strengthmodebtn);
		mStrengthmodeBtn.setOnClickListener(this);
		mEorCmodeBtn =(Button) view.findViewById(R.id.EorCmodebtn);
		mEorCmodeBtn.setOnClickListener(this);
		showPraticeModeBtn();
	}
	@Override
	public boolean onTouch(View chooseBtn, MotionEvent event) {
		// While playing, a press shows the "up" drawable and a release shows "down" and pauses;
		// while paused, the drawables swap and a release resumes. The method returns false, so the
		// event is not consumed.
		switch (chooseBtn.getId()) {
		case R.id.suspendbtn:
			if (!mSuspendflag) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					chooseBtn.setBackgroundResource(R.drawable.button_soundplayup);
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					chooseBtn.setBackgroundResource(R.drawable.button_soundplayup);
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					chooseBtn.setBackgroundResource(R.drawable.button_soundplaydown);
					//停止播放
					doSuspendPlay();
				}
			}else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					chooseBtn.setBackgroundResource(R.drawable.button_soundplaydown);
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					chooseBtn.setBackgroundResource(R.drawable.button_soundplaydown);
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					chooseBtn.setBackgroundResource(R.drawable.button_soundplayup);
					//开始播放
					dostartPlay();
				}
			}
		default:
			break;
		}
		return false;
	}
	/* (non-Javadoc)
	 * Function: IKaiKouBaoMusicPlayChangeNext
	 * Description:当play播放下一个的时候回调
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void onChangeNext(final int num) {
		mCurrentWordNum =num;
		// -1 means not yet measured, so the list height is read once, on the first change, and
		// then reused.
		if(mMainViewHeight == -1){
			mMainViewHeight = mContentView.getHeight();
		}
		// The row's top is placed at half the list height; for example, with a height of 800 the
		// current row starts 400 px below the top.
		mContentView.setSelectionFromTop(mCurrentWordNum, mMainViewHeight/2);
		// Recolouring waits 500 ms after the scroll, and any exception, such as a missing child
		// view, is only printed.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					// text设置成相应的颜色
					textSetColor(num);
				}catch (Exception e) {
					  e.printStackTrace();
				   } 
			}
		}, 500);
		
	}
	private void textSetColor(final int num) {
		// 获取正在播放的position
		int playingPosition = num- mContentView.getFirstVisiblePosition();
		if(playingPosition>0){
			((TextView)mContentView.getChildAt(playingPosition-1).findViewById(R.id.EnglishText)).setTextColor(BROWNNESS);
			((TextView)mContentView.getChildAt(playingPosition-1).findViewById(R.id.ChineseText)).setTextColor(BROWNNESS);
		}
		((TextView)mContentView.getChildAt(playingPosition).findViewById(R.id.EnglishText)).setTextColor(ORANGE);
		((TextView)mContentView.getChildAt(playingPosition).findViewById(R.id.ChineseText)).setTextColor(ORANGE);
		
	}
	//销毁容器
	public void onDestroy() {
		super.onDestroy();
		// The player is stopped, reset and released, then nulled, so the delayed start in SetData
		// returns early.
		if(mPlayer !=null && mPlayer.isPlaying()){
			mPlayer.stopPlay();
		}
		if (mPlayer != null) {
			mPlayer.reSetData();
			mPlayer.setStop(true);
			mPlayer.release();
			mPlayer = null;
		}
		mSuspendBtn=null;
	}
	/**
	 * 显示按钮样子
	 */
	private void showPraticeModeBtn(){
		// All three buttons are reset first, then only the one matching mPracticeMode is
		// highlighted; any other value leaves all three plain.
		mNormalmodeBtn.setBackgroundResource(R.drawable.button01_nor);
		mNormalmodeBtn.setTextColor(Color.WHITE);
		mStrengthmodeBtn.setBackgroundResource(R.drawable.button01_nor);
		mStrengthmodeBtn.setTextColor(Color.WHITE);
		mEorCmodeBtn.setBackgroundResource(R.drawable.button01_nor);
		mEorCmodeBtn.setTextColor(Color.WHITE);
		if(mPracticeMode == NORMAL_PRACTICE_MODE){
			mNormalmodeBtn.setBackgroundResource(R.drawable.button01_pre_yellow);
			mNormalmodeBtn.setTextColor(DARK);
		}else if(mPracticeMode == STRENGTH_PRACTICE_MODE){
			mStrengthmodeBtn.setBackgroundResource(R.drawable.button01_pre_yellow);
			mStrengthmodeBtn.setTextColor(DARK);
		}else if(mPracticeMode == EORC_PRACTICE_MODE){
			mEorCmodeBtn.setBackgroundResource(R.drawable.button01_pre_yellow);
			mEorCmodeBtn.setTextColor(DARK);
		}
	}
	/**
	 * 显示高亮
	 */
	private void showCyclicalModeBtn() {
		mListenonceBtn.setBackgroundResource(R.drawable.button01_nor);
		mListenonceBtn.setTextColor(Color.WHITE);
		mListentwiceBtn.setBackgroundResource(R.drawable.button01_nor);
		mListentwiceBtn.setTextColor(Color.WHITE);
		mListenthriceBtn.setBackgroundResource(R.drawable.button01_nor);
		mListenthriceBtn.setTextColor(Color.WHITE);
		if(mCyclicalMode == ONCE_MODE){
			mListenonceBtn.setBackgroundResource(R.drawable.button01_pre_yellow);
			mListenonceBtn.setTextColor(DARK);
		}else if(mCyclicalMode == TWICE_MODE){
			mListentwiceBtn.setBackgroundResource(R.drawable.button01_pre_yellow);
			mListentwiceBtn.setTextColor(DARK);
		}else if(mCyclicalMode == THRICE_MODE){
			mListenthriceBtn.setBackgroundResource(R.drawable.button01_pre_yellow);
			mListenthriceBtn.setTextColor(DARK);
		}
	}
	
	/* (non-Javadoc)
	 * Function: OnClickListener
	 * Description:父视图的点击事件
	 */
	@Override
	public void onClick(View v) {
		// After any click, the practice buttons are redrawn; the repeat buttons are redrawn only
		// while the popup exists, since their views belong to it.
		switch (v.getId()) {
		case R.id.listenoncebtn:
			changeCyclicalMode(ONCE_MODE);
			mListenrootBtn.setText(mListenonceBtn.getText());
			break;
		case R.id.listentwicebtn:
			changeCyclicalMode(TWICE_MODE);
			mListenrootBtn.setText(mListentwiceBtn.getText());
			break;
		case R.id.listenthricebtn:
			changeCyclicalMode(THRICE_MODE);
			mListenrootBtn.setText(mListenthriceBtn.getText());
			break;
		case R.id.listenrootbtn:
			// The root button keeps its selected look until the popup's back-key or touch handler
			// restores it.
			initmPopupWindowView(v);
			mListenrootBtn.setBackgroundResource(R.drawable.button01_pre_yellow);
			mListenrootBtn.setTextColor(DARK);
			break;
		case R.id.normalmodebtn:
			changePraticeMode(NORMAL_PRACTICE_MODE);
			break;
		case R.id.strengthmodebtn:
			changePraticeMode(STRENGTH_PRACTICE_MODE);
			break;
		case R.id.EorCmodebtn:
			changePraticeMode(EORC_PRACTICE_MODE);
			break;
			default:
			break;
		}
		showPraticeModeBtn();
		if(mPopupwindow !=null){
			//循环次数按钮显示
			showCyclicalModeBtn();
		}
	}
	/**
	 * 外部Activity需要暂停该模式
	 */
	public void zanting(){
		// This pauses only if playback is not already paused and the button still exists, since
		// onDestroy sets it to null.
		if (mSuspendBtn != null) {
			if (!mSuspendflag) {
				// 改变该按钮的样子
				mSuspendBtn.setBackgroundResource(R.drawable.button_soundplaydown);
				// 停止播放
				doSuspendPlay();
			}
		}
	}
	/**
	 * 外部Activity需要开始该模式
	 */
	public void kaishi(){
		// This mirrors zanting: it resumes only when paused.
		if (mSuspendBtn != null) {
			if (mSuspendflag) {
				// 改变该按钮的样子
				mSuspendBtn.setBackgroundResource(R.drawable.button_soundplayup);
				// 开始播放
				dostartPlay();
			}
		}
	}
	/**
	 * 改变播放方式
	 */
	private void changePraticeMode(int mode) {
		// Notifying the adapter redraws every row so the Chinese line follows the new mode.
		if(mPracticeMode != mode){
			//根据不同的模式显示不同的文本样式
			mPracticeMode = mode;		
			// The adapter is null before SetData, so no redraw happens then.
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
			mPlayer.setmPracticeMode(mode);
		}
	}
	/**
	 * 循环次数
	 */
	private void changeCyclicalMode(int num) {
		// Choosing the count that is already active does nothing, so the player is not told again.
		if(mCyclicalMode!=num){
			mCyclicalMode = num;
			mPlayer.setmCyclicalMode(mCyclicalMode);
		}
	}
	/**
	 * 暂停
	 */
	private void doSuspendPlay() {
		// 暂停的标志为true
		mSuspendflag = true;
		// The player is stopped only if it is playing, but the stop flag is set in every case.
		if (mPlayer.isPlaying()) {
			mPlayer.stopPlay();
		}
		mPlayer.setStop(true);
	}
	/**
	 * 暂停后开始播放
	 */
	private void dostartPlay() {
		// mEnd is set by AgainRead; in that case playback restarts from index 0 with the current
		// modes. In both cases the pause flag is then cleared and reStartReclyPlay is called.
		if(mEnd){
			//播放
			mPlayer.setmPracticeMode(mPracticeMode);
			mPlayer.setmCyclicalMode(mCyclicalMode);
			mPlayer.startReclyPlayMusic(0);
			mEnd =false;
		}
		mSuspendflag = false;
		mPlayer.setStop(false);
		mPlayer.reStartReclyPlay();
	}
	/**
	 * 创建popupwindow
	 */
	private void initmPopupWindowView(View v) {
		// The popup is measured with UNSPECIFIED specs to get its natural size. It is placed with
		// its bottom on the button's top and centred on the button's left edge: a button at (300,
		// 900) and a 200x150 popup give (200, 750).
		int[] xy = new int[2];
		// 获取点击按钮的坐标
		v.getLocationOnScreen(xy);
		// 加载弹出框的布局
		View popupView = View.inflate(mContext, R.layout.kaikoubao_listen_view_popupwindow, null);
		LinearLayout linearlayout = (LinearLayout) popupView.findViewById(R.id.listenPopupLinearLayout);
		// 对popupView设置宽高的限制
		linearlayout.measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
		// 设置popupwindow焦点
		popupView.setFocusable(true);
		// 设置popupwindow可点击
		popupView.setFocusableInTouchMode(true);
		// 获取需要显示的具体的高度
		int showHeight = linearlayout.getMeasuredHeight();
		// 获取需要显示的宽度
		int showWidth = linearlayout.getMeasuredWidth();
		// 获取popupWindow
		mPopupwindow = new PopupWindow(popupView, showWidth, showHeight, true);
		// 显示在点击按钮的上方,水平方向以按钮左边为中心
		mPopupwindow.showAtLocation(v, Gravity.NO_GRAVITY, xy[0] - mPopupwindow.getWidth() / 2,xy[1] - mPopupwindow.getHeight());
		mPopupwindow.setFocusable(true);
		// The buttons are looked up again on every open, so the fields always point at the latest
		// popup's views.
		mListenonceBtn = (Button) popupView.findViewById(R.id.listenoncebtn);
		mListenonceBtn.setOnClickListener(this);
		mListentwiceBtn = (Button) popupView.findViewById(R.id.listentwicebtn);
		mListentwiceBtn.setOnClickListener(this);
		mListenthriceBtn = (Button) popupView.findViewById(R.id.listenthricebtn);
		mListenthriceBtn.setOnClickListener(this);
		//循环次数按钮显示
		showCyclicalModeBtn();

		// The back key closes the popup, clears the field and restores the root button, returning
		// true to consume the key.
		popupView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mPopupwindow.dismiss();
					mPopupwindow = null;
					mListenrootBtn.setBackgroundResource(R.drawable.button01_nor);
					mListenrootBtn.setTextColor(Color.WHITE);
					return true;
				}
				return false;
			}
		});
		// A touch on the popup root closes it the same way, but returns false, so the event is not
		// consumed.
		popupView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupwindow != null && mPopupwindow.isShowing()) {
					mPopupwindow.dismiss();
					mPopupwindow = null;
					mListenrootBtn.setBackgroundResource(R.drawable.button01_nor);
					mListenrootBtn.setTextColor(Color.WHITE);
				}
				return false;
			}
		});
	}
	@Override
	public void onPlayFinish() {
		
	}
	@Override
	public void onCompletion(Boolean bl) {
		// true dims the current row; false goes to AgainRead.
		if(bl){
			isCompletion();
		}else{
			AgainRead();
		}
		
	}
	private void AgainRead() {
		// If playback was not already paused, the end is marked and the button is shown as paused,
		// so the next dostartPlay replays from index 0.
		if(!mSuspendflag){
			mEnd = true;
			mSuspendBtn.setBackgroundResource(R.drawable.button_soundplaydown);
			mSuspendflag = true;
		}
	}
	private void isCompletion() {
		// getChildAt returns null when the row is off screen, and then no row is recoloured.
		final int pos = mCurrentWordNum- mContentView.getFirstVisiblePosition();
		View view = mContentView.getChildAt(pos);
		if(view !=null){
			((TextView) view.findViewById(R.id.EnglishText)).setTextColor(BROWNNESS);
			((TextView) view.findViewById(R.id.ChineseText)).setTextColor(BROWNNESS);
		}
	}
	@Override
	public void onOneWordReadComplete(long nexrTime) {
		
	}
	/**
	 * Caches a row's two TextViews in its tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView mEnglishText;
		TextView mChineseText;
	}
	//adapter适配器
	class ListenTextAdapter extends BaseAdapter{
		/**
		 * This only holds the holder of the row most recently bound.
		 */
		ViewHolder holder = null;
		@Override
		public int getCount() {
			// The count comes from the English list, so in EORC mode the Chinese list must have at
			// least as many entries.
			return mTextEnglishData.size();
		}

		@Override
		public Object getItem(int position) {
			return mTextEnglishData.get(position);
		}
		@Override
		public long getItemId(int position) {
			System.out.println("position = "+ position);
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means a new row is inflated; otherwise the recycled row's holder
			// is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.kaikoubao_listen_adapter_view, null);
				holder = new ViewHolder();
				holder.mChineseText = (TextView) convertView.findViewById(R.id.ChineseText);
				holder.mEnglishText = (TextView) convertView.findViewById(R.id.EnglishText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mEnglishText.setText(mTextEnglishData.get(position));
			// Both branches set the colour, so a recycled row never keeps a stale highlight.
			if(mCurrentWordNum == position){
				holder.mEnglishText.setTextColor(ORANGE);
				holder.mChineseText.setTextColor(ORANGE);
			}else{
				holder.mEnglishText.setTextColor(BROWNNESS);
				holder.mChineseText.setTextColor(BROWNNESS);
			}
			//汉语显示
			if(mPracticeMode == EORC_PRACTICE_MODE){
				holder.mChineseText.setVisibility(View.VISIBLE);
				holder.mChineseText.setText(mTextChineseData.get(position));
			}else{
				holder.mChineseText.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}

}
