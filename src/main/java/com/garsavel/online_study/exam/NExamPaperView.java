/*
 * A RelativeLayout that runs one exam paper. It shows one question at a time, grades each answer
 * on submit and counts down a timer. When time runs out or the last question is finished, it
 * scores the paper, stores the result and replaces the questions with a score sheet. The caller
 * supplies the result image, tools view and draft view through setters, then calls init with the
 * question data. Question views are built lazily in initExamItem and cached in mExamList, with
 * mItemState holding each question's grading state in parallel. Countdown ticks run on a Timer and
 * are posted to the UI thread, and a timeout message to the handler triggers onTimeOut.
 */
package com.garsavel.online_study.exam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.activity.BobingGrammarContentActivity;
import com.garsavel.online_study.exam.db.SqliteUtils;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Base64;

public class NExamPaperView extends RelativeLayout {
	private static final String TAG = "ExamPaperView";

    /**
     * Both in milliseconds: the countdown's first tick comes one second after scheduling and then
     * repeats every second, so each tick takes one second off mRemainedTime.
     */
    private static final int TIMER_BEFORE = 1000;
    private static final int TIMER_INTERVAL = 1000;

    /**
     * Message for mHandler that hides the result bar; it is sent 500 ms after a result clip
     * completes and cancelled when a new answer is submitted.
     */
    private static final int MSG_REMOVE_RESULT_VIEWS = 0;
    /**
     * Milliseconds a result clip loops before handler message 3 turns looping off, so the clip
     * finishes its current pass and stops, which then fires the completion listener.
     */
    private static final long DELAY_LOOP_CANCEL = 600;

    private static final String ALL_RIGHT_SOUND_PATH = "exam/exam_all_right.mp3";
    /**
     * Praise strings for a fully right answer; onExamResult picks one at random with nextInt(1000)
     * % length, so with four entries the index is 0 to 3.
     */
    private static final int[] ALL_RIGHT_TEXT = {
        R.string.exam_system_all_right_text_0,
        R.string.exam_system_all_right_text_1,
        R.string.exam_system_all_right_text_2,
        R.string.exam_system_all_right_text_3,
    };
    private static final String ALL_WRONG_SOUND_PATH = "exam/exam_all_wrong.mp3";
    /**
     * Strings shown for a wrong answer, chosen the same random way; with five entries the index
     * runs 0 to 4.
     */
    private static final int[] ALL_WRONG_TEXT = {
        R.string.exam_system_all_wrong_text_0,
        R.string.exam_system_all_wrong_text_1,
        R.string.exam_system_all_wrong_text_2,
        R.string.exam_system_all_wrong_text_3,
        R.string.exam_system_all_wrong_text_4,
    };
    private static final String PART_RIGHT_SOUND_PATH = "exam/exam_part_right.mp3";
    /**
     * Strings for a partly right answer, paired with PART_RIGHT_SOUND_PATH.
     */
    private static final int[] PART_RIGHT_TEXT = {
        R.string.exam_system_part_right_text_0,
        R.string.exam_system_part_right_text_1,
        R.string.exam_system_part_right_text_2,
        R.string.exam_system_part_right_text_3,
        R.string.exam_system_part_right_text_4,
    };
    /**
     * Asset clip played together with R.string.exam_system_subject_check_self when a subject-type
     * question is submitted and waits for the learner to grade it.
     */
    private static final String SELF_EVALUATE_SOUND_PATH = "exam/exam_subject_check_self.mp3";
    private static final int[] TEACHER_ICON = {
        R.drawable.tearch0_icon,
    };
    
    /**
     * Name of the private SharedPreferences file opened in init(Context); entries are keyed by the
     * exam id mId.
     */
    private static final String SHARED_NAME = "wrong_item";

    /**
     * Exam id, used as the key when loading and saving the exam record in the database.
     */
    private String mId;
	/**
	 * Holds the views built for choice and fill-blank questions at their index; other types leave
	 * their slot null. Sized to the question count in init.
	 */
	private View[] Layouts;
	private ExamChoiceView mExamItem;
	private ExamFillBlankView mFillBlank;
	private FrameLayout mExamViewRootContainer;
	/**
	 * Seconds left on the countdown, starting from R.integer.exam_system_default_total_time; each
	 * timer tick decrements it by one.
	 */
	private int mRemainedTime;
	private String mRemainedTimePrefix;
	private RelativeLayout bottomBar;
	private String mTitle;
	/**
	 * Paper score as a whole percentage, set in onTimeOut either from changeResultStates or from
	 * the stored answer info.
	 */
	private int sum;
	/**
	 * Set true when the learner opens a question from the score sheet and false when mClear
	 * restarts the exam.
	 */
	private boolean isSheet;

	/**
	 * One entry per question, parallel to mExamDataList and mItemState; init fills it with nulls
	 * and initExamItem replaces each null with the view built on first display.
	 */
	private ArrayList<ExamItem> mExamList;
	/**
	 * Entries start as STATE_RESET; changeResultState, changeResultStates and onSubmit move them
	 * to WRONG, RIGHT, ALMOST_RIGHT or WAIT_EVALUATE.
	 */
	private ExamItem.State mItemState[];// 每一题的状态
	private ExamItemData mExamDataList[];

	private Button mPrevButton;
	private Button mNextButton;
	private Button mSubmitButton;
	private ImageView mResultImage;
	private TextView mTimeView;
	private LinearLayout mResultContainer;
	private TextView mResultTextView;
	private TextView mExamCountView;
	private ScrollView mExamViewScroller;

	private FrameLayout mDraftViewContainer;
	private ExamDraftView mDraftView;
	private ExamToolsView mToolsView;
	/**
	 * Index of the question on screen; initExamItem sets it, and prev, next, submit and the
	 * evaluation listener all act on it.
	 */
	private int mIdx = 0;

	private Context mContext;
	private SharedPreferences mPreferences;

	// 定义信息对象
	private ExamInfo mExamInfo;
	/**
	 * Score sheet view built by onTimeOut to replace the questions; a tap on its grid reopens that
	 * question through onToIndex.
	 */
	private ExamScoreSheet mExamScoreSheet;
	/**
	 * Database opened in init and reused by later init calls; closeDB closes it.
	 */
	private SQLiteDatabase db;

