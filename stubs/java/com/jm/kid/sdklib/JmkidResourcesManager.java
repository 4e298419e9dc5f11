package com.jm.kid.sdklib;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Stand-in for the kids' content SDK's JmkidResourcesManager (the SDK is not served here, and
 * there is no such content service here). initCertInfo answers CERT_NOT_AVAILABLE instead of 0;
 * resInfo and getMediaUrl call the okhttp3 Callback's onFailure at once with an IOException, on
 * the caller's thread, and send no request: the Call they pass names the request the SDK would
 * have made but is never executed. encodingToUtf8 re-encodes a string through UTF-8 bytes.
 */
public class JmkidResourcesManager {
    /** What initCertInfo answers: the certificate service is not available. */
    public static final int CERT_NOT_AVAILABLE = -1;

    private static JmkidResourcesManager sInstance;

    private final OkHttpClient mClient = new OkHttpClient();

    private JmkidResourcesManager() {
    }

    public static synchronized JmkidResourcesManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JmkidResourcesManager();
        }
        return sInstance;
    }

    public int initCertInfo(int type, String cert) {
        return CERT_NOT_AVAILABLE;
    }

    public void resInfo(int resId, Callback callback) {
        fail("resInfo?resId=" + resId, callback);
    }

    public void getMediaUrl(String mediaId, Callback callback) {
        fail("mediaUrl?mediaId=" + mediaId, callback);
    }

    public static String encodingToUtf8(String str) {
        Charset utf8 = Charset.forName("UTF-8");
        return new String(str.getBytes(utf8), utf8);
    }

    private void fail(String path, Callback callback) {
        Call call = mClient.newCall(new Request.Builder().url("http://localhost/" + path).build());
        callback.onFailure(call, new IOException("content service not available"));
    }
}
