/*
 * Keeps the per-user subscription table in sync with incoming subscription data, with rows keyed
 * by the pair id and user_id. Rows are inserted whole from each Subscription's ContentValues and
 * partly overwritten by the modify and update methods. A lookup by that pair decides between
 * insert and update in addSubscriptionIfNotExists, modifySubInfo and dealWithSysSubs.
 * publicAttendedVersionUP replaces the rows flagged is_show_attention=1 with a fresh list,
 * carrying each old row's latest message over to the new one. Reads are mapped back to
 * Subscription objects by MultiSubscription, which SingleSubscription reuses.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.subscription.Subscription;
import com.selmelia.jalvilio.android.enums.SubscriptionTypeEnum;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubscriptionDaoAdapter extends BasicDao2{
    
    /**
     * Selects exactly the twelve columns MultiSubscription reads, newest update_time first.
     */
    private static final String FIND_ALL_SUB_BY_USERID = "SELECT id,user_id,name,icon_url,public_code,update_time,type,content,is_cancelable,is_show_info,is_show_attention,public_type FROM subscription WHERE user_id=? ORDER BY update_time desc";
    
    /**
     * Only rows flagged is_show_attention=1, which is the set that publicAttendedVersionUP deletes
     * and rebuilds.
     */
    private static final String FIND_ALL_ATTENTION_SUB_BY_USERID = "SELECT * FROM subscription WHERE user_id=? AND is_show_attention=1 ORDER BY update_time desc";
    
    /**
     * Placeholders bind id first and then user_id, so callers pass {id, userId} in that order.
     */
    private static final String FIND_ALL_SUB_BY_USERID_AND_ID = "SELECT * FROM subscription WHERE id=? and user_id=? ORDER BY update_time desc";
    
    /**
     * Returns true only when a new row was inserted, and false for a null argument. An existing
     * row is refreshed through modifyModifyTime only when its stored content is empty and the
     * incoming content is not. Example: stored "" and incoming "hello" updates the row but still
     * returns false.
     */
    public boolean addSubscriptionIfNotExists(Subscription s) {
        boolean insertSuccess = false;
        if (s != null) {
            Subscription ss = getSubscriptionById(s.getUserId(), s.getId());
            if (ss != null) {
                if (Validators.isEmpty(ss.getContent()) && !Validators.isEmpty(s.getContent())) {
                    modifyModifyTime(s);
                }
            } else {
                insert("subscription", null, s.toContentValues());
                // 插入成功
                insertSuccess = true;
            }
        }
        return insertSuccess;
    }

    /**
     * Each element goes through the single-item method, so each one costs a lookup plus an insert
     * or update.
     */
    public void addSubscriptionIfNotExists(List<Subscription> s) {
        if (!Validators.isEmpty(s)) {
            for (Subscription sub : s) {
                addSubscriptionIfNotExists(sub);
            }
        }
    }

    /**
     * Inserts every element without checking for an existing row, so callers such as
     * publicAttendedVersionUP delete matching rows first.
     */
    public void addSubscriptions(List<Subscription> s) {
        if (!Validators.isEmpty(s)) {
            List<ContentValues> values = new ArrayList<ContentValues>();
            for (Subscription sub : s) {
                values.add(sub.toContentValues());
            }
            
            insertBatch("subscription", null, values);
        }
    }

    /**
     * An empty userId returns an immutable empty list without running the query.
     */
    public List<Subscription> getSubscriptionList(final String userId) {
        if (Validators.isEmpty(userId)) {
            return Collections.emptyList();
        }
        return query(FIND_ALL_SUB_BY_USERID, new String[] { userId }, new MultiSubscription());
    }
    
    /**
     * Parameters arrive as (userId, id), but the query binds id first to match
     * FIND_ALL_SUB_BY_USERID_AND_ID. Returns null when either value is empty, and callers treat
     * null as no stored row.
     */
    public Subscription getSubscriptionById(final String userId, final String id) {
        if (Validators.isEmpty(userId) || Validators.isEmpty(id)) {
            return null;
        }
        return query(FIND_ALL_SUB_BY_USERID_AND_ID, new String[] {id, userId }, new SingleSubscription());
    }

    /**
     * Argument order here is (id, userId), the reverse of getSubscriptionById.
     */
    public void removeSubscriptionIfExists(String id, String userId) {
        delete("subscription", "id=? AND user_id=?", new String[] { id, userId });
    }
    
    
    // 按关注标记删除公众号
    public void removeSubscriptions(String userId, int isShowAttention) {
        // The flag is bound as text, so 1 becomes "1" and matches rows with is_show_attention=1.
        delete("subscription","user_id=? AND is_show_attention=?",new String[]{userId, String.valueOf(isShowAttention)});
    }

    /**
     * Builds a partial update. update_time is written only when set, and type always. Content
     * depends on type: a fixed placeholder for TUPIAN, nothing for MOREN so the stored content
     * stays, and the subscription's own content for any other type. Example: type TUPIAN with
     * content "x" stores the placeholder, not "x".
     */
    public void modifyModifyTime(Subscription subscription) {
        ContentValues cv = new ContentValues();
        if (subscription.getUpdateTime() != null) {
            cv.put("update_time", DateUtils.date2StringBySecond(subscription.getUpdateTime()));
        }
        SubscriptionTypeEnum type = subscription.getType();
        cv.put("type", Integer.toString(type.getValue()));
        if (SubscriptionTypeEnum.TUPIAN == type) {
            cv.put("content", "[图片]");
        } else if (SubscriptionTypeEnum.MOREN != type) {
            cv.put("content", subscription.getContent());
        }
        
        // 刷新图像 
        if(!Validators.isEmpty(subscription.getIconUrl())){
            cv.put("icon_url", subscription.getIconUrl());
        }
        // Matches on both id and user_id, so the same id under another user is left untouched.
        update("subscription", cv, "id=? AND user_id=?", new String[]{subscription.getId(), subscription.getUserId()});
    }

    /**
     * 公众号的更新和新增
     * @param subs
     * @param userId
     */
    public synchronized void publicAttendedVersionUP(List<Subscription> subs, String userId) {
        // An empty list skips everything, so flagged rows survive when no replacement list
        // arrives.
        if (!Validators.isEmpty(subs)) {
            // Read before the delete below because these old flagged rows supply the update_time,
            // type and content written back after the reinsert.
            List<Subscription> temp= getAttentionSubscriptionList(userId);
            // 删除活跃公众号
            removeSubscriptions(userId, 1);
            // Any matching row still stored after the delete lacks the flag. It is removed so the
            // batch insert below does not meet an existing id and user_id pair.
            for (Subscription sub : subs) {
                Subscription old = getSubscriptionById(sub.getUserId(), sub.getId());
                if (old != null) {
                    // An unflagged row of the same id keeps its latest message through temp.
                    temp.add(old);
                    removeSubscriptionIfExists(sub.getId(), sub.getUserId());
                }
            }
            // Example: an old flagged A with content "hi" and incoming [A, B]. A is deleted,
            // inserted fresh, then gets "hi" back. Old rows whose id is not in the list match
            // nothing in the later update.
            addSubscriptions(subs);
            // 更新公众号原来的最新一条消息
            updatePublicLatestMsg(temp);
        }
    }

    /**
     * 公众号更新最新一条消息
     * @param subs
     */
    public void updatePublicLatestMsg(List<Subscription> subs) {
        // Each ContentValues and its key pair share an index, so updateBatch pairs them correctly.
        // Unlike modifyModifyTime, content is written as-is for every type.
        if(!Validators.isEmpty(subs)){
            List<ContentValues> values = new ArrayList<ContentValues>();
            List<String[]> keys=new ArrayList<String[]>();
            for(Subscription sub:subs){
                String[] key={sub.getId(),sub.getUserId()};
                keys.add(key);
                ContentValues cv = new ContentValues();
                if (sub.getUpdateTime() != null) {
                    cv.put("update_time", DateUtils.date2StringBySecond(sub.getUpdateTime()));
                }
                cv.put("type", Integer.toString(sub.getType().getValue()));
                cv.put("content", sub.getContent());
                values.add(cv);
            }
            updateBatch("subscription", values, "id=? AND user_id=?",keys);
        }
    }
    
    /**
     * Only name and icon_url are written. update returns the number of affected rows, and 0 means
     * no such row exists, so the whole subscription is inserted instead.
     */
    public void modifySubInfo(Subscription subscription) {
        ContentValues cv = new ContentValues();
        cv.put("name", subscription.getName());
        cv.put("icon_url", subscription.getIconUrl());
        int result = update("subscription", cv, "id=? AND user_id=?", new String[]{subscription.getId(), subscription.getUserId()});
        if (result == 0) {
            addSubscriptionIfNotExists(subscription);
        }
    }
    
    /**
     * Blanks content rather than deleting the row. A later addSubscriptionIfNotExists with
     * non-empty content then refreshes it, since that is exactly the case it checks for.
     */
    public void modifySubInfoToRemoveInIndex(String id, String userId) {
        ContentValues cv = new ContentValues();
        cv.put("content", "");
        update("subscription", cv, "id=? AND user_id=?", new String[]{id, userId});
    }

    public List<Subscription> getAttentionSubscriptionList(String userId) {
        if (Validators.isEmpty(userId)) {
            return Collections.emptyList();
        }
        return query(FIND_ALL_ATTENTION_SUB_BY_USERID, new String[] { userId }, new MultiSubscription());
    }
    
    /**
     * 同步公众号：已存在则更新图标和显示标记，否则插入
     * @param s
     */
    public void dealWithSysSubs(List<Subscription> s) {
        // Null elements are skipped. For an existing row, the icon is replaced only by a non-empty
        // URL, while is_show_info and is_show_attention are always overwritten. A missing row is
        // inserted whole.
        if (!Validators.isEmpty(s)) {
            for (Subscription subscription : s) {
                if (subscription != null) {
                    Subscription ss = getSubscriptionById(subscription.getUserId(), subscription.getId());
                    if (ss != null) {
                        // 更新公众号的活跃标记
                        ContentValues cv = new ContentValues();
                        if (!Validators.isEmpty(subscription.getIconUrl())) {
                            cv.put("icon_url", subscription.getIconUrl());
                        }
                        cv.put("is_show_info", subscription.getIsShowInfo());
                        cv.put("is_show_attention", subscription.getIsShowAttention());
                        update("subscription", cv, "id=? AND user_id=?", new String[]{subscription.getId(), subscription.getUserId()});
                    } else {
                        insert("subscription", null, subscription.toContentValues());
                    }
                }
            }
        }
    }
    
    /**
     * Reads columns by name, so any query using it must select all twelve columns listed in
     * FIND_ALL_SUB_BY_USERID. is_cancelable maps to true only for the value 1, and update_time
     * text is parsed by DateUtils.string2DateTime.
     */
    private class MultiSubscription implements MultiRowMapper<Subscription> {
        @Override
        public Subscription mapRow(Cursor cursor, int num) throws SQLException {
            Subscription subscription = new Subscription();
            subscription.setId(cursor.getString(cursor.getColumnIndex("id")));
            subscription.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            subscription.setName(cursor.getString(cursor.getColumnIndex("name")));
            subscription.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
            subscription.setPublicCode(cursor.getString(cursor.getColumnIndex("public_code")));
            subscription.setUpdateTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("update_time"))));
            subscription.setType(SubscriptionTypeEnum.get(cursor.getInt(cursor.getColumnIndex("type"))));
            subscription.setContent(cursor.getString(cursor.getColumnIndex("content")));
            subscription.setCancelEnable(cursor.getInt(cursor.getColumnIndex("is_cancelable"))==1);
            subscription.setPublicType(cursor.getInt(cursor.getColumnIndex("public_type")));
            subscription.setIsShowInfo(cursor.getInt(cursor.getColumnIndex("is_show_info")));
            subscription.setIsShowAttention(cursor.getInt(cursor.getColumnIndex("is_show_attention")));
            return subscription;
        }
    }

    /**
     * Single-row variant that delegates to MultiSubscription with row number 1, which that mapper
     * does not read.
     */
    private class SingleSubscription implements SingleRowMapper<Subscription> {
        public Subscription mapRow(Cursor rs) throws SQLException {
            return new MultiSubscription().mapRow(rs, 1);
        }
    }

}
