/*
 * Lists past search terms read from private preferences. The constructor splits a comma-separated
 * string once into historyList, and every count, item and row is served from that list. Later
 * changes to the stored value are not seen by an existing adapter.
 */
package com.garsavel.online_study.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookStoreSearchAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<String> historyList;
    private Context mContext;
    public BookStoreSearchAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        SharedPreferences mPref = mContext.getSharedPreferences("bookSearchRecord", Context.MODE_PRIVATE);
        // A missing or empty value splits to one empty string, giving a single blank row. Trailing
        // empty parts are dropped, so "a,b," gives two rows.
        String [] strHistory = mPref.getString("History","").split(",");
        historyList = new ArrayList<String>(Arrays.asList(strHistory));
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bookstore_search_historyitem, null);
            holder = new ViewHolder();
            holder.search_view = (ImageView) convertView.findViewById(R.id.search_view);
            holder.search_record = (TextView) convertView.findViewById(R.id.search_record);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the text is bound per row; the icon keeps the layout's image.
        holder.search_record.setText(historyList.get(position));
        return convertView;
    }

    private class ViewHolder {
        ImageView search_view;
        TextView search_record;
    }

}
