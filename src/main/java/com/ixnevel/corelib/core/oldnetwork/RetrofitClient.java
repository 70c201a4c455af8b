/*
 * Builds two Retrofit implementations of APIService with the same OkHttp setup, but each points at
 * a different native base URL from BuildConfigs. Callers choose the host by calling getAPIService
 * or getAPIService2.
 */
package com.ixnevel.corelib.core.oldnetwork;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.ixnevel.corelib.core.oldnetwork.covert.StringConverterFactory;
import com.ixnevel.corelib.utils.LogUtils;
import com.galnerex.mrouter.core.BuildConfigs;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * 如果不同的host请使用  @HeaderMap Map<String, String> headers 进行动态改变
 * 切换url 或者增加多个基地址
 */
public class RetrofitClient {

    private APIService service;
    private APIService service2;

    /**
     * Constructs a new client on every call, so each call creates fresh OkHttp clients and
     * Retrofit proxies instead of reusing earlier ones.
     */
    public static RetrofitClient getInstance() {
        return new RetrofitClient();
    }

    static class ApiHolder {
        private static RetrofitClient client = new RetrofitClient();
    }

    private RetrofitClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
        httpClientBuilder.addInterceptor(buildHttpLoggingInterceptor());
        httpClientBuilder.readTimeout(10, TimeUnit.SECONDS);
        httpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        httpClientBuilder.addInterceptor(buildHttpLoggingInterceptor());

        // Each Retrofit instance calls build() on the same builder, which gives two separate
        // OkHttpClient objects with identical interceptors and 10-second read and connect
        // timeouts.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfigs.getInstance().getNativeUrl())
                .client(httpClientBuilder.build())
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        Retrofit retrofit2 = new Retrofit.Builder()
                .baseUrl(BuildConfigs.getInstance().getNativeUrl2())
                .client(httpClientBuilder.build())
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        // Both services implement the full APIService interface, and only their base URL differs.
        service = retrofit.create(APIService.class);
        service2 = retrofit2.create(APIService.class);
    }

    private Interceptor buildHttpLoggingInterceptor() {
        // Sends OkHttp's request and response log lines to LogUtils.debug under the RetrofitClient
        // tag.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> {
            LogUtils.debug("RetrofitClient", message);
        });
        return httpLoggingInterceptor;
    }

    public APIService getAPIService() {
        return service;
    }

    public APIService getAPIService2() {
        return service2;
    }

}
