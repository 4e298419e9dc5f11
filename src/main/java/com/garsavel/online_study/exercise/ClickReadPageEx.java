package com.garsavel.online_study.exercise;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garsavel.mskt.video.util.CommonUtil;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.activity.AncientPoemsExerciseActivity;
import com.garsavel.online_study.activity.BookExerciseActivity;
import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.parser.ClickReadParser;
import com.garsavel.online_study.service.CacheDataProcessor;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.view.ClickReadAietpDialog;
import com.garsavel.online_study.view.ClickReadPopupDialogEEx;
import com.garsavel.online_study.view.ClickReadSetupDialog;
import com.garsavel.online_study.view.FollowUpDialog;
import com.garsavel.online_study.view.clickread.ClickReadFunVoice;
import com.garsavel.online_study.view.clickread.ClickReadFunction;
import com.garsavel.online_study.view.clickread.ClickReadPageSelectionEx;
import com.garsavel.online_study.view.clickread.ClickReadPetView;
import com.garsavel.online_study.view.clickread.ClickReadPlayer;
import com.garsavel.online_study.view.clickread.ZoomView;
import com.garsavel.online_study.view.clickread.pagehelper.ClickReadHorPageHelper;
import com.garsavel.online_study.view.clickread.pagehelper.ClickReadPageHelper;
import com.garsavel.online_study.view.clickread.typeadapter.ClickReadBaseType;
import com.solnovik.engine.aietp.AiETP;
import com.welsara.engine.jhtcrcoordmap.CRCoordMapEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 课本点读: shows the textbook one page image at a time and reads what is tapped.
 * <p>
 * The item's content is page.xml ({@code <module booksize="W"><page name="P001V"/>...</module>}).
 * Each page name has an image NAME.jpg and a read structure NAME.xml (see ClickReadParser), both
 * fetched through the item's resource URLs; voices are NAME.mp3 resources. A name's number is the
 * first book page on that image, so image 0 holds page 1 and image n holds pages 2n and 2n+1.
 * <p>
 * A tap (ZoomView, bitmap pixels) goes through CRCoordMapEngine to ClickReadFunction, which plays
 * the rect's voice for the current function (点读, 拼读) and type (normal, 辅读, 跟读, 口语: the rect's
 * text read aloud is scored by AiETP and the score shows in ClickReadAietpDialog); the rect's
 * text shows in ClickReadPopupDialogEEx. 整读 and 讲解 play the page's own voices at once. A fling
 * past the image edge turns the page, the page button opens ClickReadPageSelectionEx, and the setup
 * button (or MENU) opens ClickReadSetupDialog, whose choices arrive in the statics below.
 */
public class ClickReadPageEx extends ExercisePage {
	private static final String TAG = "ClickReadPageEx";

	/** 整读次数 from the setup dialog (1, 3, 5 or 10): how often 整读 reads a page. */
	public static int FUDU_NUM = 3;
	/** 音效 step from the setup dialog (1 to 4): picks the pause in YINXIAO_PAUSE_MS before 整读 reads again. */
	public static int YINXIAO = 1;
	/** Index of the page image on screen. */
	public static int mCurrentPageNo = 0;
	/** Number of page images of the book. */
	public static int mPageCount = 0;

	/** The setup dialog stores 1, 3, 5 or 10 (seconds) and sets YINXIAO to their position. */
	private static final int[] YINXIAO_SECONDS = {1, 3, 5, 10};

	/** 整读范围 values stored by the setup dialog. */
	private static final int FANWEI_PAGE = 1;
	private static final int FANWEI_ALL = 3;
	private static final int FANWEI_PART = 5;

	private ClickReadFunction mFunction;
	private ClickReadFunVoice mFunVoice;
	private ClickReadPageSelectionEx mPageSelection;
	private ClickReadSetupDialog mSetupDialog;
	private ClickReadPopupDialogEEx mTextPopup;
	private ClickReadAietpDialog mAietpDialog;
	private FollowUpDialog mFollowUpDialog;
	private ClickReadPetView mPetView;
	private CrPageView mPageView;

