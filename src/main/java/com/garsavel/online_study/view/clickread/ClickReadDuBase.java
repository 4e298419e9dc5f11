/*
 * Maps a touch point to one rectangle on the current page, then hands that page and rectangle to
 * the selected ClickReadType to play audio, stop it, or fetch text. The caller supplies the
 * player, coordinate engine, page and type through setters. It calls setCrRect for each touch
 * before playVoice or getText, and those two act on the stored rectangle.
 */
package com.garsavel.online_study.view.clickread;

import android.util.Log;

import com.welsara.engine.jhtcrcoordmap.CRCoordMapEngine;
import com.garsavel.online_study.parser.ClickReadParser.CrPage;
import com.garsavel.online_study.parser.ClickReadParser.CrRect;

import java.util.List;

/**
 * 
 * 根据点击位置查找读结构区域，并交给当前类型播放语音、获取文字
 * 
 */
public class ClickReadDuBase {

	private static final String TAG = "ClickReadDuBase";

	private ClickReadPlayer mPlayer = null;
	
	private CRCoordMapEngine mCRCoordMapEngine = null;

	protected CrPage mCrPage = null;
	/**
	 * Last rectangle found by setCrRect; null when no page or engine is set, the touch hit
	 * nothing, or the page was just replaced.
	 */
	private CrRect mCrRect = null;
	// 标记是否改变了当前选择的小矩形区域
	private boolean mIsChangedCrRect = false;
	
	private ClickReadType mClickReadType = null;
	

	public interface ClickReadType {
		void playVoice(ClickReadPlayer player, CrPage crPage, CrRect crRect);
		
		void stopVoice();
		
		String getText(CrPage crPage, CrRect crRect);
	}
	
	public void setPlayer(ClickReadPlayer player){
		mPlayer = player;
	}
	
	
	public void setCRCoordMapEngine(CRCoordMapEngine e){
		mCRCoordMapEngine = e;
	}

	public void setCrPage(CrPage cp) {
		mCrPage = cp;
		mCrRect = null;
	}
	
	public void setCrRect(float x, float y) {
		CrRect tmp = getCrRect(x, y);
		// Compared by reference, so moving between two rectangles, or between a rectangle and
		// empty space, sets the flag, while two touches in empty space in a row leave it false.
		mIsChangedCrRect = tmp != mCrRect;
		mCrRect = tmp;
	}
	
	public boolean isChangedCrRect(){
		return mIsChangedCrRect;
	}
	
	public void setClickReadType(ClickReadType t){
		mClickReadType = t;
	}
	
	public void playVoice() {
		if (null == mClickReadType) {
			Log.i(TAG, "playVoice(): null == mClickReadType");
			return;
		}
		
		// mCrRect may be null here, and the type receives it as is.
		mClickReadType.playVoice(mPlayer, mCrPage, mCrRect);
	}
	
	public void stopVoice() {
		if (null == mClickReadType) {
			Log.i(TAG, "stopVoice(): null == mClickReadType");
			return;
		}
		
		mClickReadType.stopVoice();
	}
	
	public String getText(){
		if(null == mClickReadType) {
			Log.i(TAG, "getText(): null == mClickReadType");
			return null;
		}
		
		return mClickReadType.getText(mCrPage, mCrRect);
	}

	private CrRect getCrRect(float x, float y) {
		if (null == mCrPage) {
			Log.i(TAG, "getCrRect(): null == mCrPage");
			return null;
		}
		
		if(null == mCRCoordMapEngine){
			Log.i(TAG, "getCrRect(): null == mCRCoordMapEngine");
			return null;
		}
		
		List<CrRect> crRectList = mCrPage.getRectList();
		if (null == crRectList) {
			Log.i(TAG, "getCrRect(): null == crRectList");
			return null;
		}

		// 坐标系转换
		x = mCRCoordMapEngine.getPanelX((int) x);
		y = mCRCoordMapEngine.getPanelY((int) y);
		// x and y have been truncated to int and mapped into the page's coordinate space, so 12.9
		// is passed as 12; where rectangles overlap, the first one in list order that contains the
		// point wins.
		for (CrRect crRect : crRectList) {
			if (crRect.contains(x, y)) {
				return crRect;
			}
		}
		
		return null;
	}
}
