/*
 * Runs one exam paper inside a RelativeLayout: it inflates the paper layout, keeps the question
 * data array, a parallel list of question views that are built on first visit, and a parallel
 * per-question state array, and shows one question at a time. The submit button drives a
 * per-question state machine: an unchecked question is graded, or for subjective questions waits
 * for self-evaluation, and then play moves on to the next question or to final submission. A
 * one-second Timer counts the remaining seconds down on the UI thread; at zero it builds every
 * question and calls onTimeOut. onTimeOut scores the paper, writes wrong questions and the attempt
 * record to SQLite, inserts a summary through a content provider and swaps the paper for a score
 * sheet, whose cells reopen single questions for review. Hosts supply the result image, tools
 * view, draft view and downloader through setters, call init(title, arr, index, id, stateCode) to
 * start, and call release() and closeDB() to tear down.
 */
package com.garsavel.online_study.exam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.adapter.BookContentItemAdapter;
import com.garsavel.online_study.exam.db.SqliteUtils;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.util.MyLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Base64;

/** 试题视图 */
public class ExamPaperView extends RelativeLayout {
    /**
     * Integer percentage set by onTimeOut, either freshly computed by changeResultStates or read
     * back from the stored answer record when results are only being shown.
     */
    public int getSum() {
        return sum;
    }

    /**
     * True while a question opened from the score sheet is on screen; seeResultsOnToIndex sets it,
     * and both the back-to-sheet button and mClear clear it.
     */
    public boolean isSheet() {
        return isSheet;
    }

    public void setSheet(boolean sheet) {
        isSheet = sheet;
    }

    /**
     * The shared click listener is also attached to this image but has no case for its id, so a
     * host that wants a back action must attach its own handler.
     */
    public ImageView getmBackBtnImage() {
        return mBackBtnImage;
    }

    private TextView mExamCountView;
    private Button mDraftButton;// 草稿按钮
    private Button mToolsButton;// 工具按钮
    private Button mVideoButton;// 视频解析按钮
    private Button mPrevButton;// 上一个按钮
    private Button mNextButton;// 下一个按钮
    private Button mSubmitButton;// 提交按钮
    private ExamToolsView mToolsView;// 工具视图
    private FrameLayout mDraftViewContainer;// 草稿视图
    private ExamDraftView mDraftView;// 草稿
    private ImageView mResultImage;// 保存结果的图片
    /**
     * Its length fixes the sizes of mExamList, Layouts and mItemState in init, and every index
     * bound check compares against it.
     */
    private ExamItemData[] mExamDataList;// 元素数据列表
    /**
     * Set only at the end of initExamItem; grading, submit labels and the evaluation callback all
     * act on this index.
     */
    private int mIdx;// 试题索引
    /**
     * Index-aligned with mExamDataList; init fills it with nulls and initExamItem replaces each
     * null with a built view on first visit.
     */
    private ArrayList<ExamItem> mExamList;// 试题列表
    /**
     * prepareItem stores only choice and fill-in views here; slots for every other question type
     * stay null.
     */
    private View[] Layouts;// 子View视图数组，和mExamDataList中的元素序号一一对应
    /**
     * An empty callback, passed to every item so that item init always gets a non-null listener.
     */
    private ExamItem.OnContentLoadedListener mLoadOkListener;// 加载数据成功后的监听器
    private ExamSystemDownloader mDownloader;// 下载器
    private ExamChoiceView mExamItem; // 选择题和判断题
    private ExamFillBlankView mFillBlank; //填空题
    private TextView mTitleView;
    private TextView mTimeView;
    private LinearLayout mResultContainer;
    private Button mClearButton;
    private LinearLayout mClearLayout;
    private TextView mResultTextView;
    private MediaPlayer mResultPlayer;
    private Random mRandom;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Seconds left; each timer tick decrements it by one, and showTime splits it into minutes and
     * seconds.
     */
    private int mRemainedTime;
    private String mRemainedTimePrefix;
    /**
     * Key of this paper's database record and of its entry in the wrong-item preferences file.
     */
    private String mId;
    private String mTitle;
    //一个表示ui状态的数组
    private ExamItem.State[] mItemState;
    //底部按钮栏
    private RelativeLayout bottomBar;
    private Context mContext;
    private static final String TAG = "ExamPaperView";
    /**
     * The countdown's first tick fires after 1000 ms, and later ticks follow every 1000 ms.
     */
    private static final int TIMER_BEFORE = 1000;
    private static final int TIMER_INTERVAL = 1000;
    private static final String PART_RIGHT_SOUND_PATH = "exam/exam_part_right.mp3";
    /**
     * Feedback text pools; onExamResult draws one entry at random that matches the graded state.
     */
    private static final int[] PART_RIGHT_TEXT = {
            R.string.exam_system_part_right_text_0, R.string.exam_system_part_right_text_1,
            R.string.exam_system_part_right_text_2, R.string.exam_system_part_right_text_3,
            R.string.exam_system_part_right_text_4
    };
    private static final String ALL_RIGHT_SOUND_PATH = "exam/exam_all_right.mp3";
    private static final int[] ALL_RIGHT_TEXT = {
            R.string.exam_system_all_right_text_0, R.string.exam_system_all_right_text_1,
            R.string.exam_system_all_right_text_2, R.string.exam_system_all_right_text_3
    };
    private static final String ALL_WRONG_SOUND_PATH = "exam/exam_all_wrong.mp3";
    private static final int[] ALL_WRONG_TEXT = {
            R.string.exam_system_all_wrong_text_0, R.string.exam_system_all_wrong_text_1,
            R.string.exam_system_all_wrong_text_2, R.string.exam_system_all_wrong_text_3,
            R.string.exam_system_all_wrong_text_4
    };
    private static final String SELF_EVALUATE_SOUND_PATH = "exam/exam_subject_check_self.mp3";
    private static final int[] TEACHER_ICON = {
            R.drawable.tearch0_icon
    };

    /**
     * Message id that hides the result bar; `handler` also uses this value plus 3 as the message
     * that switches off sound looping.
     */
    private static final int MSG_REMOVE_RESULT_VIEWS = 0;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    private Handler mHandler;

    private SharedPreferences mPreferences;
    private static final String SHARED_NAME = "wrong_item";

