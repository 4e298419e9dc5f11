/*
 * Builds the result sheet for one exam from an ExamInfo. It has a header with the current
 * attempt's score, submit time and minutes used, a list of every recorded attempt, and a numbered
 * grid with one cell per question whose icon shows that question's state. Below them is a score
 * curve. Everything is built once in init, which only proceeds when the ExamInfo was passed to the
 * constructor, so the layout-inflation constructors produce an empty view. The answer list feeds
 * both the record rows and the score array drawn by Canvars, while the states array sets the size
 * of the grid and fills its cells.
 */
package com.garsavel.online_study.exam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.view.Canvars;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 试卷详细分数
 */
public class ExamScoreSheet extends RelativeLayout {
    private static final String TAG = "ExamScoreSheet";
    private ExamScoreSheetRecordListView mListView;
    private Context mContext;
    private ExamScoreSheetGridView mGridView;
    /**
     * Per-question states, read again from mExamInfo each time a grid cell is bound.
     */
    private ExamItem.State[] mItemState;
    private ExamInfo mExamInfo;
    private LinearLayout mCanvarsLayout;
    private String mTitle;
    private int index;
    /**
     * Score of each recorded attempt, in answer-list order, handed to the curve.
     */
    private int score[];
    /**
     * One single-entry map per question, mapping the index to 1; the grid adapter only counts
     * these maps and returns them as items.
     */
    private List<Map<Integer, Integer>> list;
    /**
     * mExamInfo must be set before init, because init returns at once when it is null.
     */
    public ExamScoreSheet(Context context, ExamInfo info) {
        super(context);
        this.mExamInfo = info;
        init(context);
    }
    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ExamScoreSheetGridView getmGridView() {
        return mGridView;
    }

    public void setmGridView(ExamScoreSheetGridView mGridView) {
        this.mGridView = mGridView;
    }

