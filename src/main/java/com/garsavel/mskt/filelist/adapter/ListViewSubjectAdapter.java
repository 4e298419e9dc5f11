/*
 * Feeds a ListView with subject rows from a list of string maps, displaying each map's "item"
 * value and marking one chosen position with a checked, visible checkbox and a highlight colour.
 * The list is held by reference, so the caller can refill it and call notifyDataSetChanged. The
 * selection is a bare index: setSelectItem stores it, and getView reads it whenever rows are drawn
 * or reused.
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

public class ListViewSubjectAdapter extends BaseAdapter {

    List<HashMap<String, String>> list_subject;
    private Context mContext;
    /**
     * Position of the highlighted row, starting at 0. It is not checked against the list size, so
     * an index past the end marks no row.
     */
    private int selectItem = 0;
    ViewHolder holder;

    public ListViewSubjectAdapter(
            Context context) {
        this.mContext = context;
    }

    /**
     * Reads and writes list_subject. The given reference is kept, so refilling it plus
     * notifyDataSetChanged updates the rows.
     */
    public List<HashMap<String, String>> getList_subject() {
        return list_subject;
    }

    public void setList_subject(List<HashMap<String, String>> list_subject) {
        this.list_subject = list_subject;
    }

    /**
     * Stores the index only. The ListView reflects it after notifyDataSetChanged or the next
     * redraw.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView, which reads the list without a null check, is
        // never reached without data.
        if (list_subject != null) {
            return list_subject.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list_subject != null) {
            return list_subject.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        TextView subjectName = null;
        CheckBox checkbox = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder lookups run once per inflated row. Later reuse gets the holder from the view
        // tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_list_subject, null);

            holder.subjectName = (TextView) convertView.findViewById(R.id.subjectName);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row text is the map value under "item". A map without that key shows empty text.
        holder.subjectName.setText(list_subject.get(position).get("item"));
        // Colour, check state and visibility are all set in each branch, because a reused view may
        // still carry the other state.
        if (selectItem == position) {
            holder.checkbox.setChecked(true);
            holder.subjectName.setTextColor(mContext.getResources().getColor(R.color.bg_subject_selected));
            holder.checkbox.setVisibility(View.VISIBLE);
        } else {
            holder.subjectName.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.checkbox.setChecked(false);
            holder.checkbox.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public int getSelectItem() {
        return selectItem;
    }
}
