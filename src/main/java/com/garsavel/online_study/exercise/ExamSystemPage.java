/*
 * Shows a horizontal list of exam papers built from loaded exercise items and opens one paper at a
 * time in an ExamPaperView inside a container. onDetailInfoLoadOK builds each ExamPaper
 * (downloader, parser, title, id, score grade), installs the adapter, opens the first paper and
 * then any paper named by the saved open record. enter and backBtn move mState between list and
 * paper. enter stores mPosition, which backBtn uses to write a finished paper's grade back into
 * the adapter. onDestroy releases the views, the downloaders and the tools view.
 */
package com.garsavel.online_study.exercise;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.exam.ExamDraftView;
import com.garsavel.online_study.exam.ExamListAdapter;
import com.garsavel.online_study.exam.ExamPaper;
import com.garsavel.online_study.exam.ExamPaperView;
import com.garsavel.online_study.exam.ExamParser;
import com.garsavel.online_study.exam.ExamSystemDownloader;
import com.garsavel.online_study.exam.ExamToolsView;
import com.garsavel.online_study.exam.ExamUtils;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.MyLog;
import com.garsavel.online_study.view.HorizontalListView;

import java.util.ArrayList;

public class ExamSystemPage extends ExercisePage {

    private final static String TAG = "ExamSystemPage";

    private HorizontalListView mExamList = null;
    private ExamPaperView mExamView = null;

    private ExamToolsView mToolsView = null;
    private ExamListAdapter mListAdapter = null;

    private ArrayList<ExamPaper> mPaperList = null;
    private Activity activity = null;
    /**
     * State_List while only the list is shown; State_Paper after enterExam succeeds, and the back
     * key is consumed only in that state.
     */
    private enum State {
        State_List,
        State_Paper,
    };

    private State mState = State.State_List;

    /**
     * -1 until the first enter call; compared in enter to skip reopening the current paper, and
     * used by backBtn as the list index to update.
     */
    private int mPosition = -1;

    public ExamSystemPage(Activity activity, IPopupView popUpView) {
        super(activity, R.layout.page_exam_system, popUpView);
        this.activity = activity;
        init();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDetailInfoLoadOK(ArrayList<ExerciseItem> detailsList) {
        MyLog.eLength("156131323", "-7-" + JSON.toJSONString(detailsList));
        mPaperList = new ArrayList<ExamPaper>();
        for (ExerciseItem item : detailsList) {
            ExamPaper paper = new ExamPaper();
            paper.mDownloader = new ExamSystemDownloader(getContext(), item);

            paper.mParser = new ExamParser(item.mContent, paper.mDownloader);
            paper.mParser.parse();
            Log.i(TAG, "----stateCode:" + item.mStateCode);
            paper.mStateCode = item.mStateCode;
            paper.mTitle = paper.mParser.getTitle();
            paper.mId = item.mId;
            // map star count to score grade
            switch (item.starNum) {
                case 0:
                    paper.mScore = 0;
                    break;
                case 1:
                    paper.mScore = 60;
                    break;
                case 2:
                    paper.mScore = 80;
                    break;
                case 3:
                    paper.mScore = 100;
                    break;
                default:
                    break;
            }

            mPaperList.add(paper);
        }
        MyLog.eLength("156131323", "-8-" + JSON.toJSONString(mPaperList));
        mListAdapter = new ExamListAdapter(mContext, mPaperList);
        mExamList.setAdapter(mListAdapter);

        // The first paper is opened as soon as the list loads; a saved open record may then switch
        // to another paper or item.
        enter((ExamPaper) mListAdapter.getItem(0), 0, 0);
        mListAdapter.setOnItemClickListener(new ExamListAdapter.ExamOnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                enter((ExamPaper) mListAdapter.getItem(position), position, 0);
            }
        });

