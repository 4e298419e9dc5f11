package com.garsavel.online_study.exercise;

import android.app.Activity;

import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.model.KaiKouBaoBaseData;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.view.KaiKouBaoReciteTextOfRecord;

import java.util.ArrayList;

/**
 * 背课文 for Chinese texts. The first item's XML ({@code <module><yuyin>..</yuyin><zhengwen><juzi>
 * <neirong>..</neirong><yuyin time="m:ss.s"/></juzi>..</zhengwen></module>}) is read as
 * KaiKouBaoBaseData of type CHINESERECITE and shown in the Chinese recitation screen of 开口宝.
 * Passes layout id 0 like EnglishRecitePage; the screen's own layout is added when the data is in.
 */
public class ChineseRecitePage extends ExercisePage {

	private KaiKouBaoReciteTextOfRecord mReciteView = null;

	public ChineseRecitePage(Activity activity, IPopupView popupView) {
		super(activity, 0, popupView);
	}

	@Override
	public void onDetailInfoLoadOK(ArrayList<ExerciseItem> exerciseList) {
		if (exerciseList == null || exerciseList.isEmpty() || exerciseList.get(0).mContent == null) {
			return;
		}
		KaiKouBaoBaseData data = new KaiKouBaoBaseData(exerciseList.get(0), KaiKouBaoBaseData.CHINESERECITE);
		// The String argument selects the Chinese layout and time handling of the screen.
		mReciteView = new KaiKouBaoReciteTextOfRecord(mContext, data, "chinese");
		removeAllViews();
		addView(mReciteView.getmLayout());
	}

	@Override
	public void onDetailInfoLoadFail(ArrayList<ExerciseItem> exerciseList) {
	}

	@Override
	public void onDestroy() {
		if (mReciteView != null) {
			mReciteView.onDestroy();
			mReciteView = null;
		}
		super.onDestroy();
	}
}
