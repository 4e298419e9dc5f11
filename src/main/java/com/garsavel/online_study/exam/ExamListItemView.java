/*
 * Shows one exam paper as a title button inside a vertical layout inflated from
 * exam_system_list_item_view. Both the click listener and the position tag are attached to that
 * button rather than to the row, so the view a click callback receives is the button. setSelStyle
 * switches the button between white text on one background drawable and coloured text on another.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garsavel.online_study.nearme.gamecenter.R;

public class ExamListItemView extends LinearLayout {

    private static final String TAG = "ExamListItemView";
    private String mId;
    private String mTitle;
    private Button mTitleView;
    private int mScore;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setSelStyle(Boolean flg){
        if(flg){
            mTitleView.setTextColor(Color.parseColor("#ffffff"));
            mTitleView.setBackgroundResource(R.drawable.btn_blue20_half_pre2);
        }else{
            mTitleView.setTextColor(Color.parseColor("#31CFFC"));
            mTitleView.setBackgroundResource(R.drawable.btn_white20_half_pre2);
        }
    }

    public ExamListItemView(Context context) {
        super(context);
        init(context);
    }

    public ExamListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExamListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor ends here, so mTitleView is set before any other method can run.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.exam_system_list_item_view, this, true);
        setOrientation(LinearLayout.VERTICAL);
        mTitleView = (Button) findViewById(R.id.exam_system_list_item_title);
    }

    public void setContent(String title,int score) {
        mTitle = title;
        mScore = score;
        mTitleView.setText(mTitle);
    }

    public void setIdentifier(int key, int tag) {
        mTitleView.setTag(key, Integer.valueOf(tag));
    }

    /**
     * Overridden so clicks go to the title button; the row container itself gets no listener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mTitleView.setOnClickListener(listener);
    }

}
