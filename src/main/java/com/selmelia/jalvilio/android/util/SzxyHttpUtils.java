/*
 * Sends account-change and user-lookup requests as form POSTs through HttpUtils to the server
 * named in the logged-in user's website config, and turns the JSON replies into Result objects or
 * EtohUser lists. updateAccountV3 reads the saved list of selected identities from preferences.
 * After a successful nickname change it rewrites that list and the stored logged-in user. Empty or
 * malformed replies come back as failed Results or null rather than as exceptions.
 */
package com.selmelia.jalvilio.android.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.entity.Account;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.SelectUserDto;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SzxyHttpUtils {

    /**
     * A private constructor on an abstract class means this type only groups static methods.
     */
    private SzxyHttpUtils() {
    }

    /**
     * @param account
     * @param loginedUser
     * @param type 1昵称，2性别，3学科，4手机号，5修改密码，6设置密码
     * @return
     */
    public static Result<String> updateAccountV3(Account account, LoginedUser loginedUser, int type) {

        // Type picks the fields and path: 1 nickname, 2 sex, 3 subject, 4 phone, 5 password
        // change, 6 password set; any other type returns failure before a request is sent. A reply
        // with "success" equal to 1 succeeds, another value returns the server's "message", and an
        // empty or unparsable reply gives a fixed failure text.
        String url = loginedUser.getWebsiteConfig().getEtohUrl();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());

        final PreferenceModel preferenceModel = PreferenceModel.instance(AppApplication.getApplication());
        // Saved identities are a JSON array of SelectUserDto; their ids are joined with commas
        // into moreUserIds, so ids u1 and u2 give "u1,u2".
        String lastLoginUserInfo = (String) preferenceModel.getSystemProperties("jalvilio.selectedIdentity", "", Types.STRING);
        String moreUserIds = "";
        if (!Validators.isEmpty(lastLoginUserInfo)) {
            ArrayList<SelectUserDto> userDtoList = JSON.parseObject(lastLoginUserInfo, new TypeReference<ArrayList<SelectUserDto>>() {
            });
            StringBuilder sb = new StringBuilder();
            for (SelectUserDto selectUserDto : userDtoList) {
                sb.append(selectUserDto.getUserId()).append(",");
            }
            // Covers an empty array: moreUserIds stays empty but is still sent.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            moreUserIds = sb.toString();
            paramsMap.put("moreUserIds", moreUserIds);
        }

        String path;
        if (type == 1) {
            paramsMap.put("keyValue", account.getNickname());
            paramsMap.put("key", "realName");
            path = "/user/personInfoModify.htm";
        } else if (type == 2) {
            paramsMap.put("keyValue", Integer.toString(account.getSex()));
            paramsMap.put("key", "sex");
            path = "/user/personInfoModify.htm";
        } else if (type == 3) {
            // A subject change uses its own path and sends subjectCode instead of key and
            // keyValue.
            paramsMap.put("subjectCode", account.getSubject().getValue());
            path = "/user/modifySubejct.htm";
        } else if (type == 4) {
            paramsMap.put("keyValue", account.getPhone());
            paramsMap.put("key", "phone");
            paramsMap.put("hasSmsAuth", "1");
            path = "/user/personInfoModify.htm";
        } else if (type == 5) {
            // Old and new passwords are each Base64-encoded, then joined with a comma into one
            // keyValue.
            paramsMap.put("keyValue", StringUtil.encodeByBase64(account.getPassword()) + "," + StringUtil.encodeByBase64(account.getNewPassword()));
            paramsMap.put("key", "password");
            path = "/user/personInfoModify.htm";
        } else if (type == 6) {
            paramsMap.put("keyValue", StringUtil.encodeByBase64(account.getNewPassword()));
            paramsMap.put("key", "passwordSet");
            path = "/user/personInfoModify.htm";
        } else {
            return new Result<String>(false, "连接服务器失败");
        }
        // Every valid type sends the ticket; here the userId, not the ticket, is HttpUtils' third
        // argument.
        paramsMap.put("ticket", loginedUser.getTicket());

        Result<String> ret;

        String responseStr = HttpUtils.requestURLPost(url + path, paramsMap, loginedUser.getUserId());

        if (StringUtils.isEmpty(responseStr)) {
            ret = new Result<String>(false, "连接服务器失败");
        } else {
            LogUtils.debug("debug.out", responseStr);
            try {
                JSONObject obj = new JSONObject(responseStr);

                if (1 == obj.getInt("success")) {

                    // Only a nickname change touches local state: the matching saved identity gets
                    // the new realName and the list is saved again, then the logged-in user's
                    // nickname is updated and stored.
                    if (type == 1) {
                        // 更新活动选中用户列表的UserDto
                        if (!Validators.isEmpty(lastLoginUserInfo)) {
                            ArrayList<SelectUserDto> userDtoList = JSON.parseObject(lastLoginUserInfo, new TypeReference<ArrayList<SelectUserDto>>() {
                            });
                            for (int i = 0; i < userDtoList.size(); i++) {
                                SelectUserDto selectUserDto = userDtoList.get(i);
                                if (StringUtils.equals(selectUserDto.getUserId(), loginedUser.getUserId())) {
                                    selectUserDto.setRealName(account.getNickname());
                                    break;
                                }
                            }

                            // With circular reference detection off, repeated objects are written
                            // in full rather than as references.
                            String jsonString = JSON.toJSONString(userDtoList, SerializerFeature.DisableCircularReferenceDetect);

                            // 保存到配置
                            preferenceModel.saveSystemProperties("jalvilio.selectedIdentity", jsonString, Types.STRING);
                        }
                        // 更新登陆的用户昵称
                        loginedUser.setNickName(account.getNickname());
                        ApplicationConfigHelper.setLastLoginUserInfo(loginedUser);
                    }

                    ret = new Result<String>(true, null);
                } else {
                    ret = new Result<String>(false, obj.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error("error.out", "", e);
                ret = new Result<String>(false, "服务器返回错误");
            }
        }
        return ret;
    }

    /**
     * Returns null for no ids, an empty reply or any JSON error, and otherwise one EtohUser per
     * element of "userList". Here the ticket is both a parameter and HttpUtils' third argument.
     */
    public static List<EtohUser> queryUsers(LoginedUser user, String... userIds) {
        List<EtohUser> ret;

        if (userIds == null || userIds.length == 0) {
            ret = null;
        } else {
            String url = user.getWebsiteConfig().getEtohUrl();
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ticket", user.getTicket());
            StringBuilder str = new StringBuilder();
            for (String s : userIds) {
                str.append(s).append(",");
            }
            // At least one id was appended, so the last character is a trailing comma; "a" and "b"
            // become "a,b".
            str.deleteCharAt(str.length() - 1);
            paramsMap.put("userId", str.toString());
            String path = "/user/getUsersByUserIds.htm";

            String responseStr = HttpUtils.requestURLPost(url + path, paramsMap, user.getTicket());
            if (StringUtils.isEmpty(responseStr)) {
                ret = null;
            } else {
                LogUtils.debug("debug.out", responseStr);
                try {
                    ret = new ArrayList<EtohUser>();

                    JSONObject obj = new JSONObject(responseStr);
                    // A missing "userList" throws JSONException, which the catch turns into null,
                    // dropping any entries already parsed.
                    JSONArray array = obj.getJSONArray("userList");

                    int n = array.length();
                    for (int i = 0; i < n; i++) {

                        JSONObject innerObj = array.getJSONObject(i);

                        // Reads only id, names, ownerType and headIconUrl; the other two
                        // constructor arguments are fixed at null and false.
                        EtohUser u = new EtohUser(JsonUtils.getString(innerObj, "userId"),
                                JsonUtils.getString(innerObj, "userName"),
                                JsonUtils.getString(innerObj, "realName"),
                                JsonUtils.getInt(innerObj, "ownerType"),
                                null,
                                false
                                );

                        u.setHeadIconUrl(JsonUtils.getString(innerObj, "headIconUrl"));

                        ret.add(u);
                    }
                } catch (JSONException e) {
                    LogUtils.error("error.out", "", e);
                    ret = null;
                }
            }
        }

        return ret;
    }

}
