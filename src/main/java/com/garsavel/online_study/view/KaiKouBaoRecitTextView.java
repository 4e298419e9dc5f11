/*
 * Covers sentences of the view's text with opaque rectangles for recitation practice and reveals
 * them on tap. showHideSentence splits a story at punctuation into two span lists per sentence: a
 * reminder span that leaves the opening visible, and an all span for the whole sentence. The
 * offsets come from the given story but are measured against the view's laid-out text, so the two
 * need to match. onDraw turns the spans into per-line rectangles once, caches them with a mode per
 * sentence, and paints whichever set each mode selects. Taps cycle a sentence's mode, subject to
 * an optional listener veto.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garsavel.online_study.model.HeadEndNum;
import com.garsavel.online_study.util.ToastUtil;

import java.util.ArrayList;

public class KaiKouBaoRecitTextView extends TextView implements View.OnTouchListener {

	private Context mContext = null;

	private Paint mPaint = null;

	/**
	 * Spans from parseString in sentence order, so index 0 of each list is the first sentence.
	 */
	private ArrayList<HeadEndNum> mReminderSpans = null;
	private ArrayList<HeadEndNum> mAllSpans = null;

	/**
	 * One Rect per text line a span crosses; an entry is null when its span has start after end.
	 * Both lists are rebuilt in onDraw whenever either is null.
	 */
	private ArrayList<ArrayList<Rect>> mReminderRects = null;
	private ArrayList<ArrayList<Rect>> mAllRects = null;

	/**
	 * One entry per sentence, at the same index as mReminderRects and mAllRects.
	 */
	private ArrayList<HideMode> mRecthide = null;

	private boolean mIsEnglish = false;
	/**
	 * Mode each sentence starts in when mRecthide is built; the default 1 equals REMINDERHIDE. It
	 * is read only during that rebuild, so it must be set before showHideSentence or the first
	 * draw to take effect.
	 */
	private int mShowMode = 1;
	private onRectTounchListener mRectListener = null;

	private class HideMode {
		int mHideMode = -1;

		public int getmHideMode() {
			return mHideMode;
		}

		public void setmHideMode(int mHideMode) {
			this.mHideMode = mHideMode;
		}
	}

	public KaiKouBaoRecitTextView(Context context) {
		this(context, null);
	}

	public KaiKouBaoRecitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mPaint = new Paint();
		mPaint.setColor(0xff0cace7);
		this.setOnTouchListener(this);

	}

	/**
	 * REMINDERHIDE draws the reminder rectangles, ALLHIDE the full-sentence ones, and SHOWALLFIRST
	 * draws nothing; taps cycle REMINDERHIDE, SHOWALLFIRST, ALLHIDE and back.
	 */
	public final static int REMINDERHIDE = 1;
	public final static int ALLHIDE = 2;
	public final static int SHOWALLFIRST = 3;
	public final static int SHOWALLSECEND = 4;

	/**
	 * Each line between start and end begins as its full line bounds. The first rect's left is
	 * then moved to start's x and the last rect's right to end's x, so middle lines stay full
	 * width. Needs getLayout to be non-null, which holds inside onDraw.
	 */
	private ArrayList<Rect> getHideRect(int start, int end, Canvas canvas) {

		if (start > end) {
			return null;
		}

		ArrayList<Rect> list = new ArrayList<Rect>();
		Layout layoutlist = getLayout();
		int lineStart = layoutlist.getLineForOffset(start);
		int lineEnd = layoutlist.getLineForOffset(end);
		int count = lineEnd - lineStart + 1;
		for (int i = 0; i < count; i++) {
			list.add(new Rect());
		}

		if (list.size() == 1) {
			layoutlist.getLineBounds(lineStart, list.get(0));
		} else {
			int m = 0;
			for (int k = 0; k < list.size(); k++) {
				layoutlist.getLineBounds(lineStart + k, list.get(m));
				m++;
			}
		}

		int startLeft = (int) layoutlist.getPrimaryHorizontal(start);
		int startRight = (int) layoutlist.getSecondaryHorizontal(end);

		if (list.size() == 1) {
			list.get(0).left = startLeft;
			list.get(0).right = startRight;
		} else {
			list.get(0).left = startLeft;
			list.get(list.size() - 1).right = startRight;
		}

		// Pulling top and bottom in by 2px keeps rectangles on neighbouring lines from touching.
		for (int n = 0; n < list.size(); n++) {
			list.get(n).top = list.get(n).top + 2;
			list.get(n).bottom = list.get(n).bottom - 2;
		}

		return list;
	}

	private void clearAll() {
		if (mReminderSpans != null) {
			mReminderSpans.clear();
			mReminderSpans = null;
		}
		if (mAllSpans != null) {
			mAllSpans.clear();
			mAllSpans = null;
		}
		if (mReminderRects != null) {
			mReminderRects.clear();
			mReminderRects = null;
		}
		if (mAllRects != null) {
			mAllRects.clear();
			mAllRects = null;
		}
		if (mRecthide != null) {
			mRecthide.clear();
			mRecthide = null;
		}
	}

	/**
	 * Returns the first sentence whose reminder rect contains the point, or -1 on no hit. It also
	 * returns -1, with a toast, when the listener rejects the hit. Hit testing always uses
	 * reminder rects, whatever mode the sentence is in.
	 */
	private int judgePoint(int x, int y) {
		if (mReminderRects == null) {
			return -1;
		}
		int kk = -1;
		for (int ii = 0; ii < mReminderRects.size(); ii++) {
			if (mReminderRects.get(ii) == null) {
				continue;
			}
			for (int jj = 0; jj < mReminderRects.get(ii).size(); jj++) {
				if (mReminderRects.get(ii).get(jj).contains(x, y)) {
					if ((mRectListener != null)) {
						if (!mRectListener.onRectClick(mReminderRects.get(ii)
								.get(jj))) {
							ToastUtil.showTextToastDia(mContext, "只能提示3个句子哦~");
							return -1;
						}
					}
					kk = ii;
					break;
				}
			}
			if (kk != -1) {
				break;
			}
		}
		return kk;
	}

	/**
	 * Boundaries are 0 followed by every punctuation index, using the ASCII set for English and
	 * the full-width set plus ellipsis and newline otherwise. For 你好，世界。 the list is [0, 2, 5].
	 */
	private void parseString(String story) {
		ArrayList<Integer> pointlist = new ArrayList<Integer>();
		pointlist.add(0);
		int len = story.length();
		for (int a = 0; a < len; a++) {
			if (mIsEnglish) {
				if (story.charAt(a) == ',' || story.charAt(a) == '.'
						|| story.charAt(a) == '!' || story.charAt(a) == '?') {
					pointlist.add(a);
				}
			} else {
				if (story.charAt(a) == '，' || story.charAt(a) == '。'
						|| story.charAt(a) == '！' || story.charAt(a) == '；'
						|| story.charAt(a) == '、' || story.charAt(a) == '…'
						|| story.charAt(a) == '\n') {
					pointlist.add(a);
				}
			}
		}

		mReminderSpans = getHeadAndEndNumOfReminder(pointlist, story);
		mAllSpans = getHeadAndEndNumOfAll(pointlist, story);

	}

	/**
	 * 产生一个设置好始末坐标的实例
	 */
	private HeadEndNum creatHeadEndNum(int headnum, int endnum) {
		HeadEndNum num = new HeadEndNum();
		num.setHeadnum(headnum);
		num.setEndnum(endnum);
		return num;
	}

	/**
	 * 处理提示时 需要得到的句子的地方的首坐标和尾坐标
	 */
	private ArrayList<HeadEndNum> getHeadAndEndNumOfReminder(
			ArrayList<Integer> pointlist, String story) {

		ArrayList<HeadEndNum> listofhead = new ArrayList<HeadEndNum>();

		// With no punctuation, English hides from the first space to the end, keeping the first
		// word, or hides everything when there is no space. Chinese covers offsets 1 to length-1.
		if (pointlist.size() == 1) {
			if (mIsEnglish) {
				if (story.contains(" ")) {
					listofhead.add(creatHeadEndNum(story.indexOf(' ', 0),
							story.length()));
				} else {
					listofhead.add(creatHeadEndNum(0, story.length()));
				}
			} else {
				listofhead.add(creatHeadEndNum(1, story.length() - 1));
			}
			return listofhead;
		}

		// Chinese makes one span per pair of neighbouring boundaries, from the first non-space
		// after a boundary up to the next punctuation. [0, 2, 5] gives [1,2] and [3,5], and
		// nothing follows the last mark.
		if (!mIsEnglish) {
			int i = 0;
			while (true) {
				int next = i + 1;
				if (next >= pointlist.size()) {
					break;
				}
				listofhead.add(creatHeadEndNum(pointlist.get(i)
						+ getHeadOffset(story, pointlist.get(i)),
						pointlist.get(next)));
				i = next;
			}
		} else {
			// Each span runs from the first space after a sentence's first word to the next
			// punctuation, so that word stays visible. "Hi there. Go home." has boundaries [0, 8,
			// 17] and yields [2,8] and [12,17]. The loop stops at 17 because fewer than two
			// characters follow it.
			int i = 0;
			while (i < pointlist.size()) {
				if ((pointlist.get(i) + 2) >= story.length()) {
					break;
				}
				int offset = getHeadOffset(story, pointlist.get(i));
				int sentenceStart = pointlist.get(i) + offset;
				int begin = story.indexOf(' ', sentenceStart);
				// With no space later in the story, the span starts just past the punctuation (or
				// at 0 for the first sentence), hiding the sentence whole.
				if (-1 == begin) {
					if (i == 0) {
						begin = pointlist.get(i);
					} else {
						begin = pointlist.get(i) + 1;
					}
				}

				int stop = 0;
				if ((i + 1) < pointlist.size()) {
					stop = pointlist.get(i + 1);
				} else {
					stop = story.length();
				}

				// A space found beyond the next boundary belongs to a later sentence, so the same
				// whole-sentence fallback applies.
				if (begin >= stop) {
					if (i == 0) {
						begin = pointlist.get(i);
					} else {
						begin = pointlist.get(i) + 1;
					}
				}
				listofhead.add(creatHeadEndNum(begin, stop));

				i = i + 1;

			}
		}
		return listofhead;
	}

	// 标点之后跳过空格，得到句子开头相对标点的偏移
	private int getHeadOffset(String story, int point) {
		int temp = 1;
		while (story.charAt(point + temp) == ' ') {
			temp++;
			if (point + temp >= story.length()) {
				break;
			}
		}
		return temp;
	}

	/**
	 * 处理是全部隐藏时 需要得到的句子的地方的首坐标和尾坐标
	 */
	private ArrayList<HeadEndNum> getHeadAndEndNumOfAll(
			ArrayList<Integer> list, String story) {
		// Each span runs from just past its boundary (0 for the first) to the next boundary or the
		// string end. On a six-character story, [0, 2, 5] gives [0,2], [3,5] and an empty [6,6].
		ArrayList<HeadEndNum> listofhead = new ArrayList<HeadEndNum>();

		if (list.size() == 1) {
			listofhead.add(creatHeadEndNum(0, story.length()));
			return listofhead;
		}

		int i2 = 0;
		while (i2 < list.size()) {
			int begin = 0;
			int stop = 0;
			if (i2 == 0) {
				begin = list.get(i2);
			} else {
				begin = list.get(i2) + 1;
			}
			i2++;
			if ((i2) < list.size()) {
				stop = list.get(i2);
			} else {
				stop = story.length();
			}
			listofhead.add(creatHeadEndNum(begin, stop));
		}
		return listofhead;
	}

	// 显示隐藏句子
	public void showHideSentence(String story, boolean isEnglish) {
		// The language must be set before parsing because it picks the punctuation set. clearAll
		// drops cached rects and modes so the next onDraw rebuilds them from the new spans.
		mIsEnglish = isEnglish;
		clearAll();
		parseString(story);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Rects need the Layout, so they are built here rather than in parseString and cached
		// until clearAll.
		if (mReminderRects == null || mAllRects == null) {
			mReminderRects = new ArrayList<ArrayList<Rect>>();
			if (mReminderSpans != null) {
				for (int ii = 0; ii < mReminderSpans.size(); ii++) {
					mReminderRects.add(getHideRect(mReminderSpans.get(ii).getHeadnum(),
							mReminderSpans.get(ii).getEndnum(), canvas));
				}
			}

			mAllRects = new ArrayList<ArrayList<Rect>>();
			if (mAllSpans != null) {
				for (int ii = 0; ii < mReminderSpans.size(); ii++) {
					mAllRects.add(getHideRect(mAllSpans.get(ii).getHeadnum(),
							mAllSpans.get(ii).getEndnum(), canvas));
				}
			}

			// One mode per reminder entry; modes survive a rect rebuild and are reset only by
			// clearAll.
			if (mRecthide == null) {
				mRecthide = new ArrayList<HideMode>();
				for (int ii = 0; ii < mReminderRects.size(); ii++) {
					HideMode mode = new HideMode();
					mode.setmHideMode(mShowMode);
					mRecthide.add(mode);
				}
			}
		}

		// kk picks the same sentence in both rect lists; any mode other than REMINDERHIDE or
		// ALLHIDE draws nothing.
		for (int kk = 0; kk < mRecthide.size(); kk++) {
			if (mRecthide.get(kk).getmHideMode() == REMINDERHIDE) {
				retraceRect(mReminderRects.get(kk), canvas);
			} else if (mRecthide.get(kk).getmHideMode() == ALLHIDE) {
				retraceRect(mAllRects.get(kk), canvas);
			}
		}

	}

	private void retraceRect(ArrayList<Rect> list, Canvas canvas) {
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			canvas.drawRect(list.get(i), mPaint);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acting only on ACTION_UP changes the mode once per tap. Returning true consumes every
		// event, so the TextView's own touch handling never runs.
		if (event.getAction() == MotionEvent.ACTION_UP) {

			int result = judgePoint((int) event.getX(), (int) event.getY());

			if (result != -1) {
				// A mode outside the three-step cycle is left unchanged, but the view is still
				// redrawn.
				if (mRecthide.get(result).getmHideMode() == REMINDERHIDE) {
					mRecthide.get(result).setmHideMode(SHOWALLFIRST);
				} else if (mRecthide.get(result).getmHideMode() == SHOWALLFIRST) {
					mRecthide.get(result).setmHideMode(ALLHIDE);
				} else if (mRecthide.get(result).getmHideMode() == ALLHIDE) {
					mRecthide.get(result).setmHideMode(REMINDERHIDE);
				}
				invalidate();
			}
		}

		return true;
	}

	public int getmShowMode() {
		return mShowMode;
	}

	public void setmShowMode(int mShowMode) {
		this.mShowMode = mShowMode;
	}

	public onRectTounchListener getmRectListener() {
		return mRectListener;
	}

	public void setmRectListener(onRectTounchListener mRectListener) {
		this.mRectListener = mRectListener;
	}

	/**
	 * Called before a tapped sentence changes mode; returning false cancels the change.
	 */
	public interface onRectTounchListener {
		public boolean onRectClick(Rect rect);
	}
}
