package com.gcssloop.widget;

import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for pager-layoutmanager's PagerGridLayoutManager (the library is not served here).
 * Lays the adapter's items out in pages of rows x columns, filled row by row; a page is as large
 * as the RecyclerView less its padding, and the pages lie side by side (HORIZONTAL) or one under
 * the other (VERTICAL), scrolling along that axis. PagerGridSnapHelper settles scrolling on whole
 * pages. The PageListener hears the page count whenever it changes and the page nearest the
 * scroll position whenever that changes.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    private static final String TAG = "PagerGridLayoutManager";

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private final int mRows;
    private final int mColumns;
    private final int mOrientation;
    private final int mOnePageSize;
    /** Scroll position in pixels along the paging axis. */
    private int mOffset;
    private int mLastPageCount = -1;
    private int mLastPageIndex = -1;
    private PageListener mPageListener;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        mRows = rows;
        mColumns = columns;
        mOrientation = orientation;
        mOnePageSize = rows * columns;
    }

    public void setPageListener(PageListener pageListener) {
        mPageListener = pageListener;
    }

    /** Jumps, without animation, to the first item of the page. */
    public void scrollToPage(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getTotalPageCount()) {
            Log.e(TAG, "pageIndex = " + pageIndex + " is out of bounds, must be in [0, " + getTotalPageCount() + ")");
            return;
        }
        mOffset = pageIndex * getPageLength();
        requestLayout();
        setPageIndex(pageIndex);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Takes all the room the parent offers, since one page fills the view. */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), View.MeasureSpec.getSize(heightSpec));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            setPageCount(0);
            setPageIndex(0);
            return;
        }
        if (state.isPreLayout()) {
            return;
        }
        mOffset = Math.max(0, Math.min(mOffset, getMaxOffset()));
        fill(recycler);
        setPageCount(getTotalPageCount());
        setPageIndex(getPageIndexByOffset());
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int direction = Integer.signum((targetPosition / mOnePageSize) * getPageLength() - mOffset);
        return mOrientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    /** Distance from the scroll position to the start of the page that holds the position. */
    int[] getSnapOffset(int targetPosition) {
        int distance = (targetPosition / mOnePageSize) * getPageLength() - mOffset;
        return mOrientation == HORIZONTAL ? new int[]{distance, 0} : new int[]{0, distance};
    }

    /** The first item of the page nearest the scroll position, if it is laid out. */
    View findSnapView() {
        return findViewByPosition(getPageIndexByOffset() * mOnePageSize);
    }

    /**
     * First item of the page to settle on after a fling: the page after the one under the scroll
     * position when flung forward, that page itself when flung back.
     */
    int findTargetSnapPosition(int velocity) {
        int pageLength = getPageLength();
        if (pageLength <= 0 || getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        int page = mOffset / pageLength;
        if (velocity > 0) {
            page++;
        }
        return Math.min(page, getTotalPageCount() - 1) * mOnePageSize;
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        int offset = Math.max(0, Math.min(mOffset + delta, getMaxOffset()));
        int consumed = offset - mOffset;
        if (consumed == 0) {
            return 0;
        }
        mOffset = offset;
        fill(recycler);
        List<RecyclerView.ViewHolder> scrap = new ArrayList<RecyclerView.ViewHolder>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
        setPageIndex(getPageIndexByOffset());
        return consumed;
    }

    /** Lays out the items of the pages that the scroll position shows, one page or two. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int pageLength = getPageLength();
        if (pageLength <= 0) {
            return;
        }
        int usableWidth = getUsableWidth();
        int usableHeight = getUsableHeight();
        int itemWidth = usableWidth / mColumns;
        int itemHeight = usableHeight / mRows;
        int firstPage = mOffset / pageLength;
        int lastPage = (mOffset + pageLength - 1) / pageLength;
        int end = Math.min(getItemCount(), (lastPage + 1) * mOnePageSize);
        for (int position = firstPage * mOnePageSize; position < end; position++) {
            int page = position / mOnePageSize;
            int cell = position % mOnePageSize;
            int left = getPaddingLeft() + (cell % mColumns) * itemWidth;
            int top = getPaddingTop() + (cell / mColumns) * itemHeight;
            if (mOrientation == HORIZONTAL) {
                left += page * pageLength - mOffset;
            } else {
                top += page * pageLength - mOffset;
            }
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, usableWidth - itemWidth, usableHeight - itemHeight);
            layoutDecoratedWithMargins(child, left, top, left + itemWidth, top + itemHeight);
        }
    }

    private int getUsableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getUsableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** Length of one page along the paging axis. */
    private int getPageLength() {
        return mOrientation == HORIZONTAL ? getUsableWidth() : getUsableHeight();
    }

    private int getTotalPageCount() {
        return (getItemCount() + mOnePageSize - 1) / mOnePageSize;
    }

    private int getMaxOffset() {
        return Math.max(0, (getTotalPageCount() - 1) * getPageLength());
    }

    private int getPageIndexByOffset() {
        int pageLength = getPageLength();
        if (pageLength <= 0) {
            return 0;
        }
        return (mOffset + pageLength / 2) / pageLength;
    }

    private void setPageCount(int pageCount) {
        if (pageCount != mLastPageCount) {
            if (PagerConfig.isShowLog()) {
                Log.i(TAG, "page count = " + pageCount);
            }
            mLastPageCount = pageCount;
            if (mPageListener != null) {
                mPageListener.onPageSizeChanged(pageCount);
            }
        }
    }

    private void setPageIndex(int pageIndex) {
        if (pageIndex != mLastPageIndex) {
            if (PagerConfig.isShowLog()) {
                Log.i(TAG, "page index = " + pageIndex);
            }
            mLastPageIndex = pageIndex;
            if (mPageListener != null) {
                mPageListener.onPageSelect(pageIndex);
            }
        }
    }

    public interface PageListener {
        /** The number of pages changed. */
        void onPageSizeChanged(int pageSize);

        /** The page nearest the scroll position changed. */
        void onPageSelect(int pageIndex);
    }
}
