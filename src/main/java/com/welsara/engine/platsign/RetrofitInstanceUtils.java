/*
 * A lazily built singleton holding one Retrofit with the Gson converter and the rxjava2 call
 * adapter. Service interfaces are created from getRetrofit().
 */
package com.welsara.engine.platsign;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client for the server at Config.BASE_URL: JSON replies, rxjava2 Observables.
 */
public class RetrofitInstanceUtils {
    private static RetrofitInstanceUtils sInstance;
    private final Retrofit mRetrofit;

    private RetrofitInstanceUtils() {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(Config.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Synchronized, so only one instance is built even under concurrent first calls. Retrofit's
     * builder rejects a base URL whose path does not end in "/", so a bad Config.BASE_URL throws
     * here on the first call.
     */
    public static synchronized RetrofitInstanceUtils getInstance() {
        if (sInstance == null) {
            sInstance = new RetrofitInstanceUtils();
        }
        return sInstance;
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }
}
