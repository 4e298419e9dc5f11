/*
 * Shows a popup keypad of ten digit buttons for typing a page number, speaks each tapped digit
 * from a raw audio clip, and reports the chosen page to an OnSelectCompletionListener. Each tap
 * goes through addOneNumber, which appends the digit to mStrInput, caps the value at the page
 * count and locks the keypad once no further digit could give a valid page. The Handler calls
 * notifyCompletionListener on a two-second idle timeout, or when the digit's clip ends once the
 * keypad is locked; that method hides the popup and delivers a page above zero. Call setPageCount
 * and setCurPageNum before popup, because popup resets the input and hint from them, and call
 * release last.
 */
package com.garsavel.online_study.view.clickread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.PubFunc;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ClickReadPageSelectionEx {
	
	private static final String TAG = "ClickReadPageSelectionEx";
	
	/**
	 * Popup size in dip; initPopupWindow converts both to pixels with PubFunc.dipToPixels.
	 */
	private static final int DIALOG_WIDTH = 467; //dip
	private static final int DIALOG_HEIGHT = 240; // dip
	
	private static final int MSG_VOICE_COMPLETION = 1;
	private static final int MSG_WAIT_INPUT_TIMEOUT = 2;
	
	/**
	 * A clip loops until this delay has passed, then ends after the pass under way.
	 */
	private static final long DELAY_LOOP_CANCEL = 600L; // ms
	/**
	 * Idle time after the last tap before the entry is reported; each tap restarts it.
	 */
	private static final int WAIT_TIME = 2 * 1000; // ms
	
	/**
	 * Indexed by digit value, which is why playNumberVoice rejects numbers outside 0..9.
	 */
	private static final int[] NUMBER_VOICE_RES = {
		R.raw.click_num0, R.raw.click_num1, R.raw.click_num2, R.raw.click_num3,
		R.raw.click_num4, R.raw.click_num5, R.raw.click_num6, R.raw.click_num7,
		R.raw.click_num8, R.raw.click_num9};
	
	/**
	 * Maps each keypad button id to its digit; the onClick switch handles the same ten ids.
	 */
	private static final Map<Integer, Integer> NUMBER_VIEW_MAP = new HashMap<Integer, Integer>() {{
		put(R.id.page_num_0, 0);
		put(R.id.page_num_1, 1);
		put(R.id.page_num_2, 2);
		put(R.id.page_num_3, 3);
		put(R.id.page_num_4, 4);
		put(R.id.page_num_5, 5);
		put(R.id.page_num_6, 6);
		put(R.id.page_num_7, 7);
		put(R.id.page_num_8, 8);
		put(R.id.page_num_9, 9);
	}};
	
	/**
	 * Receives the chosen page, always above zero, after the popup has been hidden.
	 */
	public interface OnSelectCompletionListener {
		public void onSelectCompletion(int number);
	}
	
	private Context mContext = null;
	private View mRootView = null;
	private PopupWindow mPopupWindow = null;
	
	private TextView mTextView = null;
	
	private Button mButton0 = null;
	private Button mButton1 = null;
	private Button mButton2 = null;
	private Button mButton3 = null;
	private Button mButton4 = null;
	private Button mButton5 = null;
	private Button mButton6 = null;
	private Button mButton7 = null;
	private Button mButton8 = null;
	private Button mButton9 = null;
	
	private MediaPlayer mMediaPlayer = null;
	private AssetFileDescriptor mAFD = null;
	private OnSelectCompletionListener mOnSelectCompletionListener = null;

	/**
	 * Shown in the hint when the popup opens; not used to check input.
	 */
	private int mCurPageNum = 0;
	private int mPageCount = 0;
	/**
	 * Typed digits as text; may keep a leading zero, e.g. tapping 0 then 7 leaves "07", which
	 * getInputNumber reads as 7.
	 */
	private StringBuilder mStrInput = null;
	/**
	 * Mirrors the keypad's enabled state and is only set through setNumButtonEnabled.
	 */
	private boolean mCanInput = false;
	/**
	 * Digit count of mPageCount, e.g. 3 for 120 pages; 0 when there are no pages.
	 */
	private int mInputMaxTimes = 0;
	
	/**
	 * Must run on a thread with a Looper because mHandler uses the default Handler constructor;
	 * field initializers such as mViewOnClickListener run before this body, so initView can attach
	 * it.
	 */
	public ClickReadPageSelectionEx(Context context) {
		mContext = context;
		mStrInput = new StringBuilder();
		mMediaPlayer = new MediaPlayer();
		
		initView();
		initPopupWindow();
		refreshData();
	}
	
	/**
	 * After this, popup must not be called again, since refreshData and addOneNumber read
	 * mStrInput, which is now null.
	 */
	public void release() {
		if (null != mMediaPlayer) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		releaseAssetFileDescriptor();
		
		mStrInput = null;
		hide();
	}
	
	public void setOnSelectCompletionListener(OnSelectCompletionListener listener) {
		mOnSelectCompletionListener = listener;
	}
	
	public void setPageCount(int pageCount) {
		mPageCount = pageCount;
	}
	
	public void setCurPageNum(int curPageNum) {
		mCurPageNum = curPageNum;
	}
	
	public boolean isShown() {
		return mRootView.isShown();
	}
	
	/**
	 * Shows the popup bottom-centred, 90 pixels up from the bottom edge of the anchor's window.
	 */
	public void popup(View anchorView) {
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		int offsetX = location[0];
		int offsetY = offsetX + PubFunc.dipToPixels(mContext, 36)
				- mPopupWindow.getHeight();
		offsetX = 0;
		offsetY = location[1];
		hideSystemUI(mRootView);
		mPopupWindow.showAtLocation(anchorView, Gravity.CENTER | Gravity.BOTTOM, 0, 90);
		
		// Runs on every opening, so an earlier entry is cleared and the keypad re-enabled for the
		// current page count.
		refreshData();
		String strHint = mContext.getString(R.string.cr_page_hint, 
				mCurPageNum, mPageCount);
		mTextView.setText(strHint);
	}
	
	/**
	 * Cancels the idle timer and queued completion messages first, so no late report follows an
	 * explicit hide.
	 */
	public void hide() {
		removeMsg();
		mPopupWindow.dismiss();
	}
	
	@SuppressLint("InflateParams")
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = inflater.inflate(R.layout.clickread_page_selection, null);
		
		mTextView = (TextView) mRootView.findViewById(R.id.text);
		
		mButton0 = (Button) mRootView.findViewById(R.id.page_num_0);
		mButton0.setOnClickListener(mViewOnClickListener);
		
		mButton1 = (Button) mRootView.findViewById(R.id.page_num_1);
		mButton1.setOnClickListener(mViewOnClickListener);
		
		mButton2 = (Button) mRootView.findViewById(R.id.page_num_2);
		mButton2.setOnClickListener(mViewOnClickListener);
		
		mButton3 = (Button) mRootView.findViewById(R.id.page_num_3);
		mButton3.setOnClickListener(mViewOnClickListener);
		
		mButton4 = (Button) mRootView.findViewById(R.id.page_num_4);
		mButton4.setOnClickListener(mViewOnClickListener);
		
		mButton5 = (Button) mRootView.findViewById(R.id.page_num_5);
		mButton5.setOnClickListener(mViewOnClickListener);
		
		mButton6 = (Button) mRootView.findViewById(R.id.page_num_6);
		mButton6.setOnClickListener(mViewOnClickListener);
		
		mButton7 = (Button) mRootView.findViewById(R.id.page_num_7);
		mButton7.setOnClickListener(mViewOnClickListener);
		
		mButton8 = (Button) mRootView.findViewById(R.id.page_num_8);
		mButton8.setOnClickListener(mViewOnClickListener);
		
		mButton9 = (Button) mRootView.findViewById(R.id.page_num_9);
		mButton9.setOnClickListener(mViewOnClickListener);
	}
	
	private OnClickListener mViewOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
			case R.id.page_num_0:
			case R.id.page_num_1:
			case R.id.page_num_2:
			case R.id.page_num_3:
			case R.id.page_num_4:
			case R.id.page_num_5:
			case R.id.page_num_6:
			case R.id.page_num_7:
			case R.id.page_num_8:
			case R.id.page_num_9:
				Integer number = NUMBER_VIEW_MAP.get(id);
				if (null != number) {
					addOneNumber(number);
				} else {
					Log.i(TAG, "onClick(): null == number");
				}
				
				// Shows the value after addOneNumber, which may have capped it, e.g. 39 becomes 35
				// when there are 35 pages.
				int inputPage = getInputNumber();
				String strHint = mContext.getString(R.string.cr_page_hint, 
						inputPage, mPageCount);
				mTextView.setText(strHint);
				break;
				
			default:
				Log.i(TAG, "onClick(): undefined work, view:" + v);
				break;
			}
		}
	};
	
	private void initPopupWindow() {
		int windowWidth = PubFunc.dipToPixels(mContext, DIALOG_WIDTH);
		int windowHeight = PubFunc.dipToPixels(mContext, DIALOG_HEIGHT);
		
		mPopupWindow = new PopupWindow(mRootView, windowWidth, windowHeight);
		mPopupWindow.setFocusable(true);
		// With a background drawable set, outside touches can dismiss the popup; that path skips
		// hide(), but notifyCompletionListener checks isShowing, so a pending timeout then reports
		// nothing.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	private void setNumButtonEnabled(boolean enabled) {
		mCanInput = enabled;
		mButton0.setEnabled(enabled);
		mButton1.setEnabled(enabled);
		mButton2.setEnabled(enabled);
		mButton3.setEnabled(enabled);
		mButton4.setEnabled(enabled);
		mButton5.setEnabled(enabled);
		mButton6.setEnabled(enabled);
		mButton7.setEnabled(enabled);
		mButton8.setEnabled(enabled);
		mButton9.setEnabled(enabled);
	}
	
	/**
	 * Empties the typed text and enables the keypad only when there is at least one page.
	 */
	private void refreshData() {
		int inputLen = mStrInput.length();
		if (inputLen > 0) {
			mStrInput.delete(0, inputLen);
		}
		
		setNumButtonEnabled(mPageCount > 0);
		if (mCanInput) {
			mInputMaxTimes = Integer.toString(mPageCount).length();
		} else {
			mInputMaxTimes = 0;
		}
	}
	
	/**
	 * Applies one digit and decides whether more digits can still give a valid page. With 35
	 * pages, tapping 4 gives 4, and 40 exceeds 35, so the keypad locks; tapping 3 then 9 gives 39,
	 * replaced by 35; tapping 3 then 5 reaches the two-digit limit and locks.
	 */
	private void addOneNumber(int number) {
		Log.i(TAG, "addOneNumber(): mStrInput:" + mStrInput.toString() + ", number:" + number);
		if (!mCanInput) {
			Log.i(TAG, "addOneNumber(): can't add any more");
			return;
		}
		// Stops the idle timer while the digit is processed; sendTimeoutRunnable restarts it at
		// the end.
		mHandler.removeCallbacks(mRunnable);
		
		mStrInput.append(number);
		playNumberVoice(number);
		
		int inputNumber = getInputNumber();
		if (inputNumber < mPageCount) {
			int nextNumber = inputNumber * 10;
			if (nextNumber > mPageCount) {
				setNumButtonEnabled(false);
			}
		} else if (inputNumber > mPageCount) {
			mStrInput.delete(0, mStrInput.length());
			mStrInput.append(Integer.toString(mPageCount));
		}
		
		// At the digit limit an all-zero entry drops one character instead of locking, e.g. "00"
		// becomes "0", so a page can still be typed.
		if (mStrInput.length() ==  mInputMaxTimes) {
			if (0 == getInputNumber()) {
				mStrInput.deleteCharAt(0);
			} else {
				setNumButtonEnabled(false);
			}
		}
		sendTimeoutRunnable();
	}

	/**
	 * Empty input reads as 0; the text never grows past the digit count of mPageCount, so parseInt
	 * stays within int range.
	 */
	private int getInputNumber() {
		int inputNumber = 0;
		if (mStrInput.length() > 0) {
			inputNumber = Integer.parseInt(mStrInput.toString());
		}
		return inputNumber;
	}
	
	/**
	 * Each call resets the one shared player, so a new tap cuts off the clip still playing; errors
	 * are only logged and the digit stays entered.
	 */
	private void playNumberVoice(int number) {
		if (number < 0 || NUMBER_VOICE_RES.length <= number) {
			Log.i(TAG, "playNumberVoice(): parameter error, number:" + number);
			return;
		}
		
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setOnPreparedListener(mOnVoicePreparedListener);
			mMediaPlayer.setOnCompletionListener(mOnVoiceCompletionListener);
			// Closes the previous clip's descriptor before opening this one.
			setAssetFileDescriptor(NUMBER_VOICE_RES[number]);
			mMediaPlayer.setDataSource(mAFD.getFileDescriptor(), 
					mAFD.getStartOffset(), mAFD.getLength());
			mMediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) { 
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private OnPreparedListener mOnVoicePreparedListener = new OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.setLooping(true); // play sound in loop
			mp.start();
			
			// turn looping off again after a short delay
			Message msg = mHandler.obtainMessage();
			// mHandler handles this code by clearing looping on the player passed in obj.
			msg.what = 3;
			msg.obj = mp;
			mHandler.sendMessageDelayed(msg, DELAY_LOOP_CANCEL);
		}
	};
	
	private OnCompletionListener mOnVoiceCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// mHandler reports at once only if the keypad is already locked.
			sendMsg(MSG_VOICE_COMPLETION);
		}
	};
	
	private void setAssetFileDescriptor(int resId) {
		releaseAssetFileDescriptor();
		mAFD = mContext.getResources().openRawResourceFd(resId);
	}
	
	private void releaseAssetFileDescriptor() {
		if (null == mAFD) {
			return;
		}
		try {
			mAFD.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mAFD = null;
	}
	
	/**
	 * Reports only pages above 0 while the popup shows. An empty or zero entry leaves it open.
	 */
	private void notifyCompletionListener() {
		int pageNumber = getInputNumber();
		if (pageNumber > 0 && mPopupWindow.isShowing()) {
			// Hiding first removes the pending timeout and completion messages, so the listener is
			// called once per entry.
			hide();
			if (null != mOnSelectCompletionListener) {
				mOnSelectCompletionListener.onSelectCompletion(pageNumber);
			}
		}
	}
	
	private void sendTimeoutRunnable() {
		// Restarts the two-second idle window from now.
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, WAIT_TIME);
	}
	
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			sendMsg(MSG_WAIT_INPUT_TIMEOUT);
		}
	};
	
	private void sendMsg(int action) {
		Message msg = mHandler.obtainMessage(action);
		msg.sendToTarget();
	}
	
	private void removeMsg() {
		mHandler.removeCallbacks(mRunnable);
		mHandler.removeMessages(MSG_VOICE_COMPLETION);
		mHandler.removeMessages(MSG_WAIT_INPUT_TIMEOUT);
	}
	
	/**
	 * Runs on the looper of the constructing thread, so hide and the listener callback happen
	 * there.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;
			if (MSG_VOICE_COMPLETION == action) {
				// While digits can still be added, the idle timeout decides instead, leaving time
				// to type more.
				if (!mCanInput) {
					notifyCompletionListener();
				}
			} else if (MSG_WAIT_INPUT_TIMEOUT == action) {
				notifyCompletionListener();
			} else if (3 == action) {
				try {
					MediaPlayer player = (MediaPlayer) msg.obj;
					player.setLooping(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.i(TAG, "handleMessage(): undefined work, action:" + action);
			}
		}
	};
	
	private void hideSystemUI(View view) {
		if (null == view) {
			return;
		}
	}
	
}
