/*
 * Turns a list of HanziItem into centred TextViews that show the pinyin above the character, in a
 * font loaded from the app's assets. highLight switches between two backgrounds, either for all
 * items or for one position. getItem and getItemId return no real data, so only the position
 * identifies an item.
 */
package com.garsavel.online_study.view.ChineseStudy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;

class HanziGridPageAdapter extends BaseAdapter {
  private static final String TAG = "HanziGridPageAdapter";

  // The context
  private Context mContext;

  // The list of items
  private ArrayList<HanziItem> mItemList;

  // typeface
  private Typeface mTypeface;

  // 是否高亮显示
  private boolean mHighLight = false;
  // 高亮显示索引
  private int mHightLightIdx = -1;

  public HanziGridPageAdapter(Context context, ArrayList<HanziItem> list) {
    mContext = context;
    mItemList = list;
    // The font is loaded once per adapter and shared by every view it creates.
    mTypeface = Typeface.createFromAsset(mContext.getAssets(), "hanzi_study/fonts/hifont_kai.ttf");
  }

  @Override
  public int getCount() {
    if (mItemList == null) {
      return 0;
    }
    return mItemList.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    if (mItemList == null) {
      return null;
    }

    // Positions past the end, and null items, return null instead of a view.
    if (position >= mItemList.size()) {
      Log.e(TAG, "getView, invalid paramter positon: " + position + ", size: " + mItemList.size());
      return null;
    }

    HanziItem item = mItemList.get(position);
    if (item == null) {
      return null;
    }

    TextView v = null;
    // A recycled view is assumed to be a TextView made here, so its styling is set only when the
    // view is first created.
    if (convertView != null) {
      v = (TextView)convertView;
    } else {
      v = new TextView(mContext);
      v.setGravity(Gravity.CENTER);
      v.setTextColor(Color.BLACK);
      v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
      v.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
      v.setTypeface(mTypeface);
    }
    // Example: enabled with index -1 highlights every item; index 2 highlights only position 2;
    // disabled leaves every item on the default background.
    if (mHighLight && ((mHightLightIdx == -1) || (mHightLightIdx == position))) {
      v.setBackgroundResource(R.drawable.hanzi_study_read_highlight_tvbk);
    } else {
      v.setBackgroundResource(R.drawable.wordcircle1);
    }
    v.setText(item.mPinyin + "\n" + item.mHanzi);
    return v;
  }

  // 表示能否高亮显示, hidx情况下 -1表示所有都高亮 否则表示按序号高亮
  public void highLight(boolean enabled, int hidx) {
    // Does not refresh any views; rows change only when getView runs for them again.
    mHighLight = enabled;
    mHightLightIdx = hidx;
  }
}
