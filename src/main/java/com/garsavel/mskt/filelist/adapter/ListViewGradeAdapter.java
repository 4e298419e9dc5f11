/*
 * Feeds a ListView with grade rows taken from a list of string maps, showing each map's "item"
 * value and highlighting one selected position. The fragment passes its list in with setList_grade
 * and keeps the same reference, so refilling that list and calling notifyDataSetChanged redraws
 * the rows. getView compares each position with the stored index and picks either the checked,
 * coloured look or the plain, unchecked one.
 */
package com.garsavel.mskt.filelist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garsavel.mskt.video.R;

import java.util.HashMap;
import java.util.List;

public class ListViewGradeAdapter extends BaseAdapter {

    List<HashMap<String, String>> list_grade;
    private Context mContext;
    /**
     * Index of the highlighted row, 0 by default. It is not range-checked, so an index past the
     * end of the list highlights no row.
     */
    private int selectItem = 0;
    ViewHolder holder;

    public ListViewGradeAdapter(
            Context context) {
        this.mContext = context;
    }

    public List<HashMap<String, String>> getList_grade() {
        return list_grade;
    }

    public void setList_grade(List<HashMap<String, String>> list_grade) {
        this.list_grade = list_grade;
    }

    /**
     * Only stores the index, and rows change on their next getView. Callers follow this with
     * notifyDataSetChanged.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never asks getView for a row before a list
        // is set.
        if (list_grade != null) {
            return list_grade.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list_grade != null) {
            return list_grade.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        TextView gradeName = null;
        CheckBox checkbox = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row carries its ViewHolder as its tag, so only newly inflated rows pay for
        // the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_list_grade, null);

            holder.gradeName = (TextView) convertView.findViewById(R.id.gradeName);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each row map is expected to hold an "item" key. A missing key yields null text.
        holder.gradeName.setText(list_grade.get(position).get("item"));
        // Both branches set colour, check state and visibility, because a recycled view may still
        // show the look of the row it held before.
        if (selectItem == position) {
            holder.checkbox.setChecked(true);
            holder.gradeName.setTextColor(mContext.getResources().getColor(R.color.bg_subject_selected));
            holder.checkbox.setVisibility(View.VISIBLE);
        } else {
            holder.gradeName.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.checkbox.setChecked(false);
            holder.checkbox.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public int getSelectItem() {
        return selectItem;
    }
}
