/*
 * Keeps a list of exercise items for a page and fills in their detail info off the UI thread.
 * readyLoad stores a new list and starts a GetContextTask on a single-use executor. The task asks
 * WebService for each item that still lacks content info, then calls the subclass hook
 * onDetailInfoLoadOK or onDetailInfoLoadFail with that same list. Subclasses must implement both
 * hooks, and the constructors can also hand in an IPopupView.
 */
package com.garsavel.online_study.activity;

import android.app.Activity;
import android.os.AsyncTask;

import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.ExerciseItem;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExercisePage extends MainPage{
	protected UtilService.ItemRecord	mOpenRecord;
	private IPopupView 		mIPopupView = null;
	private ArrayList<ExerciseItem> mExerciseList = null;
	private boolean 		mbShowWaitingView = true;
	
	private class GetContextTask extends AsyncTask<Void,Void,Integer> {
		/**
		 * Set when the task is constructed, which readyLoad does after assigning mExerciseList, so
		 * the task works on the list just passed in even if a later call replaces the field.
		 */
		private final ArrayList<ExerciseItem> mTaskList = mExerciseList;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			Integer ret = 0;
			for(ExerciseItem item : mTaskList){
				if(item.mbGotContentInfo)
					continue;
		
				try {
					// 只记录失败的结果，之后成功的条目不会覆盖之前的错误码
					int detailRet = WebService.getExerciseDetailInfo(item);
					// Example: item codes 0, 5, 0 give 5, and codes 3 then 7 give 7, so the last
					// failure wins.
					if(detailRet != 0){
						ret = detailRet;
					}
				} catch (Exception e1) {
					e1.printStackTrace();;
					// An exception on any item marks the whole batch as failed, but the loop still
					// goes on to the remaining items.
					ret = -102;
				} 
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread, so the hooks may touch views.
			if(result==0){
				onDetailInfoLoadOK(mTaskList);
			}else{
				onDetailInfoLoadFail(mTaskList);
			}
			super.onPostExecute(result);
		}
	}

	public ExercisePage(Activity activity, int layoutId, IPopupView iPopupView) {
		super(activity, layoutId);
		
		mIPopupView = iPopupView;		
	}
	
	public ExercisePage(Activity activity, int layoutId){
		this(activity, layoutId, null);
	}
	
	public ExercisePage(Activity activity, IPopupView iPopupView){
		this(activity, 0, iPopupView);
	}

	public ExercisePage(Activity activity){
		this(activity, 0, null);
	}
	
	public ArrayList<ExerciseItem> getExerciseList() {
		return mExerciseList;
	}
	
	public IPopupView getPopupView() {
		return mIPopupView;
	}
	
	public abstract void onDetailInfoLoadOK(ArrayList<ExerciseItem> ExerciseList);
	public abstract void onDetailInfoLoadFail(ArrayList<ExerciseItem> ExerciseList);
	
	public void setOpenRecord(UtilService.ItemRecord record){
		mOpenRecord = record;
	}
	
	public void readyLoad(ArrayList<ExerciseItem> ExerciseList){

		// Passing the list already held does nothing, so no second load starts for it.
		if(mExerciseList == ExerciseList)
			return ;
		
		mExerciseList = ExerciseList;
		
		// A null or empty list is still stored, but no task starts and neither hook is called.
		if(ExerciseList == null || ExerciseList.size() <= 0)
			return;
		
		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
		ThreadPoolExecutor tpe = new ThreadPoolExecutor(1, 
				1 * 3, 5, 
				TimeUnit.SECONDS, workQueue);
		new GetContextTask().executeOnExecutor(tpe);
		// shutdown only refuses new submissions; the task already handed over still runs, and the
		// pool's thread ends afterwards.
		tpe.shutdown();
	}

	public void setShowWaitingView(boolean bShow){
		mbShowWaitingView = bShow;
	}

	public boolean hasMulSubSection(){
		if(mExerciseList == null)
			return false;
		
		return mExerciseList.size()>1;
	}
	
	public void setKouYu(){}
}
