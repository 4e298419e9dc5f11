/*
 * Reports whether this call came less than 100 ms after the previous one. The timestamp is shared
 * by all callers and updated on every call, so the first call returns false.
 */
package com.garsavel.online_study.util;

public class ClickTimeUtil {

    // 双击的最小时间间隔长
    private static final int MIN_DELAY_TIME = 100;
    // 最后一次点击事件的毫秒数
    private static long lastClickTime;

    /**
     * 判断是否快速双击了两次，是为true，否位false。
     *
     * @return boolean
     * */
    public static boolean isFastClick() {

        boolean flag = false;
        long curClickTime = System.currentTimeMillis();

        if ((curClickTime - lastClickTime) < MIN_DELAY_TIME) {
            flag = true;
        }
        lastClickTime = curClickTime;
        return flag;

    }

}
