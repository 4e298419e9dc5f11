/*
 * Vertical page helper that gives each image two list items, left at even positions and right at
 * odd ones, with no whole-image item. A page number maps to a position through the base class's
 * image index, then moves to the right item when its parity differs from the list's last number.
 * The full and even flags are cached in the constructor and used by the page-number mappings.
 */
package com.garsavel.online_study.view.clickread.pagehelper;

import java.util.List;

public class ClickReadVerPageHelperNor extends ClickReadPageHelper {
    private static final String TAG = "ClickReadVerPageHelperNor";

    private List<String> mPageList        = null;

    private int         mCount          = 0;

    private boolean mIsEvenPageList = false;    //是否双页
    private boolean mIsFullPageList = false;    //是否全部

    public ClickReadVerPageHelperNor(List<String> pageList) {
        super(pageList);
        this.mPageList = pageList;
        this.mIsEvenPageList    = isEvenPageList(this.mPageList);
        this.mIsFullPageList    = isFullPageList(this.mPageList);
        this.mCount             = calcCount();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public int getImgIndex(int position) {
        int imgIdx = position / 2;

        return imgIdx;
    }

    @Override
    public int getShowIndexByPageNum(int pageNum) {
        int imgIdx = getImgIndexByPageNum(mPageList, pageNum);
        int showIdx = getShowIndex(imgIdx);
        //页码奇偶与数据单双不一致时显示到下一个位置("全单双"的首个位置除外)
        boolean isEvenPageNum = (0 == pageNum % 2);
        // With a first number of 2, a last of 10 and page 7, the result is image 2 at position 4,
        // then 5, because 7 is odd while the list ends on an even number.
        if (isEvenPageNum != mIsEvenPageList) {
            // In a full even list, page 1 stays at position 0 while page 3 moves from position 2
            // to 3.
            if (!(mIsFullPageList && mIsEvenPageList) || 0 != showIdx) {
                showIdx += 1;
            }
        }
        return showIdx;
    }

    @Override
    public int getShowIndex(int imgIndex) {
        // Gives an image's left item; its right item sits one position later.
        return imgIndex * 2;
    }

    @Override
    public int getPageNum(int position) {
        int pageType    = getShowType(position);
        int imgIdx      = getImgIndex(position);

        int pageNum     = getNameNum(mPageList, imgIdx);
        if (SHOW_IMG_RIGHT == pageType) {
            // In a full even list the right item of the image numbered 1 keeps number 1, so
            // positions 0 and 1 both report page 1; other right items add one.
            if (1 == pageNum && mIsFullPageList && mIsEvenPageList) {
                //不变
            } else {
                pageNum += 1;
            }
        }

        return pageNum;
    }

    @Override
    public int getShowType(int position) {
        int pageType = SHOW_IMG_LEFT;


        //偶数位置左图, 奇数位置右图
        if (1 != position % 2) {
            pageType = SHOW_IMG_LEFT;
        } else {
            pageType = SHOW_IMG_RIGHT;
        }

        return pageType;
    }

    /**
     * 计算数据对应的总显示页面个数
     * @return
     */
    private int calcCount() {
        if (null == mPageList) {
            return 0;
        }

        // Two items per image with no adjustment, and a null list gives 0.
        int pageCount = mPageList.size() * 2;
        return pageCount;
    }
}
