/*
 * Stores one profile row per user_id in user_info, using raw SQL run through BasicDao2's update
 * with positional arguments. getUserInfoById reads a row through the anonymous mapper.
 * updateOrInsertOneInfo uses that read to choose between the UPDATE statement and insertOneInfo.
 * The value arrays built in getObj and in the UPDATE call must follow the placeholder order of
 * INSERT_ONE_INFO and UPDATE_ONE_INFO.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.UserInfo;

import java.sql.SQLException;

public class UserInfoDao extends BasicDao2 {

    private static final String FIND_ONE_INFO = "SELECT * FROM user_info WHERE user_id=?";

    /**
     * Nine placeholders, filled by getObj in the same column order.
     */
    private static final String INSERT_ONE_INFO = "INSERT INTO user_info(user_id,name,jalvilio_id,icon_url,sex,phone,owner_type,sub_infos,ext_infos) VALUES(?,?,?,?,?,?,?,?,?)";

    private static final String DELETE_ONE_INFO = "DELETE FROM user_info WHERE user_id=?";

    /**
     * user_id is bound last because it fills the WHERE clause after the eight SET values.
     */
    private static final String UPDATE_ONE_INFO = "update user_info set name=?,jalvilio_id=?,icon_url=?,sex=?,phone=?,owner_type=?,sub_infos=?,ext_infos=? WHERE user_id=?";

    /**
     * Shared by every single-row read; icon_url fills the head icon URL field and owner_type is
     * read as an int.
     */
    private SingleRowMapper<UserInfo> singleRowMapper = new SingleRowMapper<UserInfo>() {
        @Override
        public UserInfo mapRow(Cursor rs) throws SQLException {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(rs.getString(rs.getColumnIndex("user_id")));
            userInfo.setName(rs.getString(rs.getColumnIndex("name")));
            userInfo.setJalvilioId(rs.getString(rs.getColumnIndex("jalvilio_id")));
            userInfo.setHeadIconUrl(rs.getString(rs.getColumnIndex("icon_url")));
            userInfo.setSex(rs.getString(rs.getColumnIndex("sex")));
            userInfo.setPhone(rs.getString(rs.getColumnIndex("phone")));
            userInfo.setOwnerType(rs.getInt(rs.getColumnIndex("owner_type")));
            userInfo.setSubInfos(rs.getString(rs.getColumnIndex("sub_infos")));
            userInfo.setExtInfos(rs.getString(rs.getColumnIndex("ext_infos")));
            return userInfo;
        }
    };

    /**
     * An empty userId returns null without running the query.
     */
    public UserInfo getUserInfoById(String userId) {
        if (Validators.isEmpty(userId)) {
            return null;
        }
        return query(FIND_ONE_INFO, new String[] { userId }, singleRowMapper);
    }

    public void insertOneInfo(UserInfo userInfo) {
        if (userInfo != null) {
            update(INSERT_ONE_INFO, getObj(userInfo));
        }
    }

    /**
     * An empty userId skips the statement entirely.
     */
    public void deleteOneInfo(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            update(DELETE_ONE_INFO, new Object[] { userId });
        }
    }

    /**
     * Looks up the row first. If found, every column except user_id is overwritten from the
     * argument; otherwise the full row is inserted. A null argument does nothing.
     */
    public void updateOrInsertOneInfo(UserInfo userInfo) {
        if (userInfo != null) {
            UserInfo u = getUserInfoById(userInfo.getUserId());
            if (u != null) {
                update(UPDATE_ONE_INFO, new Object[] { userInfo.getName(), userInfo.getJalvilioId(), userInfo.getHeadIconUrl(), userInfo.getSex(), userInfo.getPhone(),
                        userInfo.getOwnerType(), userInfo.getSubInfos(), userInfo.getExtInfos(), userInfo.getUserId() });
            } else {
                insertOneInfo(userInfo);
            }
        }
    }

    /**
     * Order must stay user_id, name, jalvilio_id, icon_url, sex, phone, owner_type, sub_infos,
     * ext_infos to line up with INSERT_ONE_INFO.
     */
    private Object[] getObj(UserInfo userInfo) {
        return new Object[] { userInfo.getUserId(), userInfo.getName(), userInfo.getJalvilioId(), userInfo.getHeadIconUrl(), userInfo.getSex(),
                userInfo.getPhone(), userInfo.getOwnerType(), userInfo.getSubInfos(), userInfo.getExtInfos() };
    }

}
