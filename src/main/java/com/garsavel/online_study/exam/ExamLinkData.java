/*
 * Holds a matching question as a list of left and right items. complete() prepares it for display
 * by moving the right items to the end in random order and pointing each left item at its
 * partner's new position. addItem records, for each right ID a left item names, which left
 * positions name it, and complete() turns that map into the right items' own mRelatives.
 */
package com.garsavel.online_study.exam;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class ExamLinkData extends ExamItemData {
	protected void initType() {
		mType = TYPE_LINK;
		mScore = LINK_SCORE;
	}


	public static class Item {
		public int mID;
		public int mType;
		public String mText;
		public boolean mLeft;

		public int[] mRelatives;
	}

	public ArrayList<Item> mItems = new ArrayList<Item>();
	public ArrayList<Item> mBackupsItem = new ArrayList<Item>();

	/**
	 * Key is a right ID named by a left item; the value lists the mItems positions of the left
	 * items that named it.
	 */
	private SparseArray<ArrayList<Integer>> mRightRelative = new SparseArray<ArrayList<Integer>>();

	/** 添加一个项
	 * <br/>功能描述：向样式中添加一个项，对于不论是左还是右来说，都需要实现调用这个来进行添加
	 * @param type 这个项是什么类型的，目前还不清楚怎么区分
	 * @param text 输出的文本
	 * @param relatives 如果是左，这个值是配对的右边的选项ID
	 * @param left 是否是左选项
	 */
	public void addItem(int type, String text, String relatives, boolean left) {
		Item item = new Item();

		item.mType = type;
		item.mText = text;
		item.mLeft = left;

		// A left item with no partner list is dropped; right items ignore relatives.
		if(left && (relatives == null)) return;

		if(item.mLeft) {
			// "3-5" gives mRelatives {3, 5}; a part that fails to parse becomes 0.
			String[] rels = relatives.split("-");
			item.mRelatives = new int[rels.length];
			for(int i=0; i<rels.length; ++i) {
				try {
					item.mRelatives[i] = Integer.parseInt(rels[i], 10);
				}
				catch(Exception e) {
					item.mRelatives[i] = 0;
				}
				ArrayList<Integer> relativestmp = mRightRelative.get(item.mRelatives[i]);
				if (relativestmp == null) {
					relativestmp = new ArrayList<Integer>();
					mRightRelative.put(item.mRelatives[i], relativestmp);
				}
				// The size before adding equals the mID this item gets below.
				relativestmp.add(mItems.size());
			}
		}

		item.mID = mItems.size();
		mItems.add(item);
		mBackupsItem.add(item);

		Log.i("addItem","连线题初始化的时候执行的daima");
	}
	public void complete() {
		//item.mID: 表示序号
		//item.mRelatives: 表示配对序号
		int cnt = mItems.size();
		// Rebuilds mItems from the backup so the original item order is back before shuffling.
		mItems.removeAll(mItems);
		mItems.addAll(mBackupsItem);
		for (Item item:mBackupsItem
			 ) {
			Log.i("连线题",item.mText);
		}
		Item[] backitems = new Item[cnt];
		mItems.toArray(backitems);
		List<Item> rightItems = new ArrayList<Item>();
		for (Item item : mItems) {
			if (! item.mLeft) {
				rightItems.add(item);
			}
		}
		//初始化右侧项的mRelatives数组
		for (int i=0; i<cnt; ) {
			Item item = backitems[i];
			if (!item.mLeft) {
				// Looks up by list position, so the right IDs given to addItem are taken to be
				// positions in the item list; each stored left position is halved, e.g. 2 becomes
				// 1.
				ArrayList<Integer> relativestmp = mRightRelative.get(i);
				if (relativestmp != null) {
					item.mRelatives = new int[relativestmp.size()];
					int index = 0;
					for (Integer id : relativestmp) {
						item.mRelatives[index] = id/2;
						index ++;
					}
				}

			}
			i++;
		}

		//洗牌
		List<Item> shuffledRightItems = new ArrayList<Item>();
		Random rnd = new Random();
		while (rightItems.size() > 0) {
			// Draws from 0 to 65534 and reduces it modulo the remaining count.
			int index = (rnd.nextInt(64*1024-1)) % rightItems.size();
			shuffledRightItems.add(rightItems.get(index));
			rightItems.remove(index);
		}
		// Left items keep their order at the front and the shuffled right items follow.
		mItems.removeAll(shuffledRightItems);
		mItems.addAll(shuffledRightItems);

		for (int i=0; i<mItems.size(); i++) {
			if (mItems.get(i).mLeft) {
				for (int j=0; j<shuffledRightItems.size(); j++) {
					if (shuffledRightItems.get(j).mRelatives != null && shuffledRightItems.get(j).mRelatives[0] == i) {
						// With left items first and as many right items as left, size/2 + j is the
						// right item's index; e.g. 4 items and j = 1 give 3.
						mItems.get(i).mRelatives[0] = mItems.size() / 2 + j;
						mItems.get(i).mID =  mItems.size() / 2 + j;
					}
				}
			}
			Log.i("连线题数据",""+(mItems.get(i).mRelatives == null ? "none" : mItems.get(i).mRelatives[0]));
		}

	}

	
	@Override
	public void addCandiateItem(int index, String index_content) {
		
	}
	@Override
	public void addAnswerItem(int index, String right_content) {
		
	}
}
