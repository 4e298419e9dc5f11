/*
 * Turns loaded exercise items into exam papers and shows one of them in an NExamPaperView,
 * switching between a list state and a paper state. onDetailInfoLoadOK builds one ExamPaper per
 * item, each with its own downloader and parser. It wraps them in an ExamListAdapter and then
 * enters the paper named by mOpenRecord, or the first paper. enter works only from State_List and
 * moves to State_Paper once enterExam succeeds, and the back-key listener on the exam view
 * reverses this. onDestroy releases the view, every paper's downloader, the tools view and
 * ExamUtils.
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

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.activity.BookExerciseActivity;
import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.exam.ExamDraftView;
import com.garsavel.online_study.exam.ExamListAdapter;
import com.garsavel.online_study.exam.ExamPaper;
import com.garsavel.online_study.exam.ExamParser;
import com.garsavel.online_study.exam.ExamSystemDownloader;
import com.garsavel.online_study.exam.ExamToolsView;
import com.garsavel.online_study.exam.ExamUtils;
import com.garsavel.online_study.exam.NExamPaperView;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.util.ExerciseItem;

import java.util.ArrayList;

public class NExamSystemPage extends ExercisePage {
	private static final String TAG = "ExamSystemPage";
	private enum State {
		State_List, State_Paper
	};
	
	/**
	 * The page starts in the list state, so the first enter call is allowed.
	 */
	private State mState = State.State_List;

	private ArrayList<ExamPaper> mPaperList;
	private NExamPaperView mExamView;
	private ExamToolsView mToolsView;
	/**
	 * Index of the entered paper, passed back to the adapter update when the user returns to the
	 * list.
	 */
	private int mPosition;
	private ExamListAdapter mListAdapter;
	
	public NExamSystemPage(Activity context, IPopupView popupListener) {
		super(context, R.layout.page_nexam_system, popupListener);
		
		BookExerciseActivity.getmJumpIndex();
		mExamView = (NExamPaperView) findViewById(R.id.exam_system_paper_view);
		ImageView scoreImageView = (ImageView) findViewById(R.id.exam_system_paper_view_result_image);
		mExamView.setScoreImageView(scoreImageView);
		final FrameLayout draftContainer = (FrameLayout) findViewById(R.id.exam_system_draft_view_container);
		final ExamDraftView draft = (ExamDraftView) findViewById(R.id.exam_system_draft_view);
		mExamView.setDraftView(draftContainer, draft);
		mToolsView = (ExamToolsView) findViewById(R.id.exam_system_tools_view);
		mExamView.setToolsView(mToolsView);
		View.OnKeyListener keylister=new View.OnKeyListener() {  
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // Only key-up events are handled. Key-down returns false.
	            if (event.getAction() == KeyEvent.ACTION_UP) {  
	            
	            if (keyCode == KeyEvent.KEYCODE_BACK && mState == State.State_Paper) {
	            	Log.i(TAG, "mExamView.isSheet()------>" + mExamView.isSheet());
	            	// While the answer sheet is showing, back sets state code 1, triggers
	            	// onTimeOut and clears the sheet flag, and the page stays in the paper state.
	            	// Otherwise it hides the paper, releases it and goes back to the list state.
	            	if (mExamView.isSheet()) {
		            	mExamView.setmStateCode(1);
		            	mExamView.onTimeOut();
		            	mExamView.setSheet(false);
		            	Log.i(TAG, "---返回到成绩单界面");
	            	}
	            	else {
			            FrameLayout container = (FrameLayout) findViewById(R.id.exam_system_paper_view_container);
			            container.setVisibility(View.GONE);
			            Log.i(TAG, "----------*------------重写了onKey方法");
			            mExamView.release();
			            // 回到列表状态
			            mState = State.State_List;
			            
			            if (mExamView.getmStateCode() != 0) {
			            //改变QuestionNumCount,开始状态时mStateCode == 0，不改变，
			            ChangedExamListAdapterData(mPosition,mExamView.getSum());			            	            	
			            }
			            
	            	}
		            // Both branches hide the soft keyboard and consume the back key by returning
		            // true.
		            InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		            if (m != null) {
		            	m.isActive();
		            }
		            m.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
		            return true;
	            }
	            }
	            
	            return false;
			}
	    };  
	    mExamView.setOnKeyListener(keylister);  
		
	}
	
	private void ChangedExamListAdapterData(int item,int questionNum) {		
	}
	
	@Override
	public void onDetailInfoLoadOK(ArrayList<ExerciseItem> arrayList) {
		//初始化数据
		mPaperList = new ArrayList<ExamPaper>();
		
		for (ExerciseItem item : arrayList) {
			ExamPaper paper = new ExamPaper();
			paper.mDownloader = new ExamSystemDownloader(getContext(), item);
			// Each paper parses its own item content at load time, so titles and question lists
			// exist before any paper is entered.
			paper.mParser = new ExamParser(item.mContent, paper.mDownloader);
			paper.mParser.parse();	
			Log.i(TAG,  "----stateCode:" + item.mStateCode);
			paper.mStateCode = item.mStateCode;
			paper.mTitle = paper.mParser.getTitle();
			paper.mId = item.mId;
			
			// Star count maps to a score: 0 gives 0, 1 gives 60, 2 gives 80 and 3 gives 100. Any
			// other count leaves mScore as constructed.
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
			}
			
			mPaperList.add(paper);
		}
		
		//加载List页面的数据
		mListAdapter = new ExamListAdapter(mContext, mPaperList);
		
		// 开始做题
		if (mOpenRecord != null) {
			// i follows the list position of each paper. Every paper whose id equals mSubMenuId is
			// entered at question mItemId, which must parse as an integer. After the first
			// success, enter returns false because the state is already State_Paper.
			int i = 0;
			for (ExamPaper pa : mPaperList) {
				Log.i (TAG, "find paper, id: " + pa.mId);
				if (pa != null
						&& mOpenRecord.mSubMenuId.compareTo(pa.mId) == 0) {
					Log.e(TAG, "found exam menu: " + pa.mId);
					int nQuestion = Integer.parseInt(mOpenRecord.mItemId);
					enter((ExamPaper) mListAdapter.getItem(i), i, nQuestion);
				}
				i += 1;
			}
		}
		else {
			// Without an open record, the first paper opens at question 0.
			enter((ExamPaper) mListAdapter.getItem(0), 0, 0);
		}
	}

	@Override
	public void onCreate() {
		
	}
	
	/**
	 * Returns false only for a null paper or when the view's init fails. If mExamView is null, it
	 * returns true without showing anything.
	 */
	private boolean enterExam(ExamPaper paper, int jumpto) {
		if (paper == null){
			Log.e(TAG, "enterExam, null paper");
			return false;
		}

		// 加载Paper页面的数据
		ExamParser parser = paper.mParser;
		if (mExamView != null) {
			mExamView.setDownloader(paper.mDownloader);
			mExamView.setmStateCode(paper.mStateCode);
			mExamView.setmId(paper.mId);
			if (!mExamView.init(paper.mTitle, parser.getExamList(), jumpto, paper.mId, paper.mStateCode)) {
				Log.e(TAG, "enterExam, ========================init failed!");
				return false;
			}
			UtilService svr = MyApp.getUtilService();
			if (svr != null) {
				// Records the current paper id and question in the shared service, when one
				// exists.
				svr.setCurSubMenuId(paper.mId);
				svr.setCurItemId(jumpto);
			}
			Log.e(TAG, "service, ========================" + svr);
            FrameLayout container = (FrameLayout) findViewById(R.id.exam_system_paper_view_container);
            container.setVisibility(View.VISIBLE);
            mExamView.setFocusable(true);
            mExamView.setFocusableInTouchMode(true);
            mExamView.requestFocus();
            mExamView.setToolsView(mToolsView);
			mExamView.setVisibility(View.VISIBLE);			
		}
		
		return true;
	}
	
	private boolean enter(ExamPaper paper, int position, int jumpto) {
		// Entering is refused while a paper is already open.
		if (mState != State.State_List) {
			return false;
		}
		
		mPosition = position;
		
		// The paper is taken from the adapter at position, not from the paper argument.
		if (enterExam((ExamPaper)mListAdapter.getItem(position), jumpto)) {
			mState = State.State_Paper;
			Log.e(TAG, "enterExam, ========================" + mState);
			return true;
		}
		else {
			Log.e(TAG, "enterExam, =====false");
		}
		
		return false;
	}

	private void release() {
		// Views are detached first. The exam view is then released and nulled, and every non-null
		// paper's downloader is released.
		removeAllViews();
		if (mExamView != null) {
			mExamView.release();
			mExamView = null;
		}
		
		if (mPaperList != null) {
			for (ExamPaper paper : mPaperList) {
				if (paper == null) {
					continue;
				}
				
				if (paper.mDownloader != null) {
					paper.mDownloader.release();
				}
			}
		}
		
		if (mToolsView != null) {
			mToolsView.release();
		}
	}
	
	@Override
	public void onResume() {
		
	}
	
	@Override
	public void onStop() {
		// onStop releases only ExamUtils. The views and downloaders stay until onDestroy.
		ExamUtils.release();
	}
	
	@Override
	public void onDestroy() {
		release();
		ExamUtils.release();
	}
	
	@Override
	public void onDetailInfoLoadFail(ArrayList<ExerciseItem> arrayList) {
		
	}

	/** 根据分数换算得分 
	 *<30  0
	30-60  60
	60-80  80
	80-100 100 
	  */
	private int getScore(int num){
		// Maps a raw mark to the same score bands used for stars: 29 gives 0, 30 and 59 give 60,
		// 60 gives 80, and 80 or more gives 100. Negative marks give 0.
		int score = 0;
		if(num < 30){
			score=0;
		}else if(num >= 30 && num < 60){
			score=60;
		}else if(num >=60 && num < 80){
			score=80;
		}else if(num >= 80){
			score=100;
		}
		
		return score;
	}
	

}
