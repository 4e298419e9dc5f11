/*
 * A page that keeps its background in step with a shared setting and offers helpers for closing,
 * toasts and shaking a field. The constructor applies the background once after inflation.
 * onCreate registers an ISysBackground observer with ObersverManager that re-applies the
 * background on each notifyChanged, and onDestroy passes the observer field back for removal.
 * Closing and actions go to an IPopupView when one is set, and otherwise closing finishes the
 * Activity.
 */
package com.garsavel.online_study.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.model.ISysBackground;
import com.garsavel.online_study.model.ObersverManager;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ConfigUtil;

public class MainPopupPage extends MainPage { //实现了对系统背景变化的监听并相应变化
	private IPopupView       mIPopView = null;
	private ISysBackground 	 mISysBackground = null;//设置背景监听接口
	private Animation 		 mShakeAnim = null;//抖动效果
	private Handler 		 mShakeHandler = null;
	
	public MainPopupPage(Activity activity, int layoutId) {
		super(activity, layoutId);
		
		// Runs after MainPage has inflated the layout and called onCreate, so the background is
		// applied to the complete view tree.
		ConfigUtil.resetBackground(mContext, this);
	}
	
	public MainPopupPage(Activity activity){    
		this(activity, 0);
	}
	
	@Override
	public void onCreate(){         //设置系统监听接口
		super.onCreate();
		
		mISysBackground = new ISysBackground() {
			@Override
			public void notifyChanged() {
				ConfigUtil.resetBackground(mContext, MainPopupPage.this);
			}
		};
		ObersverManager.getInstance().registObersver(mISysBackground);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {       //解除注册系统监听接口
		ObersverManager.getInstance().deregistObersver(mISysBackground);
		
		super.onDestroy();
	}

	public void setIPopupView(IPopupView iPopView){
		mIPopView = iPopView;
	}
	
	protected void hideInputMethod() {      //隐藏输入法
		// The focused view supplies the window token; with no Activity or no focused view the
		// keyboard is left as it is.
		if(mActivity != null && mActivity.getCurrentFocus() != null){
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0); 
		}
	}
	
	public void finish(){   //结束界面
		hideInputMethod();
		// The popup host takes priority over the Activity; if both are null, nothing closes.
		if(mIPopView != null)
			mIPopView.hideView();
		else if(mActivity != null) {
			mActivity.finish();
		}
	}

	public void onActionResult(Activity who, String action, Object result) { }
	
	void doAction(String action, String... param) { //传递action过去
		// Without a popup host the action is dropped silently.
		if(mIPopView != null)
			mIPopView.doAction(action, param);
	}
	
	protected void showToast(int resId){        //提示框
		String msg = mContext.getResources().getString(resId);
		showToast(msg);
	}
	protected void showToast(String msg){
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	
	protected void shakeMessage(int resId, final View view) {   //抖动效果
		String msg = mContext.getResources().getString(resId);
		shakeMessage(msg, view);
	}
	
	protected void shakeMessage(String msg, final View view) {
		if(!TextUtils.isEmpty(msg))
			showToast(msg);
		
		if(view != null) {
			view.requestFocus();
			// The animation and Handler are created on first use and then reused; the Handler is
			// bound to the Looper of the thread that first gets here.
			if(mShakeAnim == null) {
				 mShakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.shake);
				 mShakeHandler = new Handler();
			}
			// Posting defers the animation start to a later pass of that Looper instead of running
			// it inside this call.
			mShakeHandler.post(new Runnable() {
				@Override
				public void run() {
					view.startAnimation(mShakeAnim);
				}
			});
		}
	}
}
