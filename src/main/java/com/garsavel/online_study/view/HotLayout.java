/*
 * Flow layout that places children left to right and starts a new row when the next child, margins
 * included, would pass the width. onMeasure applies that rule to find the widest row and the sum
 * of row heights. onLayout applies it again against the final width, stores each row's views and
 * height in mAllViews and mLineHeight, and then positions the rows from the top down. Both methods
 * need MarginLayoutParams on every child, which the layout-params overrides provide.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局
 */
public class HotLayout extends ViewGroup {

    /**
     * Rebuilt on every layout pass; index i in both lists describes the same row.
     */
    private List<List<View>> mAllViews = new ArrayList<>();
    private List<Integer> mLineHeight = new ArrayList<>();

    public HotLayout(Context context) {
        this(context, null);
    }

    public HotLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取父布局尺寸以及模式　以及子布局的个数
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);

        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        //父布局尺寸、换行的宽高位置
        int viewCount = getChildCount();
        int width = 0;//宽高
        int height = 0;
        int lineWidth = 0;//当前行宽度
        int lineHeight = 0;

        for (int i = 0; i < viewCount; i++) {
            View view = getChildAt(i);
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            LayoutParams params = view.getLayoutParams();
            // measureChild ignores margins, so they are added here. Every child needs
            // MarginLayoutParams: children from XML get them through generateLayoutParams, and
            // children added in code get them through the default/converting generators below.
            int vW = view.getMeasuredWidth() + ((MarginLayoutParams) params).leftMargin + ((MarginLayoutParams) params).rightMargin;
            int vH = view.getMeasuredHeight() + ((MarginLayoutParams) params).topMargin + ((MarginLayoutParams) params).bottomMargin;
            //换行的处理
            if (lineWidth + vW > mWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineHeight = vH;
                lineWidth = vW;
            } else {
                lineWidth += vW;
                lineHeight = Math.max(lineHeight, vH);
            }
            //自身高度（各行高度的汇总）在换行的时候赋值
            //父布局宽度（总宽度）（求最宽的行）在最后一行我们才开始赋值  规则在上面进行判断
            if (i == viewCount - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }
        //        对自己进行测量
        //        mode来自于父布局 -- 只是你xml当中，或者是 代码设置过布局之后，结合进一步测量得来
        setMeasuredDimension(modeW == MeasureSpec.EXACTLY ? mWidth : width
                , modeH == MeasureSpec.EXACTLY ? mHeight : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mAllViews.clear();
        mLineHeight.clear();

        // Rows are built against the final width rather than the measure spec, so they match
        // onMeasure only when both widths agree.
        int width = getWidth();
        List<View> lineView = new ArrayList<>();
        int lineWidth = 0;
        int lineHeight = 0;//每次开始换行都要再归零

        //子view的个数
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            MarginLayoutParams Params = (MarginLayoutParams) childView.getLayoutParams();
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            //如果当前的加上已经测量的是否超过了布局宽度，超过就需要另起一行
            if (childWidth + Params.leftMargin + Params.rightMargin + lineWidth > width) {
                //行高行宽保存，也要准备新的行
                mLineHeight.add(lineHeight);
                mAllViews.add(lineView);
                lineWidth = 0;
                lineHeight = 0;
                lineView = new ArrayList<>();
            }
            //每一个的行宽拼一下
            lineWidth += childWidth + Params.leftMargin + Params.rightMargin;//行宽
            lineHeight = Math.max(lineHeight, childHeight + Params.topMargin + Params.bottomMargin);//行高
            lineView.add(childView);//行计数
        }
        // The loop never closes the final row, so it is stored here; with no children this adds
        // one empty row.
        mLineHeight.add(lineHeight);//保存最后一行
        mAllViews.add(lineView);

        //放置
        int left = 0;
        int top = 0;
        int size = mAllViews.size();//行几
        for (int i = 0; i < size; i++) {
            lineView = mAllViews.get(i);//第i行view
            lineHeight = mLineHeight.get(i);//第i行高
            //遍历循环放置
            for (int j = 0; j < lineView.size(); j++) {
                View v = lineView.get(j);
                // GONE children were already counted when rows were built, but they are skipped
                // here and take no horizontal space.
                if (v.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams Params = (MarginLayoutParams) v.getLayoutParams();

                int lc = left + Params.leftMargin;//子view摆放的起始坐标
                int tc = top + Params.topMargin;
                int rc = lc + v.getMeasuredWidth();//子view宽度，不设置除非写了代码，默认在布局里不写属性就是包裹内容
                int bc = tc + v.getMeasuredHeight();//高度
                v.layout(lc, tc, rc, bc);
                // Move past this child's full margin box, so the next child's left margin starts
                // where this right margin ends.
                left += v.getMeasuredWidth() + Params.rightMargin + Params.leftMargin;
            }
            top += lineHeight;
            left = 0;
        }


    }

    /**
     * 与当前ViewGroup对应的LayoutParams
     *
     * @param attrs
     * @return
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false for plain LayoutParams makes addView convert them through
        // generateLayoutParams(LayoutParams), so the MarginLayoutParams casts in onMeasure and
        // onLayout hold.
        return p instanceof MarginLayoutParams;
    }
}
