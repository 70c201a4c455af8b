/*
 * H5 fragment whose page is the "unfinished" H5 list. setupViews sets the URL and then loads data.
 * When the init-module flag is set, it first fetches base info, stores it and, if there is exactly
 * one entry, updates BuildConfigs. User info is requested after that in either case. A successful
 * user-info request copies every field into UserInfoConfigs, rebuilds the URL so user_id is
 * current, and calls initDatas. Any failure shows the no-network view, and a successful class
 * change updates the stored class and school.
 */
package com.ixnevel.mhomework.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;
import com.ixnevel.corelib.entity.data.UserInfoData;
import com.ixnevel.corelib.utils.MobileUtil;
import com.ixnevel.h5.ui.H5Fragment;
import com.ixnevel.h5.utils.H5PathUtils;
import com.ixnevel.mhomework.core.network.RetrofitServiceManager;
import com.ixnevel.mhomework.utils.PreaseUtils;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.PreferencesManager;
import com.galnerex.mrouter.core.UserInfoConfigs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc   :作业页面
 * </pre>
 */

public class HomeWorkFragment extends H5Fragment {

    private static final String TAG = "HomeWorkFragment";
    /**
     * Defaults to no back button, which sends showBack=0.
     */
    public static HomeWorkFragment newInstance() {
        return newInstance(false);
    }
    /**
     * The flag is stored in the arguments under the key that updateLoadUrl reads back, so it
     * survives fragment re-creation.
     */
    public static HomeWorkFragment newInstance(boolean isDisplayHomeAsUpEnabled) {
        HomeWorkFragment dubbingFragment = new HomeWorkFragment();
        Bundle args = new Bundle();
        args.putBoolean("isDisplayHomeAsUpEnabled", isDisplayHomeAsUpEnabled);
        dubbingFragment.setArguments(args);
        return dubbingFragment;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The URL is set before the requests start, from whatever config is current; getUserInfo
        // rebuilds it once user data arrives.
        updateLoadUrl();
        isInitModule();
    }
    @Override
    protected void refreshView() {
        super.refreshView();
        // Refresh repeats only the requests; the URL is rebuilt in the user-info success path.
        isInitModule();
    }

    private void isInitModule() {
        // When the flag is true, base info is fetched first, and its success handler calls
        // getUserInfo.
        if (BuildConfigs.getInstance().isIsInitModule()) {
            getBaseInfo();
        } else {
            getUserInfo();
        }
    }
    /**
     * 获取个人信息
     */
    public void getUserInfo() {
        Map<String, String> requestMap = new HashMap<>();
        // Sent as a query parameter, because the service method takes a QueryMap.
        requestMap.put("access-token", BuildConfigs.getInstance().getAccessToken());
        RetrofitRequestManager<UserInfoSettingEntity> request = new RetrofitRequestManager<>(getActivity());
        request.setSourceObservable(RetrofitServiceManager.getInstance()
                .requestUserInfo(requestMap));
        ObserverCallback<UserInfoSettingEntity> callback = new
                ObserverCallback<UserInfoSettingEntity>() {
                    @Override
                    public void onSuccess(UserInfoSettingEntity data) {

                        Log.w("HomeWorkFragment", "getUserInfo onSuccess UserInfoSettingEntity: " + data);
                        // Hides the no-network view and shows progress, because the page reloads
                        // after the configs update.
                        mNoNetworkView.setVisibility(View.GONE);
                        mProgressView.setVisibility(View.VISIBLE);

                        // 请求个人信息成功则保存信息并更新页面
                        UserInfoConfigs userInfoConfigs = UserInfoConfigs.getInstance();
                        // Every field is stored before updateLoadUrl runs, so the rebuilt URL
                        // carries the new user_id.
                        userInfoConfigs.setId(data.id);
                        userInfoConfigs.setMobile(data.mobile);
                        userInfoConfigs.setUserName(data.username);
                        userInfoConfigs.setTrueName(data.truename);
                        userInfoConfigs.setSex(data.sex);
                        userInfoConfigs.setAvatar(data.avatar);
                        userInfoConfigs.setRole(data.role);
                        userInfoConfigs.setIsVip(data.isVip);
                        userInfoConfigs.setVipEndtime(data.vipEndtime);
                        userInfoConfigs.setStudentId(data.studentId);
                        userInfoConfigs.setStudentState(data.studentState);
                        userInfoConfigs.setSchoolId(data.schoolId);
                        userInfoConfigs.setSchoolName(data.schoolName);
                        userInfoConfigs.setClassId(data.classId);
                        userInfoConfigs.setClassName(data.className);
                        userInfoConfigs.setGradeId(data.gradeId);
                        userInfoConfigs.setGradeName(data.gradeName);
                        userInfoConfigs.setVersionId(data.versionId);
                        userInfoConfigs.setPeriod(data.period);
                        userInfoConfigs.setPeriodName(data.periodName);
                        userInfoConfigs.setUserId(data.userId);
                        updateLoadUrl();
                        // Runs after updateLoadUrl, so loading uses the new URL.
                        initDatas();
                    }

                    @Override
                    public void onFailure(String code, String message, boolean isNetError) {
                        Log.w("HomeWorkFragment", "getUserInfo onFailure code: " + code);
                        // No retry happens here; a later refreshView issues the requests again.
                        mNoNetworkView.setVisibility(View.VISIBLE);
                        mProgressView.setVisibility(View.GONE);
                    }
                };
        request.setObserverCallback(callback);
        request.subscribe();
    }