	private Handler mHandler;
	private View.OnClickListener mOnClickListener;

	// 定义定时器
	private Timer mTimer;
	private Random mRandom;
	private ExamSystemDownloader mDownloader;
	private TimerTask mTimerTask;
	/**
	 * 0 while the paper is being answered and 1 after onTimeOut has scored and saved it; init
	 * takes it from the caller, and a nonzero value sends the paper straight to the score sheet.
	 */
	private int mStateCode;

	private Button mClearButton;

	private LinearLayout mClearLayout;

	/**
	 * Single player reused for every result clip; it is reset before each new clip and released in
	 * release.
	 */
	private MediaPlayer mResultPlayer;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private ExamItem.OnContentLoadedListener mLoadOkListener;
	private ExamSubjectView.OnEvaluatedListener mOnEvaluatedListener;

	/**
	 * Main-thread handler for the paper. Message 0 is the timeout sent by the countdown tick or by
	 * init for a submitted paper, 1002 triggers the submit button, and 3 carries the MediaPlayer
	 * whose looping playResultSound turns off after DELAY_LOOP_CANCEL.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 初始化全部题目后显示成绩单
				for (int i = 0; i < mExamList.size(); i++) {
					// Every question view is built before onTimeOut so that setData can read each
					// item's answer data and the score sheet covers them all.
					initExamItem(i);
				}
				Log.i("TimeOut------>", "msg.what == 0 执行了该方法");
				onTimeOut();
				break;

			case 1002:
                // performClick runs mOnClickListener, so this reaches onSubmit for the current
                // question the same way a tap does.
                mSubmitButton.performClick();

				break;
			case 3:
				try {
					((MediaPlayer) msg.obj).setLooping(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * All three constructors defer to init(Context), which inflates the layout and builds the
	 * listeners and the first timer task before the public init is called.
	 */
	public NExamPaperView(Context context) {
		super(context);
		init(context);
	}

	public NExamPaperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NExamPaperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public int getSum() {
		return sum;
	}

	/**
	 * 是否处于成绩单页面
	 */
	public boolean isSheet() {
		return isSheet;
	}

	public void setSheet(boolean isSheet) {
		this.isSheet = isSheet;
	}

	public void setDownloader(ExamSystemDownloader downloader) {
		mDownloader = downloader;
	}

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public int getmStateCode() {
		return mStateCode;
	}

	public void setmStateCode(int mStateCode) {
		this.mStateCode = mStateCode;
	}

	/**
	 * Closes the database that init opened through SqliteUtils.
	 */
	public void closeDB() {
		SqliteUtils.closeDB(db);
	}

	/**
	 * Finds the children of the inflated layout and wires the four buttons to the shared click
	 * listener; it needs the inflation and mOnClickListener to exist first, which init(Context)
	 * arranges.
	 */
	private void initViews() {
		mTimeView = (TextView) findViewById(R.id.exam_system_paper_view_time);
		// hideTime follows each showing of the time view so that in bobing mode the countdown
		// stays hidden.
		hideTime();

		mExamViewRootContainer = (FrameLayout) findViewById(R.id.exam_system_paper_view_paper_root);
		mExamViewScroller = (ScrollView) findViewById(R.id.exam_system_paper_view_paper_container);
		mResultContainer = (LinearLayout) findViewById(R.id.exam_system_paper_view_result_bar);
		bottomBar = (RelativeLayout) findViewById(R.id.exam_system_paper_view_bottom_bar);
		mResultTextView = (TextView) findViewById(R.id.exam_system_paper_view_result_text);
		mExamCountView = (TextView) findViewById(R.id.exam_system_paper_view_question_count_info);

		mPrevButton = (Button) findViewById(R.id.exam_system_paper_view_prev_button);
		mNextButton = (Button) findViewById(R.id.exam_system_paper_view_next_button);
		mSubmitButton = (Button) findViewById(R.id.exam_system_paper_view_continue_button);

		mClearButton = (Button) findViewById(R.id.exam_system_score_sheet_button_clear);
		mClearLayout = (LinearLayout) findViewById(R.id.exam_system_score_sheet_button_clear_layout);

		mPrevButton.setOnClickListener(mOnClickListener);
		mNextButton.setOnClickListener(mOnClickListener);
		mSubmitButton.setOnClickListener(mOnClickListener);
		mClearButton.setOnClickListener(mOnClickListener);

		// The content-loaded callback handed to each question does nothing here.
		mLoadOkListener = new ExamItem.OnContentLoadedListener() {
			@Override
			public void onLoadedOk() {
			}
		};
		showTime();
	}

