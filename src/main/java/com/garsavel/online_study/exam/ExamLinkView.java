/*
 * Shows a matching question: items from the parsed data go into a left and a right column, and the
 * user links them by tapping one item, then one on the other side. Every tap goes through one
 * listener that keeps the pending pick in mFocusView. Through onLink and addLink it stores each
 * link on both ends as indices into mItems, and dispatchDraw draws a line for each link held by a
 * left item. init(data, ...) must run first, as it builds every view and the Item list the other
 * methods index into. getScore checks links against the expected relatives, clear undoes links by
 * replaying recorded clicks, and getExamItemData and setExamItemData save and restore links as
 * text pairs.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExamLinkView extends LinearLayout implements ExamItem {
	private static final String TAG = "ExamLinkView";
	/**
	 * Per-item state, held in mItems at the same index as mIdx and as the view's
	 * exam_system_link_item_id tag, so an index taken from a tag or from mLinks finds the Item
	 * directly.
	 */
	public static class Item {
		public int mIdx;
		/**
		 * Slots holding the mItems indices of linked partners, -1 when free; sized to the number
		 * of expected relatives, which caps how many links the item keeps.
		 */
		public int mLinks[];
		public ExamLinkData.Item mItem;
		public ExamLinkItemView mView;
		/**
		 * Line paint, created on the first link and only for left items, since onLink always
		 * passes the left item as source.
		 */
		public Paint mPaint;
		/**
		 * The String or Bitmap shown in the view; null for other item types, which the answer text
		 * skips.
		 */
		public Object mObject;
		public boolean mLeft;
	}

	private Context mContext;
	private ExamLinkData mData;
	private ExamSystemDownloader mDownloader;
	private ArrayList<Item> mItems;
	private ExamTextView mTextView;
	private ExamTextView mAnswerView;
	private ExamTextView mAnalysisView;
	private LinearLayout mTitleContainer;
	private LinearLayout mLeftContainer;
	private LinearLayout mRightContainer;
	/**
	 * First-picked view waiting for a partner; null when no pick is pending.
	 */
	private ExamLinkItemView mFocusView;
	private OnClickListener mOnClickListener;
	private OnClickListener mOnSoundClickListener;
	private ImageButton mTitleSoundButton;
	private ImageView judgeImage;//判断题显示，错误或者正确图片
	private LinearLayout answerLayout;
	/**
	 * Holds only text item views, so setExamItemData can match only text items.
	 */
	private List<ExamLinkItemView> linkList;//左右两边item列表
	private Map<ExamLinkItemView, ExamLinkItemView> linkItemMap;//存放连线的item
	/**
	 * Click records in order; each map holds the first-picked view as key and its partner as
	 * value.
	 */
	private List<Map<ExamLinkItemView, ExamLinkItemView>> linkItemViewList;//存放连线的item列表
	private boolean mReplaying;//标示做题的状态，做题和重做时，不能处理同一事件（onClick事件,防止重做时，重复绘制线条）
	/**
	 * Only sets up lists and listeners; the views are built later by init(data, downloader,
	 * listener).
	 */
	public ExamLinkView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		Log.i(TAG, "init");
		linkItemViewList = new ArrayList<Map<ExamLinkItemView, ExamLinkItemView>>();
		linkItemMap = new HashMap<ExamLinkItemView, ExamLinkItemView>();
		linkList = new ArrayList<ExamLinkItemView>();
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		setPadding(20,20,20,20);
		mItems = new ArrayList<Item>();
		// Two-tap protocol: the first tap stores the pick, the second links it with the tapped
		// view, with source and destination ordered so the source is the left-side item when sides
		// differ.
		mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFocusView != null) {
					Log.e(TAG, "===================onClick mFocusView != null");
					int focusId = (Integer)mFocusView.getTag(R.id.exam_system_link_item_id);
					int id = (Integer)v.getTag(R.id.exam_system_link_item_id);
					Item itemSrc = mItems.get(focusId);
					Item itemDst;
					// When the pending pick is on the right, the roles swap so itemSrc is the
					// tapped view; example: pick right item 3, then tap left item 0, and itemSrc
					// is 0 while itemDst is 3.
					if (itemSrc.mItem.mLeft) {
						itemDst = mItems.get(id);
					} else {
						itemDst = itemSrc;
						itemSrc = mItems.get(id);
					}
					// While clear() replays clicks, mReplaying is true so the replayed clicks are not
					// recorded again.
					if (!mReplaying) {//做题状态
						// The finished pair overwrites the pick-to-null entry made at the first
						// tap, then the map is recorded and a fresh one is started for the next
						// pair.
						linkItemMap.put(mFocusView, (ExamLinkItemView) v);
						linkItemViewList.add(linkItemMap);
						linkItemMap = new HashMap<ExamLinkItemView, ExamLinkItemView>();
					}
					onLink(v, itemSrc, itemDst);
					mFocusView = null;
					invalidate();
				} else {
					Log.e(TAG, "===================onClick mFocusView == null");
					mFocusView = (ExamLinkItemView) v;
					if (!mReplaying) {//做题状态
						// Any earlier record whose partner is this new pick loses that entry; the
						// loop breaks right after removing, so the HashMap key set is not walked
						// again after being changed.
						if (linkItemViewList.size() > 0) {
							for (int i = 0; i < linkItemViewList.size(); i++) {
								Map<ExamLinkItemView, ExamLinkItemView> linkMap = linkItemViewList.get(i);
								for (ExamLinkItemView item1 : linkMap.keySet()) {
									if (linkMap.get(item1) == mFocusView) {
										linkMap.remove(item1);
										break;
									}
								}
							}
						}
						if (linkItemMap != null) {
							linkItemMap.put(mFocusView, null);
						} else {
							linkItemMap = new HashMap<ExamLinkItemView, ExamLinkItemView>();
							linkItemMap.put(mFocusView, null);
						}
					}
					// The highlighted background marks the pending pick; onLink puts the normal
					// one back.
					int focusId = (Integer)mFocusView.getTag(R.id.exam_system_link_item_id);
					Item focusItem = mItems.get(focusId);
					if (focusItem.mItem.mLeft) {
						mFocusView.setContentBackground(R.drawable.item_1_pre);
					} else {
						mFocusView.setContentBackground(R.drawable.item_2_per);
					}
				}
				
			}
		};
		
		// Plays the question sound through the downloader; mData is set by init(data, ...).
		mOnSoundClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ExamUtils.play(mDownloader, mData.mSound);
			}
		};
	}
	
	/**
	 * Toggles id in the item's slots and returns the partner that lost its slot, or -1. A present
	 * id is cleared; otherwise id takes the first free slot, or slot 0 when all are full. Example:
	 * slots {3, 5}: id 5 gives {3, -1} and returns -1; id 7 gives {7, 5} and returns 3, whose slot
	 * pointing back must then be cleared by the caller.
	 */
	private int addLink(Item item, int id) {
		int index = -1;
		boolean found = false;
		for (int i = 0; i < item.mLinks.length; i++) {
			if (item.mLinks[i] == -1) {
				if (index == -1) {
					index = i;
				}
			} else {
				if (item.mLinks[i] == id) {
					item.mLinks[i] = -1;
					index= i;
					found = true;
					break;
				}
			}
		}
		int removeId = -1;
		if (!found && index == -1) {
			removeId = item.mLinks[0];
			index = 0;
		}
		if (!found) {
			item.mLinks[index] = id;
		}
		return removeId;
	}
	
	/**
	 * Clears every slot equal to id; used to drop the back reference of a link that addLink
	 * evicted.
	 */
	private void removeLink(Item item, int id) {
		Log.i(TAG,"removeLink ----> "+id);
		for (int i = 0; i < item.mLinks.length; i++) {
			if (item.mLinks[i] == id)
				item.mLinks[i] = -1;
		}
	}

	/**
	 * Links or unlinks itemSrc and itemDst on both ends so their slots stay symmetric; same-side
	 * pairs and a second tap on the pending pick change no link. The pending pick's background is
	 * reset in every case.
	 */
	private void onLink(View v, Item itemSrc, Item itemDst) {
		if (mFocusView != v) {
			if (itemSrc.mItem.mLeft != itemDst.mItem.mLeft) {
				int id = addLink(itemSrc, itemDst.mIdx);
				Log.i(TAG, "--->itemSrc idx:" + id + ",itemSrc.mIdx:" + itemSrc.mIdx + ",itemDst.mIdx:" + itemDst.mIdx);
				if (itemSrc.mPaint == null) {
					Paint p = new Paint();
					p.setColor(Color.BLUE);
					p.setStrokeWidth(4);
					p.setAntiAlias(true);
					p.setDither(true);
					itemSrc.mPaint = p;
				}
				// When src evicted a partner, that partner's slot pointing back at src is cleared,
				// so no one-sided link is left to be drawn or scored.
				if (id != -1) {
					removeLink(mItems.get(id), itemSrc.mIdx);
				}
				// The same toggle runs on dst, so a pair already linked is cleared on both ends
				// and a new pair is added on both.
				id = addLink(itemDst, itemSrc.mIdx);
				Log.i(TAG, "itemDst idx:" + id + ",itemSrc.mIdx:" + itemSrc.mIdx + ",itemDst.mIdx:" + itemDst.mIdx);
				if (id != -1) {
					removeLink(mItems.get(id), itemDst.mIdx);
				}
			}
		}
		if (mItems.get((Integer) mFocusView.getTag(R.id.exam_system_link_item_id)).mItem.mLeft) {
			mFocusView.setContentBackground(R.drawable.item_1_nor);
		} else {
			mFocusView.setContentBackground(R.drawable.item_2_nor);
		}
	}

	/**
	 * Builds an Item with every link slot free; mLinks stays null when the data has no relatives.
	 */
	private Item getTagItem(int idx, 
			ExamLinkData.Item item,
			ExamLinkItemView view,
			Object object,
			boolean left)
	{
		Item tag = new Item();
		tag.mIdx = idx;
		tag.mItem = item;
		tag.mView = view;
		tag.mObject = object;
		tag.mLeft = left;
		if (item.mRelatives != null) {
			tag.mLinks = new int[item.mRelatives.length];
			for (int i = 0; i < tag.mLinks.length; i++) {
				tag.mLinks[i] = -1;
			}
		}
		
		return tag;
	}

	/**
	 * Builds the title row (sound button and HTML content) and, at child index 1, a right-aligned
	 * judge image kept hidden until showJudgeImage.
	 */
	private void addTitleView() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mTitleContainer = new LinearLayout(mContext);
		mTitleContainer.setOrientation(HORIZONTAL);
		mTitleContainer.setLayoutParams(params);
		
		// params is already the container's layout params, so this margin applies to the container
		// as well as to the button.
		params.rightMargin = (int)getResources().getDimension(
				R.dimen.exam_system_title_sound_button_right_margin);
		mTitleSoundButton = new ImageButton(mContext);
		mTitleSoundButton.setBackgroundResource(R.drawable.exam_system_choice_title_sound);
		mTitleSoundButton.setLayoutParams(params);
		mTitleSoundButton.setOnClickListener(mOnSoundClickListener);
		ExamUtils.enableSoundButton(mTitleSoundButton, mData);
		
		LinearLayout.LayoutParams params3 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params3.topMargin = (int) getResources().getDimension(
				R.dimen.exam_system_title_view_top_margin);
		mTextView = new ExamTextView(mContext);
		mTextView.setLayoutParams(params3);
		mTextView.setHtmlText("<html>" + mData.mContent + "</html>",
				mDownloader, null);
		
		mTitleContainer.addView(mTitleSoundButton);
		mTitleContainer.addView(mTextView);
		addView(mTitleContainer);
		
		//显示正确或错误
		LinearLayout judgeLayout = new LinearLayout(mContext);
		judgeLayout.setPadding(0,0,50,0);
		// params3 is shared with the title text, so both get the same top margin.
		judgeLayout.setLayoutParams(params3);
		judgeLayout.setGravity(Gravity.RIGHT);
		judgeImage = new ImageView(mContext);
		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		judgeImage.setLayoutParams(params2);
		judgeImage.setVisibility(View.GONE);
		judgeLayout.addView(judgeImage);
		addView(judgeLayout,1);
	}
	
	/**
	 * Returns the decoded image, or the not_found resource when there is no downloader or the
	 * bytes do not decode.
	 */
	private Bitmap getImage(String url) {
		Bitmap bitmap = null;
		if (mDownloader != null) {
			byte[] buffers = mDownloader.downloadImage(url);
			bitmap = BitmapFactory.decodeByteArray(buffers, 0, buffers.length);
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.not_found);
		}
		
		return bitmap;
	}
	
	/**
	 * Builds two equal-weight columns and one view per data item, placed by its side; the loop
	 * index i becomes the Item index, the view tag and mIdx, which every link lookup relies on.
	 */
	private void addLinkItemView() {
		int horMargin = (int)mContext.getResources().getDimension(R.dimen.exam_system_link_horizontal_margin);
		int topMargin = (int)mContext.getResources().getDimension(R.dimen.exam_system_link_top_margin);
		
		LayoutParams linearParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		LinearLayout topLayout = new LinearLayout(mContext);
		mLeftContainer = new LinearLayout(mContext);
		mRightContainer = new LinearLayout(mContext);
		
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLeftContainer.setOrientation(LinearLayout.VERTICAL);
		mRightContainer.setOrientation(LinearLayout.VERTICAL);
		
		android.widget.LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = horMargin;
		params.weight = 1;
		mLeftContainer.setLayoutParams(params);
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params2.weight = 1;
		params2.leftMargin = horMargin;
		mRightContainer.setLayoutParams(params2);
		
		topLayout.addView(mLeftContainer);
		topLayout.addView(mRightContainer);
		topLayout.setLayoutParams(linearParams);
		addView(topLayout);
		
		LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params3.topMargin = topMargin;
		for (int i = 0; i < mData.mItems.size(); i++) {
			ExamLinkData.Item di = mData.mItems.get(i);
			ExamLinkItemView view = new ExamLinkItemView(mContext, di.mLeft);
			Object object = null;
			if (di.mType == ExamParser.ITEM_OBJECT_TYPE_TEXT) {//文字
				view.setText(di.mText);
				// Only text views go into linkList, the list setExamItemData searches by text.
				linkList.add(view);
				object = di.mText;
			} else if (di.mType == ExamParser.ITEM_OBJECT_TYPE_IMAGE) {//图片
				Bitmap bitmap = getImage(di.mText);
				view.setBitmap(bitmap);
				object = bitmap;
			}
			view.setLayoutParams(params3);
			view.setOnClickListener(mOnClickListener);
			mItems.add(getTagItem(i, di, view, object, di.mLeft));
			view.setTag(R.id.exam_system_link_item_id, i);
			if (di.mLeft) {
				mLeftContainer.addView(view);
			} else {
				mRightContainer.addView(view);
			}
		}
	}
	
	private void addTextView() {
		addTitleView();
		addLinkItemView();
	}
	
	/**
	 * Text passes through as is; a bitmap becomes a tupian tag holding its mItems index, which the
	 * answer view's ImageGetter parses back.
	 */
	private String makeObjectHtmlString(Object o, int idx) {
		String text = "";
		if (o instanceof String) {
			text += "" + (String)o;
		} else if (o instanceof Bitmap) {
			text += "<tupian>" + idx + "</tupian>";
		}
		
		return text;
	}
	
	/**
	 * Builds the hidden answer row from the expected relatives, not from the user's links: each
	 * left item is listed with its right partners, e.g. left text A with relatives 3 and 4 whose
	 * texts are x and y gives A: x, y, and items are joined by semicolons. Also adds the analysis
	 * view.
	 */
	private void addAnswerView() {
		String answer = mContext.getString(R.string.exam_system_paper_view_answer);
		String analysis = mContext.getString(R.string.exam_system_paper_view_analysis);
		mAnswerView = new ExamTextView(mContext);
		String text = "<html>" + answer;
		int len = 0;
		for (Item item : mItems) {
			if (item == null)
				continue;
			if (item.mObject == null)
				continue;
			if (item.mItem.mLeft) {
				if (len > 0)
					text += ";    ";
				text += "<font color=\"#00FF0000\">" + makeObjectHtmlString(item.mObject, item.mIdx) + ":  </font>";
				int[] links = item.mItem.mRelatives;
				for (int i = 0; i < links.length; i++) {
					Item itemSrc = mItems.get(links[i]);
					if (itemSrc == null)
						continue;
					if (itemSrc.mObject == null)
						continue;
					if (!itemSrc.mLeft) {
						text += makeObjectHtmlString(itemSrc.mObject, itemSrc.mIdx);
						if (i + 1 < links.length) {
							text += ", ";
						}
					}
				}
				len++;
			}
		}
		text += "</html>";

		mAnswerView.setImageGetter(new ExamTextView.ImageGetter() {
			@Override
			public Bitmap getImage(String text) {
				Bitmap bitmap = null;
				try {
					// The tag body is the mItems index; a non-numeric or out-of-range value gives
					// null.
					int idx = Integer.parseInt(text);
					if (idx >= 0 && idx < mItems.size()) {
						Item item = mItems.get(idx);
						if (item != null && item.mObject instanceof Bitmap) {
							bitmap = (Bitmap) item.mObject;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bitmap;
			}
		});
		
		mAnswerView.setHtmlText(text, mDownloader, null);
		android.widget.LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		answerLayout = new LinearLayout(mContext);
		answerLayout.setOrientation(LinearLayout.HORIZONTAL);
		answerLayout.setLayoutParams(params);
		answerLayout.setGravity(Gravity.LEFT);
		answerLayout.setVisibility(View.GONE);
		
		ImageView answerImage = new ImageView(mContext);
		answerImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_answer));
		answerLayout.addView(answerImage);
				
		// params is the answer row's layout params already set, so this top margin applies to it.
		params.topMargin = (int) getResources().getDimension(R.dimen.exam_system_answer_view_top_margin);
		mAnswerView.setPadding(10, 0, 0, 0);
		answerLayout.addView(mAnswerView);
		
		addView(answerLayout);
		
		mAnalysisView = new ExamTextView(mContext);
		// The analysis view is added even when empty, so submit and clear can always toggle it.
		if (mData.mAnalysis != null && !mData.mAnalysis.isEmpty()) {
			mAnalysisView.setHtmlText("<html>" + analysis + mData.mAnalysis + "</html>",
					mDownloader, null);
			android.widget.LinearLayout.LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			mAnalysisView.setLayoutParams(params2);
		}
		addView(mAnalysisView);
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Before init builds the columns there is nothing to draw.
		if (mLeftContainer == null || mRightContainer == null) {
			return;
		}
		int titleContainerOffset = mTitleContainer.getTop();
		int titleContainerHeight = mTitleContainer.getHeight();
		// Item view positions are relative to their column, so the offsets are added: x from each
		// column's left, y from the title container's bottom.
		int itemTopOffset = titleContainerOffset + titleContainerHeight;
		int leftContainerOffset = mLeftContainer.getLeft();
		int rightContainerOffset = mRightContainer.getLeft();
		
		// Only left items are walked, and links are symmetric, so each link is drawn once, from
		// the right edge of the left view to the left edge of the right view, at each content's
		// vertical center.
		for (Item srcItem : mItems) {
            if (srcItem.mItem.mLeft) {
                for (int i = 0; i < srcItem.mLinks.length; i++) {
                    if (srcItem.mLinks[i] != -1) {
                        // A failure on one line is printed and the remaining lines are still
                        // drawn.
                        try {
                            Item dstItem = mItems.get(srcItem.mLinks[i]);
                            ExamLinkItemView srcView = srcItem.mView;
                            ExamLinkItemView dstView = dstItem.mView;
                            canvas.drawLine(leftContainerOffset + srcView.getRight() + 20,
                                    itemTopOffset + srcView.getTop() + srcView.getContentCenterY(),
                                    rightContainerOffset + dstView.getLeft() + 20,
                                    itemTopOffset + dstView.getTop() + dstView.getContentCenterY(),
                                    srcItem.mPaint);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
		
	}

	@Override
	public boolean init(ExamItemData data, ExamSystemDownloader downloader, OnContentLoadedListener listener) {
		Log.i(TAG,"init四个参数");
		// Null data returns false and builds nothing.
		if (data == null) {
			return false;
		}
		
		mData = (ExamLinkData) data;
		mData.complete();
		Log.i(TAG, "mData.mItems.size()->>>> >>>>>>>>>>>>" +mData.mItems.size());
		mDownloader = downloader;
		// Order matters: addAnswerView reads the mItems that addLinkItemView fills.
		addTextView();
		addAnswerView();
		
		if (listener != null) {
			listener.onLoadedOk();
		}
		
		return true;
	}

	@Override
	public Type getType() {
		return ExamItem.Type.TYPE_LINK;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void submit() {
		// Reveals the answer and analysis and disables every item view so no new links are made.
		answerLayout.setVisibility(View.VISIBLE);
		mAnalysisView.setVisibility(View.VISIBLE);
		for (Item item : mItems) {
			item.mView.setEnabled(false);
		}
	}

	@Override
	public float getTotalScore() {
		return mData.mScore;
	}

	/**
	 * Each expected relative is worth an equal share: the score divided by the total relative
	 * count over all left items. Example: score 10 and two left items with two relatives each
	 * gives 2.5 a share, so three correct links give 7.5. When every link is right the full score
	 * is returned, so rounding in the summed shares cannot lower it; with no relatives, total is 0
	 * and count 0 meets it, so the full score is returned too.
	 */
	@Override
	public float getScore() {
		//利用循环结构计算得分
		int total = 0;
		float score = 0, itemScore = 0;
		for (Item item : mItems) {
			if (item.mItem.mLeft) {
				total += item.mItem.mRelatives.length;
			}
		}
		Log.i(TAG, "getScore N:" + total);
		itemScore = mData.mScore * 1.0f / total;
		int i, j, k, count = 0;
		for (Item item: mItems) {
			if (item.mItem.mLeft) {
				int matched = 0;
				for (i = 0; i < item.mItem.mRelatives.length; i++) {
					for (j = 0; j < item.mLinks.length; j++) {
						// Each slot is checked against each expected relative; a free slot (-1)
						// maps to id -1, which matches no relative.
						k = item.mLinks[j];
						Item linkItem = null;
						if (k >= 0 && k < mItems.size()) {
							linkItem = mItems.get(k);
						}
						int id = -1;
						if (linkItem != null) {
							id = linkItem.mIdx;
						}
						Log.i(TAG, "getScore id:" + id);
						Log.i(TAG, "getScore item.mItem.mRelatives[i]:" + item.mItem.mRelatives[i]);
						if (item.mItem.mRelatives[i] == id) {
							Log.i(TAG, "答对了");
							score += itemScore;
							count++;
							matched++;
						}
					}
				}
				// The line paint is recoloured, one color for fully matched items and another for
				// partly matched ones; items never linked have no paint and no line.
				if (item.mPaint != null) {
					if (matched >= item.mItem.mRelatives.length) {
						item.mPaint.setColor(Color.parseColor("#0d7bc1"));
					} else {
						Log.i(TAG, "打错了");
						int color = Color.parseColor("#bb3939");
						item.mPaint.setColor(color);
					}
				}
				invalidate();
			}
		}
		Log.i(TAG, "getScore rightCount:" + count);
		return count >= total ? mData.mScore : score;
	}

	@Override
	public void clear() {
		answerLayout.setVisibility(View.GONE);
		mAnalysisView.setVisibility(View.GONE);
		judgeImage.setVisibility(View.GONE);
		for (Item item : mItems) {
			item.mView.setEnabled(true);
			if (item.mPaint != null) {
				item.mPaint.setColor(Color.BLUE);
			}
		}
		// Replaying each recorded pair clicks both ends again, and addLink then toggles the
		// existing link off. mReplaying must be set before the replay and reset afterwards, or the
		// replay would append to linkItemViewList while it is being iterated.
		mReplaying = true;
		// A side picked but not yet linked is let go first, so the replay and the next links
		// do not pair with it.
		if (mFocusView != null) {
			// Tapping the pending pick again enters onLink with the same view, which links nothing
			// and clears mFocusView.
			mFocusView.performClick();
		}
		for (int i = 0; i < linkItemViewList.size(); i++) {
			Map<ExamLinkItemView, ExamLinkItemView> lm = linkItemViewList.get(i);
			for (ExamLinkItemView item1 : lm.keySet()) {
				ExamLinkItemView item2;
				item2 = lm.get(item1);
				item1.performClick();
				if (item2 != null) {
					item2.performClick();
				}
			}
		}
		// Records are dropped after the replay, so getExamItemData returns an empty list until new
		// links are made.
		linkItemViewList = null;
		linkItemViewList = new ArrayList<Map<ExamLinkItemView, ExamLinkItemView>>();
		linkItemMap = new HashMap<ExamLinkItemView, ExamLinkItemView>();
		mReplaying = false;
		Log.i(TAG, "clear");
	}

	@Override
	public void release() {
		removeAllViews();
		if (mTextView != null) {
			mTextView.release();
		}
		if (mAnswerView != null) {
			mAnswerView.release();
		}
		if (mAnalysisView != null) {
			mAnalysisView.release();
		}
		if (mItems != null) {
			for (Item item : mItems) {
				item.mView.release();
			}
			mItems.clear();
		}

	}

	@Override
	public void setJudgeImage(int judegId) {
		judgeImage.setImageResource(judegId);
	}

	@Override
	public void showJudgeImage(boolean show) {
		if (show) {
			judgeImage.setVisibility(VISIBLE);
		} else {
			judgeImage.setVisibility(GONE);
		}
		
	}

	@Override
	public void setExamItemData(List<Object> userAnswer) {
		if (userAnswer == null) {
			return;
		}
		Map<String, String> object;
		List<ExamLinkItemView> list = linkList;
		for (Object o : userAnswer) {
			if (o == null) {
				continue;
			}
			// A map entry is copied as strings; any other object goes through beanToMap.
			if (o instanceof Map) {
				object = new HashMap<String, String>();
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
					object.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
				}
			} else {
				object = beanToMap(o);
			}
			for (String key : object.keySet()) {
				// index is 1 while a pick from this entry is pending; after a second tap it
				// resets, and the continue skips the value test on that same view.
				int index = 0;
				Iterator<ExamLinkItemView> iterator = list.iterator();
				while(iterator.hasNext()) {
					ExamLinkItemView item = iterator.next();
					if (key.equals(item.getText())) {
						item.performClick();
						if (index != 0) {
							index = 0;
							continue;
						} else {
							index = 1;
						}
					}
					if (object.get(key).equals(item.getText())) {
						item.performClick();
						if (index != 0) {
							index = 0;
							continue;
						} else {
							index = 1;
						}
					}
				}
			}
		}
	}
	/**
	 * 通过getter方法把对象的属性值转换成Map
	 * @param o
	 * @return Map
	 */
	public static Map<String, String> beanToMap(Object o) {
		// Reads each field declared on the object's own class through its public no-argument get
		// getter, e.g. field name via getName; a missing getter is printed and skipped, and null
		// values are left out.
		Map<String, String> map = new HashMap<String, String>();
		Field[] fields = o.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			String name = fields[i].getName();
			String first = name.substring(0, 1);//截取首字母
			String methodName = "get" + first.toUpperCase() + name.substring(1);
			Object value = null;

			try {
				value = o.getClass().getMethod(methodName).invoke(o);
			} catch (Exception e) {

				e.printStackTrace();
			}
			if (value != null) {
				map.put(name, value.toString());
			}
		}
		return map;
	}

	@Override
	public List<Object> getExamItemData() {
		// Returns one map per click record, from the first-picked view's text to its partner's
		// text; the key may be a right-side item when that side was picked first.
		List<Object> list = new ArrayList<Object>();
		// Each record gets its own map holding that record's pairs.
		if (linkItemViewList != null) {
			for (Map<ExamLinkItemView, ExamLinkItemView> object : linkItemViewList) {
				Map map = new HashMap();
				for (ExamLinkItemView item : object.keySet()) {
					if (object.get(item) == null) {//容错处理
						continue;
					}
					map.put(item.getText(), object.get(item).getText());
				}
				list.add(map);
			}
		}		
		return list;
	}
	@Override
	public int control(int cmd, int param1, int param2, Object param3) {
		// No commands are handled; every call returns 0.
		return 0;
	}

	@Override
	public String getTopicString() {
		return mData.mContent;
	}
    /**
     * Does nothing; submit and clear set the analysis view's visibility.
     */
    @Override
    public void showAnalysis(boolean show) {
    }
}
