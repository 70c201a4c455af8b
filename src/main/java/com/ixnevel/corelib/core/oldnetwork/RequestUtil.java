/*
 * Sends the app's backend requests through one shared Retrofit service and turns each JSON reply
 * into a typed result for a single listener. Each send method builds its form fields and starts
 * the call on the RxJava io scheduler, with results delivered on the Android main thread. The call
 * is subscribed to a ResultObserver tagged with a RequestTypeEnum. That observer reads the reply's
 * status: 1000 selects a per-type branch that builds entities, by hand or with fastjson, and other
 * statuses pass the server's msg on as a failure. A second pass handles request types whose
 * success is a boolean result field. The caller must assign mOnHttpCallBack before a reply
 * arrives, because the observers report through that field. Small getters give empty defaults when
 * a key is missing or malformed.
 */
package com.ixnevel.corelib.core.oldnetwork;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.example.ui.entity.UserInfoEntity;
import com.ixnevel.corelib.entity.StudySectionEntity;
import com.ixnevel.corelib.entity.StudySectionItemEntity;
import com.ixnevel.corelib.entity.TopicListEntity;
import com.ixnevel.corelib.entity.data.DubbingVideoData;
import com.ixnevel.corelib.entity.data.DubbingVideoListData;
import com.ixnevel.corelib.entity.data.UpdateAppData;
import com.ixnevel.corelib.entity.data.UserInfoData;
import com.ixnevel.corelib.entity.dub.AssumedRoleUserEntity;
import com.ixnevel.corelib.entity.dub.CloudStorageEntity;
import com.ixnevel.corelib.entity.dub.CloudStorageTokenEntity;
import com.ixnevel.corelib.entity.dub.CredentialsEntity;
import com.ixnevel.corelib.entity.dub.DubbingSubtitleListEntity;
import com.ixnevel.corelib.entity.dub.VideoDubbingEntity;
import com.ixnevel.corelib.entity.dub.VideoDubbingInfoEntity;
import com.ixnevel.corelib.entity.dub.VideoDubrecordEntity;
import com.ixnevel.corelib.entity.dub.VideoEntity;
import com.ixnevel.corelib.entity.dub.VideoInfoEntity;
import com.ixnevel.corelib.entity.dub.VideoLetterEntity;
import com.ixnevel.corelib.utils.LogUtils;
import com.galnerex.mrouter.core.BuildConfigs;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求回调统一在此处理
 */
public class RequestUtil {

    /**
     * Tag used by the debug log in onNext and by the error logs in the safe getters at the bottom
     * of the class.
     */
    private static final String TAG = "RequestUtil";
    /**
     * Read only in the COMPARE_VERIFICATION_CODE branch of the second pass, where "getpass" and
     * "reg" select different success payloads.
     */
    private String mCompareVerificationCodeType;

    /**
     * The payload type differs per request: it can be an entity, a list, or the marker string
     * "ic_success". Callers therefore switch on requestType before casting the result.
     */
    public interface OnHttpCallBack<T> {
        /**
         * requestType is the tag given to the ResultObserver when the request was sent, so one
         * listener can tell concurrent replies apart.
         */
        void onSuccessful(RequestTypeEnum requestType, T result);

        /**
         * Receives either the server's msg text or the network error text built from
         * INVABLE_ERROR.
         */
        void onFaild(String errormsg);

    }

    /**
     * The observers read this raw-typed field when a reply arrives, not when the request is sent.
     * Assigning a different listener therefore also redirects replies to requests that are already
     * in flight.
     */
    public OnHttpCallBack mOnHttpCallBack;

    /**
     * Prefix for failures from parse exceptions and stream errors. In debug builds the exception's
     * text is appended to it.
     */
    private String INVABLE_ERROR = "网络异常,请检查网络";

    /**
     * Construction goes through newInstance, so each caller holds its own instance and its own
     * listener slot.
     */
    private RequestUtil() {
    }

    /**
     * Returns a new object on every call. Two screens using separate instances do not overwrite
     * each other's mOnHttpCallBack.
     */
    public static RequestUtil newInstance() {
        return new RequestUtil();
    }


