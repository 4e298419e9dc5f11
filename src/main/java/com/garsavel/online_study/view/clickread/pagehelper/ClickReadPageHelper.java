/*
 * Base for helpers that map between list positions of a page view, image indexes and page numbers.
 * Each entry name holds a three-digit number in characters 1 to 3, which the helpers read. They
 * use it to test whether the list starts with P001V and whether its last number is even, and to
 * derive image indexes from page numbers, stepping two page numbers per image. Subclasses supply
 * the layout-specific mapping through the abstract methods.
 */
package com.garsavel.online_study.view.clickread.pagehelper;

import java.util.List;

public abstract class ClickReadPageHelper {

    /**
     * Show types returned by getShowType, for the left part, the right part or all of an image.
     */
    public static final int SHOW_IMG_LEFT       = 1;
    public static final int SHOW_IMG_RIGHT      = 2;
    public static final int SHOW_IMG_ALL        = 3;

    private List<String> mPageList = null;

    public ClickReadPageHelper(List<String> pageList) {
        this.mPageList = pageList;
    }

    /**
     * 获得页面总页数
     * @return
     */
    public int getPageMaxNum() {
        // The page count is the last entry's name number plus one, so a last entry numbered 10
        // gives 11; a null or empty list gives 0.
        if (null == mPageList || 0 == mPageList.size()) {
            return 0;
        }
        return getNameNum(mPageList, mPageList.size() - 1) + 1;
    }


    /**
     * 是否是"全单双"
     * @param pageList
     * @return
     */
    protected boolean isFullEvenPageList(List<String> pageList) {
        if (isFullPageList(pageList) && isEvenPageList(pageList)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否"全部"
     * @param pageList
     * @return
     */
    protected boolean isFullPageList(List<String> pageList) {
        if (null == pageList || 0 == pageList.size()) {
            return false;
        }

        String first = pageList.get(0);
        // Only a first entry exactly equal to P001V counts; another name with the same number does
        // not.
        if(first.equals("P001V")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否双页
     * @param pageList
     * @return
     */
    protected boolean isEvenPageList(List<String> pageList) {
        if (null == pageList || 0 == pageList.size()) {
            return false;
        }

        // Evenness is judged by the last entry's number alone, so a last entry numbered 12 makes
        // the list even.
        int last  = getNameNum(pageList, pageList.size() - 1);
        if (last % 2 == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取第imgIdx页的名字编号
     * @param pageList
     * @param imgIdx
     * @return
     */
    protected int getNameNum(List<String> pageList, int imgIdx) {
        if (null == pageList || 0 == pageList.size()) {
            return 0;
        }
        // Reads the three characters after the first as a decimal number, so P012V gives 12. A
        // shorter name or non-digit characters throw, and imgIdx must lie within the list.
        return Integer.parseInt(pageList.get(imgIdx).substring(1, 4));
    }

    /**
     * @param pageList
     * @param pageNum
     * @return
     */
    protected int getImgIndexByPageNum(List<String> pageList, int pageNum) {
        // The value -1 marks a null or empty list.
        if (null == pageList || 0 == pageList.size()) {
            return -1;
        }
        //数据中页面编号的首页序号
        int firstPageNum    = getNameNum(pageList, 0);
        //数据中页面编号的末页序号
        int endPageNum      = getNameNum(pageList, pageList.size() - 1);
        int idx             = 0;

        // Page numbers outside the list's range are clamped to the first or last image rather than
        // rejected.
        if(firstPageNum > pageNum) {
            //数据中页面编号的首页序号大于需要的序号
            idx = 0;
        } else if(endPageNum < pageNum){
            //数据中页面编号的末页序号小于需要的序号
            idx = pageList.size() - 1;
        } else {
            // Otherwise the offset from the first page number is halved, so a first number of 2
            // and page 7 give index 2.
            if (!isFullEvenPageList(pageList)) {
                idx = pageNum - firstPageNum;
                idx = idx / 2;
            } else {
                // For a full even list the page number itself is halved, so page 1 maps to image 0
                // and pages 2 and 3 map to image 1.
                idx = pageNum;
                idx = idx / 2;
            }
        }

        return idx;
    }


    /**
     * 获取布局显示条目的总个数
     * @return
     */
    public abstract int getCount();

    /**
     * 根据页码得到布局中条目的索引位置
     * @param pageNUm
     * @return
     */
    public abstract int getShowIndexByPageNum(int pageNUm);

    /**
     * 根据布局中的条目索引位置得到该条目所显示的页面编号
     * @param position
     * @return
     */
    public abstract int getPageNum(int position);

    /**
     * 根据布局中的条目索引位置得到该条目的图片序列号
     * @param position
     * @return
     */
    public abstract int getImgIndex(int position);

    /**
     * 根据图片序列号得到该页面所使用的布局的条目索引位置
     * @param imgIndex
     * @return
     */
    public abstract int getShowIndex(int imgIndex);

    /**
     * 根据布局中的条目索引位置来得到该条目的图片显示类型(见前面常量)
     * @param position
     * @return
     */
    public abstract int getShowType(int position);
}
