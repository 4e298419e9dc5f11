/*
 * Adapts test records to list rows showing date, module and score, with the newest record (the end
 * of the list) on top and alternate rows tinted.
 */
package com.garsavel.online_study.view.WordStudy;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.List;

public class WordTestAdatper extends BaseAdapter{
    private List<WordTestEntity> mdata;
    Context context;
    /**
     * One holder field is shared across calls and is reassigned on each getView before use.
     */
    ViewHolder holder = null;
    private LayoutInflater inflater;

    public WordTestAdatper(Context context, List<WordTestEntity> mdata) {
        this.context = context;
        this.mdata = mdata;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return mdata.size();
    }

    @Override
    public Object getItem(int position) {
        return mdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions are mirrored, so with 5 records position 0 shows index 4 and position 4 shows
        // index 0.
        WordTestEntity data =  mdata.get(mdata.size()-position-1);
        if (convertView == null) {
            holder = new ViewHolder();
            // A new row is inflated only when no recycled view is given; otherwise the holder
            // stored in its tag is reused.
            convertView = inflater.inflate(R.layout.word_record_item, null);
            holder.lin = convertView.findViewById(R.id.lin);
            holder.date = convertView.findViewById(R.id.testtime);
            holder.model =  convertView.findViewById(R.id.testmodule);
            holder.score =  convertView.findViewById(R.id.sumsroce);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Alternate row background
        if(position%2==1){
            // Both branches set a color because a recycled row keeps the background it had at its
            // previous position.
            holder.lin.setBackgroundColor(Color.parseColor("#FFE7D0"));
        }else{
            holder.lin.setBackgroundColor(Color.parseColor("#00000000"));
        }
        holder.date.setText(data.mdate);
        holder.model.setText(data.model);
        // The score is shown as the number followed by the points unit.
        holder.score.setText( data.mScore+ "分");
        return convertView;
    }
    class ViewHolder {
        LinearLayout lin;
        TextView date;
        TextView model;
        TextView score;
    }
}
