/*
 * Holds the download manager's settings as a read-only snapshot made by the nested Builder.
 * Callers create a Builder with the Application, chain its setters, then call build(), which
 * copies every builder field through the private constructor. The Builder starts with database
 * version 1, five automatic retries, a limit of two concurrent downloads and an empty OkHttp
 * header list. The built object has no setters, so changing a setting needs a new build.
 */
package com.garsavel.mskt;

import android.app.Application;

import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;

import java.util.Map;
import okhttp3.Headers;

public class DownloaderManagerConfiguration {
    private Application mContext;
    private boolean mDebug;
    private String mDownloadStorePath;
    private Map<String, String> mDbExtFieldMap;
    private int mDbVersion;
    private int mAutoRetryTimes;
    private DbUpgradeListener mDbUpgradeListener;
    /**
     * MaxDownloadingCount default is 2
     * */
    private int mMaxDownloadingCount = 2;
    private Headers mHeaders;
    private DownloadMgrInitialParams.InitCustomMaker mOkHttpClientCustomMaker;
    private DownloaderManagerConfiguration(Builder builder){
        mContext = builder.mContext;
        mDownloadStorePath = builder.mDownloadStorePath;
        mDbExtFieldMap = builder.mDbExtFieldMap;
        mDbVersion = builder.mDbVersion;
        mDbUpgradeListener = builder.mDbUpgradeListener;
        mDebug = builder.mDebug;
        // A zero or negative limit from the builder is ignored and the default of 2 stays; for
        // example setMaxDownloadingCount(0) still gives getMaxDownloadingCount() == 2.
        if (builder.mMaxDownloadingCount > 0){
            mMaxDownloadingCount = builder.mMaxDownloadingCount;
        }
        mOkHttpClientCustomMaker = builder.mOkHttpClientCustomMaker;
        mAutoRetryTimes = builder.mAutoRetryTimes;
        // Each build() makes its own Headers from the builder's current list, so headers added to
        // the Builder afterwards do not reach configurations already built.
        mHeaders = builder.mHeaders.build();
    }

    public Application getContext() {
        return mContext;
    }

    public String getDownloadStorePath() {
        return mDownloadStorePath;
    }

    public int getMaxDownloadingCount() {
        return mMaxDownloadingCount;
    }

    /**
     * Returns the extra column map given to the builder, or null when none was set; the same map
     * object is shared, not copied.
     */
    public Map<String, String> getDbExtField(){
        return mDbExtFieldMap;
    }

    public DbUpgradeListener getDbUpgradeListener(){
        return mDbUpgradeListener;
    }

    public int getDbVersion() {
        return mDbVersion;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public DownloadMgrInitialParams.InitCustomMaker getOkHttpClientCustomMaker(){
        return mOkHttpClientCustomMaker;
    }

    public int getAutoRetryTimes() {
        return mAutoRetryTimes;
    }

    public Headers getHeaders() {
        return mHeaders;
    }

    public static class Builder{
        private Application mContext;
        private String mDownloadStorePath;
        private Map<String, String> mDbExtFieldMap;
        private int mDbVersion = 1;
        private int mAutoRetryTimes = 5;
        private DbUpgradeListener mDbUpgradeListener;
        private boolean mDebug;
        private DownloadMgrInitialParams.InitCustomMaker mOkHttpClientCustomMaker;
        private int mMaxDownloadingCount = 2;
        /**
         * Collects header lines until build(); it is created in the constructor, so addHeader
         * never meets null.
         */
        private Headers.Builder mHeaders;
        public Builder( Application context){
            mContext = context;
            mHeaders = new Headers.Builder();
        }

        public Builder setDownloadStorePath(String downloadStorePath) {
            mDownloadStorePath = downloadStorePath;
            return this;
        }

        public Builder setMaxDownloadingCount(int maxDownloadingCount) {
            mMaxDownloadingCount = maxDownloadingCount;
            return this;
        }
        public Builder setDbExtField(Map<String, String> filed){
            mDbExtFieldMap = filed;
            return this;
        }

        public Builder setDbVersion(int dbVersion){
            mDbVersion = dbVersion;
            return this;
        }

        public Builder setAutoRetryTimes(int autoRetry){
            mAutoRetryTimes = autoRetry;
            return this;
        }
        public Builder setDbUpgradeListener(DbUpgradeListener dbUpgradeListener){
            mDbUpgradeListener = dbUpgradeListener;
            return this;
        }
        
        /**
         * Takes a single "Name: value" line; OkHttp's Headers.Builder throws on a line without a
         * colon.
         */
        public Builder addHeader(String line){
            mHeaders.add(line);
            return this;
        }

        public Builder addHeader(String name, String value){
            mHeaders.add(name, value);
            return this;
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }
        public Builder setOkHttpClientCustomMaker(DownloadMgrInitialParams.InitCustomMaker customMaker){
            mOkHttpClientCustomMaker = customMaker;
            return this;
        }
        /**
         * May be called more than once; each call returns a separate configuration reflecting the
         * builder's state at that moment.
         */
        public DownloaderManagerConfiguration build(){
            return new DownloaderManagerConfiguration(this);
        }
    }
}