        // cnt is the paper's index in mPaperList, the same list the adapter was built from, and
        // each paper whose id equals the record's sub-menu id is reopened at the recorded item;
        // mItemId must parse as an int or Integer.parseInt throws.
        if (null != mOpenRecord) {
            int cnt = 0;
            for (ExamPaper paper : mPaperList) {

                Log.i(TAG, "find paper, id: " + paper.mId);

                if (null != paper) {
                    if (mOpenRecord.mSubMenuId.compareTo(paper.mId) == 0) {

                        Log.e(TAG, "found exam menu: " + paper.mId);
                        int itemId = Integer.parseInt(mOpenRecord.mItemId);
                        // Example: a record for the first paper with item "3" calls enter(paper,
                        // 0, 3); item is not 0, so enter does not return early, goes back to the
                        // list and reopens that paper at item 3.
                        enter((ExamPaper) mListAdapter.getItem(cnt), cnt, itemId);
                    }
                }

                cnt++;
            }
        }
    }

    @Override
    public void onDetailInfoLoadFail(ArrayList<ExerciseItem> detailsList) {
    }

    /**
     * Runs from the constructor after super has received the page layout, and wires the score
     * image, draft view and tools view into the exam view; both the back key and the back image
     * route to backBtn.
     */
    private void init() {
        mExamList = (HorizontalListView) findViewById(R.id.exam_system_list_view);
        mExamView = (ExamPaperView) findViewById(R.id.exam_system_paper_view);
        ImageView score_image = (ImageView) findViewById(R.id.exam_system_paper_view_result_image);
        mExamView.setScoreImageView(score_image);

        FrameLayout draft_view_container = (FrameLayout) findViewById(R.id.exam_system_draft_view_container);
        ExamDraftView draft_view = (ExamDraftView) findViewById(R.id.exam_system_draft_view);
        mExamView.setDraftView(draft_view_container, draft_view);

        mToolsView = (ExamToolsView) findViewById(R.id.exam_system_tools_view);
        mExamView.setToolsView(mToolsView);

        View.OnKeyListener l = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes one press trigger backBtn once; returning false
                // in the other cases leaves the key to other handlers, for example while the list
                // is shown.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mState == State.State_Paper) {
                            backBtn();
                            return true;
                        }
                    }
                }
                return false;
            }
        };
        mExamView.setOnKeyListener(l);

        mExamView.getmBackBtnImage().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backBtn();
            }
        });

    }

    /**
     * In sheet mode the method sets state code 1, calls onTimeOut and clears the sheet flag, and
     * the page stays in State_Paper. Otherwise it hides the paper container, releases the exam
     * view and returns to State_List. Both paths hide the soft keyboard.
     */
    private void backBtn() {
        Log.i(TAG, "mExamView.isSheet()------>" + mExamView.isSheet());
        if (mExamView.isSheet()) {
            mExamView.setmStateCode(1);
            mExamView.onTimeOut();
            mExamView.setSheet(false);
            Log.i(TAG, "返回到成绩单界面");
        } else {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.exam_system_paper_view_container);
            frameLayout.setVisibility(View.GONE);
            Log.i(TAG, "----------------------重写了onKey方法");

            mExamView.release();

            mState = State.State_List;
            if (mExamView.getmStateCode() != 0) { // 如果完成了
                ChangedExamListAdapterData(mPosition, mExamView.getSum());
            }
        }

        // 退出考试后自动关闭软键盘
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }

    /**
     * Marks the paper at position as done and keeps the higher of its old and new grade. For
     * example, a stored grade of 80 with a sum of 65 gives getScore 80, so the grade stays 80,
     * while a sum of 85 gives 100 and replaces it. Putting the paper back at the same index keeps
     * the list order before the adapter is notified.
     */
    private void ChangedExamListAdapterData(int position, int sum) {
        ExamListAdapter adapter = (ExamListAdapter) mExamList.getAdapter();
        ArrayList<ExamPaper> list = adapter.getmPaperList();
        ExamPaper paper = list.get(position);

        paper.mStateCode = 1;
        int curScore = paper.mScore;
        int score = getScore(sum);

        if (curScore < score) {
            paper.mScore = score;
        }

        list.remove(position);
        list.add(position, paper);

        adapter.notifyDataSetChanged();
    }

    /**
     * A null paper returns false with the view untouched. Downloader, state code and id are pushed
     * into the exam view before its init, and a failed init returns false without showing the
     * container or recording the menu in UtilService.
     */
    private boolean enterExam(ExamPaper paper, int item) {
        if (null == paper) {
            Log.e(TAG, "enterExam, null paper");
            return false;
        }
        MyLog.eLength("156131323", "-10-" + JSON.toJSONString(paper));
        ExamParser parser = paper.mParser;
        mExamView.setDownloader(paper.mDownloader);
        mExamView.setmStateCode(paper.mStateCode);
        mExamView.setmId(paper.mId);

        if (!mExamView.init(paper.mTitle, parser.getExamList(), item, paper.mId,
                paper.mStateCode)) {
            Log.e(TAG, "enterExam, ========================init failed!");
            return false;
        }

        // set menu
        UtilService service = MyApp.getUtilService();
        if (null != service) {
            service.setCurSubMenuId(paper.mId);
            service.setCurItemId(item);
        }

        Log.e(TAG, "service, ========================" + service);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.exam_system_paper_view_container);
        frameLayout.setVisibility(View.VISIBLE);



        // The exam view needs focus for the OnKeyListener set in init to receive the back key.
        mExamView.setFocusable(true);
        mExamView.setFocusableInTouchMode(true);
        mExamView.requestFocus();
        mExamView.setToolsView(mToolsView);
        mExamView.setVisibility(View.VISIBLE);

        return true;
    }

    private boolean enter(ExamPaper paper, int position, int item) {
        // Choosing the paper that is already current, at its first item, does nothing and returns
        // false; a record for another item of it opens the paper again at that item.
        if (mPosition == position && mState == State.State_Paper && item == 0)
            return false;

        // An open paper is first left through backBtn, so a finished result is written to the list
        // before mPosition moves to the new paper.
        if (mState != State.State_List) {
            backBtn();
        }

        // The list item is looked up again by position rather than taken from the paper argument.
        // mPosition changes even when enterExam then fails, and mState keeps whatever backBtn
        // left.
        mPosition = position;

        if (enterExam((ExamPaper) mListAdapter.getItem(position), item)) {
            mState = State.State_Paper;
            Log.e(TAG, "enterExam, ========================" + mState);
            mListAdapter.notifyDataSetChanged();
            return true;
        }

        Log.e(TAG, "enterExam, =====false");

        return false;
    }

    /**
     * Called only from onDestroy: it removes child views, releases and drops the exam view,
     * releases every paper's downloader and then the tools view.
     */
    private void release() {
        removeAllViews();

        if (null != mExamView) {
            mExamView.release();
            mExamView = null;
        }

        if (null != mPaperList) {
            for (ExamPaper paper : mPaperList) {
                if (null != paper) {
                    if (null != paper.mDownloader) {
                        paper.mDownloader.release();
                    }
                }
            }
        }

        if (null != mToolsView) {
            mToolsView.release();
        }
    }

    @Override
    public void onStop() {
        // Stopping releases only ExamUtils; views and downloaders are kept until onDestroy.
        ExamUtils.release();
    }

    @Override
    public void onDestroy() {
        release();
        ExamUtils.release();
    }

    /**
     * @param numScore 成绩单传过来的成绩，即正确率
     * @return 返回成绩等级 0，60，80，100
     */
    private int getScore(int numScore) {
        // Boundaries are inclusive at the bottom: 29 gives 0, 30 and 59 give 60, 60 gives 80, and
        // 80 or more gives 100.
        int score = 0;
        if (numScore < 30) { // <30
            score = 0;
        } else if (numScore >= 30 && numScore < 60) { // >=30, <60
            score = 60;
        } else if (numScore >= 60 && numScore < 80) { // >=60, <80
            score = 80;
        } else if (numScore >= 80) { // >=80
            score = 100;
        }
        return score;
    }
}
