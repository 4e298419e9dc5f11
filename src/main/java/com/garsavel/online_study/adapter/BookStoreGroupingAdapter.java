/*
 * Shows three filter groups as an expandable list, with one highlighted choice per group. Group
 * titles come from mGroupName, and the children come from a SparseArray that setmGroupInfoArray
 * supplies. That setter must run before the list is shown, because every count and lookup reads
 * the array. Callers read or change the highlighted child for each group through the array
 * returned by getbSvChildClickedId.
 */
package com.garsavel.online_study.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.NameCodeItem;

import java.util.List;

public class BookStoreGroupingAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Keyed by group position, so keys must run from 0 to size-1. getGroupCount uses size(), while
     * lookups use get(position).
     */
    private android.util.SparseArray<List<NameCodeItem>> mGroupInfoArray = null;
    /**
     * Holds one selected child index per group. The getter returns this same array, so callers'
     * writes change what getChildView highlights.
     */
    private int[] bSvChildClickedId = null;
    /**
     * These constants match the order of titles in mGroupName.
     */
    public static final int GRADE_TERM_TITLE = 0;
    public static final int SUBJECT_TITLE = 1;
    public static final int PUBLISHING_TITLE = 2;
    private int[] mGroupName = {R.string.grade_term_title, R.string.subject_title, R.string.publishing_title};
    public BookStoreGroupingAdapter(Context context) {
        mContext = context;
    }


    public void setmGroupInfoArray(SparseArray<List<NameCodeItem>> mGroupInfoArray) {
        this.mGroupInfoArray = mGroupInfoArray;
        // The selection array is rebuilt on every call, so each group starts with its first child
        // (index 0) selected.
        bSvChildClickedId = new int[mGroupInfoArray.size()];
        for (int i = 0; i < bSvChildClickedId.length; i++) {
            bSvChildClickedId[i] = 0;
        }

    }

    public int[] getbSvChildClickedId() {
        return bSvChildClickedId;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupInfoArray.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChilderViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_name_code, null);
            viewHolder = new ChilderViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChilderViewHolder) convertView.getTag();
        }
        viewHolder.mTextView.setText(mGroupInfoArray.get(groupPosition).get(childPosition).mName);
        // Selection is set explicitly in both cases because a recycled view keeps its earlier
        // selected state.
        if (bSvChildClickedId[groupPosition] != childPosition) {
            viewHolder.mTextView.setSelected(false);
        }
        if (bSvChildClickedId[groupPosition] == childPosition) {
            viewHolder.mTextView.setSelected(true);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroupInfoArray.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupInfoArray.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupInfoArray.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Group rows use the same row layout as children.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_name_code, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the first three groups receive a title.
        if (groupPosition < mGroupName.length) {
            viewHolder.mTextView.setText(mGroupName[groupPosition]);
        }
        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    private class ChilderViewHolder {
        TextView mTextView;

        public ChilderViewHolder(View convertView) {
            mTextView = (TextView) convertView.findViewById(R.id.name_textview);
        }
    }

    private class ViewHolder {
        TextView mTextView;

        public ViewHolder(View convertView) {
            mTextView = (TextView) convertView.findViewById(R.id.name_textview);

        }
    }

}
