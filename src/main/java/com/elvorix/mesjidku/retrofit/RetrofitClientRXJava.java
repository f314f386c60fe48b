/*
 * Keeps one API whose methods may return RxJava2 types. It is built on
 * RetrofitClientScalars.builder, so it shares the timeouts, the String converter and main-thread
 * callbacks. getInstance rebuilds it whenever APIList.parentLink differs from the URL the current
 * instance was made with.
 */
package com.elvorix.mesjidku.retrofit;

import com.elvorix.mesjidku.string.APIList;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Like RetrofitClientScalars, with an RxJava2 call adapter for the Observable methods of API.
 */
public class RetrofitClientRXJava {
    private static RetrofitClientRXJava mInstance;
    private String baseUrl;
    private API api;

    private RetrofitClientRXJava() {
        baseUrl = APIList.parentLink;
        api = RetrofitClientScalars.builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(API.class);
    }

    public static synchronized RetrofitClientRXJava getInstance() {
        if (mInstance == null || !mInstance.baseUrl.equals(APIList.parentLink)) {
            mInstance = new RetrofitClientRXJava();
        }
        return mInstance;
    }

    public API getApi() {
        return api;
    }
}