	@SuppressLint("HandlerLeak")
	private void init(Context context) {
		Log.i("ExamPaperView", "调用了init(Context context)");
		mContext = context;
		mPreferences = mContext.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		mRemainedTime = mContext.getResources().getInteger(R.integer.exam_system_default_total_time);
		mRemainedTimePrefix = mContext.getString(R.string.exam_system_remained_time);
		mExamList = new ArrayList<ExamItem>();

		// Separate handler used only to hide the result bar; release clears all its messages with
		// removeCallbacksAndMessages(null).
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_REMOVE_RESULT_VIEWS:
					mResultContainer.setVisibility(View.GONE);
					break;
				}
			}
		};

		mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.exam_system_paper_view_prev_button:
					// Nothing happens before init has supplied the data, or when the first
					// question is already shown.
					if (null != mExamDataList) {
						if (mIdx > 0) {

							initExamItem(mIdx - 1);
							// The score sheet may have hidden the time view, so each navigation
							// makes it visible again before hideTime applies bobing mode.
							mTimeView.setVisibility(View.VISIBLE);

							hideTime();
							mToolsView.stop();
						}
					}
					break;

				case R.id.exam_system_paper_view_next_button:
					onNext();
					break;

				case R.id.exam_system_paper_view_continue_button:
					onSubmit();
					break;

				case R.id.exam_system_score_sheet_button_clear:
					mClear();
					break;
				}
			}
		};

		// Inflating into this view with attachToRoot true must come before initViews, which finds
		// the children by id.
		LayoutInflater.from(mContext).inflate(R.layout.exam_nsystem_paper_view, this, true);
		initViews();
		mTimer = new Timer();

		/**
		 * 定时器
		 */
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The Timer thread only posts; the work runs on the UI thread so it can touch the
				// time view and mRemainedTime in step with UI code. Example with 600 s: the first
				// tick shows 10:00 and leaves 599, and the 600th tick shows 0:01, reaches 0 and
				// sends message 0, which opens the score sheet.
				NExamPaperView.this.post(new Runnable() {
					@Override
					public void run() {
						if (mRemainedTime >= 0) {
							showTime();
						}
						mRemainedTime--;
						if (mRemainedTime <= 0) {
							Message message = new Message();
							message.what = 0;
							handler.sendMessage(message);

						}
					}
				});
			}
		};

		mRandom = new Random();
		mResultPlayer = new MediaPlayer();
		mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Hides the result bar half a second after a result clip ends.
                mHandler.sendEmptyMessageDelayed(MSG_REMOVE_RESULT_VIEWS, 500);
            }
        };

        // A subject question calls this when the learner grades it. Grading applies to mIdx, the
        // question on screen, and the result is redrawn without sound because showImage is false.
        mOnEvaluatedListener = new ExamSubjectView.OnEvaluatedListener() {
            @Override
            public void onEvaluated(float score, float totalScore) {
            	ExamItem item = null;
            	// A missing index means no question is loaded, and the callback is then ignored.
            	try {
            		item = mExamList.get(mIdx);
            	}catch(IndexOutOfBoundsException e){
            		e.printStackTrace();
            		return;
            	}
                changeResultState(item);
                stopResultSound();
                checkSubmited(mIdx, false);
            }
        };
	}

	/* 清空作答，重新开始考试 */
	private void mClear() {
		isSheet = false;
		if (mDraftView != null) {
			mDraftView.clear();
		}
		for (int i = 0; i < mExamList.size(); i++) {
			ExamItem item = mExamList.get(i);
			if (item != null) {
				item.clear();
			}
		}
		// Returns the paper to the answering state so that onTimeOut scores it again instead of
		// only reloading the saved result.
		mStateCode = 0;
		clearResultState(mExamList);
		initExamItem(0);
		mTimeView.setVisibility(View.VISIBLE);
		hideTime();
		mRemainedTime = mContext.getResources().getInteger(R.integer.exam_system_default_total_time);
		showTime();

		// A new Timer and task are needed because onTimeOut cancelled the old ones, and a
		// cancelled Timer or TimerTask cannot be scheduled again.
		mTimer = new Timer();
		/**
		 * 定时器
		 */
		mTimerTask = new TimerTask() {
			public void run() {
				NExamPaperView.this.post(new Runnable() {
					@Override
					public void run() {
						if (mRemainedTime >= 0) {
							showTime();
						}
                        mRemainedTime--;
                        if (mRemainedTime <= 0) {
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        }
					}
				});
			}
		};
		mTimer.schedule(mTimerTask, TIMER_BEFORE, TIMER_INTERVAL);

		// Undoes the score-sheet layout set at the end of onTimeOut; the submit button was made
		// unclickable when the last question was submitted.
		mResultImage.setVisibility(View.GONE);
		mClearLayout.setVisibility(View.GONE);
		bottomBar.setVisibility(View.VISIBLE);
		mSubmitButton.setClickable(true);
	}

    /**
     * Builds layout params that match the paper container's size and side margins, with the bottom
     * margin grown by the bottom bar's height, so a view placed with them ends above the bar; for
     * example, a 10 px margin and a 120 px bar give 130. The bar height is 0 until the bar has
     * been laid out.
     */
    private LayoutParams getToolsDrawLayoutParams() {
        RelativeLayout.LayoutParams parentLayoutParams = (RelativeLayout.LayoutParams) mExamViewRootContainer
                .getLayoutParams();
        int marginBottom = parentLayoutParams.bottomMargin + bottomBar.getHeight();
        int marginLeft = parentLayoutParams.leftMargin;
        int marginRight = parentLayoutParams.rightMargin;
        int w = parentLayoutParams.width;
        int h = parentLayoutParams.height;

        LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.leftMargin = marginLeft;
        layoutParams.rightMargin = marginRight;
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = marginBottom;

        return layoutParams;
    }

    /**
     * Formats mRemainedTime as the prefix plus minutes:seconds, with seconds padded to two digits;
     * for example, 125 gives 2:05 and 600 gives 10:00.
     */
    private void showTime() {
        String time;
        int min = mRemainedTime / 60;
        int sec = mRemainedTime % 60;

        if(sec < 10) {
        	time = mRemainedTimePrefix + min + ":" + "0" + sec;
        } else {
        	time = mRemainedTimePrefix + min + ":" + sec;
        }
        
        mTimeView.setText(time);
        // Because hideTime runs on every tick, in bobing mode the first tick hides the view and
        // cancels the countdown.
        hideTime();
    }

	/* 当时间结束执行该方法 */
	@SuppressLint("SimpleDateFormat")
	public void onTimeOut() {
		// 定义一个信息类
		ExamAnswerInfo examAnswerInfo = new ExamAnswerInfo();
		// Two paths lead to the score sheet. With mStateCode 0 the paper is scored now: wrong
		// answers are stored, the exam record is inserted or updated and copied to another app,
		// and mStateCode becomes 1. Otherwise the states and score are read back from the saved
		// mExamInfo. Both paths then swap the question view for a new ExamScoreSheet, stop the
		// countdown and show the clear button.
		if (mStateCode == 0) {
			for (int i = 0; i < mExamList.size(); i++) {
				initExamItem(i);
			}
			// 获得系统的当前时间
			Format formatter = new SimpleDateFormat("yyyy年MM月dd日\nHH:mm");
			Date curDate = new Date(System.currentTimeMillis());
			// The formatted time holds a newline between the date and the clock time;
			// saveInfoToOtherApplication later joins the two parts.
			String str = formatter.format(curDate);
			Log.i(TAG, str);
			// 计算提交试卷所用时间
			int examTime = (mContext.getResources().getInteger(R.integer.exam_system_default_total_time) - mRemainedTime) / 60;
			if (examTime == 0) {
				examTime = 1;
			}

			// 得到总得分
			sum = changeResultStates(mExamList);

			// 错题记录对象
			ExamWrongItem wrongItem = new ExamWrongItem();

			// 声明一个对象，用以存储答错的题目的题意
			String topic = "";

			// 遍历试卷，选出答错，部分正确的题目
			for (int i = 0; i < mItemState.length; i++) {
				// Only wrong and partly right questions are recorded; each one becomes a row
				// through SqliteUtils.insertExamWrongInfo, stamped with the submit time and the
				// subject found in the current book path.
				ExamItem.State tempState = mItemState[i];

				if (tempState == ExamItem.State.STATE_WRONG
						|| tempState == ExamItem.State.STATE_ALMOST_RIGHT) {
					// 获得题目试题
					topic = mExamList.get(i).getTopicString();
					Log.i(TAG, topic);
					wrongItem.addWrongItem(mExamList.get(i));

					// 添加错题信息表
					ExamWrongInfo info = new ExamWrongInfo();
					info.Subject = getSubject(MyApp.getInstance().bookPath);// 学科
					info.title = topic;
					info.time = str;// 做题时间
					info.path = "1";
					info.subjectMenuId = "1";
					info.menuId = "1";
					info.typeId = "1";
					info.mItemId = "1";// 题目的信息
					SqliteUtils.insertExamWrongInfo(db, info);

				}
			}
			if (wrongItem.getWrongItemList().size() > 0) {
				wrongItem.setExamId(mId);
			}

			// 设置得分， 做题用时， 提交时间
			examAnswerInfo.setSubmitTime(str);
			examAnswerInfo.setUsedTime(examTime);
			examAnswerInfo.setScoreNum(sum);

			// A paper with no stored record gets a new ExamInfo, which is inserted. An existing
			// record, loaded in init or built by an earlier submit, is filled again through
			// setData and updated.
			if (null == mExamInfo) {
				// 如果信息对象mExamInfo为空，创建信息对象
				mExamInfo = new ExamInfo();

				// 给信息对象设置状态值，作答信息对象，id等
				setData(examAnswerInfo);

				// 数据库添加信息
				SqliteUtils.insertExamInfo(db, mExamInfo);

			} else {
				// 给信息对象设置状态值，作答信息对象，id等
				setData(examAnswerInfo);

				// 数据库更新信息
				SqliteUtils.updateExamInfo(db, mExamInfo);
			}

            ((Activity) mContext).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// Marks the paper as submitted, so a later onTimeOut or handler message 0 only reloads
			// the saved result.
			mStateCode = 1;

			saveInfoToOtherApplication(MyApp.getInstance().bookPath, examAnswerInfo,
					getResources().getString(R.string.exam_system_paper_view_synchro_test));
		} else {
			// For a submitted paper the states and score come from the stored record; with no
			// record, mItemState keeps its STATE_RESET entries and sum keeps its previous value.
			if (null != mExamInfo) {
				mItemState = mExamInfo.getStates();
				if (mExamInfo != null) {
					sum = mExamInfo.getAnswerInfo().getScoreNum();
					mExamInfo.getAnswerInfo().getSubmitTime();
					mExamInfo.getAnswerInfo().getUsedTime();
				}
			}
		}

		ExamUtils.pause();
		// Both containers are emptied first so that the scroller can be added back with the score
		// sheet as its only child.
		mExamViewRootContainer.removeAllViews();
		mExamViewScroller.removeAllViews();
		mExamScoreSheet = new ExamScoreSheet(mContext, mExamInfo);
		mExamScoreSheet.setmTitle(mTitle);
		mExamScoreSheet.getmGridView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					/**
					 * @param position
					 *            代表第几題
					 */
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1,
							int position, long arg3) {
						// Remembers the tapped question on the sheet, opens it with its saved
						// answers and flags that the learner came from the score sheet.
						mExamScoreSheet.setIndex(position);
						onToIndex(position);// 跳转到点击的题目

                        NExamPaperView.this.invalidate();
                        isSheet = true;
					}
				});

        mExamScoreSheet.invalidate();
		mTimeView.setVisibility(View.GONE);
		hideTime();
		mResultImage.setVisibility(View.GONE);

		// Cancelling both and setting them to null lets ensureInit or mClear create fresh ones
		// later, since a cancelled Timer cannot take new tasks.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		mExamViewScroller.addView(mExamScoreSheet);
		mExamViewRootContainer.addView(mExamViewScroller);

		// The navigation bar is hidden while the score sheet shows, and the clear button offers a
		// restart through mClear.
		bottomBar.setVisibility(View.INVISIBLE);
		mClearLayout.setVisibility(View.VISIBLE);
		mToolsView.stop();
	}

	private void addShared(ExamWrongItem wrongItem) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 定义一个对象流
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
		} catch (IOException e1) {
			e1.printStackTrace();
			oos = null;
		}
		/* 将序列化后的二进制数据写入输出流 */
		if (null != wrongItem) {
			try {
				oos.writeObject(wrongItem);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 将数据进行base64编码。
		String oWrongerItem = new String(Base64.encodeBase64(baos.toByteArray()));
		// 获得Editor对象
		SharedPreferences.Editor editor = mPreferences.edit();

		// 将对象保值到pref中
		editor.putString(mId, oWrongerItem);
		editor.commit();
	}

	private ExamWrongItem getShared() {
		// 定义一个基类对象
		ExamWrongItem examWrongItem = null;
		// 将数据进行base64解码
		byte[] base64Bytes = Base64.decodeBase64(mPreferences.getString(mId, "").getBytes());
		// 定义一个输入流
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		// 定义一个输入对象流
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
			ois = null;
		} catch (IOException e) {
			e.printStackTrace();
			ois = null;
		}

		try {
			try {
				examWrongItem = (ExamWrongItem) ois.readObject();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return examWrongItem;
	}

	/**
	 * Copies the current attempt into mExamInfo: the id, the title, the item states and each
	 * item's answer data in question order, which onToIndex later reads back by index. Every
	 * mExamList entry is dereferenced, which is why onTimeOut builds every question view first.
	 */
	private void setData(ExamAnswerInfo examAnswerInfo) {
		mExamInfo.setExamId(mId);
		mExamInfo.addAnsertInfoToList(examAnswerInfo);
		mExamInfo.setStateList(mItemState);
		mExamInfo.setRespondState(true);
		mExamInfo.setExamName(mTitle);
		List<Object> itemInfo = new ArrayList<Object>();
		for (ExamItem item : mExamList) {
			itemInfo.add(item.getExamItemData());
		}
		mExamInfo.setmDoingItemInfo(itemInfo);
	}

	/**
	 * Moves forward one question unless the current one is the last; the time view and tools are
	 * refreshed either way.
	 */
	private void onNext() {
		if (null == mExamDataList)
			return;
		if (mIdx < (mExamDataList.length - 1)) {
			initExamItem(mIdx + 1);
		}

		mTimeView.setVisibility(View.VISIBLE);

		hideTime();
		mToolsView.stop();
	}
	
	/* bobing模式下隐藏计时并停止定时器 */
	private void hideTime() {
		// In bobing mode the time view is hidden and the countdown is cancelled; because showTime
		// calls this method, the first tick ends the timer. Outside bobing mode nothing changes.
		if(BobingGrammarContentActivity.isBobing) {
			mTimeView.setVisibility(View.GONE);
			if (null != mTimer) {
				mTimer.cancel();
				mTimer = null;
			}
			if (null != mTimerTask) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
		}
	}

	/**
	 * Opens a question from the score sheet and restores the answer recorded in mExamInfo for that
	 * index. It relies on mExamInfo and its item list covering indexAt, which setData fills in
	 * onTimeOut.
	 */
	private void onToIndex(int indexAt) {
		if (null == mExamDataList)
			return;
		initExamItem(indexAt);
		
		/* 恢复已保存的作答信息 */
        List list = (List) mExamInfo.getmDoingItemInfo().get(indexAt);
        mExamList.get(indexAt).setExamItemData(list);
        hideTime();
		mTimeView.setVisibility(View.VISIBLE);
	}

    /**
     * Grades the current question from its score: 0 or less is wrong, equal to the total is right,
     * and anything between is almost right; for example, 2 of 5 gives STATE_ALMOST_RIGHT. It
     * writes mItemState[mIdx] rather than a slot taken from item, and relabels the submit button
     * as submit on the last question and as continue otherwise.
     */
    private void changeResultState(ExamItem item) {
        float score = item.getScore();
        float totalScore = item.getTotalScore();

        if (score <= 0.0f) {
            mItemState[mIdx] = ExamItem.State.STATE_WRONG;
        } else if (score == totalScore) {
            mItemState[mIdx] = ExamItem.State.STATE_RIGHT;
        } else {
            mItemState[mIdx] = ExamItem.State.STATE_ALMOST_RIGHT;
        }

        if ((mIdx + 1) >= mExamDataList.length) {
            mSubmitButton.setText(R.string.exam_system_paper_view_button_submit);
            mSubmitButton.setBackgroundResource(R.drawable.exam_system_paper_view_button_bkgrd_continue);
        } else {
            mSubmitButton.setText(R.string.exam_system_paper_view_button_continue);
            mSubmitButton.setBackgroundResource(R.drawable.exam_system_paper_view_button_bkgrd_continue2);
        }
    }

    /**
     * Adds up every question's score and total, grades any question still in STATE_RESET by the
     * same rule as changeResultState, and returns the percentage truncated; for example, 7.5 of 10
     * points gives 75. A total of 0 makes the division NaN, which the int cast turns into 0. list
     * and mItemState must be the same length.
     */
    private int changeResultStates(List<ExamItem> list) {
        float userScore = 0;
        float totalScore = 0;

        for (int i = 0; i < list.size(); i++) {
            userScore += list.get(i).getScore();
            totalScore += list.get(i).getTotalScore();

            if (mItemState[i] == ExamItem.State.STATE_RESET) {
                float score = list.get(i).getScore();
                float itemTotalScore = list.get(i).getTotalScore();

                if (score <= 0.0f) {
                    mItemState[i] = ExamItem.State.STATE_WRONG;
                } else if (score == itemTotalScore) {
                    mItemState[i] = ExamItem.State.STATE_RIGHT;
                } else {
                    mItemState[i] = ExamItem.State.STATE_ALMOST_RIGHT;
                }
            }
        }

        return (int) ((userScore / totalScore) * 100); // 得到总分
    }

    /**
     * Puts every question back to STATE_RESET; mClear calls it after the item answers are cleared.
     */
    private void clearResultState(List<ExamItem> list) {
    	for (int i = 0; i < list.size(); i++) {
    		if (mItemState[i] != ExamItem.State.STATE_RESET) {
    			mItemState[i] = ExamItem.State.STATE_RESET;
    		}
    	}
    }

    /**
     * Acts on the main button according to the current question's state. STATE_RESET submits and
     * grades the answer. A graded question moves on to the next one, or on the last question
     * finishes the exam through onTimeOut. STATE_WAIT_EVALUATE means the learner skipped
     * self-grading.
     */
    private void onSubmit() {
        ExamItem item = mExamList.get(mIdx);

        switch (mItemState[mIdx]) {
            case STATE_RESET:
                item.submit();
                stopResultSound();

                // Objective types are graded at once and shown with sound. Subject types cannot be
                // scored automatically, so the state becomes STATE_WAIT_EVALUATE and the
                // self-check prompt plays until the OnEvaluatedListener reports a score.
                if (item.getType() != ExamItem.Type.TYPE_SUBJECT) {
                    changeResultState(item);
                    checkSubmited(mIdx, true);
                } else {
                    mResultImage.setVisibility(View.GONE);

                    if ((mIdx + 1) >= mExamDataList.length) {
                        mSubmitButton
                                .setText(R.string.exam_system_paper_view_button_submit);
                        mSubmitButton
                                .setBackgroundResource(R.drawable.exam_system_paper_view_button_bkgrd_continue1);
                    } else {
                        mSubmitButton
                                .setText(R.string.exam_system_paper_view_button_continue);
                        mSubmitButton
                                .setBackgroundResource(R.drawable.exam_system_paper_view_button_bkgrd_continue2);
                    }

                    mItemState[mIdx] = ExamItem.State.STATE_WAIT_EVALUATE;
                    mResultContainer.setVisibility(View.VISIBLE);
                    onExamResult(mIdx, true);
                }

                // Cancels a pending hide so that the result just shown stays visible until its own
                // clip completes.
                mHandler.removeMessages(MSG_REMOVE_RESULT_VIEWS);
                break;

            case STATE_WRONG:
            case STATE_RIGHT:
            case STATE_ALMOST_RIGHT:
                if ((mIdx + 1) >= mExamDataList.length) {
                    mSubmitButton.setText(R.string.exam_system_paper_view_button_submit);
                    mSubmitButton.setBackgroundResource(R.drawable.exam_system_paper_view_button_bkgrd_continue1);
                    // Blocks further taps while the paper is being scored; mClear and release make
                    // the button clickable again.
                    mSubmitButton.setClickable(false);
                    onTimeOut();
                } else {
                    onNext();
                }

                break;

            case STATE_WAIT_EVALUATE:
                // A subject question left ungraded is marked wrong on its view before the exam
                // moves on.
                if (item.getType() == ExamItem.Type.TYPE_SUBJECT) {
                    ((ExamSubjectView) item).changStateToWrong();
                }

                if ((mIdx + 1) >= mExamDataList.length) {
                    onTimeOut();
                } else {
                    onNext();
                }
                break;
        }
    }

    /**
     * Position of the most recently built choice question, set in prepareItem; it is static, so
     * all instances of this view share it.
     */
    public static int examPosition = 0;

    /**
     * Builds the view for one question from mExamDataList[position] according to its mType, then
     * initialises it with the data and the downloader. An unknown type returns null, which
     * initExamItem treats as nothing to show. Only choice and fill-blank views are kept in Layouts
     * and in the mExamItem or mFillBlank fields.
     */
    private ExamItem prepareItem(int position, ExamItem.OnContentLoadedListener loadOkListener) {
        ExamItem item = null;
        ExamItemData data = mExamDataList[position];
        Log.i("prepareItem data,mType:", data.mType + "");
        switch (data.mType) {
            case ExamItemData.TYPE_CHOICE:
            	examPosition = position; 
                mExamItem = new ExamChoiceView(mContext);
                Layouts[position] = mExamItem;
                item = mExamItem;
                break;

            case ExamItemData.TYPE_FILL_BLANK:
                mFillBlank = new ExamFillBlankView(mContext);
                final ExamFillBlankView fillBlank = mFillBlank;
                // Runs 500 ms later on the handler, after item.init below has been called on the
                // new view, and hands that view the submit button.
                handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						fillBlank.setEditeTextInputState(mSubmitButton);
					}
				}, 500);
				Layouts[position] = mFillBlank;
                item = mFillBlank;
                break;

            case ExamItemData.TYPE_COMPLETE:
                item = new ExamCompleteView(mContext);
                break;

            case ExamItemData.TYPE_MAPPING_CHOICE:
                item = new ExamMappingChoiceView(mContext);
                break;

            case ExamItemData.TYPE_SUBJECT:
                // Subject views report self-grading through mOnEvaluatedListener.
                item = new ExamSubjectView(mContext);
                ((ExamSubjectView) item).setOnEvaluatedListener(mOnEvaluatedListener);
                break;

            case ExamItemData.TYPE_LINK:
                item = new ExamLinkView(mContext);
                break;

            case ExamItemData.TYPE_COMPOSE_SENTENCE:
                item = new ExamCompSentenceView(mContext);
                break;

            case ExamItemData.TYPE_CHAR_STROKE:
                item = new ExamStrokeViewRoot(mContext);
                break;
            case ExamItemData.TYPE_GROUP:
                item = new ExamGroupView(mContext);
                break;
        }

        if (item != null) {
            item.init(data, mDownloader, loadOkListener);
        }

        return item;
    }

    /**
     * Plays an asset clip from its start. Looping is turned on, then turned off after
     * DELAY_LOOP_CANCEL by handler message 3, and the completion listener hides the result bar 500
     * ms after the clip ends. Any failure, such as a missing asset, is printed and the clip is
     * skipped.
     */
    private void playResultSound(String resPath) {
        if (mResultPlayer == null) {
            return;
        }

        try {
            AssetFileDescriptor file = mContext.getAssets().openFd(resPath);
            // reset returns the shared player to idle so that setDataSource can be called again
            // after the previous clip.
            mResultPlayer.reset();
            mResultPlayer.setOnCompletionListener(mOnCompletionListener);
            mResultPlayer.setDataSource(file.getFileDescriptor(),
                    file.getStartOffset(),
                    file.getLength());
            // setDataSource leaves closing the descriptor to the caller, and the descriptor may be
            // closed as soon as that call returns.
            file.close();
            mResultPlayer.prepare();
            mResultPlayer.setLooping(true);
            mResultPlayer.start();

            // 稍后取消循环播放
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = mResultPlayer;
            handler.sendMessageDelayed(msg, DELAY_LOOP_CANCEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the current clip; any exception is printed and ignored.
     */
    private void stopResultSound() {
        if (mResultPlayer == null) {
            return;
        }
        try {
            mResultPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the feedback for a question: for objective types a random message and clip that
     * match its state, for subject types the self-check prompt. Nothing happens for other states
     * or a null item. With showImage true the clip plays and the message appears in the result
     * bar; with false nothing is played or shown.
     */
    private void onExamResult(int position, boolean showImage) {
    	try {
    		ExamItem item = mExamList.get(position);
            String resPath;
            int idx;
            int textId;
            
            if (item != null) {
            	if (item.getType() != ExamItem.Type.TYPE_SUBJECT) {
            		idx = mRandom.nextInt(1000) % ALL_WRONG_TEXT.length;
            		
            		switch (mItemState[position]) {
            		case STATE_WRONG:
            			idx = mRandom.nextInt(1000) % ALL_WRONG_TEXT.length;
            			textId = ALL_WRONG_TEXT[idx];
            			resPath = ALL_WRONG_SOUND_PATH;
            			break;
            			
            		case STATE_RIGHT:
            			idx = mRandom.nextInt(1000) % ALL_RIGHT_TEXT.length;
            			textId = ALL_RIGHT_TEXT[idx];
            			resPath = ALL_RIGHT_SOUND_PATH;
            			break;
            			
            		case STATE_ALMOST_RIGHT:
            			idx = mRandom.nextInt(1000) % PART_RIGHT_TEXT.length;
            			textId = PART_RIGHT_TEXT[idx];
            			resPath = PART_RIGHT_SOUND_PATH;
            			break;
        				
            		default:
            			return;
            		}
            	} else {
            		textId = R.string.exam_system_subject_check_self;
            		resPath = SELF_EVALUATE_SOUND_PATH;
            	}
            } else {
            	return;
            }

            if (showImage) {
            	playResultSound(resPath);
            	mResultTextView.setText(textId);

            	idx = mRandom.nextInt(1000) % TEACHER_ICON.length;
            }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Shows the graded mark for a question, a wrong, right or half image by state, followed by
     * onExamResult. The mark image stays hidden for group questions, and the result bar shows only
     * when showImage is true; ungraded states hide both. Navigation passes false, so revisiting a
     * graded question shows its mark silently.
     */
    private void checkSubmited(int position, boolean showImage) {
        boolean check = false;

        if (mResultImage == null) {
            return;
        }

        if ((mItemState != null)) {
            switch (mItemState[position]) {
                case STATE_WRONG:
                    check = true;
                    mResultImage.setBackgroundResource(R.drawable.wrong_big);
                    onExamResult(position, showImage);
                    break;

                case STATE_RIGHT:
                    check = true;
                    mResultImage.setBackgroundResource(R.drawable.right_big);
                    onExamResult(position, showImage);
                    break;

                case STATE_ALMOST_RIGHT:
                    check = true;
                    mResultImage.setBackgroundResource(R.drawable.half_big);
                    onExamResult(position, showImage);
                    break;

                default:
                    check = false;
                    break;
            }
        } else {
            check = false;
        }

        if (check) {
        	if(mExamDataList[position].mType != ExamItemData.TYPE_GROUP){
        		mResultImage.setVisibility(View.VISIBLE);
        	}
            if (showImage) {
                mResultContainer.setVisibility(View.VISIBLE);
            } else {
                mResultContainer.setVisibility(View.GONE);
            }
        } else {
            mResultImage.setVisibility(View.GONE);
            mResultContainer.setVisibility(View.GONE);
        }
    }

	/**
	 * Adds a view directly to the root container, filling it and bypassing the scroller; used for
	 * stroke questions.
	 */
	private void addScrollableView(View view) {
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mExamViewRootContainer.addView(view);
	}

    /**
     * Enables prev except on the first question and next except on the last. The main button reads
     * check for an ungraded question, otherwise continue, or submit on the last question.
     */
    private void updateButtonState() {
        boolean prev = (mIdx != 0);
        boolean next = ((mIdx + 1) < mExamDataList.length);

        mPrevButton.setEnabled(prev);
        mNextButton.setEnabled(next);
        if (mItemState[mIdx] != ExamItem.State.STATE_RESET) {
            if ((mIdx + 1) >= mExamDataList.length) {
                mSubmitButton.setText(R.string.exam_system_paper_view_button_submit);
                mSubmitButton.setBackgroundResource(R.drawable.exam_system_paper_view_button_bkgrd_continue1);
            } else {
                mSubmitButton.setText(R.string.exam_system_paper_view_button_continue);
                mSubmitButton.setBackgroundResource(R.drawable.exam_system_paper_view_button_bkgrd_continue2);
            }
        } else {
            mSubmitButton.setText(R.string.exam_system_paper_view_button_check);
            mSubmitButton.setBackgroundResource(R.drawable.exam_system_paper_view_button_bkgrd_continue);
        }
    }

    /**
     * 按索引初始化题目
     *
     * @param position 题目索引
     */
    private void initExamItem(int position) {
        // Out-of-range positions do nothing, so prev and next at either end of the paper have no
        // effect.
        if ((position < 0) || (position >= mExamDataList.length)) {
            return;
        }

        ExamItem examItem = null;

        try {
            examItem = mExamList.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // A null slot means the question has not been shown yet, so prepareItem builds it now.
        if (examItem == null) {
            /**
             * 题目数据格式分析，对应的View
             */
            examItem = prepareItem(position, mLoadOkListener);
        }
        if (examItem != null) {
            UtilService service = MyApp.getUtilService();
            if (service != null) {
                // Tells the app-wide UtilService which question is current, when that service
                // exists.
                service.setCurItemId(position);
            }

            if (mExamList.get(position) == null) {
                mExamList.set(position, examItem);
            }

            mExamViewRootContainer.removeAllViews();
            mExamViewScroller.removeAllViews();

            // Stroke questions go directly into the root container; every other type is wrapped in
            // the shared scroller, which is removed and added back each time.
            if (examItem.getType() != ExamItem.Type.TYPE_CHAR_STROKE) {
                mExamViewRootContainer.addView(mExamViewScroller);
                mExamViewScroller.addView(examItem.getView());
            } else {
                addScrollableView(examItem.getView());
            }

            examItem.getView().requestLayout();
        } else {
            return;
        }

        // Counter text, for example 3/10 for position 2 of ten questions.
        mExamCountView.setText(Integer.toString(position + 1) + "/" + mExamList.size());

        checkVideos(position);

        checkSubmited(position, false);
        // mIdx must change before updateButtonState, which reads it; checkSubmited takes the
        // position directly.
        mIdx = position;
        updateButtonState();
    }

    private void checkVideos(int position) {
    }

    /**
     * Recreates what release set to null: the Timer, its task, the item list and the sound player.
     * Fields that still exist are kept as they are.
     */
    private void ensureInit() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                	NExamPaperView.this.post(new Runnable(){
                		@Override
                		public void run() {
                			if (mRemainedTime >= 0) {
                                showTime();
                            }
                            mRemainedTime--;
                            if (mRemainedTime <= 0) {
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                		}
                	});
                }
            };
        }

        if (mExamList == null) {
            mExamList = new ArrayList<ExamItem>();
        }

        if (mResultPlayer == null) {
            mResultPlayer = new MediaPlayer();
        }
    }

	/**
	 * 初始化题目信息
	 * 
	 * @param examDataList
	 *            题目信息列表
	 * @param index
	 *            当前显示的题目
	 */
	public boolean init(String title, ExamItemData[] examDataList, int index, String id,
			int stateCode) {
		// Rejects null or empty data and a start index outside it, returning false with nothing
		// changed. On success the paper is loaded, earlier states are dropped and the countdown is
		// scheduled. A TimerTask can be scheduled only once, so init needs the task to have been
		// set to null by release or onTimeOut before it is called again.
		if (examDataList == null || examDataList.length <= 0 || index < 0
				|| index >= examDataList.length) {
			return false;
		}

		ensureInit();

		mTitle = title;
		mId = id;
		mStateCode = stateCode;

		mExamDataList = examDataList;

		// Layouts and mItemState get one slot per question, matching the nulls added to mExamList
		// below.
		Layouts = new View[mExamDataList.length];
		/**
		 * 恢复考试状态
		 */
		mItemState = new ExamItem.State[mExamDataList.length];

		mExamList.clear();

		// DB oprations
		SqliteUtils.initDBFile(mContext);
		// The database is opened only while the field is null, so repeated init calls reuse the
		// same connection.
		if (null == db) {
			db = SQLiteDatabase.openOrCreateDatabase(SqliteUtils.getpath(mContext), null);
		}
		SqliteUtils.initDBTable(mContext, db);

		Log.i(TAG, "试题的ID：" + mId);

		// 试卷信息
		mExamInfo = SqliteUtils.getExamInfoById(db, mId);

		for (int i = 0; i < mExamDataList.length; i++) {
			mExamList.add(null);
			mItemState[i] = ExamItem.State.STATE_RESET;
		}

		// An unsubmitted paper opens at index. A submitted one posts message 0, which the handler
		// processes later to build all questions and show the saved score sheet.
		if (mStateCode == 0) {
			/**
			 * Init Item
			 */
			initExamItem(index);
		} else {
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
		}

		/**
		 * 定时器
		 */
		mTimer.schedule(mTimerTask, TIMER_BEFORE, TIMER_INTERVAL);
		return true;

	}

    /**
     * The result image lives outside this layout; checkSubmited does nothing until it is set.
     */
    public void setScoreImageView(ImageView imageView) {
        mResultImage = imageView;
    }

    /**
     * Must be set before any navigation or timeout, which call stop on it without a null check.
     */
    public void setToolsView(ExamToolsView view) {
        mToolsView = view;
    }

    private void closeDraft() {
        mDraftViewContainer.setVisibility(View.GONE);
    }

    /**
     * The container consumes every touch so that taps do not reach the paper beneath it; closing
     * the draft hides the container.
     */
    public void setDraftView(FrameLayout container, ExamDraftView view) {
        mDraftViewContainer = container;

        if (mDraftViewContainer != null) {
            mDraftViewContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        mDraftView = view;

        if (mDraftView != null) {
            mDraftView.setOnCloseListener(new ExamDraftView.OnCloseListener() {
                @Override
                public void onClose() {
                    closeDraft();
                }
            });
        }
    }

    /**
     * Tears the paper down: cancels the countdown, releases each question view, the sound player
     * and the draft view, stops the tools, clears pending handler work, and restores the default
     * time and the button bar. mExamList becomes null, so ensureInit rebuilds it before the next
     * init. setDraftView and setScoreImageView must have been called first, because the draft
     * container and result image are used without null checks.
     */
    public void release() {
        ExamUtils.release();
        
        mSubmitButton.setClickable(true);// 重新进入时检查按钮可点击
        
        closeDraft();

        mResultImage.setVisibility(View.GONE);
        mResultContainer.setVisibility(View.GONE);
        // Drops the pending result-bar hide and any other queued work on mHandler.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.removeMessages(-1, null);

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mExamList != null) {
            for (ExamItem item : mExamList) {
                if (item != null) {
                    item.release();
                }
            }

            mExamList.clear();
            mExamList = null;
        }

        if (mResultPlayer != null) {
            mResultPlayer.release();
            mResultPlayer = null;
        }

        if (mDraftView != null) {
            mDraftView.release();
            mDraftView = null;
        }

        if (mToolsView != null) {
            mToolsView.stop();
            mToolsView.setVisibility(View.INVISIBLE);
        }

        mTimeView.setVisibility(View.VISIBLE);
        hideTime();
        mRemainedTime = mContext.getResources().getInteger(
                R.integer.exam_system_default_total_time);
        
        bottomBar.setVisibility(View.VISIBLE);
    	mClearLayout.setVisibility(View.GONE);
    }

    /**
     * Sends the score to another app's content provider: the module label, the grade and subject
     * derived from the book path, the minutes used, the score and the submit date. Joining the two
     * parts of the submit time removes its newline, so the date and clock time run together. A
     * failing insert is printed and ignored.
     */
    private void saveInfoToOtherApplication(String url,
                                            ExamAnswerInfo ai, String module) {
        String grade = getGrade(url);
        String subject = getSubject(url);

        // 存到数据库
    Uri uri = Uri
                .parse("content://com.garsavel.studydiagnose.MyUriMatcher/testRecord");
        // 上下文里面获取一个内容解析者
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues val = new ContentValues();
        val.put("module", module);// 模块
        val.put("grade", grade);
        val.put("subject", subject);
        val.put("time", ai.getUsedTime());
        val.put("score", ai.getScoreNum());

        String submitTime = ai.getSubmitTime();
        String[] split = ai.getSubmitTime().split("\n");

        if (split.length > 1) {
            submitTime = split[0] + split[1];
        }

        val.put("date", submitTime);
        try {
            resolver.insert(uri, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first grade string if the path contains it, and the second grade string in every
     * other case.
     */
    private String getGrade(String url) {
        String grade_xiaoxue = getResources().getString(R.string.exam_system_pager_view_grage_xiaoxue);
        String grade_zhongxue = getResources().getString(R.string.exam_system_pager_view_grage_zhongxue);
        if (url.contains(grade_xiaoxue)) {
            return grade_xiaoxue;
        }
        return grade_zhongxue;
    }

    /**
     * Returns the first subject name from the resource array that occurs in the path, checked in
     * array order, or 其他 when none matches.
     */
    private String getSubject(String url) {
        String[] subjects = getResources().getStringArray(R.array.exam_system_page_view_subject);
        for (int i = 0; i < subjects.length; i++) {
            String str = subjects[i];
            if (url.contains(str)) {
                return str;
            }
        }
        return "其他";
    }

    /**
     * Consumes every touch that reaches this layout so that it does not pass to views behind the
     * paper.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
