/*
 * Declares the Retrofit endpoints for the mock-exam feature: paper filters and lists, unfinished
 * and completed history, paper status, summary, transcript, paper view, publishing, starting and
 * submitting a task, plus base and user info. GET calls send the caller's map as query parameters.
 * The two POST calls are form-encoded, carry the token as an access-token query parameter and put
 * their fields in the body. Results are RxJava Observables of BaseEntity, except the paper view,
 * which returns raw text.
 */
package com.ixnevel.mockexam.core.network.service;

import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;
import com.ixnevel.mockexam.entity.MockExamItemPagerEntity;
import com.ixnevel.mockexam.entity.MockExamRecordsEntity;
import com.ixnevel.mockexam.entity.address.ScreeningEntity;
import com.ixnevel.mockexam.entity.answer.AnswerHomeEntity;
import com.ixnevel.mockexam.entity.testpager.PublishEntity;
import com.ixnevel.mockexam.entity.testpager.StartTestPagerEntity;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Every path begins with a slash, so Retrofit resolves it from the host root of whichever base URL
 * built the proxy, and any path segment in that base URL is dropped.
 */
public interface MockExamService {

    /**
     * 获取基础信息
     */
    @GET("/business/app/baseInfo")
    Observable<BaseEntity<List<SystemInfoEntity>>> requestBaseInfo(@QueryMap Map<String, String> query);

    /**
     * 获取角色信息,用户数据
     *
     * @param query 参数
     */
    @GET("/student/info/getinfo")
    Observable<BaseEntity<UserInfoSettingEntity>> requestUserInfo(@QueryMap Map<String, String> query);


    /**
     * 获取试卷过滤列表
     */
    @GET("/examination/pager/screening")
    Observable<BaseEntity<ScreeningEntity>> getScreeningList(@QueryMap Map<String, String> query);

    /**
     * 获取试卷列表数据
     */
    @GET("/examination/pager/filter")
    Observable<BaseEntity<MockExamItemPagerEntity>> getFilterList(@QueryMap Map<String, String> query);

    /**
     * 获取未完成试卷历史列表数据
     */
    @GET("/examination/pager/unfinishedPaper")
    Observable<BaseEntity<List<MockExamRecordsEntity>>> getUnfinishedPaperList(@QueryMap Map<String, String> query);

    /**
     * 获取已完成试卷历史列表数据
     */
    @GET("/examination/pager/completedPaper")
    Observable<BaseEntity<List<MockExamRecordsEntity>>> getCompletedPaperList(@QueryMap Map<String, String> query);

    /**
     * 获取试卷状态
     */
    @GET("/student/pager/haveScore")
    Observable<BaseEntity<MockExamRecordsEntity>> getPaperState(@QueryMap Map<String, String> query);

    /**
     * 获取答案解析
     */
    @GET("/examination/pager/summary")
    Observable<BaseEntity<AnswerHomeEntity>> getSummaryInfo(@QueryMap Map<String, String> query);


    /**
     * 获取成绩信息
     */
    @GET("/examination/pager/transcript")
    Observable<BaseEntity<AnswerHomeEntity>> getTranscriptInfo(@QueryMap Map<String, String> query);

    /**
     * 获取试卷
     */
    @GET("/examination/pager/view")
    Observable<String> getPagerViewInfo(@QueryMap Map<String, String> query);


    @FormUrlEncoded
    @POST("/examination/task/publish")
    Observable<BaseEntity<PublishEntity>> formPublishPager(@Query("access-token")String accessToken, @FieldMap Map<String, String> query);

    /**
     * Starts a task with a GET. There is no separate token parameter, so all inputs, credentials
     * included, must be in the query map.
     */
    @GET("/examination/task/start")
    Observable<BaseEntity<StartTestPagerEntity>> startTestPager(@QueryMap Map<String, String> query);

    /**
     * Submits answers. task_id, time and completed are named body fields and the map adds the
     * rest, so answer data has to be flattened into string key/value pairs before the call.
     */
    @FormUrlEncoded
    @POST("/examination/task")
    Observable<BaseEntity<String>> startTestTask(@Query("access-token")String accessToken,
                                                 @Field("task_id") String task_id, @Field("time") String time,
                                                 @Field("completed") String completed,
                                                 @FieldMap Map<String, String> query);


}
