package com.jm.kid.sdklib;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import java.nio.charset.Charset;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Stand-in for the kids' content SDK's JmkidResourcesManager (the SDK is not served here). It
 * holds the members VideoTopicActivity and VideoTopicAdapter call and asks the content service at
 * jmkid.example (stubs/server KidsContent) for them:
 * <pre>
 *   initCertInfo(type, cert)  GET /sdk/cert?type=&amp;cert=&amp;device=&lt;ANDROID_ID&gt;&amp;package=
 *                             returns the answer's "code" (0: registered) and keeps its "session";
 *                             -1 when the service cannot be reached
 *   resInfo(resId, cb)        GET /sdk/res/info?resId=&amp;session=    the answer goes to cb
 *   getMediaUrl(mediaId, cb)  GET /sdk/media/url?mediaId=&amp;session=
 *   encodingToUtf8(str)       re-encodes the string through UTF-8 bytes
 * </pre>
 * initCertInfo blocks (its callers run it on a thread of their own); the other two are
 * asynchronous, and cb runs on okhttp's thread, as the callers expect.
 */
public class JmkidResourcesManager {
    private static final String SERVICE = "http://jmkid.example/sdk/";
    private static JmkidResourcesManager sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    private final Context mContext;
    private volatile String mSession = "";

    private JmkidResourcesManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized JmkidResourcesManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JmkidResourcesManager(context);
        }
        return sInstance;
    }

    public int initCertInfo(int type, String cert) {
        String device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        Uri url = Uri.parse(SERVICE + "cert").buildUpon().appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("cert", cert).appendQueryParameter("device", device == null ? "" : device)
                .appendQueryParameter("package", mContext.getPackageName()).build();
        try (Response response = mClient.newCall(new Request.Builder().url(url.toString()).build()).execute()) {
            JSONObject answer = new JSONObject(response.body().string());
            mSession = answer.optString("session");
            return answer.getInt("code");
        } catch (Exception e) {
            return -1;
        }
    }

    public void resInfo(int resId, Callback callback) {
        call(Uri.parse(SERVICE + "res/info").buildUpon().appendQueryParameter("resId", String.valueOf(resId)), callback);
    }

    public void getMediaUrl(String mediaId, Callback callback) {
        call(Uri.parse(SERVICE + "media/url").buildUpon().appendQueryParameter("mediaId", mediaId), callback);
    }

    public static String encodingToUtf8(String str) {
        Charset utf8 = Charset.forName("UTF-8");
        return new String(str.getBytes(utf8), utf8);
    }

    private void call(Uri.Builder url, Callback callback) {
        url.appendQueryParameter("session", mSession);
        mClient.newCall(new Request.Builder().url(url.build().toString()).build()).enqueue(callback);
    }
}
