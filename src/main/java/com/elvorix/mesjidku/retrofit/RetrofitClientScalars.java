/*
 * Builds and caches the Retrofit API whose calls deliver their bodies as Strings. builder
 * assembles an OkHttp client with fixed timeouts, a main-looper callback executor and the scalars
 * converter, and RetrofitClientRXJava uses it as well. getInstance keeps one instance and replaces
 * it once APIList.parentLink no longer matches the recorded baseUrl.
 */
package com.elvorix.mesjidku.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.elvorix.mesjidku.string.APIList;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit on APIList.parentLink, every answer as a String. Rebuilt when parentLink changes.
 * Callbacks run on the main thread.
 */
public class RetrofitClientScalars {
    private static RetrofitClientScalars mInstance;
    private String baseUrl;
    private API api;

    private RetrofitClientScalars() {
        // Records the link this instance was built from, which getInstance compares against the
        // current APIList.parentLink.
        baseUrl = APIList.parentLink;
        api = builder().build().create(API.class);
    }

    /** Retrofit on APIList.parentLink with the String converter and main-thread callbacks. */
    static Retrofit.Builder builder() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // Retrofit passes each callback to handler.post, so onResponse and onFailure run on the
        // main looper's thread.
        Handler handler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(APIList.parentLink)
                .client(client)
                .callbackExecutor(handler::post)
                .addConverterFactory(ScalarsConverterFactory.create());
    }

    public static synchronized RetrofitClientScalars getInstance() {
        // The URL is compared on every call, so a change to APIList.parentLink at runtime, such as
        // the one in AccountTest, takes effect on the next getInstance.
        if (mInstance == null || !mInstance.baseUrl.equals(APIList.parentLink)) {
            mInstance = new RetrofitClientScalars();
        }
        return mInstance;
    }

    public API getApi() {
        return api;
    }
}
