/*
 * Builds Retrofit clients for two base URLs taken from BuildConfigs and exposes the two
 * PracticeService requests as Observables passed through the inherited transformation step.
 * Base-info requests go to the app-info URL and user-info requests go to the second native URL.
 * Each URL is read from BuildConfigs on every call rather than stored here, so a URL changed in
 * BuildConfigs is used by the next request.
 */
package com.ixnevel.practice.core.network;

import com.ixnevel.corelib.core.network.WrapperRetrofitManager;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;
import com.ixnevel.practice.core.network.service.PracticeService;
import com.galnerex.mrouter.core.BuildConfigs;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

public class RetrofitServiceManager extends WrapperRetrofitManager {

    /**
     * The holder class delays creating the singleton until getInstance first touches it, and JVM
     * class initialization makes that one-time creation thread-safe.
     */
    private static class ApiWrapperHolder {
        private static final RetrofitServiceManager sInstance = new RetrofitServiceManager();
    }

    public static RetrofitServiceManager getInstance() {
        return ApiWrapperHolder.sInstance;
    }

    protected Retrofit getRetrofitWelcome() {
        return createRetrofit(BuildConfigs.getInstance().getAppInfoUrl());
    }

    private Retrofit getRetrofit() {
        return createRetrofit(BuildConfigs.getInstance().getNativeUrl2());
    }

    private PracticeService getUserService() {
        return getRetrofit().create(PracticeService.class);
    }

    /**
     * 用户信息
     */
    public Observable<BaseEntity<UserInfoSettingEntity>> requestUserInfo( Map<String, String> map) {
        return transformation(getUserService().requestUserInfo(map));
    }

    /**
     * 应用基础信息
     */
    public Observable<BaseEntity<List<SystemInfoEntity>>> requestBaseInfo( Map<String, String> map) {
        return transformation(getRetrofitWelcome().create(PracticeService.class).requestBaseInfo(map));
    }
}
