package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's ResponseInfo: carries the result of a finished request (for a download,
 * the written file).
 */
public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
