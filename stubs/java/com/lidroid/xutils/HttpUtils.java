package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for xUtils 2's HttpUtils (the library is not served here), with only download(),
 * handed on to okhttp3. With autoResume an existing file at the target is continued with a Range
 * request (a 416 answer means it is already complete); with autoRename the finished file takes the
 * name from the response's Content-Disposition header, if it has one. Callbacks run on the main
 * thread.
 */
public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final long LOADING_RATE = 1000;
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)\"?");

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public HttpHandler<File> download(String url, String target, boolean autoResume,
                                      final boolean autoRename, final RequestCallBack<File> callBack) {
        final File file = new File(target);
        final long start = autoResume && file.isFile() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        if (start > 0) {
            builder.header("Range", "bytes=" + start + "-");
        }
        Call call = CLIENT.newCall(builder.build());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // xUtils would call the callback's onCancelled after cancel(), but this stub
                // reports nothing for a cancelled call, here and in the catch below.
                if (!call.isCanceled()) {
                    postFailure(new HttpException(e), e.getMessage(), callBack);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    File result = file;
                    if (response.code() != 416 || start == 0) {
                        if (!response.isSuccessful()) {
                            String msg = response.code() + " " + response.message();
                            // xUtils builds this error with the status code, which
                            // getExceptionCode returns, but here the code goes only into the
                            // message, for example "404 Not Found".
                            postFailure(new HttpException(msg), msg, callBack);
                            return;
                        }
                        writeBody(response, file, start > 0 && response.code() == 206 ? start : 0, callBack);
                        if (autoRename) {
                            result = rename(file, response.header("Content-Disposition"));
                        }
                    }
                    final ResponseInfo<File> info = new ResponseInfo<File>(result);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (IOException e) {
                    if (!call.isCanceled()) {
                        postFailure(new HttpException(e), e.getMessage(), callBack);
                    }
                } finally {
                    response.close();
                }
            }
        });
        return new HttpHandler<File>(call);
    }

    /** Writes the body to the file, appending after {@code current} bytes when it is not 0. */
    private void writeBody(Response response, File file, long current, RequestCallBack<File> callBack)
            throws IOException {
        ResponseBody body = response.body();
        long length = body.contentLength();
        long total = length < 0 ? length : length + current;
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file, current > 0);
        try {
            byte[] buffer = new byte[8192];
            long lastUpdate = SystemClock.uptimeMillis();
            postLoading(total, current, callBack);
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = SystemClock.uptimeMillis();
                if (now - lastUpdate >= LOADING_RATE) {
                    lastUpdate = now;
                    postLoading(total, current, callBack);
                }
            }
            out.flush();
            postLoading(total, current, callBack);
        } finally {
            out.close();
        }
    }

    private static File rename(File file, String disposition) {
        if (disposition == null) {
            return file;
        }
        Matcher m = FILE_NAME.matcher(disposition);
        if (!m.find()) {
            return file;
        }
        File renamed = new File(file.getParentFile(), m.group(1));
        if (!renamed.exists() && file.renameTo(renamed)) {
            return renamed;
        }
        return file;
    }

    private void postLoading(final long total, final long current, final RequestCallBack<File> callBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void postFailure(final HttpException error, final String msg, final RequestCallBack<File> callBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
