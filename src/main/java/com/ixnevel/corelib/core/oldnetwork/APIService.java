/*
 * Declares the Retrofit endpoints for account, version, system-info and video-dubbing requests,
 * and RetrofitClient builds two implementations of it against different base URLs. Most methods
 * emit the raw response body as a String for the caller to parse. A few emit a BaseEntity whose
 * status and data BaseCurrencyObserver can consume. GET calls pass parameters through a QueryMap
 * and form posts through Field or FieldMap, and several posts also put the access-token in the URL
 * query. Every path starts with a slash, so Retrofit resolves it against the host of the base URL
 * and drops any path the base URL has.
 */
package com.ixnevel.corelib.core.oldnetwork;

import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;
import com.ixnevel.corelib.entity.data.DubbingVideoListData;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * @description:接口
 */

public interface APIService {

    /** 视频配音 列表 */
    @GET("/videodub/video/index")
    Observable<BaseEntity<DubbingVideoListData>> getHome(@QueryMap Map<String, String> options);

    /**
     * 绑定手机号
     */
    @GET("/student/info/changephone")
    Observable<String> bangdingMobileAPI2(@QueryMap Map<String, String> options);

    /**
     * 验证手机号是否绑定
     */
    @GET("/user/info/checkbindmobile")
    Observable<String> compareIsBind_PhoneAPI2(
            @QueryMap Map<String, String> options);

    /**
     * 用户登录
     */
    @POST("/user/account/login")
    @FormUrlEncoded
    Observable<String> loginAPI2(@Field("username") String username,
                                 @Field("password") String password,
                                 @Field("rememberMe") String rememberMe);

    /** 找回密码 */
    @POST("/user/info/resetpassword")
    @FormUrlEncoded
    Observable<String> resetFindPasswordAPI2(
            @Field("mobile") String mobile,
            @Field("verifycode") String verifycode,
            @Field("password") String password,
            @Field("repassword") String repassword);

    /** 用户注册 */
    @POST("/user/account/register")
    @FormUrlEncoded
    Observable<String> registerAPI2(@Field("mobile") String mobile,
                                    @Field("password") String password,
                                    @Field("verifycode") String verifycode,
                                    @Field("role") String role);

    /** 通过原始密码修改密码 */
    @POST("/user/info/updatePass")
    @FormUrlEncoded
    Observable<String> modifypasswordByoldAPI2(@Query("access-token") String token,
                                               @Field("oldpassword") String oldpassword,
                                               @Field("password") String password,
                                               @Field("repassword") String repassword);

    /** 修改用户昵称  */
    @GET("/student/info/setname")
    Observable<String> modifyNameAPI2(@QueryMap Map<String, String> map);

    /** 修改用户班级 */
    @GET("/student/info/changeclass")
    Observable<String> modifyclassAPI2(@QueryMap Map<String, String> map);

    /** 获取最新版本信息 */
    @GET("/system/version/latest")
    Observable<String> updateAppAPI2(@QueryMap Map<String, String> options);

    /** 更新用户资料 */
    @GET("/user/account/login")
    Observable<String> updateUserinfoAPI2(@QueryMap Map<String, String> options);

    /** 更新用户资料 */
    @POST("/user/account/login")
    @FormUrlEncoded
    Observable<BaseEntity<String>> updateUserinfoAPI2New(@FieldMap Map<String, String> options);

    /** 上传头像 */
    @POST("/user/info/avatar")
    @Multipart
    Observable<String> updatePhotoAPI2(@Query("access-token") String token,
                                       @Part MultipartBody.Part cover_image);

    /** 填写邀请码和兑换码*/
    @POST("/user/redeemCode/execute")
    @FormUrlEncoded
    Observable<String> useRedeemCodeAPI2(@Query("access-token") String token,
                                         @Field("code") String code,
                                         @Field("use") String use);


    /**
     * Emits one SystemInfoEntity inside BaseEntity. With
     * BaseCurrencyObserver<BaseEntity<SystemInfoEntity>, SystemInfoEntity>, a response with status
     * "1000" passes that entity to onSuccess, and any other status calls onFailure with the
     * server's status and msg and isException false.
     */
    @GET("/system/appbase/baseinfo")
    Observable<BaseEntity<SystemInfoEntity>> getSystemInfo(@QueryMap Map<String, String> options);

    /**
     * Takes the same query-map style of parameters as getSystemInfo, but its data field is a list.
     * With R bound to List<SystemInfoEntity>, BaseCurrencyObserver passes the whole list to
     * onSuccess, so an empty list still counts as success whenever the status is "1000".
     */
    @GET("/business/app/baseInfo")
    Observable<BaseEntity<List<SystemInfoEntity>>> requestBaseInfo(@QueryMap Map<String, String> params);

    /**
     * 今日推荐接口数据
     */
    @GET("/videodub/video/today-recomm")
    Observable<String> todayRecomm(@QueryMap Map<String, String> options);

    /**
     * 获取视频列表配音
     */
    @GET("/videodub/video/index")
    Observable<String> videoIndexList(@QueryMap Map<String, String> options);

    /**
     * 视频查询
     */
    @GET("/videodub/video/get-query")
    Observable<String> videoGetQuery(@QueryMap Map<String, String> options);

    /**
     * 视频详情
     */
    @GET("/videodub/video/content")
    Observable<String> videoContentInfo(@QueryMap Map<String, String> options);

    /**
     * 视频配音记录
     */
    @GET("/videodub/dubrecord/index")
    Observable<String> videoDubrecordIndex(@QueryMap Map<String, String> options);

    /**
     * 配音 评测 记录
     */
    @GET("/videodub/dubrecord/content")
    Observable<String> videoDubrecordContent(@QueryMap Map<String, String> options);

    /**
     * 推荐相关视频
     */
    @GET("/videodub/video/related")
    Observable<String> videoRelated(@QueryMap Map<String, String> options);

    /**
     * 配音视频详情
     */
    @GET("/videodub/dubbing/content")
    Observable<String> videoDubbingContent(@QueryMap Map<String, String> options);

    /**
     * 云存储列表
     */
    @GET("/videodub/upload/getcloudstoragelist")
    Observable<String> getCloudStorageList(@QueryMap Map<String, String> map);

    /**
     * 云存储token
     */
    @GET("/videodub/upload/getcloudstoragetoken")
    Observable<String> getCloudStorageToken(@QueryMap Map<String, String> map);

    /**
     * 配音评测
     */
    @FormUrlEncoded
    @POST("/videodub/dubbing/save")
    Observable<String> getDubbingSave(@Query("access-token") String token, @FieldMap Map<String, String> fieldsmap);

}