    private void getBaseInfo() {
        // Resolution is sent as "size" only when it is non-empty.
        String mResolution = MobileUtil.getScreenDpiInfo(getActivity());
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("app_id", BuildConfigs.getInstance().getAppId());
        requestMap.put("mobile_sys", "android");
        if (!TextUtils.isEmpty(mResolution)) {
            requestMap.put("size", mResolution);
        }
        requestMap.put("app_version", "1.3.3");

        RetrofitRequestManager<List<SystemInfoEntity>> request = new
                RetrofitRequestManager<>(getActivity());
        request.setSourceObservable(RetrofitServiceManager.getInstance()
                .requestBaseInfo(requestMap));
        ObserverCallback<List<SystemInfoEntity>> callback = new
                ObserverCallback<List<SystemInfoEntity>>() {
                    @Override
                    public void onSuccess(List<SystemInfoEntity> data) {
                        // 请求基础信息成功则保存，再去请求个人信息
                        PreferencesManager.getInstance(getActivity()).writeSystemInfoArrayJson(new Gson().toJson(data));
                        Log.w("HomeWorkFragment", "getBaseInfo onSuccess data: " +
                                PreaseUtils.parseSystemInfoJson(getActivity()));

                        Log.w("HomeWorkFragment", "getBaseInfo onSuccess data: " + data);
                        Log.w("HomeWorkFragment", "getBaseInfo onSuccess data[size]: " +
                                data.size());
                        mNoNetworkView.setVisibility(View.GONE);
                        mProgressView.setVisibility(View.VISIBLE);

                        // The config is applied only for exactly one entry; otherwise user info is
                        // requested with the current config.
                        if (data != null && data.size() == 1) {
                            // 只有一条配置时更新配置并请求个人信息
                            PreaseUtils.updateBuildConfigs(getActivity());
                            // BuildConfigs is updated before getUserInfo, which reads the token
                            // and base URL at call time, so the request uses the new values.
                            getUserInfo();
                        } else {
                            getUserInfo();
                        }
                    }

                    @Override
                    public void onFailure(String code, String message, boolean isNetError) {
                        Log.w("HomeWorkFragment", "getBaseInfo onFailure code: " + code);
                        mNoNetworkView.setVisibility(View.VISIBLE);
                        mProgressView.setVisibility(View.GONE);
                    }
                };
        request.setObserverCallback(callback);
        request.subscribe();
    }


    @Override
    public void onSuccessful(RequestTypeEnum mType, Object data) {
        super.onSuccessful(mType, data);
        // Only MODIFY_CLASS results carrying UserInfoData are handled here; every other result
        // goes to the superclass alone.
        if (mType.equals(RequestTypeEnum.MODIFY_CLASS)
                && data instanceof UserInfoData) {
            UserInfoData changeClassData = (UserInfoData) data;
            UserInfoConfigs userInfoConfigs = UserInfoConfigs.getInstance();
            userInfoConfigs.setClassId(changeClassData.getClass_id());
            userInfoConfigs.setClassName(changeClassData.getClass_name());
            userInfoConfigs.setSchoolId(changeClassData.getSchool_id());
            userInfoConfigs.setSchoolName(changeClassData.getSchool_name());
            // Posted after the stored class and school are updated, so listeners that read
            // UserInfoConfigs see the new values; the home UI is rebuilt afterwards.
            EventBusManager.getInstance().post(new EventBusManager.MessageEvent(20000100));
            initHomeUI();
        }
    }

    /**
     *  更新 H5 的 url，首页默认进未完成
     */
    private void updateLoadUrl() {
        // Stays false when there are no arguments, for example when the fragment is built with its
        // constructor.
        boolean isDisplayHomeAsUpEnabled = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            isDisplayHomeAsUpEnabled = bundle.getBoolean("isDisplayHomeAsUpEnabled");
        }
        // With an empty base URL, mLoadurl keeps its previous value.
        if (!TextUtils.isEmpty(BuildConfigs.getInstance().getH5Url())) {
            // The boolean is turned into 1 or 0 for showBack.
            mLoadurl = H5PathUtils.h5Unfinished(isDisplayHomeAsUpEnabled?1:0);
        }
    }
}
