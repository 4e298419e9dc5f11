/*
 * A horizontal strip of single-choice filter tabs, one TextView per FilterItem. Callers set the
 * items, then call notifyDataChanged, which rebuilds the tabs inside a LinearLayout and tags each
 * with its index. A click moves the selected state from the old tab to the clicked one and then
 * notifies the listener; clicking the tab that is already selected does nothing.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavel.online_study.model.FilterItem;
import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

public class BookStoreSelectTabHorScrollView extends HorizontalScrollView implements View.OnClickListener{
    protected List<FilterItem> mChoiceItems;
    /**
     * Parallel to mChoiceItems by index, so clearSelectionState can find the old tab from
     * mSelectedItem.
     */
    protected List<View> mItemViews;
    /**
     * Index of the selected tab; -1 is treated as none by clearSelectionState and getItem.
     */
    private int mSelectedItem = 0;
    private int mItemMargin = 20;
    
    private onSelectionChangedListener mSelectionChangedListener;
    
    public interface onSelectionChangedListener {
        /**
         * onClick passes the same index as both pos and clicked.
         */
        public void onSelectionChanged(View arg, int pos, int clicked);
    }
    
    public BookStoreSelectTabHorScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public BookStoreSelectTabHorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public BookStoreSelectTabHorScrollView(Context context) {
        super(context);
        init();
    }
    
    protected void init() {
        mItemMargin = getResources().getDimensionPixelSize(R.dimen.medium_margin);
        mItemViews = new ArrayList<View>();
    }
    
    public void setSelectionItems(List<FilterItem> items) {
        mChoiceItems = items;
    }
    
    /**
     * Must follow setSelectionItems to show changes; mSelectedItem is kept across rebuilds.
     */
    public void notifyDataChanged() {
        removeAllViews();
        mItemViews.clear();
        if (mChoiceItems != null && !mChoiceItems.isEmpty()) {
            addView(createContentView());
        }
    }
    
    public int getItemMargin() {
        return mItemMargin;
    }
    
    // Initially we use linearlayout as contentView
    protected View createContentView() {
        LinearLayout root = new LinearLayout(getContext());

        int len = mChoiceItems.size();
        FilterItem item;
        View itemView;
        int margin;
        for (int i = 0; i < len; i++) {
            item = mChoiceItems.get(i);
            // Only gaps between tabs get a margin: three items get 0, m, m.
            margin = i == 0 ? 0 : mItemMargin;
            itemView = createItemView(item, i);
            mItemViews.add(itemView);
            root.addView(itemView, createParams(margin));
        }

        return root;
    }

    protected View createItemView(FilterItem item, final int pos) {
        TextView view = new TextView(getContext());
        view.setOnClickListener(this);
        // The tag is the index onClick reads back.
        view.setTag(pos);
        view.setText(item.getName());
        view.setBackgroundResource(R.drawable.filter_item_tv_selector);
        view.setTextAppearance(getContext(), R.style.FilterItem);
        if (pos == mSelectedItem) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
        return view;
    }
    
    protected ViewGroup.LayoutParams createParams(int leftMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = leftMargin;
        return params;
    }
    
    protected void clearSelectionState() {
        // Bounds check so an index from before a rebuild to fewer tabs is skipped.
        if (mSelectedItem != -1 && mSelectedItem < mItemViews.size()) {
            View view = mItemViews.get(mSelectedItem);
            view.setSelected(false);
        }
    }
    
    public FilterItem getItem(int index) {
        FilterItem item = null;

        // -1 returns null before the list is indexed.
        if (index == -1) {
            return null;
        }

        if (mChoiceItems != null && !mChoiceItems.isEmpty()) {
            item = mChoiceItems.get(index);
        }

        return item;
    }

    public FilterItem getSelectedItem() {
        return getItem(mSelectedItem);
    }
    
    @Override
    public void onClick(View v) {
        final int pos = (Integer) v.getTag();
        if (pos == mSelectedItem) {
            return;
        }
        // The old tab is cleared before mSelectedItem changes, since clearSelectionState reads the
        // old index.
        clearSelectionState();
        mSelectedItem = pos;
        v.setSelected(true);
        if (mSelectionChangedListener != null) {
            mSelectionChangedListener.onSelectionChanged(v, mSelectedItem, pos);
        }
    }
    
    public void setOnSelectionChangedListener(onSelectionChangedListener listener) {
        mSelectionChangedListener = listener;
    }
}
