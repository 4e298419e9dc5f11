/*
 * Builds a centered popup of click-read settings, restores the stored choices from ConfigUtil into
 * it, and writes each later change back. The constructor inflates the layout, sizes and positions
 * the popup, then fills three radio groups and two page fields from the stored values. Radio
 * changes go through onCheckedChanged, which persists the choice and, for two groups, also sets
 * static fields on ClickReadPageEx. Typing in either page field stores that page on each edit.
 * Closing by a double menu press or any dismissal resets the press counter and hides the soft
 * keyboard.
 */
package com.garsavel.online_study.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.garsavel.online_study.exercise.ClickReadPageEx;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.PubFunc;

public class ClickReadSetupDialog implements View.OnClickListener, View.OnKeyListener,
		PopupWindow.OnDismissListener, RadioGroup.OnCheckedChangeListener{

	/**
	 * Size in dp; initPopupWindow passes both through PubFunc.dipToPixels before creating the
	 * popup.
	 */
	private static final int DIALOG_WIDTH = 760;
	private static final int DIALOG_HEIGHT = 370;
	private EditText startpage;
	private EditText endpage;

	private Context mContext = null;
	private View mRootView = null;
	private PopupWindow mPopupWindow = null;
	/**
	 * Menu presses counted while the dialog is shown; hide and onDismiss reset it to zero.
	 */
	private int mMenuKeyTap = 0;
	private RadioGroup mZhengDuRadioGroup = null;
	private RadioGroup mYinXiaoRadioGroup = null;
	private RadioGroup mZhengDuFanWeiRadioGroup = null;

	/**
	 * Top-left corner of the popup on screen, computed once in initPopupWindow and reused by each
	 * popup call.
	 */
	private int mPositionX = 0;
	private int mPositionY = 0;
	
	
	public interface OnSelectionResultListener {
		public void onPageSelect(int nPage);
	}

	/**
	 * The root view must be inflated first, since initPopupWindow wraps it and initChildView finds
	 * the widgets inside it; focusable-in-touch-mode lets it receive the menu key for onKey.
	 */
	public ClickReadSetupDialog(Context context) {
		mContext = context;
		
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = vi.inflate(R.layout.clickread_setup_dialog, null);
		mRootView.setOnKeyListener(this);
		mRootView.setFocusableInTouchMode(true);
		
		initPopupWindow();
		initChildView();
	}

	private void initChildView() {
		
		mZhengDuRadioGroup = (RadioGroup)mRootView.findViewById(R.id.zhengdu_num_group);
		mYinXiaoRadioGroup = (RadioGroup)mRootView.findViewById(R.id.zhengdu_yinxiao_group);
		mZhengDuFanWeiRadioGroup = (RadioGroup)mRootView.findViewById(R.id.zhengdu_fanwei_group);
		startpage = (EditText)mRootView.findViewById(R.id.start_page);
		endpage = (EditText)mRootView.findViewById(R.id.end_page);

		// The stored pages are written into the fields before the watchers are added, so this
		// restore does not store them again.
		int nZhengDuJuBuStartPage = ConfigUtil.getClickReadZhengDuJuBuFanWeiStartNum(mContext);
		int nZhengDuJuBuEndPage = ConfigUtil.getClickReadZhengDuJuBuFanWeiEndNum(mContext);
		startpage.setText(nZhengDuJuBuStartPage+"");
		endpage.setText(nZhengDuJuBuEndPage + "");

		// On each edit with non-empty text, parses the field and stores it as the start page; an
		// empty field leaves the stored start page as it was.
		startpage.addTextChangedListener(new TextWatcher() {
			int start = 1;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				Log.e("s>", "|" + startpage.getText().toString()+"|");
				if (!startpage.getText().toString().equals("")) {
					start = Integer.parseInt(startpage
							.getEditableText().toString());
					ConfigUtil.setClickReadZhengDuJuBuFanWeiStartNum(mContext, start);
				}
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						ConfigUtil.getClickReadZhengDuJuBuFanWeiStartNum(mContext);
					}
				}, 1500);
			}
		});


		// Same as the start field, storing the end page, and logs the stored range 1.5 seconds
		// after each edit.
		endpage.addTextChangedListener(new TextWatcher() {
			int end = 1;			
			@Override
			public void afterTextChanged(Editable s) {
				if (!endpage.getText().toString().equals("")) {
					end = Integer.parseInt(endpage.getEditableText()
							.toString());
					ConfigUtil.setClickReadZhengDuJuBuFanWeiEndNum(mContext, end);
				}
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						Log.e("整读局部","局部范围："+ConfigUtil.getClickReadZhengDuJuBuFanWeiStartNum(mContext) +"--"+ ConfigUtil.getClickReadZhengDuJuBuFanWeiEndNum(mContext));
					}
				}, 1500);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// These two listeners are attached before the check calls below, so restoring a choice
		// runs onCheckedChanged whenever it changes the group's checked button, which copies the
		// stored value into ClickReadPageEx.
		mZhengDuRadioGroup.setOnCheckedChangeListener(this);
		mYinXiaoRadioGroup.setOnCheckedChangeListener(this);
		////////////////////////////////////////////////////////////////////
		int nZhengDuNum = ConfigUtil.getClickReadZhengDuNum(mContext);
		int nYinXiaoNum = ConfigUtil.getClickReadZhengDuYinXiaoNum(mContext);
		int nFanWeiNum  = ConfigUtil.getClickReadZhengDuFanWeiNum(mContext);

		////////////////////////////////////////////////////////////////////
		int newZhengDuId = 0;
		// Maps a stored count to its button, e.g. stored 5 selects zhengdu_num_5.
		switch (nZhengDuNum) {
		case 1:
			newZhengDuId = R.id.zhengdu_num_1;
			break;
		case 3:
			newZhengDuId = R.id.zhengdu_num_3;
			break;
		case 5:
			newZhengDuId = R.id.zhengdu_num_5;
			break;
		case 10:
			newZhengDuId = R.id.zhengdu_num_10;
			break;
		}
		////////////////////////////////////////////////////////////////////
		int newYinXiaoId = 0;
		switch (nYinXiaoNum) {
		case 1:
			newYinXiaoId = R.id.zhengdu_yinxiao_1;
			break;
		case 3:
			newYinXiaoId = R.id.zhengdu_yinxiao_3;
			break;
		case 5:
			newYinXiaoId = R.id.zhengdu_yinxiao_5;
			break;
		case 10:
			newYinXiaoId = R.id.zhengdu_yinxiao_10;
			break;
		}
		////////////////////////////////////////////////////////////////////
		int newFanweiId = 0;
		// Stored range 1 or 3 locks both page fields; only 5 lets the user edit them.
		switch (nFanWeiNum) {
		case 1:
			newFanweiId = R.id.zhengdu_fanwei_1;
			startpage.setEnabled(false);
			endpage.setEnabled(false);
			break;
		case 3:
			newFanweiId = R.id.zhengdu_fanwei_3;
			startpage.setEnabled(false);
			endpage.setEnabled(false);
			break;
		case 5:
			newFanweiId = R.id.zhengdu_fanwei_5;
			startpage.setEnabled(true);
			endpage.setEnabled(true);
			break;
		}
		////////////////////////////////////////////////////////////////////
		mZhengDuFanWeiRadioGroup.check(newFanweiId);
		// Listened to only after the stored range is restored, so restoring it keeps the stored pages.
		mZhengDuFanWeiRadioGroup.setOnCheckedChangeListener(this);
		mZhengDuRadioGroup.check(newZhengDuId);
		mYinXiaoRadioGroup.check(newYinXiaoId);
		////////////////////////////////////////////////////////////////////
	}
	
	/**
	 * Focusable lets the page fields take typing; a background drawable together with
	 * outside-touchable makes a touch outside the popup dismiss it.
	 */
	private void initPopupWindow() {
		int nWidth = DIALOG_WIDTH;
		int nHeight = DIALOG_HEIGHT;
		nWidth = PubFunc.dipToPixels(mContext, nWidth);
		nHeight = PubFunc.dipToPixels(mContext, nHeight);
		
		mPopupWindow = new PopupWindow(mRootView, nWidth, nHeight);
		mPopupWindow.setOnDismissListener(this);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		DisplayMetrics dm = new DisplayMetrics();  
		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
			.getDefaultDisplay().getMetrics(dm);  
		int nScreenWidth = dm.widthPixels;  
		int nScreenHeight = dm.heightPixels;

		// center the popup on screen
		mPositionX = (nScreenWidth-mPopupWindow.getWidth()) / 2;      
		mPositionY = (nScreenHeight-mPopupWindow.getHeight()) / 2; 		
	}
	
	/**
	 * The anchor supplies only the window to attach to; the position is the precomputed screen
	 * coordinate.
	 */
	public void popup(View anchor) {
		mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, mPositionX, mPositionY);
	}
	
	public boolean isShown() {
		return mRootView.isShown();
	}
	
	public void hide() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();			
		}
		mMenuKeyTap = 0;
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// First menu press sets the count to 1, the second reaches 2 and hides the dialog, which
		// resets the count. Returning false lets the key event pass on to other handlers.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (isShown()) {
				mMenuKeyTap++;
				if (mMenuKeyTap == 2) {
					hide();
				}

			}
		}
		return false;
	}
	
	/**
	 * Runs for every dismissal, including outside touches, so the counter is reset even without
	 * hide; the context must be an Activity for this cast.
	 */
	@Override
	public void onDismiss() {
		mMenuKeyTap = 0;
		((Activity)mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Each group stores its own value; the others' locals stay zero and are not written.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int nZhengDuNum = 0;
		int nYinXiao = 0;
		int nFanWeiNum = 0;
		/////////////////////////////////////////////////////////////////
		if (mZhengDuRadioGroup == group) {
			/////////////////////////////////////////////////////////////////
			switch (checkedId) {
			case R.id.zhengdu_num_1:
				nZhengDuNum = 1;
				ClickReadPageEx.FUDU_NUM = 1;
				break;
			case R.id.zhengdu_num_3:
				nZhengDuNum = 3;
				ClickReadPageEx.FUDU_NUM = 3;
				break;
			case R.id.zhengdu_num_5:
				nZhengDuNum = 5;
				ClickReadPageEx.FUDU_NUM = 5;
				break;
			case R.id.zhengdu_num_10:
				nZhengDuNum = 10;
				ClickReadPageEx.FUDU_NUM = 10;
				break;
			}
			/////////////////////////////////////////////////////////////////
			ConfigUtil.setClickReadZhengDuNum(mContext, nZhengDuNum);
		}
		/////////////////////////////////////////////////////////////////
		if (mYinXiaoRadioGroup == group) {
			/////////////////////////////////////////////////////////////////
			switch (checkedId) {
			// The stored value follows the button (1, 3, 5, 10), while ClickReadPageEx.YINXIAO
			// gets a level from 1 to 4, e.g. zhengdu_yinxiao_5 stores 5 and sets level 3.
			case R.id.zhengdu_yinxiao_1:
				nYinXiao = 1;
				ClickReadPageEx.YINXIAO = 1;

				break;
			case R.id.zhengdu_yinxiao_3:
				nYinXiao = 3;
				ClickReadPageEx.YINXIAO = 2;
				break;
			case R.id.zhengdu_yinxiao_5:
				nYinXiao = 5;
				ClickReadPageEx.YINXIAO = 3;
				
				break;
			case R.id.zhengdu_yinxiao_10:
				nYinXiao = 10;
				ClickReadPageEx.YINXIAO = 4;
				
				break;
			}
			/////////////////////////////////////////////////////////////////
			ConfigUtil.setClickReadZhengDuYinXiaoNum(mContext, nYinXiao);
			/////////////////////////////////////////////////////////////////
		}
		/////////////////////////////////////////////////////////////////
		if (mZhengDuFanWeiRadioGroup == group) {
			switch (checkedId) {
			case R.id.zhengdu_fanwei_1:
				startpage.setEnabled(false);
				endpage.setEnabled(false);
				nFanWeiNum = 1;
				break;
			case R.id.zhengdu_fanwei_3:
				startpage.setEnabled(false);
				endpage.setEnabled(false);
				nFanWeiNum = 3;
				break;
			// Fills the fields from the current page: index 0 gives start 1, otherwise 2 + (n - 1)
			// * 2, e.g. page 3 gives 6; the end is mPageCount * 2 - 1, e.g. 10 pages give 19.
			// These setText calls fire the watchers, which store both pages.
			case R.id.zhengdu_fanwei_5:
				startpage.setEnabled(true);
				if (ClickReadPageEx.mCurrentPageNo == 0) {
					startpage.setText((ClickReadPageEx.mCurrentPageNo + 1) + "");
				} else {
					startpage.setText((2 + (ClickReadPageEx.mCurrentPageNo - 1) * 2) + "");
				}
				endpage.setEnabled(true);
				endpage.setText(((ClickReadPageEx.mPageCount) * 2 - 1) + "");
				nFanWeiNum = 5;

				break;
			}
			Log.e("设置界面  获取pagelist大小",ClickReadPageEx.mPageCount+"");

			// Stores 1, 3 or 5 for the matched button; an id outside the switch stores 0.
			ConfigUtil.setClickReadZhengDuFanWeiNum(mContext, nFanWeiNum);
		}

	}

	public void setOnSelectionResultListener(OnSelectionResultListener listener) {
	}
	
}
