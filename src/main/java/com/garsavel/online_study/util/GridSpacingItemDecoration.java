/*
 * Works out each grid cell's insets from its adapter position. The column is the position modulo
 * the span count. The left and right insets are shares of the spacing, chosen so that a cell's
 * right inset plus its neighbour's left inset always add up to one full spacing.
 */
package com.garsavel.online_study.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid RecyclerView. With includeEdge the outer edges get the
 * spacing too; without it only the gaps between cells do.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpanCount;
    private int mSpacing;
    private boolean mIncludeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        mSpanCount = spanCount;
        mSpacing = spacing;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % mSpanCount;

        if (mIncludeEdge) {
            // With 3 columns and spacing 30, columns 0, 1 and 2 get left/right insets of 30/10,
            // 20/20 and 10/30, so every inner gap is 30 and both outer edges are 30.
            outRect.left = mSpacing - column * mSpacing / mSpanCount;
            outRect.right = (column + 1) * mSpacing / mSpanCount;
            if (position < mSpanCount) {
                outRect.top = mSpacing;
            }
            outRect.bottom = mSpacing;
        } else {
            outRect.left = column * mSpacing / mSpanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
            // Only rows after the first get a top inset, so the first row sits flush and the rows
            // below it are one spacing apart.
            if (position >= mSpanCount) {
                outRect.top = mSpacing;
            }
        }
    }
}
