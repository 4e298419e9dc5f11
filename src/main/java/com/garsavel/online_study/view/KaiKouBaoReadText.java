/*
 * A read-along screen: it lists English sentences in a ListView, plays their audio through
 * KaiKouBaoReadPlayer, highlights the sentence being played and can pass each sentence to
 * KouYuTestView for spoken scoring. Player callbacks drive the flow: onChangeNext moves the
 * highlight, onOneWordReadComplete starts a test, and onCompletion clears the highlight or ends
 * the pass. Test results from onAllCompletion or getAiETPReult become a CHANGEICON message, and
 * one second later right or wrong is handed back to the player. Buttons pick a repeat mode (popup)
 * and a practice mode, both forwarded to the player, while the pause button, zanting and kaishi
 * toggle mSuspendflag and the player's stop state.
 */
package com.garsavel.online_study.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.model.IKaiKouBaoMusicPlayChangeNext;
import com.garsavel.online_study.model.KaiKouBaoAiETP;
import com.garsavel.online_study.model.KaiKouBaoBaseData;
import com.garsavel.online_study.model.KaiKouBaoReadPlayer;
import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class KaiKouBaoReadText extends KaiKouBaoContainer implements
		View.OnTouchListener, View.OnClickListener, KaiKouBaoReadPlayer.OnReadCompletionListener,
		IKaiKouBaoMusicPlayChangeNext, KaiKouBaoAiETP.AiETPComplete, KouYuTestView.OnTestCompletionListener {

	private Context mContext = null;
	/** 循环模式弹出窗口 */
	private PopupWindow mPopupwindow = null;

	/** 英文内容的list，每个item为一句 */
	private ArrayList<String> mTextEnglishData = null;
	/** 文本数据，中文 */
	private ArrayList<String> mTextChineseData = null;
	/** 音频数据路径list */
	private ArrayList<String> mMuiscDataPath = null;

	/** ContentView显示整个文本内容 */
	private ListView mContentView = null;

	/** 主界面暂停播放按钮 */
	private Button mSuspendBtn = null;
	/** 设置循环模式按钮 */
	private Button mReadrootBtn = null;
	/** 循环模式弹框内按钮，来选择循环模式，读1,2,3遍 */
	private Button mReadonceBtn = null;
	/**
	 * Like mReadonceBtn, these are looked up only when the popup is built, so they stay null until
	 * it is first opened.
	 */
	private Button mReadtwiceBtn = null;
	private Button mReadthriceBtn = null;
	/** 跟读模式 */
	private Button mGuideReadBtn = null;
	/** 评估模式，录音评测功能 */
	private Button mEvaluatmodeBtn = null;

	/** 暂停标记 */
	private boolean mSuspendflag = false;
	/** 判断一首歌是否播完 */
	private boolean mEnd = false;

	/** 循环模式标记 */
	private int mCyclicalMode = -1;
	/** 评测模型标记 */
	private int mPracticeMode = -1;

	/** 音频播放管理类 */
	private KaiKouBaoReadPlayer mPlayer = null;
	private LayoutInflater inflater = null;
	/**
	 * -1 means not yet measured; the first onChangeNext stores the list height here.
	 */
	private int mMainViewHeight = -1;

	/**
	 * Index of the sentence being played; -1 until the first onChangeNext, so until then every row
	 * is drawn in BROWNNESS.
	 */
	private int mCurrentWordNum = -1;

	/** Header 上显示的 开口考组件 课文识别 */
	private KouYuTestView mKouYuTestView = null;

	/** 显示对错 */
	private static final int CHANGEICON = 0x500;

	/** 听完音频播放 */
	private static final int DIMESS = 0x501;

	public static final String START_RECORD = "kaikoubao/sound/start_record.mp3";
	/** 拼读完成后咱们自己用的提示音 */
	public static final String EVALUATION_RIGHT = "kaikoubao/sound/evaluation_right.mp3";
	public static final String EVALUATION_WRONG = "kaikoubao/sound/evaluation_wrong.mp3";
	/** 循环模式 */
	public static final int READ_ONCE_MODE = 1;
	/**
	 * The values 1 to 3 match the labels of the three popup buttons and are passed unchanged to
	 * setmCyclicalMode.
	 */
	public static final int READ_TWICE_MODE = 2;
	public static final int READ_THRICE_MODE = 3;
	/** 评测模式 */
	public static final int GUIDE_READ_MODE = 1;
	/**
	 * Shares the values 1 and 2 with the repeat modes but is a separate setting, sent through
	 * setmPracticeMode.
	 */
	public static final int EVALUAT_MODE = 2;

	/** 颜色 */
	public static final int BROWNNESS = 0xFF611500;
	/**
	 * ARGB colours: ORANGE marks the current sentence, BROWNNESS every other row, DARK the text of
	 * a selected button.
	 */
	public static final int ORANGE = 0xFFFF4200;
	public static final int DARK = 0xFFAD4F00;

	/**
	 * @Param kkbdata
	 *            开口宝基本数据
	 * @param context
	 * */
	public KaiKouBaoReadText(Context context, KaiKouBaoBaseData kkbdata) {
		super(context, R.layout.kaikoubao_read_view, null, kkbdata);
		this.mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initVariable must run before initView, because initView ends with showPraticeModeBtn,
		// which reads mPracticeMode to pick the highlighted button.
		initVariable();
		initView(this.getmLayout());
		waitToSetData();
	}

	/**
	 * 初始化变量
	 */
	private void initVariable() {
		mPlayer = new KaiKouBaoReadPlayer();
		// The screen receives the player's read-completion callbacks (onOneWordReadComplete,
		// onCompletion); setStop(false) leaves the player free to start.
		mPlayer.setOnReadCompletionListener(KaiKouBaoReadText.this);
		mPlayer.setStop(false);

		/** 读文章模式 */
		mSuspendflag = false;
		mCyclicalMode = READ_ONCE_MODE;
		mPracticeMode = GUIDE_READ_MODE;
		// The starting modes, read once and follow-read, are pushed to the player so both sides
		// agree before playback.
		mPlayer.setmPracticeMode(mPracticeMode);
		mPlayer.setmCyclicalMode(mCyclicalMode);

	}

	/**
	 * 初始化界面显示
	 * 
	 * @param view
	 */
	private void initView(View view) {
		mKouYuTestView = (KouYuTestView) view.findViewById(R.id.kouYuTest);
		mContentView = (ListView) view.findViewById(R.id.textcontent2);

		mSuspendBtn = (Button) view.findViewById(R.id.suspendbtn2);
		mSuspendBtn.setOnTouchListener(this);

		mReadrootBtn = (Button) view.findViewById(R.id.readrootbtn);
		mReadrootBtn.setBackgroundResource(R.drawable.button01_nor);
		mReadrootBtn.setOnClickListener(this);

		// 跟读
		mGuideReadBtn = (Button) view.findViewById(R.id.guidereadmodebtn);
		mGuideReadBtn.setOnClickListener(this);
		// 录音
		mEvaluatmodeBtn = (Button) view.findViewById(R.id.evaluatmodebtn);
		mEvaluatmodeBtn.setOnClickListener(this);

		// For builds whose customApk contains "znnm" or equals "znlbbc" the evaluation button is
		// hidden, so follow-read stays the only mode selectable.
		if ((MyApp.customApk.contains("znnm"))
				|| MyApp.customApk.toString().equals("znlbbc")) {
			mEvaluatmodeBtn.setVisibility(View.GONE);
		}

		showPraticeModeBtn();
	}

	/**
	 * kaikoubao接口函数
	 */
	@Override
	public void SetData() {
		// The adapter reads mTextEnglishData directly, so it must be filled before setAdapter.
		mTextEnglishData = this.getmKKBData().getmEnglishData();
		mMuiscDataPath = this.getmKKBData().getmAudioDataPath();

		/** 设置适配器 */
		if (mContentView != null) {
			mContentView.setAdapter(new ReadTextAdapter());
		}
		/** 延迟播放数据 */
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (mPlayer == null) {
					return;
				}
				mPlayer.setmChangeNextCallBack(KaiKouBaoReadText.this);
				mPlayer.setmDataPath(mMuiscDataPath);
				mPlayer.startReclyPlayMusic(0);
			}
		}, 200);
	}

	class ViewHolder {

		TextView mEnglishText;
	}

	class ReadTextAdapter extends BaseAdapter {

		/**
		 * A single holder shared by all calls, reassigned in every getView before use.
		 */
		ViewHolder holder = null;

		public int getCount() {

			return mTextEnglishData.size();
		}

		public Object getItem(int index) {

			return mTextEnglishData.get(index);
		}

		public long getItemId(int index) {

			return index;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;

			if (view == null) {
				view = inflater.inflate(R.layout.kaikoubao_read_view_list_item,
						null);
				holder = new ViewHolder();

				holder.mEnglishText = (TextView) view
						.findViewById(R.id.EnglishTextRead);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Rows are recycled, so both colours are set each time; otherwise a reused row could
			// keep the orange of an earlier sentence.
			if (mCurrentWordNum == position) {
				holder.mEnglishText.setTextColor(ORANGE);
			} else {
				holder.mEnglishText.setTextColor(BROWNNESS);
			}

			holder.mEnglishText.setText(mTextEnglishData.get(position));

			return view;
		}
	}

	@Override
	public void onChangeNext(final int num) {

		mCurrentWordNum = num;

		/** 如果碰一没在listview画面上显示，就把该listview循当该item到中间 */
		if (mMainViewHeight == -1) {
			mMainViewHeight = mContentView.getHeight();
		}

		// Places row num's top at half the list height, e.g. with a list 800 px high the row
		// starts 400 px down.
		mContentView.setSelectionFromTop(num, mMainViewHeight / 2);

		// The colour change waits 500 ms so the scroll has laid out the rows; the try/catch
		// absorbs the case where the computed child is not there.
		new Handler().postDelayed(new Runnable() {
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
	 * 考试回调
	 * 
	 */
	public void getAiETPReult(Boolean mResultBoolean) {
		// Turns the Boolean result into a CHANGEICON message with arg1 1 for right and 0 for
		// wrong, handled by mHandler.
		Message msg = new Message();
		if (mResultBoolean) {
			msg.what = CHANGEICON;
			msg.arg1 = 1;
		} else {
			msg.what = CHANGEICON;
			msg.arg1 = 0;
		}
		mHandler.sendMessage(msg);
	}

	private void showRightOrWrong(final int id) {
		// After a one-second pause the player is told true only for id 1; the null check covers a
		// player already released by onDestroy.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (mPlayer != null) {
					mPlayer.handleAietpResult(id == 1);
				}
			}
		}, 1000);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGEICON:
				int id = msg.arg1;
				showRightOrWrong(id);
			default:
				break;
			}
		}
	};

	/**
	 * 在滑动的过程中改变文本颜色
	 */
	private void textSetColor(final int num) {
		// Converts the sentence index into a child index among visible rows: num 7 with first
		// visible 5 gives child 2, and child 1 (the previous sentence) is reset to brown; at child
		// 0 there is no previous row to reset.
		int position = num - mContentView.getFirstVisiblePosition();
		if (position > 0) {
			View preView = mContentView.getChildAt(position - 1);
			TextView preTextView = (TextView) preView
					.findViewById(R.id.EnglishTextRead);
			preTextView.setTextColor(BROWNNESS);
		}
		View view = mContentView.getChildAt(position);
		TextView txtview = (TextView) view.findViewById(R.id.EnglishTextRead);
		txtview.setTextColor(ORANGE);
	}

	/**
	 * 开始进行考试
	 */
	@Override
	public void onOneWordReadComplete(long index) {
		// index is the sentence just played; its text goes to KouYuTestView, which reports back
		// through onAllCompletion.
		mKouYuTestView.setText(mTextEnglishData.get((int) index));
		mKouYuTestView.setOnTestCompletionListener(this);
		mKouYuTestView.start();
	}

	/**
	 * 显示模式
	 */
	private void showPraticeModeBtn() {
		// Both buttons are reset first so exactly one ends up highlighted for mode 1 or 2.
		mGuideReadBtn.setBackgroundResource(R.drawable.button01_nor);
		mGuideReadBtn.setTextColor(Color.WHITE);
		mEvaluatmodeBtn.setBackgroundResource(R.drawable.button01_nor);
		mEvaluatmodeBtn.setTextColor(Color.WHITE);
		if (mPracticeMode == GUIDE_READ_MODE) {
			mGuideReadBtn.setBackgroundResource(R.drawable.button01_pre_yellow);
			mGuideReadBtn.setTextColor(DARK);
		} else if (mPracticeMode == EVALUAT_MODE) {
			mEvaluatmodeBtn
					.setBackgroundResource(R.drawable.button01_pre_yellow);
			mEvaluatmodeBtn.setTextColor(DARK);
		}
	}

	/** 改变循环模式 */
	private void showCyclicalModeBtn() {
		// Touches only the popup's buttons, so callers must ensure the popup has been built.
		mReadonceBtn.setBackgroundResource(R.drawable.button01_nor);
		mReadonceBtn.setTextColor(Color.WHITE);
		mReadtwiceBtn.setBackgroundResource(R.drawable.button01_nor);
		mReadtwiceBtn.setTextColor(Color.WHITE);
		mReadthriceBtn.setBackgroundResource(R.drawable.button01_nor);
		mReadthriceBtn.setTextColor(Color.WHITE);

		if (mCyclicalMode == READ_ONCE_MODE) // 第一遍
		{
			mReadonceBtn.setBackgroundResource(R.drawable.button01_pre_yellow);
			mReadonceBtn.setTextColor(DARK);
		} else if (mCyclicalMode == READ_TWICE_MODE) {
			mReadtwiceBtn.setBackgroundResource(R.drawable.button01_pre_yellow);
			mReadtwiceBtn.setTextColor(DARK);
		} else if (mCyclicalMode == READ_THRICE_MODE) {
			mReadthriceBtn.setBackgroundResource(R.drawable.button01_pre_yellow);
			mReadthriceBtn.setTextColor(DARK);
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.readrootbtn:
			// The root button stays marked as pressed until the popup is dismissed by the back key
			// or a touch.
			initmPopupWindowView(view);
			mReadrootBtn.setBackgroundResource(R.drawable.button01_pre_yellow);
			mReadrootBtn.setTextColor(DARK);
			break;
		case R.id.readoncebtn:
			changeCyclicalMode(READ_ONCE_MODE);
			// The root button takes over the label of the chosen popup button.
			mReadrootBtn.setText(mReadonceBtn.getText());
			break;
		case R.id.readtwicebtn:
			changeCyclicalMode(READ_TWICE_MODE);
			mReadrootBtn.setText(mReadtwiceBtn.getText());
			break;
		case R.id.readthricebtn:
			changeCyclicalMode(READ_THRICE_MODE);
			mReadrootBtn.setText(mReadthriceBtn.getText());
			break;
		case R.id.guidereadmodebtn:
			changePracticeMode(GUIDE_READ_MODE);
			break;
		case R.id.evaluatmodebtn:
			changePracticeMode(EVALUAT_MODE);
			break;
		default:
			break;
		}
		// Mode buttons are repainted after every click; repeat buttons only while a popup exists,
		// since they belong to it.
		showPraticeModeBtn();
		if (mPopupwindow != null) {
			showCyclicalModeBtn();
		}
	}

	/** 改变循环模式 */
	private void changeCyclicalMode(int Modetype) {
		// The player is told only when the value actually changes.
		if (mCyclicalMode != Modetype) {
			mCyclicalMode = Modetype;
			mPlayer.setmCyclicalMode(mCyclicalMode);
		}
	}

	/** 改变评测模式 */
	private void changePracticeMode(int Modetype) {
		if (mPracticeMode != Modetype) {
			mPracticeMode = Modetype;
			mPlayer.setmPracticeMode(mPracticeMode);
		}
	}

	/**
	 * 触摸控制播放
	 */
	public boolean onTouch(View view, MotionEvent motionevent) {
		// mSuspendflag decides the meaning of ACTION_UP: pause while playing, resume while paused;
		// DOWN and MOVE only show the pressed icon. Returning false leaves the event unconsumed.
		if (view.getId() == R.id.suspendbtn2) {
			/** 暂停 */
			if (!mSuspendflag) {
				if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.button_soundplayup);
				} else if (motionevent.getAction() == MotionEvent.ACTION_MOVE) {
					view.setBackgroundResource(R.drawable.button_soundplayup);
				} else if (motionevent.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.button_soundplaydown);
					Log.i("zzj", "ACTION_UP");
					doSuspendPlay();
				}
			} else {
				if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.button_soundplaydown);
				} else if (motionevent.getAction() == MotionEvent.ACTION_MOVE) {
					view.setBackgroundResource(R.drawable.button_soundplaydown);
				} else if (motionevent.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.button_soundplayup);
					dostartPlay();
				}
			}
		}
		return false;
	}

	/**
	 * Pause from code, doing the same as a finger lift while playing; nothing happens if already
	 * paused or the button is released.
	 */
	public void zanting() {
		if (mSuspendBtn != null && !mSuspendflag) {
			mSuspendBtn.setBackgroundResource(R.drawable.button_soundplaydown);
			Log.i("zzj", "mSuspendflag");
			doSuspendPlay();
		}
	}

	/**
	 * Resume from code, the counterpart of zanting; only acts while paused.
	 */
	public void kaishi() {
		if (mSuspendBtn != null && mSuspendflag) {
			mSuspendBtn.setBackgroundResource(R.drawable.button_soundplayup);
			dostartPlay();
		}
	}

	/**
	 * 暂停播放
	 */
	private void doSuspendPlay() {
		Log.i("zzj", "doSuspendPlay");
		// The running test is stopped too, so recording does not continue during a pause.
		mKouYuTestView.stop();
		mSuspendflag = true;
		if (mPlayer.isPlaying()) {
			mPlayer.stopPlay();
		}
		mPlayer.setStop(true);
	}

	/**
	 * 恢复播放
	 */
	private void dostartPlay() {
		// After a finished pass (mEnd set by AgainRead) the current modes are resent and playback
		// restarts from sentence 0 before the normal resume.
		if (mEnd) {
			mPlayer.setmPracticeMode(mPracticeMode);
			mPlayer.setmCyclicalMode(mCyclicalMode);
			mPlayer.startReclyPlayMusic(0);
			mEnd = false;
		}
		mSuspendflag = false;
		mPlayer.setStop(false);
		mPlayer.reStartReclyPlay();
	}

	/**
	 * 初始化弹出窗口
	 * 
	 * @param view
	 */
	private void initmPopupWindowView(View view) {
		// 获取弹出窗口布局的视图
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		View customView = View
				.inflate(mContext, R.layout.kaikoubao_read_view_popupwindow,
						null);
		LinearLayout linearlayout = (LinearLayout) customView
				.findViewById(R.id.readPopupLinearLayout);

		// Measuring with UNSPECIFIED gives the layout's natural size, used as the popup's width
		// and height.
		linearlayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		// 创建PopupWindow实例，宽高取布局测量值
		customView.setFocusable(true);
		customView.setFocusableInTouchMode(true);
		int Linearlayout_Height = linearlayout.getMeasuredHeight();
		int Linearlayout_Width = linearlayout.getMeasuredWidth();
		// Shown above the button and centred on its left edge: button at (300, 1000) with a
		// 200×300 popup puts the popup at (200, 700).
		mPopupwindow = new PopupWindow(customView, Linearlayout_Width,
				Linearlayout_Height, true);
		// 显示在按钮上方，水平居中于按钮左边缘
		mPopupwindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]
				- mPopupwindow.getWidth() / 2, location[1]
				- mPopupwindow.getHeight());
		mPopupwindow.setFocusable(true);

		// The buttons come from the freshly inflated popup each time it opens, then
		// showCyclicalModeBtn highlights the current mode.
		mReadonceBtn = (Button) customView.findViewById(R.id.readoncebtn);
		mReadonceBtn.setOnClickListener(this);
		mReadtwiceBtn = (Button) customView.findViewById(R.id.readtwicebtn);
		mReadtwiceBtn.setOnClickListener(this);
		mReadthriceBtn = (Button) customView.findViewById(R.id.readthricebtn);
		mReadthriceBtn.setOnClickListener(this);
		showCyclicalModeBtn();

		// 监听返回键
		customView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					KaiKouBaoReadText.this.mPopupwindow.dismiss();
					mPopupwindow = null;
					mReadrootBtn.setBackgroundResource(R.drawable.button01_nor);
					mReadrootBtn.setTextColor(Color.WHITE);
					return true;
				} else {
					return false;
				}

			}
		});
		// 监听当点击了外面的布局弹出窗口消失
		customView.setOnTouchListener(new View.OnTouchListener() {
			// A touch on the popup's root view closes it the same way; false is returned in both
			// branches, so the touch is not consumed here.
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupwindow != null && mPopupwindow.isShowing()) {
					mPopupwindow.dismiss();
					mPopupwindow = null;
					mReadrootBtn.setBackgroundResource(R.drawable.button01_nor);
					mReadrootBtn.setTextColor(Color.WHITE);
					return false;
				}
				return false;
			}
		});
	}

	@Override
	public void onPlayFinish() {
	}

	@Override
	public void onDestroy() {

		// The player is stopped, reset, marked stopped and released, then set to null so the
		// delayed runnables above see null and return.
		super.onDestroy();

		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stopPlay();
		}
		if (mPlayer != null) {
			mPlayer.reSetData();
			mPlayer.setStop(true);
			mPlayer.release();
			mPlayer = null;
		}
		/** 释放按钮引用 */
		mSuspendBtn = null;

	}

	// 评测结束
	@Override
	public void onAllCompletion(KouYuTestView arg0, KouYuTestView.CompleteType mscore) {
		// TEXT_TOO_LONG is scored as right; any other type leaves msg.what at 0, which mHandler
		// ignores.
		Message msg = new Message();
		switch (mscore) {
		case TEST_RIGHT:
			Log.i("zzj", "TEST_RIGHT");
			mKouYuTestView.stop();
			msg.what = CHANGEICON;
			msg.arg1 = 1;
			break;
		case TEST_WRONG:
			Log.i("zzj", "TEST_WRONG");
			mKouYuTestView.stop();
			msg.what = CHANGEICON;
			msg.arg1 = 0;
			break;
		case TEXT_TOO_LONG:
			Log.i("zzj", "TEST_RIGHT");
			mKouYuTestView.stop();
			msg.what = CHANGEICON;
			msg.arg1 = 1;
			break;
		default:
			break;
		}
		mHandler.sendMessage(msg);
	}

	private void isCompletion() {
		try {
			// Resets the current sentence's row to BROWNNESS; failures such as a row not on screen
			// are caught and printed.
			int position = mCurrentWordNum - mContentView.getFirstVisiblePosition();
			View view = mContentView.getChildAt(position);
			TextView txtview = (TextView) view.findViewById(R.id.EnglishTextRead);
			txtview.setTextColor(BROWNNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(Boolean completion) {
		// In evaluation mode every completion clears the highlight and ends the pass; in
		// follow-read a true result only clears the highlight and a false one ends the pass.
		if (mPracticeMode == EVALUAT_MODE) {
			isCompletion();
			AgainRead();
		} else {
			if (completion) {
				isCompletion();
			} else {
				AgainRead();
			}
		}
	}

	/** 进行暂停和音乐停止 */
	private void AgainRead() {
		// Runs only when not already paused: it marks the pass ended so the next resume restarts
		// from 0, and shows the play icon.
		if (!mSuspendflag) {
			mEnd = true;
			mSuspendBtn.setBackgroundResource(R.drawable.button_soundplaydown);
			mSuspendflag = true;
		}
	}

}
