/*
 * Shows a centered floating view through the WindowManager and runs speech evaluation of a text
 * with the AiETP engine, reporting pass or fail to a registered callback. startEvaluat hands the
 * text to the engine with this object as the listener, and the engine later calls onInfo. onInfo
 * reads the engine's full score, extracts the accuracy and reports success only when there was no
 * error, a callback is set and the accuracy is above 70. The isShow flag guards showAietpView and
 * dimess, so the layout is added at most once and removed only while it is added.
 */
package com.garsavel.online_study.model;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.solnovik.engine.aietp.AiETP;

public class KaiKouBaoAiETP implements AiETP.OnInfoListener {
	private Context mContext = null;
	private WindowManager mWindowManager = null;
	private WindowManager.LayoutParams wmParams = null;
	private LinearLayout mLayout = null;
	private ImageView mImageView = null;
	private AiETPComplete mCallback = null;
    private boolean isShow = false;
	
	public KaiKouBaoAiETP(Context context) {
		mContext = context;
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		initWindowParam();
		initView();
	}
	
	public interface AiETPComplete {
		void getAiETPReult(Boolean isConpile);
	}
	
	private void initWindowParam() {
		wmParams = new WindowManager.LayoutParams();
        // FLAG_NOT_TOUCH_MODAL lets touches outside the floating view reach the windows behind it.
        wmParams.flags =WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL ;
        wmParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        //设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;
        //设置悬浮窗口长宽数据
        wmParams.width =  WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.gravity = Gravity.CENTER;
	}
	
	private void initView() {
		mLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.kaikoubao_aipetp_view, null);
		mImageView = (ImageView) mLayout.findViewById(R.id.pice_icon);
	}
	
	@Override
	public void onInfo(int type, int error, int score) {
		boolean isOk = false;
		if (error == 0) {
			// The score argument is ignored; the accuracy comes from the engine's own full score.
			int fullScore = AiETP.getInstance().getScore();
			//准确率
			int acc = getAccurate(fullScore);
			isOk = mCallback != null;
            if (isOk) {
                // The accuracy (0 to 100) must be above 70.
                isOk = acc > 70 ? true : false;
            }
		}
		
		// An engine error reaches the callback as false, the same as a low score.
		if (mCallback != null) {
			mCallback.getAiETPReult(isOk);
		}
	}
	
	public void showAietpView() {
		if (mWindowManager != null) {
            if (isShow() == false) {
                setShow(true);
                mWindowManager.addView(mLayout, wmParams);
            }
		}
	}
	
	public void dimess() {
		if (mWindowManager != null) {
            if (isShow()) {
                mWindowManager.removeView(mLayout);
                setShow(false);
            }
		}
	}
	
	public void startEvaluat(String text) {
		AiETP.getInstance().start(text, this);
	}

	public ImageView getmImageView() {
		return mImageView;
	}

	public void setmImageView(ImageView mImageView) {
		this.mImageView = mImageView;
	}

	public AiETPComplete getmCallback() {
		return mCallback;
	}

	public void setmCallback(AiETPComplete mCallback) {
		this.mCallback = mCallback;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * For example, a full score of 0x4B20 gives (0x4B20 & 0xFF00) >> 8 = 0x4B = 75, which passes
	 * the 70 threshold.
	 */
	private int getAccurate(int score_full) {
		// Bits 8 to 15 of the score, shifted down.
		return (score_full & 0xff00) >> 8;
	}
}
