package com.garsavel.mskt.video.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * RecyclerView adapter over a list of string maps (one per row). updateData replaces the rows,
 * appendData adds a page after them; a null list clears or adds nothing.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<HashMap<String, String>> dataSet = new ArrayList<>();

    public List<HashMap<String, String>> getDataSet() {
        return dataSet;
    }

    @SuppressWarnings("unchecked")
    public void updateData(List list) {
        dataSet.clear();
        if (list != null) {
            dataSet.addAll(list);
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void appendData(List list) {
        if (list != null) {
            dataSet.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
