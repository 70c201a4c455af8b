/*
 * Singleton that exposes the HomeWorkService calls as Observables, wrapped by the inherited
 * transformation. User info is requested against the second native URL, and base info against the
 * app-info URL. Each call builds a new Retrofit from the base URL that is current at that moment.
 */
package com.ixnevel.mhomework.core.network;

import com.ixnevel.corelib.core.network.WrapperRetrofitManager;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;
import com.ixnevel.mhomework.core.network.service.HomeWorkService;
import com.galnerex.mrouter.core.BuildConfigs;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

public class RetrofitServiceManager extends WrapperRetrofitManager {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    private static class ApiWrapperHolder {
        private static final RetrofitServiceManager sInstance = new
                RetrofitServiceManager();
    }

    public static RetrofitServiceManager getInstance() {
        return RetrofitServiceManager.ApiWrapperHolder.sInstance;
    }

    protected Retrofit getRetrofitWelcome() {
        return createRetrofit(BuildConfigs.getInstance().getAppInfoUrl());
    }
    private Retrofit getRetrofit() {
        return createRetrofit(BuildConfigs.getInstance().getNativeUrl2());
    }


    private HomeWorkService getUserService() {
        return getRetrofit().create(HomeWorkService.class);
    }

    // 个人信息
    public Observable<BaseEntity<UserInfoSettingEntity>>
    requestUserInfo(Map<String, String> map) {
        return transformation(
                getUserService().requestUserInfo(map));
    }

    // 基础包
    public Observable<BaseEntity<List<SystemInfoEntity>>>
    requestBaseInfo(Map<String, String> map) {
        // Built against the app-info URL instead of through getRetrofit, because the base-info
        // endpoint lives on that host.
        HomeWorkService mainService = getRetrofitWelcome()
                .create(HomeWorkService.class);
        return transformation(
                mainService.requestBaseInfo(map));
    }

}
