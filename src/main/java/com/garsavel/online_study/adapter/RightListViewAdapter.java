/*
 * Shows numbered questions, each with a button that shows or hides its answer. setList must run
 * before the list asks for rows, since getCount returns the count saved there and getView reads
 * both lists. Each row is inflated anew instead of reusing the recycled view, and the button's tag
 * holds its state, 0 for hidden and 1 for shown, so a row that comes back into view starts again
 * from 0.
 */
package com.garsavel.online_study.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.List;

public class RightListViewAdapter extends android.widget.BaseAdapter {

    private List<String> questionList;
    private List<String> answerList;
    private Activity context;

    private static final String TAG = "zdm";
    /**
     * Fixed when setList runs, from the question list's size; later changes to the list are not
     * counted until setList is called again.
     */
    private int count;

    public RightListViewAdapter(Activity context) {
        this.context = context;
    }

    public void setList(List<String> questionList, List<String> answerList) {
        this.questionList = questionList;
        this.answerList = answerList;
        // answerList must hold at least as many items as questionList, because getView reads the
        // answer at every question index.
        count = questionList.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View v = LayoutInflater.from(context).inflate(R.layout.exam_system_list_item, null);
        final ViewHold hold = new ViewHold();
        hold.question = (TextView) v.findViewById(R.id.question);
        // Only the first row's question gets full width, wrapped height and zero margins; other
        // rows keep the layout's params.
        if (position == 0) {
            hold.question.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hold.question.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            hold.question.setLayoutParams(params);
        }
        hold.showOrHide = (Button) v.findViewById(R.id.btn_show_or_hide);
        hold.showOrHide.setTag(0);
        hold.answer = (TextView) v.findViewById(R.id.answer);

        if (position < questionList.size()) {
            // Numbering is 1-based, so position 0 shows as "1、" before its question.
            hold.question.setText((position+1) + "、" + questionList.get(position));
            hold.answer.setText(answerList.get(position));
        }

        hold.showOrHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: position:" + position + "\ttag:" + hold.showOrHide.getTag());
                // The tag toggles state: from 0 the answer is shown, the button turns yellow with
                // text "收起", and the tag becomes 1; from 1 the answer is hidden again with blue
                // "答案".
                int tag = (Integer) hold.showOrHide.getTag();
                if (tag == 0) {
                    hold.showOrHide.setBackgroundResource(R.drawable.btn_yellow27_shape);
                    hold.showOrHide.setText("收起");
                    hold.showOrHide.setTextColor(Color.parseColor("#FF9910"));
                    hold.answer.setVisibility(View.VISIBLE);
                    hold.showOrHide.setTag(1);
                } else {
                    hold.showOrHide.setBackgroundResource(R.drawable.btn_blue27_shape2);
                    hold.showOrHide.setText("答案");
                    hold.showOrHide.setTextColor(Color.parseColor("#01B9FF"));
                    hold.answer.setVisibility(View.GONE);
                    hold.showOrHide.setTag(0);
                }
            }
        });

        return v;
    }

    class ViewHold {
        TextView question;
        TextView answer;
        Button showOrHide;
    }
}
