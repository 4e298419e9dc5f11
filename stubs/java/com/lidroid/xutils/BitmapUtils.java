package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for xUtils 2's BitmapUtils (the library is not served here), with only display():
 * loads the image with okhttp3, decodes it with BitmapFactory and sets it on the ImageView on the
 * main thread, unless the view has been given another uri meanwhile (recycled list rows).
 * Decoded images are kept in a small memory cache.
 */
public class BitmapUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> mRequested = new WeakHashMap<ImageView, String>();

    public BitmapUtils(Context context) {
    }

    public void display(final ImageView container, final String uri) {
        mRequested.put(container, uri);
        Bitmap cached = CACHE.get(uri);
        if (cached != null) {
            container.setImageBitmap(cached);
            return;
        }
        CLIENT.newCall(new Request.Builder().url(uri).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    byte[] data = response.body().bytes();
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null) {
                        return;
                    }
                    CACHE.put(uri, bitmap);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (uri.equals(mRequested.get(container))) {
                                container.setImageBitmap(bitmap);
                            }
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }
}
