/*
 * Exposes each mock-exam and account request as a method that returns an RxJava Observable. Each
 * method creates a MockExamService proxy from a Retrofit instance and passes the call through the
 * inherited transformation wrapper. One shared instance sits in a lazily loaded holder class. Most
 * calls use getRetrofit on the second native URL. getPagerViewInfo uses a string-converting
 * Retrofit on the same URL, so the paper body arrives as raw text. requestBaseInfo goes to the
 * app-info URL through getRetrofitWelcome. No service proxy is kept in a field; each call asks for
 * a Retrofit and creates a new proxy.
 */
package com.ixnevel.mockexam.core.network;

import com.ixnevel.corelib.core.network.WrapperRetrofitManager;
import com.ixnevel.corelib.core.network.service.UserService;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;
import com.ixnevel.mockexam.core.network.service.MockExamService;
import com.ixnevel.mockexam.entity.MockExamItemPagerEntity;
import com.ixnevel.mockexam.entity.MockExamRecordsEntity;
import com.ixnevel.mockexam.entity.address.ScreeningEntity;
import com.ixnevel.mockexam.entity.answer.AnswerHomeEntity;
import com.ixnevel.mockexam.entity.testpager.PublishEntity;
import com.ixnevel.mockexam.entity.testpager.StartTestPagerEntity;
import com.galnerex.mrouter.core.BuildConfigs;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

/**
 *  Retrofit manager
 */
public class MoldTestRSManager extends WrapperRetrofitManager {
    /**
     * The holder idiom delays construction until the first call and relies on class
     * initialization, so concurrent first calls still get one instance.
     */
    public static MoldTestRSManager getInstance() {
        return ApiWrapperHolder.sInstance;
    }

    private static class ApiWrapperHolder {
        private static final MoldTestRSManager sInstance = new MoldTestRSManager();
    }

    /**
     * getMockExamService and getUserService both build on this, so most endpoints resolve against
     * the second native URL.
     */
    protected Retrofit getRetrofit() {
        return createRetrofit(BuildConfigs.getInstance().getNativeUrl2());
    }

    /**
     * Uses the same base URL as getRetrofit but goes through createRetrofitForString. Only
     * getPagerViewInfo uses it, which is why that method returns Observable<String> rather than a
     * BaseEntity.
     */
    protected Retrofit getRetrofitForString(){
        return createRetrofitForString(BuildConfigs.getInstance().getNativeUrl2());
    }
    /**
     * Overrides the base class hook for welcome-page requests. Here only requestBaseInfo uses it,
     * and it targets the app-info URL instead of the native one.
     */
    @Override
    protected Retrofit getRetrofitWelcome() {
        return createRetrofit(BuildConfigs.getInstance().getAppInfoUrl());
    }

    /**
     * 获取角色信息,用户数据
     *
     * @param params request param
     * @return Observable
     */
    public Observable<BaseEntity<UserInfoSettingEntity>> requestUserInfo(Map<String, String> params) {
        // Calls /student/info/getinfo on the native base URL, with every params entry sent as a
        // query parameter.
        return transformation(getMockExamService().requestUserInfo(params));
    }

    /**
     * Welcome Page data info
     */
    public Observable<BaseEntity<List<SystemInfoEntity>>> requestBaseInfo(Map<String, String> params) {
        // Builds its service directly from the welcome Retrofit instead of getMockExamService, so
        // /business/app/baseInfo resolves against the app-info URL.
        return transformation(getRetrofitWelcome().create(MockExamService.class).requestBaseInfo(params));
    }



    /**
     * Creates a new proxy on every call from whatever getRetrofit returns, so all endpoint methods
     * below share its base URL and converter.
     */
    private MockExamService getMockExamService() {
        return getRetrofit().create(MockExamService.class);
    }


    /**
     * Same as getMockExamService, except the proxy comes from the string Retrofit, so responses
     * are not mapped into BaseEntity objects.
     */
    private MockExamService getMockExamServiceForString() {
        return getRetrofitForString().create(MockExamService.class);
    }


    private UserService getUserService() {
        return getRetrofit().create(UserService.class);
    }




    /**
     * 获取过滤条件数据
     */
    public Observable<BaseEntity<ScreeningEntity>> getScreeningList(Map<String, String> map) {
        return transformation(getMockExamService().getScreeningList(map));
    }

    /**
     * 获取试卷列表数据
     */
    public Observable<BaseEntity<MockExamItemPagerEntity>> getFilterList(Map<String, String> map) {
        return transformation(getMockExamService().getFilterList(map));
    }

    /**
     * 获取未完成试卷历史列表数据
     */
    public Observable<BaseEntity<List<MockExamRecordsEntity>>> getUnfinishedPaperList(Map<String, String> map) {
        return transformation(getMockExamService().getUnfinishedPaperList(map));
    }

    /**
     * 获取已完成试卷历史列表数据
     */
    public Observable<BaseEntity<List<MockExamRecordsEntity>>> getCompletedPaperList(Map<String, String> map) {
        return transformation(getMockExamService().getCompletedPaperList(map));
    }

    /**
     * 获取试卷状态
     */
    public Observable<BaseEntity<MockExamRecordsEntity>> getPaperState(Map<String, String> map) {
        return transformation(getMockExamService().getPaperState(map));
    }

    /**
     * 获取答案解析
     */
    public Observable<BaseEntity<AnswerHomeEntity>> getSummaryInfo(Map<String, String> map) {
        return transformation(getMockExamService().getSummaryInfo(map));
    }

    /**
     * 获取成绩信息
     */
    public Observable<BaseEntity<AnswerHomeEntity>> getTranscriptInfo(Map<String, String> map) {
        return transformation(getMockExamService().getTranscriptInfo(map));
    }

    /**
     * 获取试卷信息实体
     */
    public Observable<String> getPagerViewInfo(Map<String, String> map) {
        // The response text comes back unparsed, so the caller has to interpret the paper
        // structure itself.
        return transformation(getMockExamServiceForString().getPagerViewInfo(map));
    }


    /**
     * 试卷发布接口
     */
    public Observable<BaseEntity<PublishEntity>> formPublishPager(String accessToken,Map<String, String> params){
        // The token travels in the access-token query parameter, while params are form-encoded
        // into the POST body.
        return  transformation(getMockExamService().formPublishPager(accessToken,params));
    }

    /**
     * 开始考试接口
     */
    public Observable<BaseEntity<StartTestPagerEntity>> startTestPager( Map<String, String> params){
        return  transformation(getMockExamService().startTestPager(params));
    }



    /**
     * 提交答案接口
     */
    public Observable<BaseEntity<String>> startTestTask( String accessToken,String task_id,String time, String completed ,Map<String, String> params){
        // task_id, time and completed become named form fields next to the params entries.
        // completed is a String, matching the MockExamCompletedState values "1" and "0".
        return  transformation(getMockExamService().startTestTask(accessToken,  task_id, time,completed, params));
    }


}
