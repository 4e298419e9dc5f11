/*
 * The mode-selection screen offers four buttons: listen, read, play and recite. A click maps the
 * button id to a MODE_ value and asks KaiKouBaoChangeContainerTool to open text choice with that
 * mode and the exercise map passed to the constructor. initView hides some buttons depending on
 * MyApp.customApk and MyApp.mextra. SetData has no body.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.model.KaiKouBaoChangeContainerTool;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ExerciseItem;

import java.util.HashMap;

public class KaiKouBaoModeChooesView extends KaiKouBaoContainer implements
		View.OnClickListener {
	public static final int MODE_LISTEN = 1;
	public static final int MODE_READ = 2;
	public static final int MODE_PLAY = 3;
	public static final int MODE_RECITE = 4;
	private Context mContext = null;
	// xml中的View
	private Button mListenLectures = null;
	private Button mReadLectures = null;
	private Button mPlayLectures = null;
	private Button mReciteLectures = null;
	private HashMap<String, ExerciseItem> mDataMap = null;

	public KaiKouBaoModeChooesView(Context context,
			HashMap<String, ExerciseItem> itemHashMap) {
		super(context, R.layout.kaikoubao_main_select);
		mContext = context;
		mDataMap = itemHashMap;
		initView(getmLayout());
	}

	/** 获取数据 */
	@Override
	public void SetData() {

	}

	/* (non-Javadoc)
	 * Function: OnClickListener
	 * Description:点击事件
	 */
	@Override
	public void onClick(View v) {
		// An unknown id leaves mode at -1, and that value is still passed on.
		int mode = -1;
		switch (v.getId()) {
		case R.id.listenlectures:
			mode = MODE_LISTEN;
			break;
		case R.id.readlectures:
			mode = MODE_READ;
			break;
		case R.id.playlectures:
			mode = MODE_PLAY;
			break;
		case R.id.recitelectures:
			mode = MODE_RECITE;
			break;
		default:
			break;
		}
		KaiKouBaoChangeContainerTool.getInstance(null).gotoTextChoose(mode,
				mDataMap);
	}

	private void initView(View view) {
		mListenLectures = (Button) view.findViewById(R.id.listenlectures);
		mListenLectures.setOnClickListener(this);
		mReadLectures = (Button) view.findViewById(R.id.readlectures);
		mReadLectures.setOnClickListener(this);
		mPlayLectures = (Button) view.findViewById(R.id.playlectures);
		mPlayLectures.setOnClickListener(this);
		mReciteLectures = (Button) view.findViewById(R.id.recitelectures);
		mReciteLectures.setOnClickListener(this);

		// A customApk starting with "dsxt" or containing "yhk", or an mextra containing "pbky",
		// leaves only the listen button. Otherwise, a customApk containing "znnm" or equal to
		// "znlbbc" hides the ykw view.
		if (MyApp.customApk.startsWith("dsxt")||MyApp.customApk.contains("yhk")||MyApp.mextra.contains("pbky")) {
			mPlayLectures.setVisibility(View.GONE);
			mReadLectures.setVisibility(View.GONE);
			mReciteLectures.setVisibility(View.GONE);
		}else if(MyApp.customApk.contains("znnm") || "znlbbc".equals(MyApp.customApk)){
			view.findViewById(R.id.ykw).setVisibility(View.GONE);
		}
	}

}
