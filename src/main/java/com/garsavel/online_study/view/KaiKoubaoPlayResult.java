/*
 * Shows the role-play results for a lesson, with buttons to choose a role again or play again. The
 * constructor first sends a message to the page handler, then wires the views and waits for data.
 * SetData builds the result adapter from the English lines plus the stored results for roles A and
 * B. onDestroy clears the stored results, so a later screen starts without them.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.garsavel.online_study.adapter.KaiKouBaoPlayResultAdapter;
import com.garsavel.online_study.exercise.KaiKouBaoPage;
import com.garsavel.online_study.model.KaiKouBaoBaseData;
import com.garsavel.online_study.model.KaiKouBaoChangeContainerTool;
import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;

/**
 * 开口宝课文结果界面
 * @see kaikoubao_play_result.xml
 */
public class KaiKoubaoPlayResult extends KaiKouBaoContainer implements
		View.OnTouchListener {
	private Context mContext = null;
	// 标识值
	private int mRoleType = -1;
	private Button mChooseRole = null;
	private Button mPlayAgain = null;
	// 内容部分
	private ListView mContontView = null;

	private ArrayList<String> mDatalist = null;

	private Message message = null;

	public KaiKoubaoPlayResult(Context context, int roleType,
			KaiKouBaoBaseData kkbdata) {
		super(context, R.layout.kaikoubao_play_result, null, kkbdata);
		// Runs before the views are set up, so the message is sent even though this screen is not
		// yet filled.
		closeTitle();
		mContext = context;
		mRoleType = roleType;
		initView(getmLayout());
		waitToSetData();
	}

	private void initView(View layout) {
		mChooseRole = (Button) layout.findViewById(R.id.result_back_choose_role);
		mChooseRole.setOnTouchListener(this);
		mPlayAgain = (Button) layout.findViewById(R.id.mPlayAgain);
		mPlayAgain.setOnTouchListener(this);
		mContontView = (ListView) layout.findViewById(R.id.result_List);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Called after the parent cleanup; the results are dropped only when this screen is
		// destroyed.
		getmKKBData().clearResultData();
	};

	private void closeTitle() {
		// Posts a new Message with what 252 to the static handler of KaiKouBaoPage.
		message = new Message();
		message.what = 252;
		KaiKouBaoPage.mHandler.sendMessage(message);
	}

	@Override
	public void SetData() {
		mDatalist = getmKKBData().getmEnglishData();
		if (mContontView != null) {
			KaiKouBaoPlayResultAdapter adapter = new KaiKouBaoPlayResultAdapter(
					mContext, mDatalist);
			// Both result lists go to the adapter before it is attached, so the first draw already
			// has them.
			adapter.setmRoleA_Results(getmKKBData().getmRoleA_Results());
			adapter.setmRoleB_Results(getmKKBData().getmRoleB_Results());

			mContontView.setAdapter(adapter);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.result_back_choose_role) {
			// DOWN shows the yellow pressed background; MOVE and UP restore the normal one, so a
			// drag off the button drops the pressed look.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.button01_pre_yellow);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				v.setBackgroundResource(R.drawable.button01_nor);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.button01_nor);
				// On release, goes back to role choice with the same data object.
				KaiKouBaoChangeContainerTool.getInstance(null).gotoPlayTextOfchooseRole(getmKKBData());
			}
		}
		if (v.getId() == R.id.mPlayAgain) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.button01_pre_yellow);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				v.setBackgroundResource(R.drawable.button01_nor);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.button01_nor);
				// Replays the same role by reusing the role type given to the constructor.
				KaiKouBaoChangeContainerTool.getInstance(null).gotoPlayText(getmKKBData(),mRoleType);
			}
		}
		return false;
	}

}
