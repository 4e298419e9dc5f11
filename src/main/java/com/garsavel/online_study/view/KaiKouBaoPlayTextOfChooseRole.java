/*
 * Lets the user pick role A, role B or both, then opens the reading view for that role. When the
 * start button is released, goToPlayView reads the chosen icon and passes the shared data and role
 * to KaiKouBaoChangeContainerTool. If no icon is chosen, it shows a toast instead.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garsavel.online_study.model.KaiKouBaoBaseData;
import com.garsavel.online_study.model.KaiKouBaoChangeContainerTool;
import com.garsavel.online_study.nearme.gamecenter.R;

public class KaiKouBaoPlayTextOfChooseRole extends KaiKouBaoContainer implements View.OnTouchListener{

	/**
	 * KaiKouBaoPlayText has the user read even-index lines for ROLE_A, odd for ROLE_B and every
	 * line for ROLE_ALL.
	 */
	public static final int ROLE_A=1;
	public static final int ROLE_B=2;
	public static final int ROLE_ALL=3;
	private Context mContext=null;
	private KaiKouBaoChooseRoleIcon mRoleA=null;
	private KaiKouBaoChooseRoleIcon mRoleB=null;
	private KaiKouBaoChooseRoleIcon mAllRole=null;
	private Button mStartPlay=null;
	/**
	 * -1 means no role is chosen.
	 */
	private int mChooseOfRole=-1;
	
	public KaiKouBaoPlayTextOfChooseRole(Context context,KaiKouBaoBaseData data) {
		super(context, R.layout.kaikoubao_play_choose_role_view, null,data);
		mContext=context;
		initView(getmLayout());
	}

	@Override
	public void SetData() {
		
	}
	private void initView(View view){
		LinearLayout mRoleAContanier=(LinearLayout)view.findViewById(R.id.roleA);
		mRoleA=new KaiKouBaoChooseRoleIcon(mContext,ROLE_A, this);
		mRoleA.setBackground(R.drawable.role_1);
		mRoleA.setName(R.string.role_a);
		// Role A starts out selected, so the start button works without a tap on any icon.
		mRoleA.setSelect(true);
		mRoleAContanier.addView(mRoleA.getmMianView());
		LinearLayout mRoleBContanier=(LinearLayout)view.findViewById(R.id.roleB);
		mRoleB=new KaiKouBaoChooseRoleIcon(mContext, ROLE_B, this);
		mRoleB.setBackground(R.drawable.role_2);
		mRoleB.setName(R.string.role_b);
		mRoleBContanier.addView(mRoleB.getmMianView());
		LinearLayout mAllRoleContanier=(LinearLayout)view.findViewById(R.id.roleAll);
		mAllRole=new KaiKouBaoChooseRoleIcon(mContext, ROLE_ALL, this);
		mAllRole.setBackground(R.drawable.role_all);
		mAllRole.setName(R.string.allrole);
		mAllRoleContanier.addView(mAllRole.getmMianView());
		mStartPlay=(Button)view.findViewById(R.id.startplaybtn);
		mStartPlay.setOnTouchListener(this);
	}
	
	private void  goToPlayView(int roleType){
		// The role comes from getSelect at release time, not from the argument.
		mChooseOfRole=getSelect();
		if(mChooseOfRole==-1){
			Toast.makeText(mContext,R.string.choose_role, Toast.LENGTH_SHORT).show();
		}else{
		KaiKouBaoChangeContainerTool.getInstance(null).gotoPlayText(getmKKBData(),mChooseOfRole);
		}
	}
	
	
	/**
	 * After this getSelect returns -1 until an icon is selected again.
	 */
	public void clearAllSelecte(){
		mRoleA.setSelect(false);
		mRoleB.setSelect(false);
		mAllRole.setSelect(false);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	     switch(v.getId()){
	     case R.id.startplaybtn:
	    	 if(event.getAction()==MotionEvent.ACTION_DOWN){
	    		 v.setBackgroundResource(R.drawable.button01_pre_yellow);
	    	 }else if(event.getAction()==MotionEvent.ACTION_MOVE){
	    		 v.setBackgroundResource(R.drawable.button01_nor);
	    	 }else if(event.getAction()==MotionEvent.ACTION_UP){
	    		 v.setBackgroundResource(R.drawable.button01_nor);
	    		 goToPlayView(mChooseOfRole);
	    	 }
	    	 break;
	     default:
	    	 break;
	     }
		return false;
	}
	
	/**
	 * Checks A, then B, then both, so the first chosen icon wins if more than one is set.
	 */
	private int getSelect(){
		if(mRoleA.ismIsChoose()){
			return ROLE_A;
		}else if(mRoleB.ismIsChoose()){
			return ROLE_B;
		}else if(mAllRole.ismIsChoose()){
			return ROLE_ALL;
		}else{
			return -1;
		}
	}




	
}