    /**v2登录接口*/
    public void sendLoginRequest(String username,String pass) {

        // The fixed third argument "0" is sent alongside the credentials. The reply is handled by
        // the branch shared with GET_USER_INFO, which yields a UserInfoEntity only for role "1".
        RetrofitClient.getInstance().getAPIService2().loginAPI2(username, pass, "0").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver(RequestTypeEnum.LOGIN));
    }


    /**v2注册接口*/
    public void sendRegisterRequest(String phone, String pass, String vcode) {
        // Sends the fixed flag "1" with the phone, password and code. On success the listener gets
        // only the "ic_success" marker, not any user data.
        RetrofitClient.getInstance().getAPIService2().registerAPI2(phone, pass, vcode, "1").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver
                (RequestTypeEnum.REGISTER));
    }



    /**v2首次登陆验证手机是否账号已绑定*/
    public void sendIsBind_PhoneRequest(String mobile) {
        // The mobile number is sent as a form field map. A status of 1000 is reported as
        // "ic_success" with no payload.
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        RetrofitClient.getInstance().getAPIService2().compareIsBind_PhoneAPI2(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver(RequestTypeEnum
                .COMPARE_BIND_PHONE));
    }


    /**v2忘记密码验证码验证*/
    public void sendRetPasswordRequest(String btnType, String name, String phone, String vcode,
                                        String editString, String repeatPassword, String forgetpass) {

            // The new password and its repeat go to the service as two separate arguments,
            // together with the phone and verification code. Success yields the "ic_success"
            // marker.
            RetrofitClient.getInstance().getAPIService2().resetFindPasswordAPI2(phone, vcode, editString, repeatPassword)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver(RequestTypeEnum.RESET_FIND_PASSWORD));

    }

    /**v2修改班级*/
    public void sendModifyClassRequest(String token , String classid) {
        // The token travels as the "access-token" form field. The MODIFY_CLASS reply is parsed
        // into UserInfoData, and no callback fires if the data object is absent.
        HashMap<String, String> paramsMap = new HashMap();
        paramsMap.put("access-token", token);
        paramsMap.put("class_id", classid);
        RetrofitClient.getInstance().getAPIService2().modifyclassAPI2(paramsMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.MODIFY_CLASS));
    }


    /**v2查看用户信息*/
    public void sendUpdateUserInfoRequest(String token) {
        // GET_USER_INFO shares the LOGIN parsing branch, so a successful reply produces the same
        // UserInfoEntity shape as a login.
        HashMap<String, String> logininMap = new HashMap();
        logininMap.put("access-token", token);

        RetrofitClient.getInstance().getAPIService2().updateUserinfoAPI2(logininMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.GET_USER_INFO));
    }

    /**v2老密码设置新密码*/
    public void sendModifyPasswordByOldPassRequest(String token, String uid, String curpass, String newpass) {
        // newpass fills both the new-password and repeat-password arguments, so the confirmation
        // sent always matches the new value.
        RetrofitClient.getInstance().getAPIService2().modifypasswordByoldAPI2(token,curpass,newpass,newpass)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.FMODIFY_PASSWORD_BY_OLD));
    }


    /**v2修改姓名*/
    public void sendMdifyNameRequest(String token, String uid, String name) {
        // The fixed "type" value "baseInfo" goes with the new truename. The reply is parsed into
        // UserInfoData like the other profile edits.
        HashMap<String, String> signInMap = new HashMap();
        signInMap.put("access-token", token);
        signInMap.put("truename", name);
        signInMap.put("type", "baseInfo");
        RetrofitClient.getInstance().getAPIService2().modifyNameAPI2(signInMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.MODIFY_NAME));
    }

    /**v2绑定手机号*/
    public void sendCompareVerificationCodeToBangDingMobileRequest(String token, String uid , String vcode) {
        // The value passed in as uid is sent under the "mobile" key, and vcode under "verifycode".
        // The reply is parsed into UserInfoData.
        HashMap<String, String> bangding = new HashMap();
        bangding.put("access-token", token);
        bangding.put("mobile", uid);
        bangding.put("verifycode", vcode);
        RetrofitClient.getInstance().getAPIService2().bangdingMobileAPI2(bangding).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.BANGDING_MOBILE));
    }


    /**v2检查更新*/
    public void sendUpdateAppVersion(String appId) {
        // The platform is sent under the key "mobil_sys" with the value "android". UPDATEAPP calls
        // back only when the reply contains a data object.
        HashMap<String, String> paramsMap = new HashMap();
        paramsMap.put("app_id", appId);
        paramsMap.put("mobil_sys", "android");

        RetrofitClient.getInstance().getAPIService2().updateAppAPI2(paramsMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.UPDATEAPP));

    }




    /**v2使用兑换码*/
    public void sendUseRedeemCode(String token, String code) {
        HashMap<String, String> paramsMap = new HashMap();
        paramsMap.put("access-token", token);
        paramsMap.put("use", "1");
        paramsMap.put("code", code);
        // The token, the code and the fixed flag "1" are passed to the service as separate
        // arguments. Success yields "ic_success".
        RetrofitClient.getInstance().getAPIService2().useRedeemCodeAPI2(token,code,"1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.USEREDEEMCODE));

    }




    /**v2更新头像*/
    public void sendUpdateHeaderPHoto(File mFile, String token) {
        // The file is wrapped as a multipart/form-data body and sent as the form part
        // "User[avatar]" under its own file name. The listener is called only when the reply's
        // data.result is a non-empty string.
        final RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), mFile);
        MultipartBody.Part headPictureFileName =
                MultipartBody.Part.createFormData("User[avatar]", mFile.getName(), requestBody);

        RetrofitClient.getInstance().getAPIService2().updatePhotoAPI2(token, headPictureFileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.UPDATE_PHOTO));
    }


    /** 今日推荐视频*/
    public void sendTodayRecomm(String token) {
        // The reply's data field is read as a top-level array of videos, not an object.
        Map<String, String> fields = new HashMap<>();
        fields.put("access-token", token);
        RetrofitClient.getInstance().getAPIService2().todayRecomm(fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.TODAY_RECOMM));
    }


    /**视频列表接口*/
    public void sendVideoIndexList(String token, String period, String type, String page) {
        // The page number is passed through as a string. The page size is fixed at 20 through the
        // "num" field, and the reply carries next_page and no_data for paging.
        Map<String, String> fields = new HashMap<>();
        fields.put("access-token", token);
        fields.put("period", period);
        fields.put("type", type);
        fields.put("page", page);
        fields.put("num", "20");
        RetrofitClient.getInstance().getAPIService2().videoIndexList(fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.VIDEO_INDEX_LIST));
    }

    /**类型列表接口*/
    public void sendVideoGetQuery(String token) {
        // The reply holds the period and type filter lists. The parser prepends an "all" entry to
        // each of them.
        Map<String, String> fields = new HashMap<>();
        fields.put("access-token", token);

        RetrofitClient.getInstance().getAPIService2().videoGetQuery(fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.VIDEO_GET_QUERY));
    }

    /**视频详情接口*/
    public void sendVideoContentInfo(String token, String videoKey) {
        // The video is selected by video_key. The reply's topic_list must be present, or the whole
        // reply is reported as a failure.
        Map<String, String> fields = new HashMap<>();
        fields.put("access-token", token);
        fields.put("video_key", videoKey);
        RetrofitClient.getInstance().getAPIService2().videoContentInfo(fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.VIDEO_CONTENT_INFO));
    }

    /**我的视频接口*/
    public void sendVideoDubrecordIndex(String token, String page) {
        // This list is paged 20 records at a time, the same fixed size as the video index list.
        Map<String, String> fields = new HashMap<>();
        fields.put("access-token", token);
        fields.put("page", page);
        fields.put("num", "20");
        RetrofitClient.getInstance().getAPIService2().videoDubrecordIndex(fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.VIDEO_UDUBRECORD_LIST));
    }

    /**查看相关视频*/
    public void sendVideoRelated(String token,String videoKey) {
        // The reply is a top-level data array of related videos. Each element is parsed into a
        // VideoEntity.
        Map<String, String> fields = new HashMap<>();
        fields.put("access-token", token);
        fields.put("video_key", videoKey);
        RetrofitClient.getInstance().getAPIService2().videoRelated(fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.VIDEO_RELATED));
    }


    /**配音内容接口*/
    public void sendVideoDubbingContent(String token,String videoKey) {
        // The reply carries the subtitle lines to dub. Their begin and end times are read as
        // numbers.
        Map<String, String> fields = new HashMap<>();
        fields.put("access-token", token);
        fields.put("video_key", videoKey);
        RetrofitClient.getInstance().getAPIService2().videoDubbingContent(fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.VIDEO_DUBBING_CONTENT));
    }

    /**配音记录内容*/
    public void sendvideoDubrecordContent(String token,String id) {
        // A record is selected by its id. Subtitle times in this reply stay as strings, unlike in
        // the dubbing-content reply.
        Map<String, String> fields = new HashMap<>();
        fields.put("access-token", token);
        fields.put("id", id);
        RetrofitClient.getInstance().getAPIService2().videoDubrecordContent(fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.VIDEO_DUBRECORD_CONTENT));
    }


    /**阿里云存储地址列表*/
    public void getCloudStorageList(String accessToken) {
        // Returns the storage targets as a list of CloudStorageEntity, each carrying a weight and
        // a retry limit read as integers.
        Map<String, String> fields = new HashMap<>();
        fields.put("access-token", accessToken);
        RetrofitClient.getInstance().getAPIService2().getCloudStorageList(fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.CLOUD_STORAGE_LIST));
    }

    /**阿里云获取临时token*/
    public void getCloudStorageToken(String accessToken, String type) {
        // cloud_type selects the storage whose temporary credentials are requested. The reply's
        // RequestId, AssumedRoleUser and Credentials objects are copied into one entity.
        Map<String, String> fields = new HashMap<>();
        fields.put("access-token", accessToken);
        fields.put("cloud_type", type);
        RetrofitClient.getInstance().getAPIService2().getCloudStorageToken(fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.CLOUD_STORAGE_TOKEN));
    }

    /**录音保存接口*/
    public void sendDubbingSave(String token, Map<String, String> params) {
        // The token is passed separately, and the caller's params map goes to the service as
        // given. Success yields only "ic_success".
        RetrofitClient.getInstance().getAPIService2().getDubbingSave(token,params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver(RequestTypeEnum.DUBBING_SAVE));
    }

    /**
     * 统一的接口回调
     */
    private class ResultObserver implements Observer<String> {
        /**
         * This tag is fixed for the life of the subscription. It selects the parsing branch and is
         * echoed back to the listener.
         */
        private RequestTypeEnum requestTypeEnum;

        public ResultObserver(RequestTypeEnum requestType) {
            this.requestTypeEnum = requestType;
        }

        /**
         * The Disposable is not stored, so nothing in this class cancels a request once it has
         * been subscribed.
         */
        @Override
        public void onSubscribe(Disposable d) {
        }

        /**
         * Each reply is handled in two sequential passes. The first covers status-based types, and
         * the second covers types that report success through a boolean "result" field.
         */
        @Override
        public void onNext(String ret) {

            try {

                // A reply that is not a JSON object throws here. The outer catch then reports it
                // with the network error text.
                JSONObject resultJsonObject = new JSONObject(ret);
                LogUtils.debug(TAG, "resultJsonapi2: " + requestTypeEnum);

                // optInt yields 0 when "status" is missing or not numeric, so such replies go to
                // the failure path.
                int status = resultJsonObject.optInt("status");// 1000 成功
                String errormsg = resultJsonObject.optString("msg");

                if (status==1000){

                    // A request type with no case below produces no callback from this switch.
                    switch (requestTypeEnum) {

                        case UPDATEAPP: {
                            // When data is present, fastjson maps it straight onto UpdateAppData.
                            // When data is missing, no callback fires.
                            JSONObject dataJo = resultJsonObject.optJSONObject("data");
                            if(dataJo!=null){
                                UpdateAppData updateAppData = JSON.parseObject(dataJo.toString(), UpdateAppData.class);
                                mOnHttpCallBack.onSuccessful(requestTypeEnum, updateAppData);
                            }

                            break;
                        }

                        case LOGIN:
                        case GET_USER_INFO:
                        {

                            // data and user_info are dereferenced without checks. If either is
                            // absent, the resulting exception is caught below and reported as the
                            // network error text.
                            JSONObject logindata = resultJsonObject.optJSONObject("data");

                            JSONObject user_info = logindata.optJSONObject("user_info");
                            JSONObject role_info = logindata.optJSONObject("role_info");
                            // Role "1" builds a UserInfoEntity and role "2" reports a failure. Any
                            // other role value produces no callback at all.
                            String role = user_info.optString("role");
                            //学生角色
                            if (role != null && role.equals("1")) {
                                UserInfoEntity userntity = new UserInfoEntity();
                                // Identity and school fields come from role_info. The token comes
                                // from data.access_token, and contact and profile fields come from
                                // user_info.
                                userntity.setUser_Token(logindata.optString("access_token"));
                                userntity.setUser_id(role_info.optString("user_id"));
                                userntity.setId(role_info.optString("id"));

                                userntity.setSchool_id(role_info.optString("school_id"));
                                userntity.setClass_id(role_info.optString("class_id"));
                                userntity.setGrade_id(role_info.optString("grade_id"));
                                userntity.setSchool_id_text(role_info.optString("school_name"));
                                userntity.setClass_id_text(role_info.optString("class_name"));
                                userntity.setMobile(user_info.optString("mobile"));
                                // The avatar field is treated as a relative path and appended to a
                                // fixed host prefix.
                                userntity.setAvatar("http://avatar-storage.example" + user_info.optString("avatar"));
                                userntity.setTruename(user_info.optString("truename"));
                                userntity.setUsername(user_info.optString("username"));

                                userntity.setVip_use_code(user_info.optString("vip_use_code"));
                                userntity.setVip_endtime(user_info.optString("vip_endtime"));
                                // These two fields use the safe getters, so a missing key gives 0
                                // or "" rather than aborting the login parse.
                                userntity.isVip = getInt(user_info, "is_vip");

                                userntity.appAvater = getString(user_info, "app_avater");

                                mOnHttpCallBack.onSuccessful(requestTypeEnum, userntity);
                            } else if (role != null && role.equals("2")) {
                                mOnHttpCallBack.onFaild("该账号是老师账号,不能使用");
                            }

                            break;
                        }

                        case REGISTER: {


                            // "ic_success" serves as a plain success marker for requests whose
                            // reply body the caller does not need.
                            mOnHttpCallBack.onSuccessful(requestTypeEnum, "ic_success");
                            break;
                        }

                        case MODIFY_NAME:
                        case MODIFY_CLASS:
                        case BANGDING_MOBILE:{


                            // The three profile edits share one parse. Their data object is mapped
                            // onto UserInfoData by fastjson.
                            JSONObject dataJo = resultJsonObject.optJSONObject("data");
                            if(dataJo!=null){
                                UserInfoData userInfoData = JSON.parseObject(dataJo.toString(), UserInfoData.class);
                                mOnHttpCallBack.onSuccessful(requestTypeEnum, userInfoData);
                            }

                            break;
                        }

                        case UPDATE_PHOTO: {

                            JSONObject photodata = resultJsonObject.optJSONObject("data");
                            if (photodata != null) {
                                // optString returns "" for a missing key. Together with the
                                // emptiness check, a reply without a URL therefore produces no
                                // callback.
                                String photourl = photodata.optString("result");
                                if (photourl != null && !TextUtils.isEmpty(photourl)) {
                                    mOnHttpCallBack.onSuccessful(RequestTypeEnum.UPDATE_PHOTO, photourl);
                                }
                            }
                            break;
                        }

                        // This and the next three cases carry no payload. Only the "ic_success"
                        // marker reaches the listener.
                        case FMODIFY_PASSWORD_BY_OLD: {
                            mOnHttpCallBack.onSuccessful(requestTypeEnum, "ic_success");
                            break;
                        }

                        case USEREDEEMCODE:
                            mOnHttpCallBack.onSuccessful(requestTypeEnum, "ic_success");
                            break;

                            case COMPARE_BIND_PHONE:
                            mOnHttpCallBack.onSuccessful(requestTypeEnum, "ic_success");

                            break;

                        case RESET_FIND_PASSWORD: {
                            mOnHttpCallBack.onSuccessful(requestTypeEnum, "ic_success");
                            break;
                        }

                            case  TODAY_RECOMM:{
                                // getArray gives an empty array when data is missing or not an
                                // array, so the listener then receives an empty list rather than a
                                // failure.
                                List<DubbingVideoData> datas = new ArrayList();
                                JSONArray data = getArray(resultJsonObject, "data");
                                for (int i = 0; i < data.length(); i++) {
                                    DubbingVideoData entity = new DubbingVideoData();
                                    try {
                                        // A non-object element throws here and is skipped by the
                                        // inner catch. For example, five elements with one bad
                                        // entry produce a list of four.
                                        JSONObject itemJO = data.getJSONObject(i);
                                        entity.videoKey = getString(itemJO, "video_key");
                                        entity.title = getString(itemJO, "title");
                                        entity.duration = getString(itemJO, "duration");
                                        entity.imgpath = getString(itemJO, "imgpath");
                                        entity.doneMark = getInt(itemJO, "done_mark");
                                        entity.free = getInt(itemJO, "free");

                                        datas.add(entity);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                mOnHttpCallBack.onSuccessful(requestTypeEnum, datas);

                                break;
                            }

                            case VIDEO_INDEX_LIST: {
                                // If data is missing, newData is null, but the safe getters catch
                                // that. The listener then gets an empty video list with nextPage
                                // and noData set to "".
                                DubbingVideoListData peiYinVideoListData = new DubbingVideoListData();
                                List<DubbingVideoData> datas = new ArrayList();
                                JSONObject newData = resultJsonObject.optJSONObject("data");
                                JSONArray videoList = getArray(newData, "video_list");
                                // next_page and no_data are kept as strings for the caller's
                                // paging logic.
                                peiYinVideoListData.nextPage = getString(newData, "next_page");
                                peiYinVideoListData.noData = getString(newData, "no_data");
                                for (int i = 0; i < videoList.length(); i++) {
                                    DubbingVideoData entity = new DubbingVideoData();
                                    try {
                                        JSONObject itemJO = videoList.getJSONObject(i);
                                        entity.videoKey = getString(itemJO, "video_key");
                                        entity.title = getString(itemJO, "title");
                                        entity.duration = getString(itemJO, "duration");
                                        entity.imgpath = getString(itemJO, "imgpath");
                                        entity.doneMark = getInt(itemJO, "done_mark");
                                        entity.free = getInt(itemJO, "free");

                                        datas.add(entity);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                peiYinVideoListData.videoList = datas;
                                mOnHttpCallBack.onSuccessful(requestTypeEnum, peiYinVideoListData);
                                break;
                            }

                            case VIDEO_GET_QUERY: {
                                // A synthetic "全部" entry with id "0", marked selected, is placed
                                // first. For example, three server periods give a list of four.
                                StudySectionEntity sectionEntity = new StudySectionEntity();
                                JSONObject newData = resultJsonObject.optJSONObject("data");

                                List<StudySectionItemEntity> periodLists = new ArrayList();
                                StudySectionItemEntity allEntity = new StudySectionItemEntity();
                                allEntity.id = "0";
                                allEntity.name = "全部";
                                allEntity.isSelect = true;
                                periodLists.add(allEntity);
                                // getJSONArray throws when "periods" is missing, which fails the
                                // whole reply through the outer catch.
                                JSONArray periods = newData.getJSONArray("periods");
                                for (int i = 0; i < periods.length(); i++) {
                                    StudySectionItemEntity entity = new StudySectionItemEntity();
                                    JSONObject periodItem = periods.getJSONObject(i);
                                    entity.id = getString(periodItem, "id");
                                    entity.name = getString(periodItem, "name");
                                    periodLists.add(entity);
                                }
                                sectionEntity.periods = periodLists;

                                List<StudySectionItemEntity> typeLists = new ArrayList();
                                // Same synthetic first entry as for periods, so index 0 of the
                                // type list is always the preselected "all" option.
                                StudySectionItemEntity allT = new StudySectionItemEntity();
                                allT.id = "0";
                                allT.name = "全部";
                                allT.isSelect = true;
                                typeLists.add(allT);
                                JSONArray types = newData.getJSONArray("types");
                                for (int i = 0; i < types.length(); i++) {
                                    StudySectionItemEntity entity = new StudySectionItemEntity();
                                    JSONObject typeItem = types.getJSONObject(i);
                                    entity.id = getString(typeItem, "id");
                                    entity.name = getString(typeItem, "name");
                                    typeLists.add(entity);
                                }
                                sectionEntity.types = typeLists;

                                mOnHttpCallBack.onSuccessful(requestTypeEnum, sectionEntity);
                                break;
                            }

                            case VIDEO_CONTENT_INFO: {
                                // The scalar fields fall back to "" when absent, but a missing
                                // topic_list throws and fails the reply.
                                JSONObject newData = resultJsonObject.optJSONObject("data");
                                VideoInfoEntity entity = new VideoInfoEntity();
                                entity.videoKey = getString(newData, "video_key");
                                entity.title = getString(newData, "title");
                                entity.videoDesc = getString(newData, "video_desc");
                                List<TopicListEntity> topicLists = new ArrayList();
                                JSONArray topicList = newData.getJSONArray("topic_list");
                                for (int i = 0; i < topicList.length(); i++) {
                                    TopicListEntity topEntity = new TopicListEntity();
                                    JSONObject topic = topicList.getJSONObject(i);
                                    topEntity.topic1 = getString(topic, "topic1");
                                    topEntity.topic2 = getString(topic, "topic2");
                                    topicLists.add(topEntity);
                                }
                                entity.topicList = topicLists;
                                entity.speed = getString(newData, "speed");
                                entity.duration = getString(newData, "duration");
                                entity.orgPath = getString(newData, "org_path");
                                entity.imgpath = getString(newData, "imgpath");
                                mOnHttpCallBack.onSuccessful(requestTypeEnum, entity);
                                break;
                            }
                            case VIDEO_UDUBRECORD_LIST: {
                                // optJSONArray returns null when dubbing_list is absent. The
                                // length call then throws, and the outer catch reports a failure.
                                List<VideoDubrecordEntity> datas = new ArrayList();
                                JSONObject newData = resultJsonObject.optJSONObject("data");
                                JSONArray dubbingList = newData.optJSONArray("dubbing_list");
                                for (int i = 0; i < dubbingList.length(); i++) {
                                    VideoDubrecordEntity entity = new VideoDubrecordEntity();
                                    try {
                                        JSONObject itemJO = dubbingList.getJSONObject(i);
                                        entity.id = getString(itemJO, "id");
                                        entity.title = getString(itemJO, "title");
                                        entity.average = getString(itemJO, "average");
                                        entity.created = getString(itemJO, "created");
                                        entity.free = getInt(itemJO, "free");
                                        datas.add(entity);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                mOnHttpCallBack.onSuccessful(requestTypeEnum, datas);
                                break;
                            }
                            case VIDEO_RELATED: {
                                List<VideoEntity> datas = new ArrayList();
                                // Here data is a top-level array. If it is missing, the null array
                                // fails the reply through the outer catch.
                                JSONArray newData = resultJsonObject.optJSONArray("data");
                                for (int i = 0; i < newData.length(); i++) {
                                    VideoEntity entity = new VideoEntity();
                                    try {
                                        JSONObject itemJO = newData.getJSONObject(i);
                                        entity.videoKey = getString(itemJO, "video_key");
                                        entity.doneMark = getInt(itemJO, "done_mark");
                                        entity.title = getString(itemJO, "title");
                                        entity.duration = getString(itemJO, "duration");
                                        entity.imgpath = getString(itemJO, "imgpath");
                                        entity.free = getInt(itemJO, "free");
                                        datas.add(entity);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                mOnHttpCallBack.onSuccessful(requestTypeEnum, datas);
                                break;
                            }

                            case VIDEO_DUBRECORD_CONTENT: {
                                // Subtitle begin and end times are stored as strings here, while
                                // VIDEO_DUBBING_CONTENT reads the same keys as longs.
                                VideoDubbingInfoEntity entity = new VideoDubbingInfoEntity();
                                JSONObject newData = resultJsonObject.optJSONObject("data");
                                entity.id = getString(newData, "id");
                                entity.userId = getString(newData, "user_id");
                                entity.average = getString(newData, "average");
                                entity.dubPath = getString(newData, "dub_path");
                                entity.videoKey = getString(newData, "video_key");
                                entity.title = getString(newData, "title");
                                entity.duration = getString(newData, "duration");
                                entity.imgpath = getString(newData, "imgpath");
                                entity.orgPath = getString(newData, "org_path");

                                entity.vocalremovePath = getString(newData, "vocalremove_path");
                                entity.audioPath = getString(newData, "audio_path");

                                List<DubbingSubtitleListEntity> videoLetters = new ArrayList();
                                // Unlike the list cases above, there is no per-element catch. One
                                // malformed subtitle entry fails the entire reply.
                                JSONArray videoList = newData.getJSONArray("dubbing_subtitle_list");
                                for (int i = 0; i < videoList.length(); i++) {
                                    DubbingSubtitleListEntity dubbingEntity = new DubbingSubtitleListEntity();
                                    JSONObject videoSubTitle = videoList.getJSONObject(i);
                                    dubbingEntity.id = getString(videoSubTitle, "id");
                                    dubbingEntity.average = getString(videoSubTitle, "average");
                                    dubbingEntity.testResult = getString(videoSubTitle, "test_result");
                                    dubbingEntity.engText = getString(videoSubTitle, "eng_text");

                                    dubbingEntity.chText = getString(videoSubTitle, "ch_text");
                                    dubbingEntity.beginTime = getString(videoSubTitle, "begin_time");
                                    dubbingEntity.endTime = getString(videoSubTitle, "end_time");
                                    dubbingEntity.score = getString(videoSubTitle, "score");
                                    videoLetters.add(dubbingEntity);
                                }
                                entity.dubbingSubtitleList = videoLetters;
                                mOnHttpCallBack.onSuccessful(requestTypeEnum, entity);
                                break;
                            }
                            case VIDEO_DUBBING_CONTENT: {
                                // begin_time and end_time go through getLong, so a missing or
                                // non-numeric time becomes 0.
                                VideoDubbingEntity entity = new VideoDubbingEntity();
                                JSONObject newData = resultJsonObject.optJSONObject("data");
                                entity.videoKey = getString(newData, "video_key");
                                entity.title = getString(newData, "title");
                                entity.duration = getString(newData, "duration");
                                entity.orgPath = getString(newData, "org_path");

                                entity.vocalremovePath = getString(newData, "vocalremove_path");
                                entity.audioPath = getString(newData, "audio_path");
                                entity.imgpath = getString(newData, "imgpath");
                                List<VideoLetterEntity> videoLetters = new ArrayList();
                                JSONArray videoList = newData.getJSONArray("video_subtitle_list");
                                for (int i = 0; i < videoList.length(); i++) {
                                    VideoLetterEntity letterEntity = new VideoLetterEntity();
                                    JSONObject videoSubTitle = videoList.getJSONObject(i);
                                    letterEntity.vsubtitleId = getString(videoSubTitle, "vsubtitle_id");
                                    letterEntity.engText = getString(videoSubTitle, "eng_text");
                                    letterEntity.checkText = getString(videoSubTitle, "check_text");
                                    letterEntity.chText = getString(videoSubTitle, "ch_text");
                                    letterEntity.beginTime = getLong(videoSubTitle, "begin_time");
                                    letterEntity.testResult = getString(videoSubTitle, "test_result");
                                    letterEntity.endTime = getLong(videoSubTitle, "end_time");
                                    videoLetters.add(letterEntity);
                                }
                                entity.videoSubtitleList = videoLetters;
                                mOnHttpCallBack.onSuccessful(requestTypeEnum, entity);
                                break;
                            }
                            case CLOUD_STORAGE_LIST: {
                                // cloud_weight and cloud_max_retry are read as integers and
                                // default to 0 when absent. A malformed element fails the whole
                                // reply.
                                List<CloudStorageEntity> entities = new ArrayList<>();
                                JSONArray newData = resultJsonObject.optJSONArray("data");
                                for (int i = 0; i < newData.length(); i++) {
                                    CloudStorageEntity entity = new CloudStorageEntity();
                                    JSONObject object = newData.getJSONObject(i);
                                    entity.cloudWeight = getInt(object, "cloud_weight");
                                    entity.cloudEndpoint = getString(object, "cloud_endpoint");
                                    entity.cloudStorageBucket = getString(object, "cloud_storage_bucket");
                                    entity.cloudMaxRetry = getInt(object, "cloud_max_retry");
                                    entity.cloudStorageFilekeyRule = getString(object, "cloud_storage_filekey_rule");
                                    entity.cloudType = getString(object, "cloud_type");
                                    entities.add(entity);
                                }
                                mOnHttpCallBack.onSuccessful(requestTypeEnum, entities);
                                break;
                            }

                            case CLOUD_STORAGE_TOKEN: {
                                // If AssumedRoleUser or Credentials is missing, the safe getters
                                // absorb the null and leave empty strings. Only a missing data
                                // object fails the reply.
                                CloudStorageTokenEntity entity = new CloudStorageTokenEntity();
                                JSONObject newData = resultJsonObject.optJSONObject("data");
                                // The keys in this reply are capitalized, unlike the snake_case
                                // keys in the other replies.
                                entity.requestId = getString(newData, "RequestId");

                                AssumedRoleUserEntity assumedRoleUserEntity = new AssumedRoleUserEntity();
                                JSONObject assumedRoleUser = newData.optJSONObject("AssumedRoleUser");
                                assumedRoleUserEntity.assumedRoleId = getString(assumedRoleUser, "AssumedRoleId");
                                assumedRoleUserEntity.arn = getString(assumedRoleUser, "Arn");
                                entity.assumedRoleUser = assumedRoleUserEntity;

                                CredentialsEntity credentialsEntity = new CredentialsEntity();
                                JSONObject credentials = newData.optJSONObject("Credentials");
                                credentialsEntity.accessKeyId = getString(credentials, "AccessKeyId");
                                credentialsEntity.accessKeySecret = getString(credentials, "AccessKeySecret");
                                credentialsEntity.expiration = getString(credentials, "Expiration");
                                credentialsEntity.securityToken = getString(credentials, "SecurityToken");
                                entity.credentials = credentialsEntity;
                                mOnHttpCallBack.onSuccessful(requestTypeEnum, entity);
                                break;
                            }

                            // The save reply is reported with the "ic_success" marker only.
                            case DUBBING_SAVE:

                                mOnHttpCallBack.onSuccessful(requestTypeEnum, "ic_success");
                                break;

                    }


                }else{
                    // A non-1000 status is a failure only when the reply has no "result" key. For
                    // example, status 0 with msg "x" and no result calls onFaild("x"). Replies
                    // that do carry "result" are left to the second pass.
                    if (!resultJsonObject.has("result")) {
                        mOnHttpCallBack.onFaild(errormsg);
                    }
                }


            } catch (Exception e) {
                // This handler checks that a listener is assigned before reporting the exception.
                if (mOnHttpCallBack != null) {
                    // Debug builds append the exception's text to aid diagnosis. Release builds
                    // show only the generic prefix.
                    mOnHttpCallBack.onFaild(INVABLE_ERROR + (BuildConfigs.getInstance().isAppDebug() ? e : ""));
                }

                e.printStackTrace();
            }

            // This pass runs after the first one has finished, and it re-parses the raw reply. It
            // only acts for the three types listed, and none of them have a case in the first
            // switch.
            try {

                // 以 result 字段判断成功与否的接口
                if (requestTypeEnum.equals(RequestTypeEnum.GET_VERIFICATION_CODE) || requestTypeEnum.equals(RequestTypeEnum.COMPARE_VERIFICATION_CODE)
                        || requestTypeEnum.equals(RequestTypeEnum.FEEDBACK)) {

                    JSONObject resultJson = new JSONObject(ret);

                    // optBoolean yields false when "result" is absent or not a boolean, which
                    // sends such replies to onFaild with the msg.
                    Boolean resultBool = resultJson.optBoolean("result");
                    String msg = resultJson.optString("msg");

                    if (resultBool) {
                        switch (requestTypeEnum) {

                            case GET_VERIFICATION_CODE: {
                                mOnHttpCallBack.onSuccessful(requestTypeEnum, "ic_success");

                                break;
                            }
                            case COMPARE_VERIFICATION_CODE: {


                                // For "getpass", the token and user id are joined with "###". For
                                // example, token "abc" and id "42" give "abc###42", which the
                                // caller must split.
                                if (mCompareVerificationCodeType.equals("getpass")) {

                                    String forgetpassuid = resultJson.getJSONObject("data").getJSONObject("userInfo").getString("id");
                                    String token = resultJson.getJSONObject("data").getString("token");
                                    mOnHttpCallBack.onSuccessful(requestTypeEnum, token + "###" + forgetpassuid);
                                } else if (mCompareVerificationCodeType.equals("reg")) {
                                    mOnHttpCallBack.onSuccessful(requestTypeEnum, "ic_success");
                                }

                                break;
                            }

                            case FEEDBACK: {
                                mOnHttpCallBack.onSuccessful(requestTypeEnum, "ic_success");

                                break;
                            }
                        }
                    } else {
                        mOnHttpCallBack.onFaild(msg);
                    }
                }
            } catch (JSONException e) {
                // Only JSON errors are caught in this pass. It reports them the same way as the
                // first pass does.
                if (mOnHttpCallBack != null) {
                    mOnHttpCallBack.onFaild(INVABLE_ERROR + (BuildConfigs.getInstance().isAppDebug() ? e : ""));
                }
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // Failures raised by the request stream itself, such as a lost connection, arrive here
            // instead of at onNext.
            mOnHttpCallBack.onFaild(INVABLE_ERROR + (BuildConfigs.getInstance().isAppDebug() ? e : ""));
        }

        @Override
        public void onComplete() {

        }
    }

    // ------------------------------ ret 安全获取 ------------------------------
    private JSONArray getArray(JSONObject json, String key) {
        // Any exception, including a null object, a missing key or a non-array value, is logged
        // and turned into an empty array. Loops over the result then simply run zero times.
        JSONArray ret;

        try {
            ret = json.getJSONArray(key);
        } catch (Exception e) {
            LogUtils.error(TAG, e.getLocalizedMessage());
            ret = new JSONArray();
        }

        return ret;
    }

    /**
     * Missing keys and null objects yield "". org.json's getString also converts numeric values to
     * their text, so a number 5 comes back as "5".
     */
    private String getString(JSONObject json, String key) {
        String ret;

        try {
            ret = json.getString(key);
        } catch (Exception e) {
            LogUtils.error(TAG, e.getLocalizedMessage());
            ret = "";
        }

        return ret;
    }

    /**
     * Missing keys and null objects yield 0. org.json's getInt accepts numeric strings and
     * truncates decimals, so "3" becomes 3 and 2.7 becomes 2.
     */
    private int getInt(JSONObject json, String key) {
        int ret;

        try {
            ret = json.getInt(key);
        } catch (Exception e) {
            LogUtils.error(TAG, e.getLocalizedMessage());
            ret = 0;
        }

        return ret;
    }

    /**
     * Used for subtitle times. Failures yield 0, and org.json's getLong accepts numeric strings
     * such as "1500".
     */
    private long getLong(JSONObject json, String key) {
        long ret;
        try {
            ret = json.getLong(key);
        } catch (Exception e) {
            LogUtils.error(TAG, e.getLocalizedMessage());
            ret = 0;
        }
        return ret;
    }
}