    public ExamScoreSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExamScoreSheet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    @SuppressLint("UseSparseArrays")
    private void init(Context context){
        // A sheet inflated from a layout has no exam info to show, so it stays empty.
        if (mExamInfo == null) {
            return;
        }
        // The grid's cell count comes from this list, so it must match the length of the states
        // array that getView indexes; for 5 states this builds 5 maps, {0=1} through {4=1}.
        list = new ArrayList<Map<Integer, Integer>>();
        for (int i = 0; i <mExamInfo.getStates().length; i++) {
            Map<Integer, Integer> map = new HashMap<Integer, Integer>();
            map.put(i, 1);
            list.add(map);
        }
        mContext = context;
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.exam_system_score_sheet, this, true);
        TextView allScore = (TextView) rootView.findViewById(R.id.exam_system_score_sheet_all_score);
        TextView submitDate = (TextView) rootView.findViewById(R.id.exam_system_score_sheet_submit_time);
        TextView useTime = (TextView) rootView.findViewById(R.id.exam_system_score_sheet_used_time);
        mListView = (ExamScoreSheetRecordListView) rootView.findViewById(R.id.exam_system_score_sheet_records_list);
        // Row texts are formatted here with the minute and point suffixes, so the adapter only
        // copies strings into views.
        final List<ExamRecords> data = new ArrayList<ExamRecords>();
        score = new int[mExamInfo.getAnswerInfoList().size()];
        for (int i = 0; i < mExamInfo.getAnswerInfoList().size(); i++) {
            score[i] = mExamInfo.getAnswerInfoList().get(i).getScoreNum();
            data.add(new ExamRecords(mExamInfo.getAnswerInfoList().get(i).getSubmitTime(), mExamInfo.getAnswerInfoList().get(i).getUsedTime()+"分钟", mExamInfo.getAnswerInfoList().get(i).getScoreNum()+"分"));
        }
        // Rows are recycled: a row is inflated only when convertView is null, and its holder is
        // stored as the tag for later reuse.
        mListView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                View view;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    view = LayoutInflater.from(mContext).inflate(R.layout.exam_system_score_sheet_record_item, null);
                    viewHolder.submitTimeText = (TextView) view.findViewById(R.id.exam_system_score_sheet_item_submit_time);
                    viewHolder.allUsedTimeText = (TextView) view.findViewById(R.id.exam_system_score_sheet_item_all_used_time);
                    viewHolder.allScoreText = (TextView) view.findViewById(R.id.exam_system_score_sheet_item_all_score);
                    view.setTag(viewHolder);
                } else {
                    view = convertView;
                    viewHolder = (ViewHolder) view.getTag();
                }
                viewHolder.submitTimeText.setText(data.get(position).getSubmitTime());
                viewHolder.allUsedTimeText.setText(data.get(position).getAllUsedTime());
                viewHolder.allScoreText.setText(data.get(position).getAllScore());
                // Both branches set a color because a recycled row keeps its old background;
                // position 3 gets the tint and position 4 stays transparent, which gives
                // alternating stripes.
                if (position%2==1) {
                    view.setBackgroundColor(Color.parseColor("#FFE7D0"));
                }else{
                    view.setBackgroundColor(Color.parseColor("#00000000"));
                }
                return view;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return data.get(position);
            }

            @Override
            public int getCount() {
                return data.size();
            }

            class ViewHolder {
                TextView submitTimeText;
                TextView allUsedTimeText;
                TextView allScoreText;
            }

        });
        // The header shows the current answer, which is read separately from the attempt list.
        allScore.setText(mExamInfo.getAnswerInfo().getScoreNum()+"分");
        submitDate.setText(mExamInfo.getAnswerInfo().getSubmitTime());
        useTime.setText(mExamInfo.getAnswerInfo().getUsedTime()+"分钟");
        mCanvarsLayout = (LinearLayout) rootView.findViewById(R.id.exam_system_score_sheet_canvars_layout);
        mGridView = (ExamScoreSheetGridView) rootView.findViewById(R.id.exam_system_score_sheet_grid_view);
        mGridView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_subject, null);
                    viewHolder= new ViewHolder();
                    viewHolder.mSubjectText = (TextView)convertView.findViewById(R.id.exam_system_score_sheet_subject);
                    viewHolder.smallImage = (ImageView)convertView.findViewById(R.id.exam_system_score_sheet_result_image_small);
                    viewHolder.tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
                    convertView.setTag(viewHolder);

                } else {

                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.mSubjectText.setText(""+(position+1));
                // Read on every bind, so a state change in mExamInfo appears when the grid
                // redraws.
                mItemState = mExamInfo.getStates();
                // Positions run up to list.size()-1, which equals the states length, so this
                // lookup stays in range.
                switch (mItemState[position]) {
                    case STATE_RIGHT:
                        viewHolder.smallImage.setImageResource(R.drawable.icon_cjd_correct);
                        viewHolder.tv_tips.setVisibility(View.GONE);
                        break;
                    case STATE_ALMOST_RIGHT:
                        viewHolder.smallImage.setImageResource(R.drawable.icon_cjd_uncorrect);
                        viewHolder.tv_tips.setVisibility(View.GONE);
                        break;
                    case STATE_WRONG:
                        viewHolder.smallImage.setImageResource(R.drawable.icon_cjd_wrong);
                        viewHolder.tv_tips.setVisibility(View.GONE);
                        break;
                    // A reset question loses its icon and shows the tip text instead; the other
                    // handled states hide the tip.
                    case STATE_RESET:
                        viewHolder.smallImage.setImageDrawable(null);
                        viewHolder.tv_tips.setVisibility(View.VISIBLE);
                        break;
                    case STATE_WAIT_EVALUATE:
                        viewHolder.tv_tips.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public int getCount() {
                return list.size();
            }

            class ViewHolder {
                private TextView mSubjectText;
                private ImageView smallImage;
                private TextView tv_tips;
            }
        });
        // The title is added to the layout before initCurve runs, so it sits above the chart.
        TextView curveText = new TextView(mContext);
        curveText.setText("成绩曲线图");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        curveText.setTextColor(Color.BLACK);
        curveText.setPadding(0, 10, 0, 0);
        // The size is passed in pixels from a dimension resource, which getDimension has already
        // scaled for the screen.
        curveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_21));
        curveText.setLayoutParams(params);
        mCanvarsLayout.addView(curveText);
        initCurve(context, score);
    }
    /**
     * Sizes the chart from the dimensions Canvars reports, adding 50 px to the width and 20 px to
     * the height, then appends it under the title.
     */
    private void initCurve(Context context,int score[]){
        Canvars canvars = new Canvars(context, score);
        LinearLayout.LayoutParams  param = new LinearLayout.LayoutParams(canvars.getMWidth()+50, canvars.getMHeihgt()+20);
        canvars.setLayoutParams(param);
        // From API 14 on, the chart is drawn in a software layer, which turns off hardware
        // acceleration for this view only.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            canvars.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mCanvarsLayout.addView(canvars);
    }

}