    /**
     * 0 while the paper is being answered; any other value makes onTimeOut show the stored record
     * instead of scoring and saving, and onTimeOut sets it to 1 after a save.
     */
    private int mStateCode;
    private ExamScoreSheet mExamScoreSheet;
    private boolean isSheet;
    private ExamInfo mExamInfo;//考试信息
    /**
     * Result sounds start in looping mode and lose the loop flag after this many milliseconds, so
     * a clip shorter than that repeats until then, and the completion listener fires only after
     * looping is off.
     */
    private static final long DELAY_LOOP_CANCEL = 600;
    /**
     * When `handler` receives this id it performs a click on the submit button.
     */
    private static final int TIMER_UPDATE_KEY = 1002;
    private TextView tv_achievement_number, tv_prev, tv_next;
    private Button bt_back_achievement;
    private ImageView mBackBtnImage;
    private AlertDialog myDialog;
    //查看成绩单的题号
    private int seeIndex = -1;
    //当前的分数
    private int sum;

    /**
     * All three constructors call init(Context), so inflation, listener setup and timer creation
     * happen however the view is created.
     */
    public ExamPaperView(Context context) {
        super(context);
        init(context);
    }

    public ExamPaperView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public ExamPaperView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        init(context);
    }

    /**
     * Passed into each question's init by prepareItem, so it must be set before any question is
     * built.
     */
    public void setDownloader(ExamSystemDownloader downloader) {
        this.mDownloader = downloader;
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
     * Opened lazily by init(...) and reused by every later call; only closeDB closes it.
     */
    private SQLiteDatabase db;

    public void closeDB() {
        SqliteUtils.closeDB(db);
    }

    //初始化控件&设置点击事件
    private void initViews() {
        // Runs right after inflation in init(Context); every id is looked up in the inflated paper
        // layout, so running this before the inflate would find no views.
        mBackBtnImage = (ImageView) findViewById(R.id.imageView2);
        mTitleView = (TextView) findViewById(R.id.exam_system_paper_view_title);
        mTimeView = (TextView) findViewById(R.id.exam_system_paper_view_time);
        mExamViewRootContainer = (FrameLayout) findViewById(R.id.exam_system_paper_view_paper_root);
        mExamViewScroller = (ScrollView) findViewById(R.id.exam_system_paper_view_paper_container);
        mResultContainer = (LinearLayout) findViewById(R.id.exam_system_paper_view_result_bar);
        bottomBar = (RelativeLayout) findViewById(R.id.exam_system_paper_view_bottom_bar);
        mResultTextView = (TextView) findViewById(R.id.exam_system_paper_view_result_text);
        mExamCountView = (TextView) findViewById(R.id.exam_system_paper_view_question_count_info);
        mDraftButton = (Button) findViewById(R.id.exam_system_paper_view_draft_button);
        mToolsButton = (Button) findViewById(R.id.exam_system_paper_view_tools_button);
        mVideoButton = (Button) findViewById(R.id.exam_system_paper_view_video_button);
        mPrevButton = (Button) findViewById(R.id.exam_system_paper_view_prev_button);
        mNextButton = (Button) findViewById(R.id.exam_system_paper_view_next_button);
        mSubmitButton = (Button) findViewById(R.id.exam_system_paper_view_continue_button);
        mClearButton = (Button) findViewById(R.id.exam_system_score_sheet_button_clear);
        mClearLayout = (LinearLayout) findViewById(R.id.exam_system_score_sheet_button_clear_layout);

        tv_achievement_number = (TextView) findViewById(R.id.tv_achievement_number);
        bt_back_achievement = (Button) findViewById(R.id.bt_back_achievement);
        tv_prev = (TextView) findViewById(R.id.tv_prev);
        tv_next = (TextView) findViewById(R.id.tv_next);
        bt_back_achievement.setOnClickListener(mOnClickListener);
        tv_prev.setOnClickListener(mOnClickListener);
        tv_next.setOnClickListener(mOnClickListener);
        mDraftButton.setOnClickListener(mOnClickListener);
        mToolsButton.setOnClickListener(mOnClickListener);
        mVideoButton.setOnClickListener(mOnClickListener);
        mPrevButton.setOnClickListener(mOnClickListener);
        mNextButton.setOnClickListener(mOnClickListener);
        mSubmitButton.setOnClickListener(mOnClickListener);
        mClearButton.setOnClickListener(mOnClickListener);
        mBackBtnImage.setOnClickListener(mOnClickListener);
        mLoadOkListener = new ExamItem.OnContentLoadedListener() {
            @Override
            public void onLoadedOk() {
            }
        };
        // Shows the full starting time before the first timer tick arrives.
        showTime();
    }

    private OnClickListener mOnClickListener;

    @SuppressLint("HandlerLeak")
    private void init(Context context) {
        // Creates the handlers and listeners first, then inflates and wires views, then builds the
        // timer task, player and evaluation callback; the timer is only scheduled later by
        // init(...) or mClear.
        Log.i(TAG, "调用了init(Context context)");
        mContext = context;
        mPreferences = mContext.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        //考试总时间
        mRemainedTime = mContext.getResources().getInteger(R.integer.exam_system_default_total_time);
        mRemainedTimePrefix = mContext.getString(R.string.exam_system_remained_time);
        mExamList = new ArrayList<>();

        // Only hides the result bar; it receives the delayed message posted when a result sound
        // finishes.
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
        //选项卡监听，分别是工具，草稿，视频，上一题，下一题，提交/继续，重做
        mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.exam_system_paper_view_prev_button:
                        //上一题
                        if (mExamDataList != null) {
                            // Moves back only from index 1 or higher, and closes the tools view so
                            // it does not stay open over the new question.
                            if (mIdx > 0) {
                                initExamItem(mIdx - 1);
                                mToolsView.stop();
                            }
                        }
                        break;
                    case R.id.exam_system_paper_view_tools_button:
                        //工具
                        if (mToolsView != null) {
                            if (mToolsView.getVisibility() != View.VISIBLE) {
                                // Button coordinates are relative to the bottom bar, so adding the
                                // bar's offset gives the button centre in this layout; for example
                                // bar left 0, button left 300 and width 80 give midX 340.
                                int midX = bottomBar.getLeft() + v.getLeft() + v.getWidth() / 2;
                                int midY = bottomBar.getTop() + v.getTop() + v.getHeight() / 2;
                                RelativeLayout.LayoutParams params = getToolsDrawLayoutParams();
                                mToolsView.start(midX, midY, params.leftMargin, params.topMargin,
                                        params.rightMargin, params.bottomMargin);
                                mToolsView.setVisibility(View.VISIBLE);
                            } else {
                                mToolsView.stop();
                            }
                        }
                        break;
                    case R.id.exam_system_paper_view_draft_button:
                        //草稿
                        if (mDraftViewContainer.getVisibility() != View.VISIBLE) {
                            mDraftViewContainer.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.exam_system_paper_view_next_button:
                        //下一题
                        onNext();
                        break;
                    case R.id.exam_system_paper_view_continue_button:
                        //提交/继续
                        onSubmit();
                        break;
                    case R.id.exam_system_score_sheet_button_clear:
                        //重做
                        mClear();
                        break;
                    case R.id.tv_next:
                        seeNextResults();
                        break;
                    case R.id.tv_prev:
                        seePrevResults();
                        break;
                    //返回成绩单界面
                    case R.id.bt_back_achievement:
                        // Setting state code 1 makes onTimeOut take its reload branch, which
                        // rebuilds the sheet from the stored record without rescoring or saving
                        // again.
                        if (isSheet()) {
                            setmStateCode(1);
                            onTimeOut();
                            setSheet(false);
                            Log.i(TAG, "返回到成绩单界面");
                            bt_back_achievement.setVisibility(View.GONE);
                            tv_achievement_number.setVisibility(View.GONE);
                            tv_prev.setVisibility(View.GONE);
                            tv_next.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // Attaching to root makes the layout's views children of this view, which is what
        // initViews' findViewById calls rely on.
        LayoutInflater.from(mContext).inflate(R.layout.exam_system_paper_view, this, true);
        initViews();
        //计时器，每秒调用一次run方法，做实时更新显示剩余时间
        mTimer = new Timer();

        // TimerTask runs on the Timer's own thread, so each tick posts its work to the UI thread.
        // Tracing with 1 second left, the tick shows 0:01, decrements to 0 and sends message 0,
        // which makes `handler` build all questions and call onTimeOut.
        mTimerTask = new TimerTask() {

            public void run() {
                ExamPaperView.this.post(new Runnable() {
                    public void run() {
                        if (mRemainedTime >= 0) {
                            showTime();
                        }
                        mRemainedTime--;
                        if(mRemainedTime <= 0) {
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        };

        mRandom = new Random();

        mResultPlayer = new MediaPlayer();
        // Hides the result bar 500 ms after a result sound finishes.
        mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mHandler.sendEmptyMessageDelayed(MSG_REMOVE_RESULT_VIEWS, 500);
            }
        };

        // Subjective question views call this after self-evaluation; it grades the question at
        // mIdx, stops the prompt sound and refreshes the result icon without playing feedback
        // again.
        mOnEvaluatedListener = new ExamSubjectView.OnEvaluatedListener() {
            public void onEvaluated(float totalScore, float score) {
                ExamItem item = null;
                try {
                    // An out-of-range mIdx throws here, and the callback then returns without
                    // changing any state.
                    item = mExamList.get(mIdx);
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    return;
                }
                changeResultState(item);
                stopResultSound();
                checkSubmited(mIdx, false);
            }
        };
    }

    private ExamSubjectView.OnEvaluatedListener mOnEvaluatedListener;

    private void mClear() {
        // Resets the paper for a redo: it clears draft and answers, sets every state back to
        // reset, shows question 0, restores the full time and restarts the countdown.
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
        // Back to 0 so the next onTimeOut scores and saves a new attempt.
        mStateCode = 0;
        clearResultState(mExamList);
        // initExamItem clears the root container, which also removes the score sheet added by
        // onTimeOut.
        initExamItem(0);
        mRemainedTime = mContext.getResources().getInteger(R.integer.exam_system_default_total_time);
        showTime();
        // onTimeOut cancels and nulls the Timer and task, and a cancelled Timer cannot accept new
        // tasks, so fresh instances are created here.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {

            public void run() {
                ExamPaperView.this.post(new Runnable() {
                    public void run() {
                        if (mRemainedTime >= 0) {
                            showTime();
                        }
                        mRemainedTime--;
                        if(mRemainedTime <= 0) {
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        };
        mTimer.schedule(mTimerTask, TIMER_BEFORE, TIMER_INTERVAL);

        //重回到试卷界面，则成绩单不显示
        mTitleView.setVisibility(View.VISIBLE);
        mTimeView.setVisibility(View.VISIBLE);
        mResultImage.setVisibility(View.GONE);
        mClearLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        mSubmitButton.setClickable(true);

        bt_back_achievement.setVisibility(View.GONE);
        tv_achievement_number.setVisibility(View.GONE);
        tv_prev.setVisibility(View.GONE);
        tv_next.setVisibility(View.GONE);
    }

    private FrameLayout mExamViewRootContainer;
    private ScrollView mExamViewScroller;

    /*计算工具视图的绘制区域*/
    private RelativeLayout.LayoutParams getToolsDrawLayoutParams() {
        // Builds the tools drawing area from the paper container's margins. Top adds the title's
        // bottom edge and bottom adds the bottom bar height; for example, top margin 10 with title
        // top 20 and height 50 gives 80.
        RelativeLayout.LayoutParams orignalParams = (RelativeLayout.LayoutParams) mExamViewRootContainer.getLayoutParams();
        int marginTop = orignalParams.topMargin + mTitleView.getTop() + mTitleView.getHeight();
        int marginBottom = orignalParams.bottomMargin + bottomBar.getHeight();
        int leftMargin = orignalParams.leftMargin;
        int rightMargin = orignalParams.rightMargin;

        Log.i(TAG, "-------->" + mTitleView.getTop() + "," + mTitleView.getHeight() + "," + bottomBar.getHeight());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(orignalParams.width, orignalParams.height);
        params.leftMargin = leftMargin;
        params.rightMargin = rightMargin;
        params.topMargin = marginTop;
        params.bottomMargin = marginBottom;

        return params;
    }

    private void showTime() {
        // For example, 125 seconds shows as 2:05 and 600 shows as 10:00; the timer ticks call this
        // only while the value is not negative.
        int min = mRemainedTime / 60;
        int sec = mRemainedTime % 60;
        String time;
        if (sec < 10) {
            time = mRemainedTimePrefix + min + ":0" + sec;
        } else {
            time = mRemainedTimePrefix + min + ":" + sec;
        }
        mTimeView.setText(time);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_UPDATE_KEY:
                    mSubmitButton.performClick();
                    break;

                case 0:
                    // Builds every question first so that no entry of mExamList is still null when
                    // onTimeOut scores and snapshots answers; init also sends this message to show
                    // stored results.
                    for (int i = 0; i < mExamList.size(); i++) {
                        initExamItem(i);
                    }
                    //倒计时结束，提交试卷
                    Log.i("TimeOut------>", "msg.what == 0 执行了该方法");
                    onTimeOut();
                    break;
                case MSG_REMOVE_RESULT_VIEWS + 3:
                    try {
                        MediaPlayer mp = (MediaPlayer) msg.obj;
                        // Only clears the loop flag, so the sound plays to the end of its current
                        // pass and the completion listener then fires.
                        mp.setLooping(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @SuppressLint("SimpleDateFormat")
    public void onTimeOut() {
        // When state code is 0 it scores, records and saves the attempt; otherwise it restores
        // states and score from the stored record. In both cases it then shows the score sheet and
        // stops the countdown.
        ExamAnswerInfo info = new ExamAnswerInfo();
        if (mStateCode == 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");//设置日期格式
            String date = sdf.format(new Date());
            Log.i("ExamPaperView", date);
            // Used seconds are converted to whole minutes; for example, a total of 1800 with 1650
            // left gives 150 seconds, which is 2 minutes, and anything under 60 seconds is counted
            // as 1.
            int time = mContext.getResources().getInteger(R.integer.exam_system_default_total_time) - mRemainedTime;
            int usedTime = time / 60;
            if (usedTime == 0) {
                usedTime = 1;
            }
            // Also finalises mItemState, which the wrong-question loop below reads.
            sum = changeResultStates(mExamList);

            ExamWrongItem vItem = new ExamWrongItem();
            //将答错的题目收集起来并写入错题数据库
            for (int i = 0; i < mItemState.length; i++) {
                ExamItem.State state = mItemState[i];
                if (state == ExamItem.State.STATE_WRONG ||
                        state == ExamItem.State.STATE_ALMOST_RIGHT) {
                    //试题题干
                    String title = mExamList.get(i).getTopicString();
                    Log.i(TAG, title);
                    //将答错的试题放入VItem中
                    vItem.addWrongItem(mExamList.get(i));
                    //插入数据库
                    ExamWrongInfo examInfo = new ExamWrongInfo();//收藏的错题
                    examInfo.Subject = getSubject(BookContentItemAdapter.bookname);
                    examInfo.title = title;
                    examInfo.time = date;
                    examInfo.path = "1";
                    examInfo.subjectMenuId = "1";
                    examInfo.menuId = "1";
                    examInfo.typeId = "1";
                    examInfo.mItemId = "1";
                    SqliteUtils.insertExamWrongInfo(db, examInfo);
                }
            }

            if (vItem.getWrongItemList().size() > 0) {
                vItem.setExamId(mId);
            }

            info.setSubmitTime(date);
            info.setUsedTime(usedTime);
            info.setScoreNum(sum);
            // The first attempt for this id inserts a record; later attempts append their answer
            // info to the loaded record and update it.
            if (mExamInfo == null) {
                mExamInfo = new ExamInfo();//试题信息
                setData(info);
                SqliteUtils.insertExamInfo(db, mExamInfo);
            } else {
                setData(info);
                SqliteUtils.updateExamInfo(db, mExamInfo);
            }

            ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mStateCode = 1;
            //保存相应的考试记录到其他应用
            {
                saveInfoToOtherApplication(BookContentItemAdapter.bookname, info, getResources().getString(R.string.exam_system_paper_view_synchro_test));
            }
        } else {
            if (mExamInfo != null) {
                // The reload branch takes states and score from the record loaded in init, so the
                // sheet matches the last saved attempt.
                mItemState = mExamInfo.getStates();
                if (mExamInfo != null) {
                    sum = mExamInfo.getAnswerInfo().getScoreNum();
                    String dataTime = mExamInfo.getAnswerInfo().getSubmitTime();
                    int usetime = mExamInfo.getAnswerInfo().getUsedTime();
                }
            }
        }
        ExamUtils.pause();

        // The paper views are dropped, and the sheet is built from mExamInfo, which now holds the
        // newest attempt.
        mExamViewRootContainer.removeAllViews();
        mExamViewScroller.removeAllViews();
        mExamScoreSheet = new ExamScoreSheet(mContext, mExamInfo);
        mExamScoreSheet.setmTitle(mTitle);
        if (mExamScoreSheet != null) {
            // Tapping a cell opens that question for review and shows the review counter, the back
            // button and the previous/next controls.
            mExamScoreSheet.getmGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    seeResultsOnToIndex(position);
                    bt_back_achievement.setVisibility(View.VISIBLE);
                    tv_achievement_number.setVisibility(View.VISIBLE);
                    tv_prev.setVisibility(View.VISIBLE);
                    tv_next.setVisibility(View.VISIBLE);
                }

            });

        }
        mExamScoreSheet.invalidate();
        mTitleView.setVisibility(View.GONE);
        mTimeView.setVisibility(View.GONE);
        mResultImage.setVisibility(View.GONE);
        // Stops the countdown. Nulling both lets mClear and ensureInit create new ones.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mExamScoreSheet != null) {
            // The sheet goes into the scroller, and the scroller goes back into the root container
            // that initExamItem cleared.
            mExamViewScroller.addView(mExamScoreSheet);
            mExamViewRootContainer.addView(mExamViewScroller);
        }

        // INVISIBLE keeps the bar's layout space while hiding it; the redo row takes its place.
        bottomBar.setVisibility(View.INVISIBLE);
        mClearLayout.setVisibility(View.VISIBLE);
        mToolsView.stop();
    }

    private void addShared(ExamWrongItem vItem) {
        // Java-serializes the item, Base64-encodes the bytes and stores the text under mId; commit
        // writes synchronously.
        ObjectOutputStream output = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            output = new ObjectOutputStream(baos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (vItem != null) {
            try {
                output.writeObject(vItem);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        byte[] b = baos.toByteArray();
        String s = new String(Base64.encodeBase64(b));
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(mId, s);
        editor.commit();
    }

    private ExamWrongItem getShared() {
        // Reverses addShared: it decodes the text stored under mId and deserializes an
        // ExamWrongItem, and read errors are printed with the result left null.
        byte[] b = Base64.decodeBase64(mPreferences.getString(mId, "").getBytes());
        ObjectInputStream in = null;
        ByteArrayInputStream ins = new ByteArrayInputStream(b);
        try {
            in = new ObjectInputStream(ins);
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ExamWrongItem newItem = null;
        try {
            newItem = (ExamWrongItem) in.readObject();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newItem;
    }

    private void setData(ExamAnswerInfo info) {
        // Copies id, title and states into the record, appends this attempt's answer info, and
        // saves each question's answer data in question order; onToIndex later reads that list by
        // question index.
        mExamInfo.setExamId(mId);
        mExamInfo.addAnsertInfoToList(info);
        mExamInfo.setStateList(mItemState);
        mExamInfo.setRespondState(true);
        mExamInfo.setExamName(mTitle);
        List<Object> list = new ArrayList<Object>();
        for (ExamItem item : mExamList) {
            List<Object> objects = item.getExamItemData();
            list.add(objects);
        }
        mExamInfo.setmDoingItemInfo(list);

    }

    private void onNext() {
        if (mExamDataList == null) {
            return;
        }
        // On the last question this does not move, but it still closes the tools view.
        if (mIdx < mExamDataList.length - 1) {
            initExamItem(mIdx + 1);
        }
        mToolsView.stop();
    }

    private void onToIndex(int index) {
        if (mExamDataList == null) {
            return;
        }
        // The question is shown first so its view exists, then its answers are restored from the
        // saved snapshot at the same index.
        initExamItem(index);
        List<Object> data = (List<Object>) mExamInfo.getmDoingItemInfo().get(index);
        mExamList.get(index).setExamItemData(data);
    }

    private void seeResultsOnToIndex(int index) {
        // Marks the cell on the sheet, shows the question, and updates the review counter.
        mExamScoreSheet.setIndex(index);
        onToIndex(index);

        invalidate();
        isSheet = true;
        seeIndex = index;
        showResultsNumber();
    }

    private void seePrevResults() {
        // Review steps stay within 0 to state count minus 1; at either end the button does
        // nothing.
        if (seeIndex >= 1) {
            seeIndex = seeIndex - 1;
            seeResultsOnToIndex(seeIndex);
        }
    }

    private void seeNextResults() {
        if (seeIndex < mExamInfo.getStates().length - 1) {
            seeIndex = seeIndex + 1;
            seeResultsOnToIndex(seeIndex);
        }
    }


    private void showResultsNumber() {
        // Integer addition runs before string concatenation, so seeIndex 2 of 10 states shows
        // "3/10".
        tv_achievement_number.setText(seeIndex + 1 + "/" + mExamInfo.getStates().length);
    }

    private void changeResultState(ExamItem item) {
        float score = item.getScore();
        float totalScore = item.getTotalScore();

        // A score of 0 or below counts as wrong, the full total counts as right, and anything
        // between counts as partly right; for example, 2 of 5 is partly right.
        if (score <= 0) {
            mItemState[mIdx] = ExamItem.State.STATE_WRONG;
        } else if (score == totalScore) {
            mItemState[mIdx] = ExamItem.State.STATE_RIGHT;
        } else {
            mItemState[mIdx] = ExamItem.State.STATE_ALMOST_RIGHT;
        }
        // The label after checking is submit on the last question and continue elsewhere.
        if (mIdx + 1 >= mExamDataList.length) {
            mSubmitButton.setText(R.string.exam_system_paper_view_button_submit);
        } else {
            mSubmitButton.setText(R.string.exam_system_paper_view_button_continue);
        }
    }


    private int changeResultStates(List<ExamItem> items) {
        // Sums all scores for the percentage. It grades only questions still in reset, then sets
        // back to reset any question without answer data, so unanswered questions are not shown as
        // wrong.
        int i = 0;
        float userScore = 0;
        float totalScore = 0;
        for (i = 0; i < items.size(); i++) {
            userScore += items.get(i).getScore();
            totalScore += items.get(i).getTotalScore();
            if (mItemState[i] == ExamItem.State.STATE_RESET) {
                float score = items.get(i).getScore();
                float fscore = items.get(i).getTotalScore();
                if (score <= 0) {
                    mItemState[i] = ExamItem.State.STATE_WRONG;
                } else if (score == fscore) {
                    mItemState[i] = ExamItem.State.STATE_RIGHT;
                } else {
                    mItemState[i] = ExamItem.State.STATE_ALMOST_RIGHT;
                }
            }
            //没有作答数据的题目恢复为未作答状态
            List<Object> data = items.get(i).getExamItemData();
            if (data == null || data.size() == 0) {
                mItemState[i] = ExamItem.State.STATE_RESET;
            }
        }
        // For example, 45 of 60 points gives 75. If both sums are 0, the float division is NaN and
        // the int cast gives 0.
        return (int) (userScore / totalScore * 100);
    }

    private void clearResultState(List<ExamItem> items) {
        // Expects mItemState to be at least as long as the list; afterwards every question reads
        // as unchecked.
        for (int i = 0; i < items.size(); i++) {
            if (mItemState[i] != ExamItem.State.STATE_RESET) {
                mItemState[i] = ExamItem.State.STATE_RESET;
            }
        }
    }

    private void onSubmit() {
        // Submit depends on the current question's state: reset means check it, graded means move
        // on or finish, and waiting means finish self-evaluation as wrong.
        ExamItem item = mExamList.get(mIdx);
        switch (mItemState[mIdx]) {
            case STATE_RESET:
                //切换状态
                item.submit();
                stopResultSound();
                if (item.getType() != ExamItem.Type.TYPE_SUBJECT) {
                    changeResultState(item);
                    checkSubmited(mIdx, true);
                } else {
                    mResultImage.setVisibility(View.GONE);
                    if (mIdx + 1 >= mExamDataList.length) {
                        mSubmitButton.setText(R.string.exam_system_paper_view_button_submit);
                    } else {
                        mSubmitButton.setText(R.string.exam_system_paper_view_button_continue);
                    }
                    mItemState[mIdx] = ExamItem.State.STATE_WAIT_EVALUATE;
                    mResultContainer.setVisibility(View.VISIBLE);
                    onExamResult(mIdx, true);
                }
                // Drops any pending hide request from an earlier sound, so it cannot hide the
                // result bar that was just shown.
                mHandler.removeMessages(MSG_REMOVE_RESULT_VIEWS);
                break;
            case STATE_WRONG:
            case STATE_RIGHT:
            case STATE_ALMOST_RIGHT:
                if (mIdx + 1 >= mExamDataList.length) {


                    // Before final submission, any question with no answer data that is still
                    // unchecked triggers a confirmation dialog; otherwise the submit button is
                    // locked and the paper finishes.
                    Boolean flage = false;
                    for (int i = 0; i < mExamList.size(); i++) {
                        List<Object> listicket = mExamList.get(i).getExamItemData();
                        if ((listicket == null || listicket.size() == 0) && mItemState != null && mItemState[i] == ExamItem.State.STATE_RESET) {
                            flage = true;
                            break;
                        }
                    }
                    if (flage) {
                        showDialog();
                    } else {
                        mSubmitButton.setText(R.string.exam_system_paper_view_button_submit);
                        mSubmitButton.setClickable(false);
                        onTimeOut();
                    }


                } else {
                    onNext();
                }
                break;
            case STATE_WAIT_EVALUATE:
                // Pressing submit while waiting for self-evaluation marks the subjective question
                // as wrong before moving on.
                if (item.getType() == ExamItem.Type.TYPE_SUBJECT) {
                    ((ExamSubjectView) item).changStateToWrong();
                }
                if (mIdx + 1 >= mExamDataList.length) {
                    onTimeOut();
                } else {
                    onNext();
                }
                break;
        }
    }

    private ExamItem prepareItem(int index, ExamItem.OnContentLoadedListener l) {
        ExamItem item = null;
        // Picks the view class from the data's type; an unknown type returns null, and
        // initExamItem then shows nothing new.
        ExamItemData data = mExamDataList[index];
        MyLog.eLength("6156456165-1-", JSON.toJSONString(data));
        Log.i("prepareItem data,mType:", "" + data.mType);
        switch (data.mType) {
            case ExamItemData.TYPE_CHOICE:
                mExamItem = new ExamChoiceView(mContext);
                Layouts[index] = mExamItem;
                item = mExamItem;
                break;
            case ExamItemData.TYPE_FILL_BLANK:
                mFillBlank = new ExamFillBlankView(mContext);
                // The delayed runnable captures this instance, so it still binds the right view if
                // mFillBlank is replaced within the 500 ms.
                final ExamFillBlankView fillBlank = mFillBlank;
                handler.postDelayed(new Runnable() {//做完数据初始化之后调用设置键盘输入方式
                    @Override
                    public void run() {
                        fillBlank.setEditeTextInputState(mSubmitButton);
                    }
                }, 500);
                Layouts[index] = mFillBlank;
                item = mFillBlank;
                break;
            case ExamItemData.TYPE_COMPLETE:
                item = new ExamCompleteView(mContext);
                break;
            case ExamItemData.TYPE_MAPPING_CHOICE:
                item = new ExamMappingChoiceView(mContext);
                break;
            case ExamItemData.TYPE_SUBJECT:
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
            default:
                return null;
        }
        if (item != null) {
            // Each item gets its data, the downloader and the load listener.
            item.init(data, mDownloader, l);
        }
        return item;
    }

    private void checkVideos(int index) {
        ExamItemData data = mExamDataList[index];
        // The video button appears only when the question has a non-empty reference; INVISIBLE
        // keeps its layout space.
        if (data.mReference != null && !data.mReference.isEmpty()) {
            mVideoButton.setVisibility(View.VISIBLE);
        } else {
            mVideoButton.setVisibility(View.INVISIBLE);
        }
    }

    private void playResultSound(String path) {
        if (mResultPlayer == null) {
            return;
        }
        try {
            // Resets the player before loading each asset clip and closes the asset descriptor
            // once the data source is set. Any failure, such as a missing asset, is printed and
            // the sound is skipped.
            AssetFileDescriptor fd = mContext.getAssets().openFd(path);
            mResultPlayer.reset();
            mResultPlayer.setOnCompletionListener(mOnCompletionListener);
            FileDescriptor mfd = fd.getFileDescriptor();
            mResultPlayer.setDataSource(mfd, fd.getStartOffset(), fd.getLength());
            fd.close();
            mResultPlayer.prepare();
            mResultPlayer.setLooping(true);
            mResultPlayer.start();
            Message msg = handler.obtainMessage();
            msg.what = MSG_REMOVE_RESULT_VIEWS + 3;
            msg.obj = mResultPlayer;
            // After DELAY_LOOP_CANCEL ms `handler` clears looping on this player.
            handler.sendMessageDelayed(msg, DELAY_LOOP_CANCEL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void stopResultSound() {
        if (mResultPlayer == null) {
            return;
        }
        try {
            mResultPlayer.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses feedback by state: a random text from the matching pool with the matching sound, or
     * the fixed self-check text and sound for subjective questions. Text and sound are applied
     * only when play is true.
     */
    private void onExamResult(int index, boolean play) {
        try {
            ExamItem item = mExamList.get(index);
            if (item == null) {
                return;
            }
            int textId;
            int iconId;
            String soundPath;
            if (item.getType() != ExamItem.Type.TYPE_SUBJECT) {
                // nextInt(1000) gives 0 to 999, and the modulo keeps the index inside the pool;
                // for example, 737 % 5 is 2.
                iconId = mRandom.nextInt(1000) % ALL_WRONG_TEXT.length;
                switch (mItemState[index]) {
                    case STATE_WRONG:
                        iconId = mRandom.nextInt(1000) % ALL_WRONG_TEXT.length;
                        textId = ALL_WRONG_TEXT[iconId];
                        soundPath = ALL_WRONG_SOUND_PATH;
                        break;
                    case STATE_RIGHT:
                        iconId = mRandom.nextInt(1000) % ALL_RIGHT_TEXT.length;
                        textId = ALL_RIGHT_TEXT[iconId];
                        soundPath = ALL_RIGHT_SOUND_PATH;
                        break;
                    case STATE_ALMOST_RIGHT:
                        iconId = mRandom.nextInt(1000) % PART_RIGHT_TEXT.length;
                        textId = PART_RIGHT_TEXT[iconId];
                        soundPath = PART_RIGHT_SOUND_PATH;
                        break;
                    default:
                        return;
                }
            } else {
                textId = R.string.exam_system_subject_check_self;
                soundPath = SELF_EVALUATE_SOUND_PATH;
            }
            if (play) {
                playResultSound(soundPath);
                mResultTextView.setText(textId);
                iconId = mRandom.nextInt(1000) % TEACHER_ICON.length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void checkSubmited(int index, boolean play) {
        // Shows the big right, wrong or half icon for a graded question and hides both icon and
        // result bar for reset or waiting states; play decides whether the result bar stays
        // visible.
        if (mResultImage == null) {
            return;
        }
        boolean check = false;
        if (null != mItemState) {
            switch (mItemState[index]) {
                case STATE_WRONG:
                    mResultImage.setBackgroundResource(R.drawable.wrong_big);
                    check = true;
                    onExamResult(index, play);
                    break;
                case STATE_RIGHT:
                    mResultImage.setBackgroundResource(R.drawable.right_big);
                    check = true;
                    onExamResult(index, play);
                    break;
                case STATE_ALMOST_RIGHT:
                    mResultImage.setBackgroundResource(R.drawable.half_big);
                    check = true;
                    onExamResult(index, play);
                    break;
                default:
                    check = false;
                    break;
            }
        }
        if (check) {
            //题组不显示结果图标
            if (mExamDataList[index].mType != ExamItemData.TYPE_GROUP) {
                mResultImage.setVisibility(View.VISIBLE);
            }
            if (play) {
                mResultContainer.setVisibility(View.VISIBLE);
            } else {
                mResultContainer.setVisibility(View.GONE);
            }
        } else {
            mResultImage.setVisibility(View.GONE);
            mResultContainer.setVisibility(View.GONE);
        }
    }

    private void addScrollableView(View item) {
        //添加试卷界面
        item.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mExamViewRootContainer.addView(item);
    }

    private void updateButtonState() {
        // Previous is disabled on the first question and next on the last. The submit label reads
        // check before grading, then continue, or submit on the last question.
        boolean prev = mIdx != 0;
        boolean next = (mIdx + 1 < mExamDataList.length) ? true : false;
        mPrevButton.setEnabled(prev);
        mNextButton.setEnabled(next);
        if (mItemState[mIdx] != ExamItem.State.STATE_RESET) {
            //已提交后
            if (mIdx + 1 >= mExamDataList.length) {
                //答题结果提交
                mSubmitButton.setText(R.string.exam_system_paper_view_button_submit);
            } else {
                //继续做题
                mSubmitButton.setText(R.string.exam_system_paper_view_button_continue);
            }
        } else {
            //检查按钮
            mSubmitButton.setText(R.string.exam_system_paper_view_button_check);
        }
    }

    /**
     * 初始化具体考试项，比如填空题
     *
     * @param index
     */
    private void initExamItem(int index) {
        // Out-of-range indexes are ignored. A question is built on its first visit and reused
        // afterwards.
        if (index < 0 || index >= mExamDataList.length) {
            return;
        }
        ExamItem item = null;
        try {
            // The index has already passed the data-length check; this catch covers a list shorter
            // than the data.
            item = mExamList.get(index);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        if (item == null) {
            item = prepareItem(index, mLoadOkListener);
        }
        if (item == null) {
            return;
        }

        UtilService utilService = MyApp.getUtilService();
        if (utilService != null) {
            // Reports the shown index to the app-wide utility service when one exists.
            utilService.setCurItemId(index);
        }

        if (mExamList.get(index) == null) {
            mExamList.set(index, item);
        }
        mExamViewRootContainer.removeAllViews();
        mExamViewScroller.removeAllViews();
        // Stroke questions bypass the scroller; all other types are shown inside it.
        if (item.getType() != ExamItem.Type.TYPE_CHAR_STROKE) {
            mExamViewRootContainer.addView(mExamViewScroller);
            MyLog.eLength("6156465165", "-2-");
            mExamViewScroller.addView(item.getView());
        } else {
            addScrollableView(item.getView());
        }
        item.getView().requestLayout();
        // Shows one-based progress; for example, index 0 of 10 questions shows "1/10".
        mExamCountView.setText(Integer.toString(index + 1) + "/" + mExamList.size());
        checkVideos(index);
        checkSubmited(index, false);
        // mIdx changes only after checkSubmited, which uses its argument; updateButtonState reads
        // mIdx, so it must come after this line.
        mIdx = index;
        updateButtonState();
    }

    private void ensureInit() {
        // Recreates what release() nulls (timer, task, list and player), so init(...) works again
        // after a release.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {

                public void run() {
                    ExamPaperView.this.post(new Runnable() {
                        public void run() {
                            if (mRemainedTime >= 0) {
                                showTime();
                            }
                            mRemainedTime--;
                            if(mRemainedTime <= 0) {
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
                        }
                    });
                }
            };
        }
        if (mExamList == null) {
            mExamList = new ArrayList<>();
        }

        if (mResultPlayer == null) {
            mResultPlayer = new MediaPlayer();
        }
    }

    /**
     * 初始化做题view
     *
     * @param title
     * @param arr
     * @param index 初始显示的题目序号
     * @return
     */
    public boolean init(String title, ExamItemData[] arr, int index, String id, int stateCode) {
        // Returns false with no changes for a null array or an out-of-range start index. Otherwise
        // it resets per-question structures, opens the database, loads this id's stored record,
        // and either shows the paper or jumps straight to the stored results.
        MyLog.eLength("156131323", "-11-" + JSON.toJSONString(arr));
        Log.i("ExamPaperView----init 三个参数------------>", "调用了该方法,stateCode" + stateCode);
        if (arr == null) {
            return false;
        }

        if (index < 0 || index >= arr.length) {
            return false;
        }

        ensureInit();
        mTitle = title;
        mId = id;
        mStateCode = stateCode;

        mExamDataList = arr;
        Layouts = new View[mExamDataList.length];
        mItemState = new ExamItem.State[mExamDataList.length];
        mExamList.clear();
        {
            // The database is opened once and reused. A null record from this lookup makes the
            // first onTimeOut insert instead of update.
            SqliteUtils.initDBFile(mContext);
            if (db == null) {
                db = SQLiteDatabase.openOrCreateDatabase(SqliteUtils.getpath(mContext), null);
            }
            SqliteUtils.initDBTable(mContext, db);

            Log.i(TAG, "试题的ID：" + mId);
            mExamInfo = SqliteUtils.getExamInfoById(db, mId);
        }

        // Null placeholders keep mExamList index-aligned with the data until initExamItem builds
        // each view.
        for (int i = 0; i < arr.length; i++) {
            mExamList.add(null);
            mItemState[i] = ExamItem.State.STATE_RESET;
        }

        mTitleView.setText(mTitle);

        // For a new paper, questions 0 to index are built so earlier ones exist; otherwise message
        // 0 builds all questions and shows the stored results through onTimeOut's reload branch.
        if (mStateCode == 0) {
            for (int i = 0; i < index; i++) {
                initExamItem(i);
            }
            initExamItem(index);
        } else {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }


        // The countdown also starts in results mode, where onTimeOut cancels it right away.
        mTimer.schedule(mTimerTask, TIMER_BEFORE, TIMER_INTERVAL);
        return true;
    }


    /**
     * Receives the big result icon that checkSubmited, onTimeOut and mClear show and hide.
     */
    public void setScoreImageView(ImageView image) {
        mResultImage = image;
    }

    public void setToolsView(ExamToolsView tools) {
        mToolsView = tools;
    }

    private void closeDraft() {
        mDraftViewContainer.setVisibility(View.GONE);
    }

    public void setDraftView(FrameLayout container, ExamDraftView draft) {
        mDraftViewContainer = container;
        if (mDraftViewContainer != null) {
            // Consuming every touch keeps taps from reaching the paper beneath while the draft is
            // open.
            mDraftViewContainer.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        mDraftView = draft;
        if (mDraftView != null) {
            ExamDraftView.OnCloseListener l = new ExamDraftView.OnCloseListener() {
                public void onClose() {
                    closeDraft();
                }
            };
            mDraftView.setOnCloseListener(l);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void release() {
        // Tears the paper down for reuse: it stops timers, releases items, the player and the
        // draft, restores the full time and the bottom bar, and nulls what ensureInit later
        // rebuilds.
        ExamUtils.release();
        mSubmitButton.setClickable(true);
        closeDraft();
        mResultImage.setVisibility(View.GONE);
        mResultContainer.setVisibility(View.GONE);
        // Clears pending result-bar messages so a late hide cannot act on the next paper.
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
            Iterator<ExamItem> iter = mExamList.iterator();
            ExamItem item = null;
            while (iter.hasNext()) {
                item = iter.next();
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

        mRemainedTime = mContext.getResources().getInteger(R.integer.exam_system_default_total_time);
        bottomBar.setVisibility(View.VISIBLE);
        mClearLayout.setVisibility(View.GONE);
    }

    /**
     * save info to other application
     * **/
    private void saveInfoToOtherApplication(String title,ExamAnswerInfo answerInfo,String module) {
        // Sends grade, subject, used minutes, score and submit time as one record to an external
        // content provider; insert failures, such as no provider being installed, are printed and
        // ignored.
        String grade = getGrade(title);
        String subject = getSubject(title);
        Uri uri = Uri.parse("content://com.garsavel.studydiagnose.MyUriMatcher/testRecord");
        // 获取ContentResolver
        ContentResolver contentResolver = mContext.getContentResolver();
        //创建ContentValues对象
        ContentValues values = new ContentValues();
        //向该对象添加用户数据，ContentValues以"键-值对"的方式存储数据
        values.put("module",module);
        values.put("grade", grade);
        values.put("subject", subject);
        values.put("time",answerInfo.getUsedTime());
        values.put("score",answerInfo.getScoreNum());
        String submitTime = answerInfo.getSubmitTime();
        // Only a multi-line time is rewritten, with its first two lines joined; for example "a\nb"
        // becomes "ab". Single-line times are sent unchanged.
        String [] arrays = answerInfo.getSubmitTime().split("\n");
        if(arrays.length >1){
            submitTime = arrays[0] + arrays[1];
        }
        values.put("date",submitTime);
        //调用ContentResolver对象，使用insert方法启动ContentProvider的插入数据方法
        try {
            contentResolver.insert(uri, values);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private String getGrade(String title){
        // Returns the first resource label if the title contains it, and the second label
        // otherwise.
        String grade_xiaoxue = getResources().getString(R.string.exam_system_pager_view_grage_xiaoxue);
        String grade_zhongxue = getResources().getString(R.string.exam_system_pager_view_grage_zhongxue);
        if(title.contains(grade_xiaoxue)){
            return grade_xiaoxue;
        }else{
            return grade_zhongxue;
        }
    }

    private String getSubject(String title){
        // Returns the first subject in array order that the title contains; when none match, the
        // fixed default label is returned.
        String [] subjectArrays = getResources().getStringArray(R.array.exam_system_page_view_subject);
        String defaultSubject = "其他";
        for (String string : subjectArrays) {
            if(title.contains(string)){
                defaultSubject = string;
                break;
            }
        }
        return defaultSubject;
    }


    private void showDialog() {
        // Confirmation shown when unanswered questions remain; it cannot be cancelled by back or
        // outside taps, so one of its two buttons must be used.
        myDialog = new AlertDialog.Builder(getContext(), R.style.MyCustomDialog).create();
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.exam_paper_dialog, null, false);
        // Showing a dialog on a finishing Activity can fail, so it is shown only while the
        // Activity is still running.
        if (!((Activity) getContext()).isFinishing()) {//Activity正常运行时显示Dialog
            myDialog.show();
        }
        Window window = myDialog.getWindow();//设置对话框的内容和大小
        // Content is set after show() so that the dialog's own content, installed on first show,
        // does not replace it.
        window.setContentView(mView);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mView.findViewById(R.id.tv_close).setOnClickListener(v -> {
            myDialog.dismiss();
            myDialog = null;
        });
        mView.findViewById(R.id.tv_determine).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming finishes the paper the same way a full submission does: it locks the
                // submit button and calls onTimeOut.
                myDialog.dismiss();
                myDialog = null;
                mSubmitButton.setText(R.string.exam_system_paper_view_button_submit);
                mSubmitButton.setClickable(false);
                onTimeOut();
            }
        });
    }
}
