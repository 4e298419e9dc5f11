package com.lidroid.xutils.http;

import okhttp3.Call;

/**
 * Stand-in for xUtils 2's HttpHandler: the handle of a running request, which cancel() stops.
 * A cancelled download reports neither success nor failure, and its partial file stays for a
 * later resume.
 */
public class HttpHandler<T> {
    private final Call call;

    public HttpHandler(Call call) {
        this.call = call;
    }

    public void cancel() {
        call.cancel();
    }
}
