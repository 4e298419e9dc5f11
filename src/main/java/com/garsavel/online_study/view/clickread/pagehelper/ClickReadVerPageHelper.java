/*
 * Vertical page helper that splits images into two list items, left then right. When the list
 * starts with P001V and ends on an even number, position 0 shows the first image whole, later
 * positions pair up from 1, and the list has one fewer item. The constructor caches the full and
 * even flags before counting, and getImgIndex, getShowIndex and getShowType all branch on them.
 */
package com.garsavel.online_study.view.clickread.pagehelper;

import java.util.List;

public class ClickReadVerPageHelper extends ClickReadPageHelper {

    private static final String TAG = "ClickReadVerPageHelper";

    private List<String> mPageList        = null;

    private int         mCount          = 0;

    private boolean mIsEvenPageList = false;    //是否双页
    private boolean mIsFullPageList = false;    //是否全部

    public ClickReadVerPageHelper(List<String> pageList) {
        super(pageList);
        this.mPageList = pageList;
        this.mIsEvenPageList    = isEvenPageList(this.mPageList);
        this.mIsFullPageList    = isFullPageList(this.mPageList);
        // The count is computed once here, so changing the list afterwards does not update it.
        this.mCount             = calcPageCount();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public int getImgIndex(int position) {
        int imgIdx = position / 2;

        // In the full even layout, position 0 is image 0, positions 1 and 2 map to image 1, and 3
        // and 4 map to image 2; otherwise positions 0 and 1 share image 0.
        if (mIsFullPageList && mIsEvenPageList) {
            imgIdx = (position + 1) / 2;
        }

        return imgIdx;
    }

    @Override
    public int getShowIndexByPageNum(int pageNum) {
        return 0;
    }

    @Override
    public int getShowIndex(int imgIndex) {
        int position = imgIndex * 2;

        // Inverse of getImgIndex that gives an image's first position: in the full even layout
        // image 2 starts at 3 while image 0 stays at 0.
        if (mIsFullPageList && mIsEvenPageList && position > 0) {
            position = (imgIndex * 2) - 1;
        }

        return position;
    }

    @Override
    public int getPageNum(int position) {
        int pageType    = getShowType(position);
        int imgIdx      = getImgIndex(position);

        int pageNum     = getNameNum(mPageList, imgIdx);
        // Only the right type adds one to the image's name number; left and whole-image types
        // use it as is.
        if (SHOW_IMG_RIGHT == pageType) {
            pageNum ++;
        }

        return pageNum;
    }

    @Override
    public int getShowType(int position) {
        int pageType = SHOW_IMG_LEFT;

        // In the full even layout, position 0 is the whole image, odd positions show the left part
        // and even positions the right part, so position 3 shows the left part of image 2.
        if (mIsFullPageList && mIsEvenPageList) {
            if (0 == position) {
                pageType = SHOW_IMG_ALL;
            } else if (0 != position % 2) {
                pageType = SHOW_IMG_LEFT;
            } else {
                pageType = SHOW_IMG_RIGHT;
            }

        } else {

            //非全部: 偶数位置左图, 奇数位置右图
            if (1 != position % 2) {
                pageType = SHOW_IMG_LEFT;
            } else {
                pageType = SHOW_IMG_RIGHT;
            }
        }

        return pageType;
    }

    /**
     * 计算数据对应的总显示页面个数
     * @return
     */
    private int calcPageCount() {
        if (null == mPageList || mPageList.size() == 0) {
            return 0;
        }

        // Two items per image, minus one for the whole first image of a full even list, so 5
        // entries give 10 items, or 9.
        int pageCount = mPageList.size() * 2;

        if (isFullEvenPageList(mPageList)) {
            pageCount -= 1;
        }

        return pageCount;
    }
}
