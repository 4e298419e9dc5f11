/*
 * Holds the click-read settings: a function, which picks the voice and text adapters, and a play
 * type, which picks the object that handles playback. It forwards page, touch and play calls to
 * one ClickReadDuBase. setFun and setType each choose among objects built once in the constructor
 * and then call updateAdapter. updateAdapter wires the current adapters and completion listener
 * into the current type and makes that type the one ClickReadDuBase uses. All audio goes through
 * one ClickReadPlayer, handed to ClickReadDuBase and passed from there to the type.
 */
package com.garsavel.online_study.view.clickread;

import android.content.Context;
import android.util.Log;

import com.welsara.engine.jhtcrcoordmap.CRCoordMapEngine;
import com.garsavel.online_study.parser.ClickReadParser;
import com.garsavel.online_study.view.FollowUpDialog;
import com.garsavel.online_study.view.clickread.crtextadapter.ClickReadCrTextAdapter;
import com.garsavel.online_study.view.clickread.crtextadapter.ClickReadDianCrTextAdapter;
import com.garsavel.online_study.view.clickread.crtextadapter.ClickReadEmptyCrTextAdapter;
import com.garsavel.online_study.view.clickread.crtextadapter.ClickReadPinCrTextAdapter;
import com.garsavel.online_study.view.clickread.crvoiceadapter.ClickReadCrVoiceAdapter;
import com.garsavel.online_study.view.clickread.crvoiceadapter.ClickReadDianCrVoiceAdapter;
import com.garsavel.online_study.view.clickread.crvoiceadapter.ClickReadJiangCrVoiceAdapter;
import com.garsavel.online_study.view.clickread.crvoiceadapter.ClickReadPinCrVoiceAdapter;
import com.garsavel.online_study.view.clickread.crvoiceadapter.ClickReadZhengCrVoiceAdapter;
import com.garsavel.online_study.view.clickread.typeadapter.ClickReadBaseType;
import com.garsavel.online_study.view.clickread.typeadapter.ClickReadFuBaseType;
import com.garsavel.online_study.view.clickread.typeadapter.ClickReadGenBaseType;
import com.garsavel.online_study.view.clickread.typeadapter.ClickReadKouBaseType;
import com.solnovik.engine.aietp.AiETP;

public class ClickReadFunction {
	private static final String TAG = "ClickReadFunction";
	//功能类
	public static final int FUN_DIAN_DU = 1;   //点读
	public static final int FUN_PIN_DU = 2;   //拼读
	public static final int FUN_ZHENG_DU = 3; //整读
	public static final int FUN_JIANG_JIE = 4; //讲解
	//类型
	public static final int TYPE_NORMAL = 11;
	public static final int TYPE_FU_DU = 12;    //辅读
	public static final int TYPE_GEN_DU = 13;
	public static final int TYPE_KOU_YU = 14;
	
	private Context mContext = null;
	
	private ClickReadPlayer mCrPlayer = null;
	
	private ClickReadDianCrVoiceAdapter mDianDuVoiceAdapter = null;
	private ClickReadPinCrVoiceAdapter mPinDuVoiceAdapter = null;
	private ClickReadZhengCrVoiceAdapter mZhengDuVoiceAdapter = null;
	private ClickReadJiangCrVoiceAdapter mJiangJieVoiceAdapter = null;
	private ClickReadDianCrTextAdapter mDianDuTextAdapter = null;
	private ClickReadPinCrTextAdapter mPinDuTextAdapter = null;
	private ClickReadEmptyCrTextAdapter mEmptyTextAdapter = null;
	
	//正常
	private ClickReadFuBaseType mNormalType = null;
	//辅读
	private ClickReadFuBaseType mFuDuType = null;
	//跟读
	private ClickReadGenBaseType mGenDuType = null;
	//口语对话
	private ClickReadKouBaseType mKouYuType = null;
	
	private ClickReadDuBase mCrDuBase = null;
	
	//当前的功能设置
	private int mFun = FUN_DIAN_DU;
	private int mType = TYPE_NORMAL;
	
	/**
	 * These four fields follow the last accepted setFun and setType calls; mCurCrBaseType and
	 * mCurCrType always point at the same object, seen through two types.
	 */
	private ClickReadCrVoiceAdapter mCurVoiceAdapter = null;
	private ClickReadCrTextAdapter mCurTextAdapter = null;
	private ClickReadBaseType mCurCrBaseType = null;
	private ClickReadDuBase.ClickReadType mCurCrType = null;
	
	private ClickReadBaseType.OnPlayCompletionListener mOnPlayCompletionListener = null;

