/*
 * Help screen shown before recitation: it builds its container from the help layout and wires the
 * start button. Releasing that button passes this container's data to the shared container tool,
 * which moves on to the preparation screen.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.garsavel.online_study.model.KaiKouBaoBaseData;
import com.garsavel.online_study.model.KaiKouBaoChangeContainerTool;
import com.garsavel.online_study.nearme.gamecenter.R;

public class KaiKouBaoReciteTextOfHelp extends KaiKouBaoContainer
		implements View.OnTouchListener {
	
	private Context mContext = null;
	
	private Button startbtn = null;

	public KaiKouBaoReciteTextOfHelp(Context context, KaiKouBaoBaseData kkbdata) {
		super(context, R.layout.kaikoubao_recite_help_view, null, kkbdata);
		mContext = context;
		initView(getmLayout());
	}
	
	private void initView(View view){
		startbtn = (Button) view.findViewById(R.id.startrecitebtn);
		startbtn.setOnTouchListener(this);
	}

	/**
	 * Left empty; nothing on this screen binds data.
	 */
	@Override
	public void SetData() {

	}

	/**
	 * Only releasing the start button navigates, while down, move and up all set the same
	 * background. Returning false leaves each event to the button's own handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.startrecitebtn) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.bj_icon);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				v.setBackgroundResource(R.drawable.bj_icon);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.bj_icon);
				KaiKouBaoChangeContainerTool.getInstance(null)
						.gotoReciteTextOfPrePare(getmKKBData());
			}
		}

		return false;
	}
}
