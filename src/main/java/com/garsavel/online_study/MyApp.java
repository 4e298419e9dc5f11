/*
 * Process-wide holder. onCreate publishes the instance, binds UtilService, starts the web resource
 * server and begins tracking open activities, and static getters hand these out to screens.
 * Screens also park shared values here: the plain public fields, plus the start arguments, main
 * subject info and hide-menu flag behind their setters. exit() works on the tracked activity list.
 * getAndroidDeviceID and getDownloadManager read through sInstance, so they need onCreate to have
 * run.
 */
package com.garsavel.online_study;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.garsavel.mskt.video.DemoApplication;
import com.garsavel.online_study.download.DownloadManager;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.service.WebResService;
import com.garsavel.online_study.util.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the state the study screens share and the services they reach through it.
 * At start it binds UtilService (the book scan) and starts the local resource server on 8099.
 */
public class MyApp extends DemoApplication {
    /**
     * Null until onCreate runs; getInstance, getDownloadManager and getAndroidDeviceID all depend
     * on it.
     */
    private static MyApp sInstance;
    /** Edition and extra flags that hide menu entries; empty for the plain edition. */
    public static String customApk = "";
    public static String mextra = "";
    public static UserInfo sUserInfo = new UserInfo();
    /**
     * Set only by the binding callbacks, so it is null until the service connects and again after
     * it disconnects. Callers of getUtilService must allow for null.
     */
    private static UtilService sUtilService;
    private static DownloadManager sDownloadManager;

    public String bookPath;
    public int pageNum;
    public boolean isDzjc;
    public String apkv;
    public String series;
    private String mStartArgs;
    private String mMainSubjectInfo;
    private boolean mHideMenu;
    private final List<Activity> mActivities = new ArrayList<Activity>();

    public static MyApp getInstance() {
        return sInstance;
    }

    public static UtilService getUtilService() {
        return sUtilService;
    }

    /**
     * Created on the first call with sInstance and reused afterwards.
     */
    public static DownloadManager getDownloadManager() {
        if (sDownloadManager == null) {
            sDownloadManager = new DownloadManager(sInstance);
        }
        return sDownloadManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first so that everything started below can already reach the application
        // through getInstance.
        sInstance = this;
        // The connection arrives later through onServiceConnected, so sUtilService is still null
        // when onCreate returns. BIND_AUTO_CREATE creates the service if it is not running.
        bindService(new Intent(this, UtilService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                sUtilService = ((UtilService.UtilsBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                sUtilService = null;
            }
        }, Context.BIND_AUTO_CREATE);
        WebResService.createHttpServer();
        // Keeps mActivities in step with the screens that have been created and not yet destroyed.
        // The remaining callbacks are empty because only creation and destruction matter here.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static String getAndroidDeviceID() {
        return Settings.Secure.getString(sInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void setStartArgs(String startArgs) {
        mStartArgs = startArgs;
    }

    public String getStartArgs() {
        return mStartArgs;
    }

    public void setMainSubjectInfo(String mainSubjectInfo) {
        mMainSubjectInfo = mainSubjectInfo;
    }

    public String getMainSubjectInfo() {
        return mMainSubjectInfo;
    }

    public void setHideMenu(boolean hideMenu) {
        mHideMenu = hideMenu;
    }

    public boolean isHideMenu() {
        return mHideMenu;
    }

    /** Ends the app: finishes every screen that is still open. */
    public void exit() {
        // Iterates over a copy, so removals that onActivityDestroyed makes to mActivities cannot
        // disturb the loop.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
    }
}