	private ExerciseItem mItem;
	private ArrayList<String> mPageList;
	private ClickReadPageHelper mPageHelper;
	private int mBookSize = 0;
	private PageLoadTask mLoadTask;

	// 整读 run: how often the current page has been read, and whether the run goes on
	private int mZhengDuCount = 0;
	private boolean mZhengDuRunning = false;

	private class CrPageView extends ZoomView {
		public CrPageView(Context context) {
			super(context);
		}

		@Override
		protected void onTurnPage(boolean turnToNext) {
			stopVoice();
			showPage(mCurrentPageNo + (turnToNext ? 1 : -1), false);
		}
	}

	public ClickReadPageEx(Activity activity, IPopupView popupView) {
		super(activity, R.layout.page_click_read, popupView);

		FUDU_NUM = ConfigUtil.getClickReadZhengDuNum(mContext);
		YINXIAO = 1;
		int seconds = ConfigUtil.getClickReadZhengDuYinXiaoNum(mContext);
		for (int i = 0; i < YINXIAO_SECONDS.length; i++) {
			if (YINXIAO_SECONDS[i] == seconds) {
				YINXIAO = i + 1;
			}
		}

		mPageView = new CrPageView(mContext);
		((FrameLayout) findViewById(R.id.click_read_page_container)).addView(mPageView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
		mPageView.setOnActionListener(new ZoomView.OnActionListener() {
			@Override
			public void onClickReadClick(float x, float y, int cx, int cy) {
				onPageClick(x, y, cx, cy);
			}
		});
		mPetView = (ClickReadPetView) findViewById(R.id.click_read_pet);

		mFunction = new ClickReadFunction(mContext);
		mFunction.setBgSoundEffect(R.raw.click_def);
		mFunction.setGenDuPromptTone(R.raw.start_record);
		mFollowUpDialog = new FollowUpDialog(mContext);
		mFunction.setGenDuTvTips(mFollowUpDialog);
		mAietpDialog = new ClickReadAietpDialog(mContext);
		mFunction.setKouYuPromptTone(R.raw.start_record);
		mFunction.setKouYuAiETPListener(new AiETP.OnInfoListener() {
			@Override
			public void onInfo(int what, int arg1, int arg2) {
				// 18: the engine's result, whose score packs the four values the dialog shows
				if (what == 18) {
					mAietpDialog.setBackground(R.drawable.aietp_result_0);
					mAietpDialog.setScore(AiETP.getInstance().getScore());
					mAietpDialog.popup(ClickReadPageEx.this);
				}
			}
		});
		String startArgs = MyApp.getInstance().getStartArgs();
		mFunction.setPlayEnVoice(startArgs != null && startArgs.contains("英语"));
		mFunction.setSoundPathProvider(new ClickReadPlayer.DataProvider() {
			@Override
			public String getPath(String voiceName) {
				return mItem == null ? null : mItem.getResUrl(voiceName + ".mp3");
			}
		});
		mFunction.setOnPlayCompletionListener(new ClickReadBaseType.OnPlayCompletionListener() {
			@Override
			public void onPlayCompletion(ClickReadBaseType clickReadType) {
				if (mFollowUpDialog.isShowing()) {
					mFollowUpDialog.dismiss();
				}
				onZhengDuCompletion();
			}
		});
		mFunVoice = new ClickReadFunVoice(mContext);

		mPageSelection = new ClickReadPageSelectionEx(mContext);
		mPageSelection.setOnSelectCompletionListener(new ClickReadPageSelectionEx.OnSelectCompletionListener() {
			@Override
			public void onSelectCompletion(int number) {
				stopVoice();
				showPage(mPageHelper.getShowIndexByPageNum(number), false);
			}
		});
		mSetupDialog = new ClickReadSetupDialog(mContext);

		int[] buttons = {R.id.click_read_diandu, R.id.click_read_pindu, R.id.click_read_zhengdu,
				R.id.click_read_jiangjie, R.id.click_read_fudu, R.id.click_read_gendu, R.id.click_read_kouyu,
				R.id.click_read_stop, R.id.click_read_prev, R.id.click_read_next,
				R.id.click_read_page, R.id.click_read_setup};
		for (int id : buttons) {
			findViewById(id).setOnClickListener(mOnClickListener);
		}
		updateButtons();
	}

	@Override
	public void onDetailInfoLoadOK(ArrayList<ExerciseItem> exerciseList) {
		mItem = exerciseList.get(0);
		mPageList = ClickReadParser.parseModule(mContext, mItem);
		if (mPageList == null || mPageList.isEmpty()) {
			Log.i(TAG, "onDetailInfoLoadOK(): no page in page.xml");
			return;
		}
		mBookSize = ClickReadParser.parseBookSize(mContext, mItem);
		mPageHelper = new ClickReadHorPageHelper(mPageList);
		mPageCount = mPageList.size();
		// Opens where the book was left last time.
		showPage(Math.min(ConfigUtil.getPage(mContext), mPageCount - 1), false);
		mPetView.showPet();
	}

	@Override
	public void onDetailInfoLoadFail(ArrayList<ExerciseItem> exerciseList) {
		ToastView.showToast(mContext, "点读页面加载失败");
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.click_read_diandu) {
				setFun(ClickReadFunction.FUN_DIAN_DU);
			} else if (id == R.id.click_read_pindu) {
				mFunVoice.play(ClickReadFunVoice.FUN_PIN_DU);
				setFun(ClickReadFunction.FUN_PIN_DU);
			} else if (id == R.id.click_read_zhengdu) {
				setFun(ClickReadFunction.FUN_ZHENG_DU);
				startZhengDu();
			} else if (id == R.id.click_read_jiangjie) {
				setFun(ClickReadFunction.FUN_JIANG_JIE);
				mFunction.playVoice();
			} else if (id == R.id.click_read_fudu) {
				toggleType(ClickReadFunction.TYPE_FU_DU, ClickReadFunVoice.FUN_FU_DU);
			} else if (id == R.id.click_read_gendu) {
				toggleType(ClickReadFunction.TYPE_GEN_DU, ClickReadFunVoice.FUN_GEN_DU);
			} else if (id == R.id.click_read_kouyu) {
				// 口语 has no function voice: play ignores -1
				toggleType(ClickReadFunction.TYPE_KOU_YU, -1);
			} else if (id == R.id.click_read_stop) {
				stopVoice();
				mFunVoice.play(ClickReadFunVoice.FUN_STOP);
			} else if (id == R.id.click_read_prev) {
				stopVoice();
				showPage(mCurrentPageNo - 1, false);
			} else if (id == R.id.click_read_next) {
				stopVoice();
				showPage(mCurrentPageNo + 1, false);
			} else if (id == R.id.click_read_page) {
				if (mPageHelper != null) {
					mPageSelection.setPageCount(mPageHelper.getPageMaxNum());
					mPageSelection.setCurPageNum(mPageHelper.getPageNum(mCurrentPageNo));
					mPageSelection.popup(ClickReadPageEx.this);
				}
			} else if (id == R.id.click_read_setup) {
				mSetupDialog.popup(ClickReadPageEx.this);
			}
		}
	};

	private void setFun(int fun) {
		stopVoice();
		mFunction.setFun(fun);
		updateButtons();
	}

	/** Turns the type on, or back to normal reading when it is already on. */
	private void toggleType(int type, int funVoice) {
		stopVoice();
		if (mFunction.getType() == type) {
			mFunction.setType(ClickReadFunction.TYPE_NORMAL);
		} else {
			mFunVoice.play(funVoice);
			mFunction.setType(type);
		}
		updateButtons();
	}

	private void updateButtons() {
		int fun = mFunction.getFun();
		int type = mFunction.getType();
		findViewById(R.id.click_read_diandu).setSelected(fun == ClickReadFunction.FUN_DIAN_DU);
		findViewById(R.id.click_read_pindu).setSelected(fun == ClickReadFunction.FUN_PIN_DU);
		findViewById(R.id.click_read_zhengdu).setSelected(fun == ClickReadFunction.FUN_ZHENG_DU);
		findViewById(R.id.click_read_jiangjie).setSelected(fun == ClickReadFunction.FUN_JIANG_JIE);
		findViewById(R.id.click_read_fudu).setSelected(type == ClickReadFunction.TYPE_FU_DU);
		findViewById(R.id.click_read_gendu).setSelected(type == ClickReadFunction.TYPE_GEN_DU);
		findViewById(R.id.click_read_kouyu).setSelected(type == ClickReadFunction.TYPE_KOU_YU);
	}

	private void stopVoice() {
		mZhengDuRunning = false;
		removeCallbacks(mZhengDuRunnable);
		mFunction.stopVoice();
	}

	private void onPageClick(float x, float y, int cx, int cy) {
		if (mItem == null) {
			return;
		}
		int fun = mFunction.getFun();
		if (fun == ClickReadFunction.FUN_ZHENG_DU) {
			startZhengDu();
			return;
		}
		if (fun == ClickReadFunction.FUN_JIANG_JIE) {
			mFunction.playVoice();
			return;
		}
		mFunction.setPosition(x, y);
		mFunction.playVoice();
		String text = mFunction.getText();
		if (TextUtils.isEmpty(text)) {
			if (mTextPopup != null) {
				mTextPopup.hide();
			}
			return;
		}
		showText(text, cx, cy);
	}

	private void showText(String text, int x, int y) {
		if (mTextPopup == null) {
			// The word menu talks to the dictionary service of the activities that bind it.
			Messenger messenger = null;
			Messenger reply = null;
			if (mActivity instanceof BookExerciseActivity) {
				messenger = ((BookExerciseActivity) mActivity).messenger;
				reply = ((BookExerciseActivity) mActivity).reply;
			} else if (mActivity instanceof AncientPoemsExerciseActivity) {
				messenger = ((AncientPoemsExerciseActivity) mActivity).messenger;
				reply = ((AncientPoemsExerciseActivity) mActivity).reply;
			}
			mTextPopup = new ClickReadPopupDialogEEx(mContext, findViewById(R.id.click_read_popup),
					messenger, reply);
			mTextPopup.ivHornSetOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mFunction.playVoice();
				}
			});
			mTextPopup.oralEvaluationSetOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Scores the tapped sentence as 口语 mode does, turning that mode on.
					if (mFunction.getType() != ClickReadFunction.TYPE_KOU_YU) {
						toggleType(ClickReadFunction.TYPE_KOU_YU, -1);
					}
					mFunction.playVoice();
				}
			});
			mTextPopup.ivCloseSetOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mTextPopup.hide();
				}
			});
		}
		mTextPopup.setText(text);
		mTextPopup.popup(this, x, y);
	}

	/**
	 * Reads the page FUDU_NUM times. With the range set to the whole book or to a part of it, the
	 * run then goes on page by page to the range's end; a part starts at its first page.
	 */
	private void startZhengDu() {
		stopVoice();
		if (mPageHelper == null) {
			return;
		}
		mZhengDuRunning = true;
		mZhengDuCount = 0;
		if (ConfigUtil.getClickReadZhengDuFanWeiNum(mContext) == FANWEI_PART) {
			int start = mPageHelper.getShowIndexByPageNum(
					ConfigUtil.getClickReadZhengDuJuBuFanWeiStartNum(mContext));
			if (start != mCurrentPageNo) {
				showPage(start, true);
				return;
			}
		}
		mFunction.playVoice();
	}

	private void onZhengDuCompletion() {
		if (!mZhengDuRunning || mFunction.getFun() != ClickReadFunction.FUN_ZHENG_DU) {
			return;
		}
		mZhengDuCount++;
		long pause = YINXIAO_SECONDS[Math.max(1, Math.min(YINXIAO, YINXIAO_SECONDS.length)) - 1] * 1000L;
		if (mZhengDuCount < FUDU_NUM) {
			postDelayed(mZhengDuRunnable, pause);
			return;
		}
		int last = mCurrentPageNo;
		int fanwei = ConfigUtil.getClickReadZhengDuFanWeiNum(mContext);
		if (fanwei == FANWEI_ALL) {
			last = mPageCount - 1;
		} else if (fanwei == FANWEI_PART) {
			last = mPageHelper.getShowIndexByPageNum(ConfigUtil.getClickReadZhengDuJuBuFanWeiEndNum(mContext));
		}
		if (mCurrentPageNo < last) {
			mZhengDuCount = 0;
			showPage(mCurrentPageNo + 1, true);
		} else {
			mZhengDuRunning = false;
		}
	}

	private Runnable mZhengDuRunnable = new Runnable() {
		@Override
		public void run() {
			if (mZhengDuRunning) {
				mFunction.playVoice();
			}
		}
	};

	/**
	 * Loads page image index in the background; play reads it once it shows (整读 run).
	 */
	private void showPage(int index, boolean play) {
		if (mPageList == null || index < 0 || index >= mPageList.size()) {
			return;
		}
		if (mTextPopup != null) {
			mTextPopup.hide();
		}
		if (mLoadTask != null) {
			mLoadTask.cancel(false);
		}
		mLoadTask = new PageLoadTask(index, play);
		mLoadTask.execute();
	}

	private class PageLoadTask extends AsyncTask<Void, Void, Boolean> {
		private final int mIndex;
		private final boolean mPlay;
		private Bitmap mBitmap;
		private ClickReadParser.CrPage mCrPage;
		private boolean mReadFailed;

		PageLoadTask(int index, boolean play) {
			mIndex = index;
			mPlay = play;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String name = mPageList.get(mIndex);
			byte[] image = readUrl(mItem.getResUrl(name + ".jpg"));
			if (image != null) {
				mBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
			}
			byte[] xml = readUrl(mItem.getResUrl(name + ".xml"));
			if (xml != null) {
				// Stored the way the click-read cache keeps xml, which ClickReadParser reads back.
				File file = new File(mContext.getCacheDir(), "clickread_" + name + ".xml");
				try {
					CacheDataProcessor.xorXmlData(xml, 0, xml.length);
					FileOutputStream out = new FileOutputStream(file);
					out.write(xml);
					out.close();
					mCrPage = ClickReadParser.parsePage(mContext, file.getPath());
				} catch (Exception e) {
					e.printStackTrace();
					mReadFailed = true;
				}
			}
			return mBitmap != null;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (mFunction == null || isCancelled()) {
				if (mBitmap != null) {
					mBitmap.recycle();
				}
				return;
			}
			if (!ok) {
				Log.i(TAG, "PageLoadTask: no image for page " + mIndex);
				ToastView.showToast(mContext, "点读页面加载失败");
				return;
			}
			mCurrentPageNo = mIndex;
			ConfigUtil.setPage(mContext, mIndex);
			mFunction.setCRCoordMapEngine(new CRCoordMapEngine(mBookSize, mBitmap.getWidth()));
			mFunction.setCrPage(mCrPage);
			mPageView.setCurBmp(mBitmap);
			if (mReadFailed) {
				ToastView.showToast(mContext, "点读页面加载失败");
			}
			if (mPlay && mZhengDuRunning) {
				mFunction.playVoice();
			}
		}
	}

	private static byte[] readUrl(String url) {
		return TextUtils.isEmpty(url) ? null : CommonUtil.sendGetForFile(url);
	}

	@Override
	public boolean pageOnKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!mSetupDialog.isShown()) {
				mSetupDialog.popup(this);
			}
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && mTextPopup != null && mTextPopup.isShown()) {
			mTextPopup.hide();
			return true;
		}
		return super.pageOnKeyDown(keyCode, event);
	}

	@Override
	public void onStop() {
		super.onStop();
		stopVoice();
	}

	@Override
	public void onDestroy() {
		if (mLoadTask != null) {
			mLoadTask.cancel(false);
			mLoadTask = null;
		}
		stopVoice();
		mFunction.release();
		mFunction = null;
		mFunVoice.release();
		mPageSelection.release();
		mSetupDialog.hide();
		mAietpDialog.hide();
		if (mFollowUpDialog.isShowing()) {
			mFollowUpDialog.dismiss();
		}
		super.onDestroy();
	}
}
