/*
 * Horizontal page helper that shows each list entry as one whole item. Positions, image indexes
 * and show indexes are all the same number, and page numbers are read from the entry names through
 * the base class.
 */
package com.garsavel.online_study.view.clickread.pagehelper;

import java.util.List;

public class ClickReadHorPageHelper extends ClickReadPageHelper {

    private static final String TAG = "ClickReadHorPageHelper";
    private List<String> mPageList = null;

    private int mCount = 0;

    public ClickReadHorPageHelper(List<String> pageList) {
        super(pageList);
        this.mPageList = pageList;
        // A null list leaves the count at zero, so no items are shown.
        if (null != this.mPageList) {
            this.mCount = this.mPageList.size();
        }

    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public int getShowIndexByPageNum(int pageNum) {
        // The base class turns the page number into an image index by halving its offset, and that
        // index is used directly as the item position.
        int imgIdx = getImgIndexByPageNum(mPageList, pageNum);
        return getShowIndex(imgIdx);
    }

    @Override
    public int getPageNum(int position) {
        return getNameNum(mPageList, position);
    }

    @Override
    public int getImgIndex(int position) {
        return position;
    }

    @Override
    public int getShowIndex(int imgIndex) {
        return  imgIndex;
    }

    @Override
    public int getShowType(int position) {
        // Every item shows the whole image.
        return SHOW_IMG_ALL;
    }

}
