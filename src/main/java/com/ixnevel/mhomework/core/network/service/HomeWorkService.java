package com.ixnevel.mhomework.core.network.service;

import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * <pre>
 *     desc   :作业维护
 * </pre>
 */
public interface HomeWorkService {
    /**
     * 我的信息
     */
    @GET("/student/info/getinfo")
    Observable<BaseEntity<UserInfoSettingEntity>>
    requestUserInfo(@QueryMap Map<String, String> maps);

    /**
     * 基础包内容请求
     */
    @GET("/business/app/baseInfo")
    Observable<BaseEntity<List<SystemInfoEntity>>>
    requestBaseInfo(@QueryMap Map<String, String> maps);
}
