/*
 * Shows a row of small buttons, one per screen, with the current screen's button drawn with the
 * focus background and the rest normal. setScreenCount rebuilds the row and centres it with
 * padding, setScreen moves the focus, and a tap on a button reports its index through
 * OnIndicatorClickListener.
 */
package com.garsavel.online_study.view.ChineseStudy;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garsavel.online_study.nearme.gamecenter.R;

public class HanziScreenIndicator extends LinearLayout {
	private final static String TAG = "HanziScreenIndicator";
	
	private Context mContext;
	private int mCount;
	private int mCurrentScreen;
	/**
	 * Sizes in pixels, passed straight to the layout params.
	 */
	private static final int INDICATOR_WIDTH = 14;
	private static final int INDICATOR_HEIGHT = 14;
	private static final int INDICATOR_SPACE = 10;
	

	private OnIndicatorClickListener mOnIndicatorClickListener;
	private OnClickListener mOnClickListener;
	
	public HanziScreenIndicator(Context context) {
		super(context);
		init(context);
	}
	
	public HanziScreenIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public HanziScreenIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		
		// One shared listener for all buttons; taps are ignored until an OnIndicatorClickListener
		// is set.
		mOnClickListener = new OnClickListener() {
			public void onClick(View v) {
				if (mOnIndicatorClickListener != null) {
					mOnIndicatorClickListener.onClick(v.getId());
					Log.i(TAG, "mOnIndicatorClickListener:" + v.getId());
				}
			}
		};		
	}
	
	public void setScreenCount(int count) {
		// A count of zero or less leaves the current buttons and state untouched.
		if (count > 0) {
			this.removeAllViews();
			mCurrentScreen = 0;
			mCount = count;
			// Each button takes 14 px plus 10 px of margin; at a width of 300 and 3 screens the
			// padding is (300 - 72) / 2 = 114 on each side.
			int paddingLen = (this.getWidth() - mCount * (INDICATOR_WIDTH + INDICATOR_SPACE)) / 2;
			this.setPadding(paddingLen, 0, paddingLen, 0);
			for (int i = 0; i < mCount; ++i) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(INDICATOR_WIDTH, INDICATOR_HEIGHT);
				params.leftMargin = INDICATOR_SPACE / 2;
				params.rightMargin = INDICATOR_SPACE / 2;
				Button btn = new Button(mContext);			
				if (i != mCurrentScreen) {
					btn.setBackgroundResource(R.drawable.indicator_normal);
				} else {
					btn.setBackgroundResource(R.drawable.indicator_focus);
				}
				btn.setClickable(true);
				
				// the id carries the screen index reported to the click listener
				btn.setId(i);
				btn.setOnClickListener(mOnClickListener);
				this.addView(btn, params);
			}
		}
	}
	
	public void setScreen(int screen) {
		// Out-of-range or unchanged screens are ignored; the old focused button goes back to
		// normal before the new one is focused.
		if (screen < mCount && screen != mCurrentScreen) {
			Button btnCurrent = (Button)this.getChildAt(mCurrentScreen);
			if (btnCurrent != null) {
				btnCurrent.setBackgroundResource(R.drawable.indicator_normal);
			}			
			
			Button btnNext = (Button)this.getChildAt(screen);
			if (btnNext != null) {
				btnNext.setBackgroundResource(R.drawable.indicator_focus);
			}
			
			mCurrentScreen = screen;
			postInvalidate();
			requestLayout();
		}
	}
	
	public void setOnIndicatorClickListener(OnIndicatorClickListener listener) {
		mOnIndicatorClickListener = listener;
	}
	
	public interface OnIndicatorClickListener {
		void onClick(int screen);
	}
}
