package com.ixnevel.corelib.core.network;

import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.core.oldnetwork.covert.StringConverterFactory;
import com.ixnevel.corelib.utils.LogUtils;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the modules' Retrofit managers: builds Retrofit instances for a base address (JSON or
 * plain-string replies) on one shared HTTP client, and moves a request off the main thread with
 * its result back on it.
 */
public abstract class WrapperRetrofitManager {

    private static final int TIME_OUT_SECONDS = 15;

    private static OkHttpClient sOkHttpClient;

    protected static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(
                    message -> LogUtils.debug("WrapperRetrofitManager", message));
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            sOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .build();
        }
        return sOkHttpClient;
    }

    /**
     * Retrofit whose replies are parsed from JSON.
     */
    protected Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(withSlash(baseUrl))
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Retrofit whose replies are handed over as plain strings.
     */
    protected Retrofit createRetrofitForString(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(withSlash(baseUrl))
                .client(getOkHttpClient())
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * The base-info requests (app id and addresses) go to the app-info host.
     */
    protected Retrofit getRetrofitWelcome() {
        return createRetrofit(BuildConfigs.getInstance().getAppInfoUrl());
    }

    /**
     * Subscribes on the IO threads and delivers on the main thread.
     */
    protected <T> Observable<T> transformation(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Retrofit needs a base address ending in "/".
     */
    private static String withSlash(String baseUrl) {
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }
}