	public ClickReadFunction(Context context) {
		mContext = context;

		//创建播放器
		mCrPlayer = new ClickReadPlayer(mContext);
		// 音频适配
		mDianDuVoiceAdapter = new ClickReadDianCrVoiceAdapter();
		mPinDuVoiceAdapter = new ClickReadPinCrVoiceAdapter();
		mZhengDuVoiceAdapter = new ClickReadZhengCrVoiceAdapter();
		mJiangJieVoiceAdapter = new ClickReadJiangCrVoiceAdapter();
		// 文字适配
		mDianDuTextAdapter = new ClickReadDianCrTextAdapter();
		mPinDuTextAdapter = new ClickReadPinCrTextAdapter();
		mEmptyTextAdapter = new ClickReadEmptyCrTextAdapter();

		//正常
		mNormalType = new ClickReadFuBaseType(mContext);
		// mNormalType and mFuDuType share one class and differ only in play count,
		// DEF_COUNT_NORMAL 1 against DEF_COUNT_FU_DU 3.
		mNormalType.setPlayCount(DEF_COUNT_NORMAL);
		//辅读
		mFuDuType = new ClickReadFuBaseType(mContext);
		mFuDuType.setPlayCount(DEF_COUNT_FU_DU);
		//跟读
		mGenDuType = new ClickReadGenBaseType(mContext);
		mGenDuType.setPlayCount(DEF_COUNT_GEN_DU);
		//口语对话
		mKouYuType = new ClickReadKouBaseType(mContext);
		mKouYuType.setPlayCount(DEF_COUNT_KOU_YU);

		//读结构类
		mCrDuBase = new ClickReadDuBase();
		mCrDuBase.setPlayer(mCrPlayer);
		
		//做一次初始化处理
		setFun(FUN_DIAN_DU);
		// setFun has already run with no type chosen, so its updateAdapter only set a null type in
		// ClickReadDuBase; this call wires the FUN_DIAN_DU adapters into mNormalType.
		setType(TYPE_NORMAL);
	}
	
	/**
	 * Stops current audio, releases each type and the player, and drops every reference; the other
	 * methods dereference these fields, so nothing else should be called afterwards.
	 */
	public void release(){
		if(null != mCrDuBase) {
			mCrDuBase.stopVoice();
		}
		mCrDuBase = null;
		
		if(null != mNormalType) {
			mNormalType.release();
			mNormalType = null;
		}
		
		// release
		if (mFuDuType != null) {
			mFuDuType.release();
			mFuDuType = null;
		}
		
		// release
		if (mGenDuType != null) {
			mGenDuType.release();
			mGenDuType = null;
		}
		
		// release
		if (mKouYuType != null) {
			mKouYuType.release();
			mKouYuType = null;
		}

		mDianDuTextAdapter = null;
		mPinDuTextAdapter = null;
		mEmptyTextAdapter = null;

		mDianDuVoiceAdapter = null;
		mPinDuVoiceAdapter = null;
		mZhengDuVoiceAdapter = null;
		mJiangJieVoiceAdapter = null;
		
		if(null != mCrPlayer) {
			mCrPlayer.release();
			mCrPlayer = null;
		}
	}
	
	//设置当前读结构页
	public void setCrPage(ClickReadParser.CrPage cp){
		// Replacing the page also clears the selected rectangle.
		mCrDuBase.setCrPage(cp);
	}
	
	public void setSoundPathProvider(ClickReadPlayer.DataProvider p) {
		mCrPlayer.setDataProvider(p);
	}
	
	public void setCRCoordMapEngine(CRCoordMapEngine e) {
		mCrDuBase.setCRCoordMapEngine(e);
	}
	
	public void setBgSoundEffect(int soundId){
		mCrPlayer.setDefVoice(soundId);
	}
	
	public void setGenDuPromptTone(int soundId){
		mGenDuType.setPromptTone(soundId);
	}
	
	public void setGenDuTvTips(FollowUpDialog tvTips){
		mGenDuType.setTvTips(tvTips);
	}
	
	public void setKouYuPromptTone(int soundId){
		mKouYuType.setPromptTone(soundId);
	}
	
	public void setKouYuAiETPListener(AiETP.OnInfoListener l){
		mKouYuType.setAiETPListener(l);
	}
	
	public void setOnPlayCompletionListener(ClickReadBaseType.OnPlayCompletionListener l){
		mOnPlayCompletionListener = l;
		// Re-wiring applies the new listener to the current type at once; other types get it when
		// they are next selected.
		updateAdapter();
	}
	
