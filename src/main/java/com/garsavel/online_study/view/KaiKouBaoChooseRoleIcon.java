/*
 * Controller for one selectable role icon rather than a View itself: it inflates its own layout,
 * exposed through getmMianView, and tracks whether it is chosen. Tapping the background calls
 * clearAllSelecte on the owning KaiKouBaoPlayTextOfChooseRole and then marks this icon as chosen.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

public class KaiKouBaoChooseRoleIcon implements View.OnClickListener {
	private Context mContext = null;
	private RelativeLayout mMianView = null;
	private ImageView mRolebg = null;
	private ImageView mSelectIcon = null;
	private TextView mRoleName = null;
	private int mRole = -1;
	private boolean mIsChoose = false;
	private KaiKouBaoPlayTextOfChooseRole mChooseRole = null;

	public KaiKouBaoChooseRoleIcon(Context context, int role,
			KaiKouBaoPlayTextOfChooseRole chooserole) {
		this.mContext = context;
		this.mRole = role;
		this.mChooseRole = chooserole;
		initVeiw();
	}

	private void initVeiw() {
		mMianView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.kaikoubao_choose_role_icon, null);

		mRolebg = (ImageView) mMianView.findViewById(R.id.rolebg);
		mRolebg.setOnClickListener(this);

		mRoleName = (TextView) mMianView.findViewById(R.id.rolename);

		mSelectIcon = (ImageView) mMianView.findViewById(R.id.roleselect);
	}

	public int getmRole() {
		return mRole;
	}

	public void setmRole(int mRole) {
		this.mRole = mRole;
	}

	public RelativeLayout getmMianView() {
		return mMianView;
	}

	public void setmMianView(RelativeLayout mMianView) {
		this.mMianView = mMianView;
	}

	public void setBackground(int resId) {
		mRolebg.setBackgroundResource(resId);
	}

	public void setName(int resId) {
		mRoleName.setText(resId);
	}

	/**
	 * Keeps mIsChoose and the mark in step. Chosen shows the pressed drawable; unchosen hides the
	 * mark with INVISIBLE, so the layout keeps its space.
	 */
	public void setSelect(boolean v) {
		if (v) {
			mIsChoose = true;
			mSelectIcon.setBackgroundResource(R.drawable.select_btn_pre);
			mSelectIcon.setVisibility(View.VISIBLE);
		} else {
			mIsChoose = false;
			mSelectIcon.setBackgroundResource(R.drawable.select_btn_nor);
			mSelectIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rolebg) {
			// Tapping an icon that is already chosen does nothing, so the chooser is not asked to
			// clear.
			if(mIsChoose){//自己是已经选中的不做事
				return;
			}
			if(mChooseRole != null){
				// Called before this icon is marked, so anything it resets on this icon is
				// overwritten by the selection below.
				mChooseRole.clearAllSelecte();//清除掉所有被选中的Icon
			}
			
			mIsChoose = true;
			setSelect(true);
		}
	}

	public boolean ismIsChoose() {
		return mIsChoose;
	}

	/**
	 * Changes only the flag; the mark is redrawn only by setSelect.
	 */
	public void setmIsChoose(boolean mIsChoose) {
		this.mIsChoose = mIsChoose;
	}

}
