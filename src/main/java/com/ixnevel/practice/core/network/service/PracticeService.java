/*
 * Declares the two GET endpoints as Retrofit calls whose query strings come entirely from the
 * caller's map; each returns an RxJava Observable of a BaseEntity wrapper, one holding user
 * settings and one a list of system-info entries.
 */
package com.ixnevel.practice.core.network.service;

import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface PracticeService {

    /**
     * 用户信息
     */
    @GET("/student/info/getinfo")
    Observable<BaseEntity<UserInfoSettingEntity>> requestUserInfo(@QueryMap Map<String, String> map);

    /**
     * 应用基础信息
     */
    @GET("/business/app/baseInfo")
    Observable<BaseEntity<List<SystemInfoEntity>>> requestBaseInfo(@QueryMap Map<String, String> map);
}