	/*
	 * 设置功能类型
	 * funType:
	 * 		FUN_DIAN_DU 点读
	 * 		FUN_PIN_DU  拼读
	 * 		FUN_ZHENG_DU 整读
	 * 		FUN_JIANG_JIE 讲解
	 */
	public void setFun(int funType) {
		// FUN_ZHENG_DU and FUN_JIANG_JIE have their own voice adapters but share mEmptyTextAdapter
		// for text.
		switch (funType) {
		case FUN_DIAN_DU:
			mCurVoiceAdapter = mDianDuVoiceAdapter;
			mCurTextAdapter = mDianDuTextAdapter;
			break;
		case FUN_PIN_DU:
			mCurVoiceAdapter = mPinDuVoiceAdapter;
			mCurTextAdapter = mPinDuTextAdapter;
			break;
		case FUN_ZHENG_DU:
			mCurVoiceAdapter = mZhengDuVoiceAdapter;
			mCurTextAdapter = mEmptyTextAdapter;
			break;
		case FUN_JIANG_JIE:
			mCurVoiceAdapter = mJiangJieVoiceAdapter;
			mCurTextAdapter = mEmptyTextAdapter;
			break;
		// An unknown value leaves mFun and the current adapters unchanged.
		default:
			Log.i(TAG, "setFun(): undefined fun:" + funType);
			return;
		}
		
		mFun = funType;
		
		updateAdapter();
	}
	
	public int getFun(){
		return mFun;
	}
	
	/*
	 * 设置播放类型:
	 * playType:
	 *    TYPE_NORMAL  //正常式播放
	 *    TYPE_FU_DU   //辅读式播放
	 *    TYPE_GEN_DU  //跟读式播放
	 *    TYPE_KOU_YU  //口语对话
	 */
	public void setType(int type) {
		// Each type object keeps the adapters it was last given; switching back to an earlier type
		// re-wires it through updateAdapter with the current function.
		switch (type) {
		case TYPE_NORMAL:
			mCurCrBaseType = mNormalType;
			mCurCrType = mNormalType;
			break;
		case TYPE_FU_DU:
			mCurCrBaseType = mFuDuType;
			mCurCrType = mFuDuType;
			break;
		case TYPE_GEN_DU:
			mCurCrBaseType = mGenDuType;
			mCurCrType = mGenDuType;
			break;
		case TYPE_KOU_YU:
			mCurCrBaseType = mKouYuType;
			mCurCrType = mKouYuType;
			break;
		default:
			Log.i(TAG, "setType(): undefined type:" + type);
			return;
		}
		
		mType = type;
		
		updateAdapter();
	}
	
	public int getType(){
		return mType;
	}
	
	//设置点、滑动所在的当前read区域
	public void setPosition(float x, float y) {
		// Call this before playVoice or getText, which act on the rectangle it selects; a point
		// outside every rectangle selects none.
		mCrDuBase.setCrRect(x, y);
	}
	
	public boolean isChangedCrRect(){
		return mCrDuBase.isChangedCrRect();
	}
	
	public void setPlayEnVoice(boolean enVoice){
		if(null == mCurCrBaseType) {
			Log.i(TAG, "setPlayEnVoice(): null == mCurCrBaseType");
			return;
		}
		// Only the current type receives the flag; a type chosen later keeps whatever it had
		// before.
		mCurCrBaseType.setPlayEnVoice(enVoice);
	}
	
	public void playVoice() {
		mCrDuBase.playVoice();
	}
	
	public void stopVoice() {
		// The current type stops first, and mGenDuType is then stopped as well even when another
		// type is current, so its prompt tone or voice is cut off after a switch too.
		mCrDuBase.stopVoice();
		//停止播放跟读的提示音、语音
		mGenDuType.stopVoice();
	}
	
	public String getText(){
		return mCrDuBase.getText();
	}
	
	private void updateAdapter(){
		if(null != mCurCrBaseType){
			mCurCrBaseType.setCrVoiceAdapter(mCurVoiceAdapter);
			mCurCrBaseType.setCrTextAdapter(mCurTextAdapter);
			mCurCrBaseType.setOnPlayCompletionListener(mOnPlayCompletionListener);
		}
		// Runs even when mCurCrBaseType is null, so ClickReadDuBase always holds the current type,
		// null included.
		mCrDuBase.setClickReadType(mCurCrType);
	}
	
	private final static int DEF_COUNT_NORMAL = 1;
	private final static int DEF_COUNT_FU_DU = 3;
	private final static int DEF_COUNT_GEN_DU = 1;
	private final static int DEF_COUNT_KOU_YU = 1;
}
