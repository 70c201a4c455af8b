/*
 * Retrofit endpoint for user info. getUserInfo sends the map entries as GET query parameters and
 * emits the user settings wrapped in BaseEntity.
 */
package com.ixnevel.corelib.core.network.service;

import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Des: 用户相关接口
 */
public interface UserService {

    @GET("/student/info/getinfo")
    Observable<BaseEntity<UserInfoSettingEntity>> getUserInfo(@QueryMap Map<String, String> options);

}
