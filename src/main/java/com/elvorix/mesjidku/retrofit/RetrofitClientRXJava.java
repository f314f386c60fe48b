package com.elvorix.mesjidku.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.elvorix.mesjidku.string.APIList;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Like RetrofitClientScalars, with an RxJava2 call adapter for the Observable methods of API.
 */
public class RetrofitClientRXJava {
    private static RetrofitClientRXJava mInstance;
    private String baseUrl;
    private API api;

    private RetrofitClientRXJava() {
        baseUrl = APIList.parentLink;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        Handler handler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(handler::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        api = retrofit.create(API.class);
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
