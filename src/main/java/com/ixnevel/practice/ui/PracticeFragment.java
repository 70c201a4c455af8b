/*
 * Hosts an H5 page whose load URL depends on server configuration and the signed-in user's
 * profile. Each time views are set up or refreshed, it either fetches app base info first, when
 * BuildConfigs asks for module init, or goes straight to user info. A successful base-info call
 * caches the raw list in preferences, may rewrite BuildConfigs URLs, then chains into the
 * user-info call. User-info success copies the profile into the UserInfoConfigs singleton, sets
 * mLoadurl and calls initDatas, while either failure shows the no-network view. A later
 * MODIFY_CLASS result patches class and school fields and rebuilds the home UI.
 */
package com.ixnevel.practice.ui;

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
import com.ixnevel.practice.core.network.RetrofitServiceManager;
import com.ixnevel.practice.utils.PreaseUtils;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.PreferencesManager;
import com.galnerex.mrouter.core.UserInfoConfigs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PracticeFragment extends H5Fragment {

    private static final String TAG = "PracticeFragment";

    public static PracticeFragment newInstance() {
        return newInstance(false);
    }

    /**
     * The flag is kept in the arguments Bundle so it survives fragment recreation; updateLoadUrl
     * reads it back and passes it to the H5 path as 1 or 0.
     */
    public static PracticeFragment newInstance(boolean isDisplayHomeAsUpEnabled) {
        PracticeFragment fragment = new PracticeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDisplayHomeAsUpEnabled", isDisplayHomeAsUpEnabled);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        isInitModule();
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        // Every refresh repeats the whole request chain, so base info is fetched again whenever
        // the init flag is still set.
        isInitModule();
    }

    private void isInitModule() {
        // When the flag is set, getBaseInfo runs first and calls getUserInfo itself on success;
        // otherwise the current config is used as is.
        if (BuildConfigs.getInstance().isIsInitModule()){

            getBaseInfo();

        }else {

            getUserInfo();
        }
    }

    public void getUserInfo() {
        Map<String, String> requestMap = new HashMap<>();
        // The token is read from BuildConfigs at call time, so a token set after the fragment was
        // created is still sent.
        requestMap.put("access-token", BuildConfigs.getInstance().getAccessToken());

        // The source Observable and the callback are both set before subscribe at the end of the
        // method.
        RetrofitRequestManager<UserInfoSettingEntity> request = new RetrofitRequestManager<>(getActivity());
        request.setSourceObservable(RetrofitServiceManager.getInstance().requestUserInfo(requestMap));
        request.setObserverCallback(new ObserverCallback<UserInfoSettingEntity>() {
            @Override
            public void onSuccess(UserInfoSettingEntity data) {
                // Clears any earlier failure state before the profile is stored and the page is
                // loaded again.
                mNoNetworkView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);

                // Each profile field overwrites the shared UserInfoConfigs singleton, so other
                // code reading it sees this response.
                UserInfoConfigs userInfoConfigs = UserInfoConfigs.getInstance();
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
                // mLoadurl is updated before initDatas is called, so initDatas sees the new URL.
                PracticeFragment.this.updateLoadUrl();
                PracticeFragment.this.initDatas();
            }

            @Override
            public void onFailure(String code, String message, boolean isHttpError) {
                Log.w(TAG, "getUserInfo onFailure code: " + code);
                // On failure the profile and mLoadurl keep their previous values; only the views
                // change.
                mNoNetworkView.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
            }
        });

        request.subscribe();
    }

    private void getBaseInfo() {
        String size = MobileUtil.getScreenDpiInfo(getActivity());
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("app_id", BuildConfigs.getInstance().getAppId());
        requestMap.put("mobile_sys", "android");
        // An empty density string leaves the size parameter out of the query entirely.
        if (!TextUtils.isEmpty(size)) {
            requestMap.put("size", size);
        }
        requestMap.put("app_version", "1.3.3");

        RetrofitRequestManager<List<SystemInfoEntity>> request = new RetrofitRequestManager<>(getActivity());
        request.setSourceObservable(RetrofitServiceManager.getInstance().requestBaseInfo(requestMap));
        request.setObserverCallback(new ObserverCallback<List<SystemInfoEntity>>() {
            @Override
            public void onSuccess(List<SystemInfoEntity> data) {

                // The whole list is written to preferences before its size is checked, because
                // PreaseUtils.updateBuildConfigs reads it back from there rather than taking the
                // list directly.
                String json = new Gson().toJson(data);
                PreferencesManager.getInstance(getActivity()).writeSystemInfoArrayJson(json);
                mNoNetworkView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
                // Only a response with exactly one entry updates BuildConfigs; otherwise user info
                // is requested with the current config.
                if (data!=null && data.size() == 1) {

                    // Reparses the JSON just written and copies the first entry's app id and URLs
                    // into BuildConfigs, so the getUserInfo call below is sent to the new second
                    // native URL.
                    PreaseUtils.updateBuildConfigs(getActivity());
                    Log.w(TAG, "getBaseInfo onSuccess data: " + PreaseUtils.parseSystemInfoJson(getActivity()));
                    getUserInfo();
                } else {
                    getUserInfo();
                }
            }

            @Override
            public void onFailure(String code, String message, boolean isHttpError) {
                Log.w(TAG, "getBaseInfo onFailure code: " + code);
                // A base-info failure ends the chain here; user info is not requested.
                mNoNetworkView.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
            }
        });

        request.subscribe();
    }


    /**
     * Only a MODIFY_CLASS result carrying UserInfoData is handled here; any other type or payload
     * gets just the superclass handling.
     */
    @Override
    public void onSuccessful(RequestTypeEnum type, Object data) {
        super.onSuccessful(type, data);

        if (type.equals(RequestTypeEnum.MODIFY_CLASS)) {
            if (data instanceof UserInfoData) {
                UserInfoData userInfo = (UserInfoData) data;
                UserInfoConfigs userInfoConfigs = UserInfoConfigs.getInstance();
                userInfoConfigs.setClassId(userInfo.getClass_id());
                userInfoConfigs.setClassName(userInfo.getClass_name());
                userInfoConfigs.setSchoolId(userInfo.getSchool_id());
                userInfoConfigs.setSchoolName(userInfo.getSchool_name());
                // The event is posted after the singleton is updated, so subscribers that read
                // UserInfoConfigs see the new class and school.
                EventBusManager.getInstance().post(new EventBusManager.MessageEvent(20000100));
                initHomeUI();
            }
        }
    }

    /**
     * Missing arguments leave the flag false, giving 0 for the H5 path. With an empty H5 base URL,
     * mLoadurl keeps whatever value it held before.
     */
    private void updateLoadUrl() {
        boolean isDisplayHomeAsUpEnabled = false;
        Bundle b = getArguments();
        if (b != null) {
            isDisplayHomeAsUpEnabled = b.getBoolean("isDisplayHomeAsUpEnabled");
        }
        if (!TextUtils.isEmpty(BuildConfigs.getInstance().getH5Url())) {
            mLoadurl = H5PathUtils.h5Practice(isDisplayHomeAsUpEnabled ? 1 : 0);
        }
    }
}
