/*
 * Reads and writes rows of the etoh_user table, keyed by user_id, through the query, update,
 * insert and batch helpers inherited from BasicDao2. Single-row lookups build a WHERE clause with
 * SqlCreator and a bound argument. Multi-id lookups instead splice escaped, quoted ids into an IN
 * list and pass an empty argument array. addOrModifyEtohUsers is the bulk upsert: it asks
 * getExistUserIds which ids already have rows, updates those rows, and inserts the rest, calling
 * getEtohUser when an owner type is zero. The private mapper classes all share the one
 * column-to-field mapping in UserMultiRowMapper.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.util.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.BooleanUtils;

public class EtohUserDaoAdapter extends BasicDao2
{
    /**
     * Projection for getEtohUserOnlyNameAndIcon; user_id is not selected, so the user it returns
     * carries only a name and an icon.
     */
    private static final String FIND_ETOH_USER = "SELECT name, head_icon_url FROM etoh_user";

    private static final String FIND_HEADICON = "SELECT user_id, head_icon_url FROM etoh_user";

    private static final String UPDATE_HEADICON_BY_USERID = "UPDATE etoh_user SET head_icon_url=? WHERE user_id=?";

    /**
     * Full column list read by UserMultiRowMapper; getExistUserIds reuses it even though it reads
     * back only user_id.
     */
    private static final String FIND_USER = "SELECT user_id, username, name, owner_type, ext_info"
            + ", is_friend, update_time, head_icon_url"
            + " FROM etoh_user";

    /**
     * Placeholder order is owner_type, ext_info, update_time, name, head_icon_url, then user_id;
     * each row built in addOrModifyEtohUsers must follow exactly this order.
     */
    private static final String UPDATE_USER_BY_USERID = "UPDATE etoh_user"
            + " SET owner_type=?, ext_info=?, update_time=?, name=?, head_icon_url=?"
            + " WHERE user_id=?";

    public void updateUserHeadIcon(String userId, String iconUrl)
    {
        // Arguments follow placeholder order, icon first and id second; an id with no row changes
        // nothing.
        update(UPDATE_HEADICON_BY_USERID, new Object[] {iconUrl, userId});
    }

    /**
     * Synchronized on this instance, as addEtohUser is, so the two check-then-write methods cannot
     * interleave on the same adapter; the whole body is skipped when Validators.isEmpty reports
     * the list empty.
     */
    public synchronized void addOrModifyEtohUsers(List<EtohUser> users)
    {
        if (!Validators.isEmpty(users))
        {
            // Keying by user id collapses duplicates: if the list holds two users with id u1, the
            // later one wins and only one row is written for u1.
            Map<String, EtohUser> userMap = new HashMap<String, EtohUser>();
            for (EtohUser user : users)
            {
                userMap.put(user.getUserId(), user);
            }

            List<String> allId = new ArrayList<String>(userMap.keySet());
            Set<String> ids = new HashSet<String>();
            // Ids are checked through getExistUserIds one batch at a time, as split by
            // CollectionUtils.splitList with a size of 500, rather than in one IN list.
            List<List<String>> batches = CollectionUtils.splitList(allId, 500);
            for (List<String> list : batches)
            {
                Set<String> temp = getExistUserIds(list);
                ids.addAll(temp);
            }

            List<Object[]> value = new ArrayList<Object[]>();
            for (String userId : ids)
            {
                // Removing each stored id from the map leaves userMap holding only users that have
                // no row yet, which the insert step below relies on.
                EtohUser user = userMap.remove(userId);
                int ownerType = 0;
                // Zero is treated as unset: the stored owner_type is read back with getEtohUser so
                // the update does not overwrite it with 0.
                if (user.getOwnerType() != 0)
                {
                    ownerType = user.getOwnerType();
                }
                else
                {
                    EtohUser singleUser = getEtohUser(userId);
                    ownerType = singleUser.getOwnerType();
                }
                // Every value is passed as a String, owner type included; update_time is set to
                // the current time, not taken from the incoming user.
                Object[] row = new String[] {String.valueOf(ownerType), user.getExtInfo(),
                                             DateUtils.date2StringBySecond(new Date()),
                                             user.getName(), user.getHeadIconUrl(), userId };
                value.add(row);
            }
            if (value.size() > 0)
            {
                updateBatch(UPDATE_USER_BY_USERID, value);
            }

            // Inserts run after the updates, and the users reaching this loop are only those whose
            // ids were not found.
            List<ContentValues> datasList = new ArrayList<ContentValues>();
            for (EtohUser user : userMap.values())
            {
                datasList.add(user.toContentValues());
            }
            if (datasList.size() > 0)
            {
                insertBatch("etoh_user", null, datasList);
            }
        }
    }

    /**
     * Insert-if-absent: an existing row with the same user_id is left unchanged, not updated, and
     * a null argument does nothing.
     */
    public synchronized void addEtohUser(EtohUser etohUser)
    {
        if (etohUser != null)
        {
            SqlCreator sqlCreator = new SqlCreator(FIND_USER, false);
            sqlCreator.and("user_id=?", etohUser.getUserId(), true);

            // The mapped user serves only as a null test for whether the row exists.
            EtohUser user = query(sqlCreator.getSQL(), sqlCreator.getArgs(),
                    new SingleRowMapper<EtohUser>() {
                        @Override
                        public EtohUser mapRow(Cursor cursor)
                                throws SQLException
                        {
                            EtohUser user = new EtohUser();
                            user.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                            user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                            user.setName(cursor.getString(cursor.getColumnIndex("name")));
                            user.setOwnerType(cursor.getInt(cursor.getColumnIndex("owner_type")));
                            user.setExtInfo(cursor.getString(cursor.getColumnIndex("ext_info")));
                            user.setFriend(BooleanUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("is_friend"))));
                            user.setUpdateTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("update_time"))));
                            user.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("head_icon_url")));
                            return user;
                        }
                    });

            boolean isExist = false;
            if (user != null)
            {
                isExist = true;
            }
            if (!isExist)
            {
                insert("etoh_user", null, etohUser.toContentValues());
            }
        }
    }

    /**
     * Only name and head icon are filled in; user id and the other fields stay at their EtohUser
     * defaults.
     */
    public EtohUser getEtohUserOnlyNameAndIcon(String userId)
    {
        SqlCreator sqlC = new SqlCreator(FIND_ETOH_USER, false);
        sqlC.and("user_id = ?", userId, true);
        EtohUser user = query(sqlC.getSQL(), sqlC.getArgs(), new SingleRowMapper<EtohUser>() {
            @Override
            public EtohUser mapRow(Cursor cursor)
                    throws SQLException
            {
                EtohUser user = new EtohUser();
                user.setName(cursor.getString(cursor.getColumnIndex("name")));
                user.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("head_icon_url")));
                return user;
            }
        });
        return user;
    }

    public EtohUser getEtohUser(String userId)
    {
        SqlCreator sqlC = new SqlCreator(FIND_USER, false);
        sqlC.and("user_id = ?", userId, true);
        // UserSingleRowMapper maps the matching row; addOrModifyEtohUsers relies on this to
        // recover a stored owner type.
        return query(sqlC.getSQL(), sqlC.getArgs(), new UserSingleRowMapper());
    }

    /**
     * Returns a map from user_id to the full user; a null or zero-length argument gives a new
     * empty HashMap without any query.
     */
    public Map<String, EtohUser> getEtohUsers(String... userIds)
    {
        Map<String, EtohUser> map;
        if (userIds == null || userIds.length == 0)
        {
            map = new HashMap<String, EtohUser>();
        }
        else
        {
            StringBuilder inSql = new StringBuilder("(");
            StringBuilder ids = new StringBuilder();
            for (String userId : userIds)
            {
                // Ids that Validators.isEmpty reports empty are skipped; each kept id is quoted
                // and escaped, so ids a and b'c become the list ('a','b''c').
                if (!Validators.isEmpty(userId))
                    ids.append("'").append(escape(userId)).append("'").append(",");
            }
            if (ids.length() > 0)
            {
                ids.deleteCharAt(ids.length() - 1);
                inSql.append(ids);
                inSql.append(")");
            }
            else
            {
                inSql.append(")");
            }
            String sql = " WHERE user_id IN " + inSql.toString();
            // The ids are already spliced into the SQL, so the argument array is empty.
            map = query(FIND_USER + sql, new String[] {}, new UserMapRowMapper());
        }
        return map;
    }

    /**
     * Maps user_id to head_icon_url for the given ids; empty input returns Collections.emptyMap(),
     * which cannot be modified.
     */
    public Map<String, String> getHeadIconMap(List<String> userIds)
    {
        Map<String, String> map;
        if (Validators.isEmpty(userIds))
        {
            map = Collections.emptyMap();
        }
        else
        {
            StringBuilder inSql = new StringBuilder("(");
            for (String userId : userIds)
            {
                if (!Validators.isEmpty(userId))
                    inSql.append("'").append(escape(userId)).append("'").append(",");
            }
            // 只有在拼接了id时才去掉末尾的逗号
            if (inSql.length() > 1)
            {
                inSql.deleteCharAt(inSql.length() - 1);
            }
            inSql.append(")");
            String sql = " WHERE user_id IN " + inSql.toString();
            map = query(FIND_HEADICON + sql, new String[] {}, new MapRowMapper<String, String>() {
                @Override
                public String mapRowKey(Cursor cursor, int rowIndex)
                        throws SQLException
                {
                    return cursor.getString(cursor.getColumnIndex("user_id"));
                }

                @Override
                public String mapRowValue(Cursor cursor, int rowIndex)
                        throws SQLException
                {
                    return cursor.getString(cursor.getColumnIndex("head_icon_url"));
                }
            });
        }
        return map;
    }

    /**
     * Same IN-list query as getEtohUsers but returns a list in cursor order; ids are not filtered,
     * so a null id is spliced as the text null by escape.
     */
    public List<EtohUser> getEtohUserLists(String... userIds)
    {
        List<EtohUser> list;
        if (userIds == null || userIds.length == 0)
        {
            list = new ArrayList<EtohUser>();
        }
        else
        {
            StringBuilder inSql = new StringBuilder("(");
            for (String userId : userIds)
            {
                inSql.append("'").append(escape(userId)).append("'").append(",");
            }
            // Drops the trailing comma; the loop ran at least once because the array is non-empty
            // in this branch.
            inSql.deleteCharAt(inSql.length() - 1);
            inSql.append(")");
            String sql = " WHERE user_id IN " + inSql.toString();
            list = query(FIND_USER + sql, new String[] {}, new UserMultiRowMapper());
        }
        return list;
    }

    /**
     * Returns which of the given ids already have a row; ids are not filtered, and empty input
     * gives Collections.emptySet() without a query.
     */
    public Set<String> getExistUserIds(Collection<String> userIds)
    {
        Set<String> set;
        if (Validators.isEmpty(userIds))
        {
            set = Collections.emptySet();
        }
        else
        {
            StringBuilder inStr = new StringBuilder("(");
            for (String id : userIds)
            {
                inStr.append("'").append(escape(id)).append("'").append(",");
            }
            inStr.deleteCharAt(inStr.length() - 1);
            inStr.append(")");
            String sql = " WHERE user_id IN " + inStr.toString();
            List<String> ids = query(FIND_USER + sql, new String[] {},
                    new MultiRowMapper<String>() {
                        @Override
                        public String mapRow(Cursor cursor, int rowIndex)
                                throws SQLException
                        {
                            return cursor.getString(cursor.getColumnIndex("user_id"));
                        }
                    });
            // Copying into a HashSet lets callers test membership and merge several batches with
            // addAll.
            set = new HashSet<String>(ids);
        }
        return set;
    }

    // 转义单引号，避免拼接进SQL的id破坏语句
    private static String escape(String value)
    {
        // String.valueOf turns a null id into the text null; doubling quotes turns O'Neil into
        // O''Neil inside the quoted literal.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Keys each row by user_id and builds the value with the shared UserMultiRowMapper mapping.
     */
    private class UserMapRowMapper implements MapRowMapper<String, EtohUser>
    {
        @Override
        public String mapRowKey(Cursor cursor, int rowIndex)
                throws SQLException
        {
            return cursor.getString(cursor.getColumnIndex("user_id"));
        }

        @Override
        public EtohUser mapRowValue(Cursor cursor, int rowIndex)
                throws SQLException
        {
            return new UserMultiRowMapper().mapRow(cursor, rowIndex);
        }
    }

    private class UserSingleRowMapper implements SingleRowMapper<EtohUser>
    {
        @Override
        public EtohUser mapRow(Cursor cursor)
                throws SQLException
        {
            // UserMultiRowMapper never reads the row index, so passing 0 has no effect on the
            // result.
            return new UserMultiRowMapper().mapRow(cursor, 0);
        }
    }

    /**
     * The one full mapping from a FIND_USER row to EtohUser; is_friend is stored as an integer,
     * and BooleanUtils.toBoolean maps 0 to false and any other value to true.
     */
    private class UserMultiRowMapper implements MultiRowMapper<EtohUser>
    {
        @Override
        public EtohUser mapRow(Cursor cursor, int rowIndex)
                throws SQLException
        {
            EtohUser user = new EtohUser();
            user.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            user.setName(cursor.getString(cursor.getColumnIndex("name")));
            user.setOwnerType(cursor.getInt(cursor.getColumnIndex("owner_type")));
            user.setExtInfo(cursor.getString(cursor.getColumnIndex("ext_info")));
            user.setFriend(BooleanUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("is_friend"))));
            user.setUpdateTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("update_time"))));
            user.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("head_icon_url")));
            return user;
        }
    }
}
