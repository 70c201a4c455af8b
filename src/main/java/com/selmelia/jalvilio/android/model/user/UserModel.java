/*
 * Reads saved login users from the local database and adds to the local user table any users it
 * lacks, fetching them from the server through SzxyHttpUtils. All storage goes through DBManager's
 * adapters. The Context given to the constructor is not kept.
 */
package com.selmelia.jalvilio.android.model.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.EtohUserDaoAdapter;
import com.selmelia.jalvilio.android.entity.LoginUser;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.SzxyHttpUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserModel {

    public UserModel(Context context) {
    }

    public List<LoginUser> getLoginUsers(String region) {
        return DBManager.getLoginUserDaoAdapter().getLoginUsers(region);
    }

    public LoginUser getLoginUser(String region) {
        List<LoginUser> loginUsers = getLoginUsers(region);
        // The list must not be null. When there are no rows, a blank LoginUser is returned instead
        // of null, so callers never receive null.
        return !loginUsers.isEmpty() ? loginUsers.get(0) : new LoginUser();
    }

    public void addNotExistUserByUserIds(LoginedUser loginUser, String... users) {
        if (Validators.isEmpty(users)) {
            return;
        }
        // Collecting the ids into a HashSet drops duplicates before the local lookup and the
        // request.
        Set<String> needUserIds = new HashSet<String>();
        for (String user : users) {
            needUserIds.add(user);
        }
        EtohUserDaoAdapter etohUserDaoAdapter = DBManager.getEtohUserDaoAdapter();
        try {
            Set<String> existUserIds = etohUserDaoAdapter.getExistUserIds(needUserIds); //本地已存在的用户
            // After this, only ids absent from the local table remain, and only those are sent to
            // queryUsers.
            needUserIds.removeAll(existUserIds);
            etohUserDaoAdapter.addOrModifyEtohUsers(SzxyHttpUtils.queryUsers(loginUser,
                    needUserIds.toArray(new String[needUserIds.size()])));
        } catch (Exception e) {
            // Any failure in the lookup, the request or the write is logged and swallowed, so
            // callers get no error signal and may be left with a partial update.
            LogUtils.error("error.out", e);
        }
    }
}
