/*
 * Supplies ExamListItemView rows for a list of ExamPaper entries and reports which row was tapped.
 * Each row's title button carries its position as a view tag under VIEW_POSITION_TAG_KEY. A single
 * shared click listener reads that tag, forwards the view and position to the registered
 * ExamOnItemClickListener, and records the position in clickPosition. getView highlights the row
 * whose position equals clickPosition, or row 0 while clickPosition is still -1, so a new
 * selection only shows once rows are rebound.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.MyLog;

import java.util.ArrayList;

public class ExamListAdapter extends BaseAdapter {

    private static final String TAG = "ExamListAdapter";

    /**
     * A resource id is used as the tag key so that this position tag cannot collide with other
     * keyed tags on the same view.
     */
    private final static int VIEW_POSITION_TAG_KEY = R.id.exam_system_list_item_tag;
    private Context mContext;
    private ArrayList<ExamPaper> mPaperList;
    private View.OnClickListener mOnClickListener;
    private ExamOnItemClickListener mOnItemClickListener;

    public ExamListAdapter(Context context, ArrayList<ExamPaper> paperList) {
        super();
        mContext = context;
        MyLog.eLength("156131323","-9-"+JSON.toJSONString(paperList));
        mPaperList = paperList;
        // All rows share this listener. The clicked view is the row's title button, because
        // setIdentifier puts the tag there. Without a registered item listener the click is
        // ignored and clickPosition stays unchanged.
        mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    int position = (Integer) v
                            .getTag(VIEW_POSITION_TAG_KEY);
                    Log.e(TAG,
                            "onClick, position: "
                                    + position);
                    mOnItemClickListener.onItemClick(v, position);
                    clickPosition = position;
                }
            }
        };
    }
    
    public ArrayList<ExamPaper> getmPaperList() {
        return mPaperList;
    }

    /**
     * Only the list reference is replaced; observers of the adapter are not notified here.
     */
    public void setmPaperList(ArrayList<ExamPaper> mPaperList) {
        this.mPaperList = mPaperList;
    }

    public interface ExamOnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(ExamOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        if (mPaperList != null) {
            return mPaperList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if ((mPaperList == null) || (position >= mPaperList.size())) {
            return null;
        }
        return mPaperList.get(position);
    }

    private int clickPosition = -1;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if ((mPaperList == null) || (position >= mPaperList.size())) {
            return null;
        }
        ExamListItemView itemView = null;
        // Recycled views are cast directly, so every convertView handed back to this adapter must
        // be an ExamListItemView.
        if (convertView != null) {
            itemView = (ExamListItemView) convertView;
        } else {
            itemView = new ExamListItemView(mContext);
        }
        itemView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        itemView.setOnClickListener(mOnClickListener);
        itemView.setIdentifier(VIEW_POSITION_TAG_KEY, position);
        ExamPaper paper = mPaperList.get(position);
        itemView.setmId(paper.mId);
        itemView.setContent(paper.mTitle,paper.mScore);
        // Before any click, the first item is shown as selected
        if(clickPosition == -1 &&  position == 0){
            itemView.setSelStyle(true);
        }else if (clickPosition == position) {
            itemView.setSelStyle(true);
        } else {
            itemView.setSelStyle(false);
        }
        return itemView;
    }

    /**
     * Returns 0 for every position, so item ids do not distinguish rows.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

}
