package com.gcssloop.widget;

/**
 * Stand-in for pager-layoutmanager's PagerConfig (the library is not served here): whether
 * PagerGridLayoutManager logs its page changes.
 */
public class PagerConfig {
    private static boolean sShowLog = false;

    public static void setShowLog(boolean showLog) {
        sShowLog = showLog;
    }

    static boolean isShowLog() {
        return sShowLog;
    }
}
