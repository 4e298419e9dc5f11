package com.garsavel.mskt.video;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.DownloaderManagerConfiguration;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.HashMap;
import java.util.Map;

/**
 * The video module's Application. In this build it is the same object as the app's
 * {@link com.garsavel.online_study.MyApp}, which extends it.
 * On start it sets up the download library and the module's download manager, and loads the
 * sign-in token, which it takes again whenever the platform sign-in stores one (prefs
 * "preference":"token"); this class signs in to no server itself.
 */
public class DemoApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static DemoApplication sInstance;

    /** Edition and series of the device, sent to the servers as apkv and series; null if unknown. */
    public static String customISBN;
    public static String Series;

    /**
     * Sign-in token, sent as the "token" header of the download requests; empty, not null, before
     * the sign-in stores one, as okhttp refuses a null header value.
     */
    public String mToken;

    public static DemoApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        login();
        getSharedPreferences("preference", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);

        FileDownloader.setup(this);
        // downloadId (the server's download id) and orderid are extra columns of both download
        // tables. Version 6 is above the versions the tables' upgrade steps start from (3 and 5).
        Map<String, String> extFields = new HashMap<>();
        extFields.put("downloadId", "VARCHAR");
        extFields.put("orderid", "INTEGER DEFAULT 0");
        DownloaderManagerConfiguration configuration = new DownloaderManagerConfiguration.Builder(this)
                .setDownloadStorePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/")
                .setDbExtField(extFields)
                .setDbVersion(6)
                .build();
        DownloaderManager.getInstance().init(configuration);
    }

    /**
     * Takes the token the platform sign-in stored. Callers that find no token, or get 401 from a
     * server, call this and then use mToken.
     */
    public void login() {
        mToken = getSharedPreferences("preference", MODE_PRIVATE).getString("token", "");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        login();
    }

    /**
     * The server gave no download URL for token: takes the stored token again, which replaces
     * token if the sign-in has renewed it since.
     */
    public void checkToekn(String token) {
        login();
    }
}
