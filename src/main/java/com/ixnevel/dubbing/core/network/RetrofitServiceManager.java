package com.ixnevel.dubbing.core.network;

import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.core.network.WrapperRetrofitManager;
import com.ixnevel.corelib.core.network.service.UserService;
import com.ixnevel.corelib.core.oldnetwork.APIService;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Requests of the dubbing module that go through Retrofit with JSON replies: the user's info
 * (native host) and the base info (app-info host). A new Retrofit is built per request, so changed
 * addresses in BuildConfigs take effect on the next one.
 */
public class RetrofitServiceManager extends WrapperRetrofitManager {

    private static class ApiWrapperHolder {
        private static final RetrofitServiceManager sInstance = new RetrofitServiceManager();
    }

    public static RetrofitServiceManager getInstance() {
        return ApiWrapperHolder.sInstance;
    }

    // 个人信息
    public Observable<BaseEntity<UserInfoSettingEntity>> requestUserInfo(Map<String, String> map) {
        return transformation(createRetrofit(BuildConfigs.getInstance().getNativeUrl2())
                .create(UserService.class).getUserInfo(map));
    }

    // 基础包
    public Observable<BaseEntity<List<SystemInfoEntity>>> requestBaseInfo(Map<String, String> map) {
        return transformation(getRetrofitWelcome().create(APIService.class).requestBaseInfo(map));
    }
}
