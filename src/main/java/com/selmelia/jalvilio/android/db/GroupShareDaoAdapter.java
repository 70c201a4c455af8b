/*
 * Keeps the appstore_group_share table in sync with group share records and reads it back, mostly
 * by keying on share id, owner user id and type. Writes take comma-separated id lists, split them
 * and run one delete or update per id, often as a batch. Insert and bulk data-update paths pass
 * each share through ClassCircleHelper.codeGroupShareToJsonStr to produce the stored values. Reads
 * map cursor rows to GroupShare through MMultiRowMapper. getClassCircleListByIdAndType then
 * expands the stored data strings through ClassCircleHelper, merges and sorts the shares, and
 * builds list items.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.activity.clazzcircle.ClassCircleHelper;
import com.selmelia.jalvilio.android.adapter.clazzcircle.ClassCircleItem;
import com.selmelia.jalvilio.android.entity.GroupShare;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GroupShareDaoAdapter extends BasicDao2 {
    /**
     * Listing query used when type is non-zero, newest creation_time first; besides the given
     * owner, rows stored under the literal owner id in the string also match.
     */
    private static final String FIND_GROUP_SHARE_BY_OWNERUSERID =
         "SELECT * FROM appstore_group_share WHERE group_id=? AND " + "(owner_user_id=? OR owner_user_id='00000000000000000000000000000000') AND type=? order by creation_time desc";
    /**
     * Bare select with no WHERE clause; conditions are appended through SqlCreator in
     * getGroupShareId.
     */
    private static final String FIND_DATA_SHARE =
        "SELECT * FROM appstore_group_share";
    private static final String DELETE_SHARE =
            "DELETE FROM appstore_group_share";
    /**
     * Every UPDATE below filters on id, owner_user_id and type, so callers must pass arguments in
     * the order new value, id, owner, type.
     */
    private static final String UPDATE_STATUS_BY_ID = "UPDATE appstore_group_share SET "
            + "status=? WHERE id=? AND owner_user_id=? AND type=?";
    private static final String UPDATE_CREATIOM_TIME_BY_ID = 
            "UPDATE appstore_group_share SET creation_time=? WHERE id=? AND owner_user_id=? AND type=?";
    private static final String UPDATE_SEND_TIME_BY_ID = "UPDATE appstore_group_share SET "
            + "send_time=? WHERE id=? AND owner_user_id=? AND type=?";
    private static final String UPDATE_DATA_BY_ID =
            "UPDATE appstore_group_share SET data=? WHERE id=? AND owner_user_id=? AND type=?";
    private static final String UPDATE_TYPE_BY_ID = "UPDATE appstore_group_share SET "
            + "type=? WHERE id=? AND owner_user_id=? AND type=?";
    
    /**
     * 按逗号拆分id和groupId，先删除旧数据再插入新数据
     */
    public void addShareDataIfNotExists(GroupShare share, String ownerUserId, int type) {
        // Returns without writing when the share, its id or the owner is missing. Despite the
        // method name, matching rows are always replaced: they are deleted first, then inserted
        // again.
        if (share == null || Validators.isEmpty(share.getId()) || Validators.isEmpty(ownerUserId)) {
            return;
        }
        
        // 先批量删除旧数据，再插入新数据
        String[] ids = StringUtils.split(share.getId(), ",");
        // Builds one (id, owner, type) argument triple per id for the batch delete, which matches
        // the WHERE clause in removeBatchByIds.
        List<String[]> list = new ArrayList<String[]>();
        for (String id : ids) {
            String[] s = {id, ownerUserId, String.valueOf(type)};
            list.add(s);
        }
        if (!Validators.isEmpty(list)) {
            removeBatchByIds(list);
        }
        
        // 插入新数据
        String[] groupIds = StringUtils.split(share.getGroupId(), ",");
        
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        GroupShare s;
        GroupShare sNew;
        // groupId must list at least as many comma-separated values as id, paired by position. For
        // id "a,b" and groupId "g1,g2", rows a/g1 and b/g2 are inserted.
        for (int i = 0, len = ids.length; i < len; i++) {
            s = new GroupShare();
            s.setGroupShare(share);
            
            // Each copy takes the shared fields from the source share, then gets its own single id
            // and group id before being encoded.
            s.setId(ids[i]);
            s.setGroupId(groupIds[i]);
            sNew = ClassCircleHelper.codeGroupShareToJsonStr(s, ownerUserId, type);
            ContentValues v = sNew.toContentValues();
            // Writing id and group_id again overrides whatever toContentValues produced, so each
            // row holds the split single values.
            v.put("id", ids[i]);
            v.put("group_id", groupIds[i]);
            contentValuesList.add(v);
        }
        if(!Validators.isEmpty(contentValuesList)) {
            this.insertBatch("appstore_group_share", null, contentValuesList);
        }
    }
    
    /**
     * Inserts the shares as given, with no prior delete and no encoding step.
     */
    public void addBatchShare(List<GroupShare> shareList) {
        if (!Validators.isEmpty(shareList)) {
            List<ContentValues> datasList = new ArrayList<ContentValues>();
            for (GroupShare share : shareList) {
                datasList.add(share.toContentValues());
            }
            this.insertBatch("appstore_group_share", null, datasList);
        }
    }
    
    /**
     * Passing null for both the WHERE clause and its arguments deletes every row in the table.
     */
    public void removeShare() {
        this.delete("appstore_group_share", null, null);
    }
    
    public void removeShareByOwnerUserId(String groupId,String ownerUserId, int type) {
        if (Validators.isEmpty(groupId) || Validators.isEmpty(ownerUserId)) {
            return;
        }
        // Removes only rows whose status is ShareStatusEnum.SUCCESS and whose type matches; status
        // and type are concatenated into the SQL, while group and owner are bound arguments.
        this.delete("appstore_group_share",
                "group_id=? and (owner_user_id=? OR owner_user_id='00000000000000000000000000000000') and status=="
                        + ShareStatusEnum.SUCCESS.getValue() + " and type==" + type,
                new String[] { groupId, ownerUserId });
    }
    
    public void removeById(String shareId, String ownerUserId, int type) {
        if (Validators.isEmpty(shareId) || Validators.isEmpty(ownerUserId)) {
            return;
        }
        // The SqlCreator receives the DELETE statement plus id, owner and type conditions, and
        // update() runs the built statement with its arguments.
        SqlCreator sqlCreator = new SqlCreator(DELETE_SHARE, false);
        sqlCreator.and("id = ?", shareId, true);
        sqlCreator.and("owner_user_id = ?", ownerUserId, true);
        sqlCreator.and("type = ?", String.valueOf(type), true);
        update(sqlCreator.getSQL(), sqlCreator.getArgs());
    }
    
    /**
     * Each String[] in the list must hold id, owner id and type as text, in that order, to bind
     * the three placeholders.
     */
    public void removeBatchByIds(List<String[]> list) {
        if (!Validators.isEmpty(list)) {
            String sql = "id = ? AND owner_user_id = ? AND type = ?";
            deleteBatch("appstore_group_share", sql, list);
        }
    }
    
    public void modifyShareStatus(int status, String id, String ownerUserId,int type) {
        if (Validators.isEmpty(id) || Validators.isEmpty(ownerUserId)) {
            return;
        }
        update(UPDATE_STATUS_BY_ID, new Object[] {status, id, ownerUserId, type});
    }
    
    /**
     * Splits the comma-separated ids and updates each one to the same status in one batch. For
     * example, "x,y" gives two argument rows.
     */
    public void modifyShareStatusMayBatch(int status, String idStrs, String ownerUserId, int type) {
        if (Validators.isEmpty(idStrs) || Validators.isEmpty(ownerUserId)) {
            return;
        }
        String[] ids = StringUtils.split(idStrs, ",");
        List<Object[]> dataList = new ArrayList<Object[]>();
        for (String id : ids) {
            dataList.add(new Object[] {status, id, ownerUserId, type});
        }
        updateBatch(UPDATE_STATUS_BY_ID, dataList);
    }
    
    public void modifyCreationTimeBatch(String idStrs, String ownerUserId, int type) {
        if (Validators.isEmpty(idStrs) || Validators.isEmpty(ownerUserId)) {
            return;
        }
        String[] ids = StringUtils.split(idStrs, ",");
        List<Object[]> dataList = new ArrayList<Object[]>();
        for (String id : ids) {
            // Stores epoch milliseconds. A fresh Date is taken per id, so ids in one call can get
            // slightly different times.
            dataList.add(new Object[] {new Date().getTime(), id, ownerUserId, type});
        }
        updateBatch(UPDATE_CREATIOM_TIME_BY_ID, dataList);
    }
    
    /**
     * Same pattern as modifyCreationTimeBatch, writing the current time into send_time instead.
     */
    public void modifySendTimeBatch(String idStrs, String ownerUserId, int type) {
        if (Validators.isEmpty(idStrs) || Validators.isEmpty(ownerUserId)) {
            return;
        }
        String[] ids = StringUtils.split(idStrs, ",");
        List<Object[]> dataList = new ArrayList<Object[]>();
        for (String id : ids) {
            dataList.add(new Object[] {new Date().getTime(), id, ownerUserId, type});
        }
        updateBatch(UPDATE_SEND_TIME_BY_ID, dataList);
    }
    
    public void modifyType(String id, String ownerUserId, int oldType,int type) {
        if (Validators.isEmpty(ownerUserId) || Validators.isEmpty(id)) {
            return;
        }
        // The WHERE clause matches on oldType and the SET writes the new type. For example,
        // oldType 1 and type 0 moves the row into the type-0 listing, which orders by send_time.
        update(UPDATE_TYPE_BY_ID, new Object[] {type, id, ownerUserId, oldType});
    }
    
    public void modifyShareData(String shareId, String ownerUserId, int type, String data) {
        if (Validators.isEmpty(shareId) || Validators.isEmpty(ownerUserId)) {
            return;
        }
        // Type is bound as a string here. The batch variant below binds it as an int.
        update(UPDATE_DATA_BY_ID, new String[] {data, shareId, ownerUserId, String.valueOf(type)});
    }
    
    public void modifyShareDataMayBatch(String idStrs, String ownerUserId, int type, String data) {
        if (Validators.isEmpty(idStrs) || Validators.isEmpty(ownerUserId)) {
            return;
        }
        String[] ids = StringUtils.split(idStrs, ",");
        List<Object[]> dataList = new ArrayList<Object[]>();
        for (String id : ids) {
            dataList.add(new Object[] {data, id, ownerUserId, type});
        }
        updateBatch(UPDATE_DATA_BY_ID, dataList);
    }
    
    /**
     * Unlike the other writers, this checks only that the share is non-null. It re-encodes each
     * split share and runs one update per id instead of a batch; groupId must have at least as
     * many parts as id.
     */
    public void modifyShareDataBatch(GroupShare groupShare, String ownerUserId, int type) {
        if (groupShare == null) {
            return;
        }
        String[] ids = StringUtils.split(groupShare.getId(), ",");
        String[] groupIds = StringUtils.split(groupShare.getGroupId(), ",");
        
        GroupShare share;
        GroupShare s;
        for (int i = 0; i < ids.length; i++) {
            s = new GroupShare();
            s.setGroupShare(groupShare);
            s.setId(ids[i]);
            s.setGroupId(groupIds[i]);
            // Only the encoded data column is rewritten, and only for rows already stored under
            // this id, owner and type.
            share = ClassCircleHelper.codeGroupShareToJsonStr(s, ownerUserId, type);
            update(UPDATE_DATA_BY_ID, new String[] {share.getData(), share.getId(), ownerUserId, String.valueOf(type)});
        }
    }
    
    public GroupShare getGroupShareId(String shareId, String ownerUserId, int type) {
        if (Validators.isEmpty(shareId) || Validators.isEmpty(ownerUserId)) {
            return null;
        }
        // Builds the select from id, owner and type and maps the single result through
        // SingleMapper.
        SqlCreator sqlCreator = new SqlCreator(FIND_DATA_SHARE, false);
        sqlCreator.and("id = ?", shareId, true);
        sqlCreator.and("owner_user_id = ?", ownerUserId, true);
        sqlCreator.and("type = ?", String.valueOf(type), true);
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleMapper());
    }
    public List<GroupShare> getGroupShareListByOwnerUserId(String groupId,String ownerUserId, int type) {
        if (Validators.isEmpty(groupId) || Validators.isEmpty(ownerUserId)) {
            return null;
        }
        String sql = FIND_GROUP_SHARE_BY_OWNERUSERID;
        // Type 0 lists by send_time instead of creation_time; both queries bind group, owner and
        // type in the same order.
        if (type==0) {
            sql = "SELECT * FROM appstore_group_share WHERE group_id=? AND (owner_user_id=? OR owner_user_id='00000000000000000000000000000000') AND type=? order by send_time desc";
        }
        return query(sql, new String[] { groupId, ownerUserId, String.valueOf(type) },
                new MMultiRowMapper());
    }

    /**
     * 根据groupId和ownerUserId获取班级圈列表
     * 
     * @param groupId
     * @param ownerUserId
     * @return
     */
    public List<ClassCircleItem> getClassCircleListByIdAndType(String groupId, String ownerUserId, int type) {
        // Returns null when the inputs are empty or nothing is stored.
        List<GroupShare> groupShareList = getGroupShareListByOwnerUserId(groupId, ownerUserId, type);
        if (Validators.isEmpty(groupShareList)) {
            return null;
        }
        // Rows with non-empty data go to tempList to be expanded. Rows with empty data are kept as
        // they are only when their user id equals the owner; all others are dropped.
        List<GroupShare> tempList = new ArrayList<GroupShare>();
        // 用于存储personl数据为空的groupShare
        List<GroupShare> resultList = new ArrayList<GroupShare>();
        for (GroupShare groupShare : groupShareList) {
            if (!Validators.isEmpty(groupShare.getData())) {
                tempList.add(groupShare);
            } else if (groupShare.getUserId().equals(ownerUserId)) {
                resultList.add(groupShare);
            }
        }
        // Joins every data string into one list wrapper for ClassCircleHelper. For data "{a}" and
        // "{b}" the buffer is "{a},{b},", the last comma is cut off, and the result ends
        // "[{a},{b}]}".
        if (!Validators.isEmpty(tempList)) {
            String startStr = "{'message':'列表获取成功','success':1,'groupShareList':[";
            String endStr = "]}";
            StringBuffer sb = new StringBuffer();
            for (GroupShare groupShare : tempList) {
                sb.append(groupShare.getData() + ",");
            }
            String ret =
                    startStr + sb.toString().substring(0, sb.toString().length() - 1)
                            + endStr;
            Result<List<GroupShare>> result =
                    ClassCircleHelper.getGroupShareListByJsonStr(ret, groupId,
                            ownerUserId, type);
            if (result.isSuccess() && !Validators.isEmpty(result.getValue())) {
                for (GroupShare groupShare : result.getValue()) {
                    // Shares already in resultList are skipped, judged by GroupShare.equals.
                    if (!resultList.contains(groupShare)) {
                        resultList.add(groupShare);
                    }
                }
                // Newest first: by send time for type 0, otherwise by creation time. The sort runs
                // only when the parse succeeded and returned shares; otherwise resultList keeps
                // only the empty-data rows.
                Collections.sort(resultList, new Comparator<GroupShare>() {
                    @Override
                    public int compare(GroupShare object1,
                            GroupShare object2) {
                      return  type == 0  ? 
                        object2.getSendTime().compareTo(object1.getSendTime())
                        :object2.getCreationTime().compareTo(object1.getCreationTime());
                    }
                });
            }
        }
        // Called on every path that got this far, so an empty list can reach the helper when no
        // row qualifies.
        return ClassCircleHelper.getClassCircleItemList(resultList);
    }

    /**
     * Delegates to MMultiRowMapper with row 0, so column mapping is defined in only one place.
     */
    private class SingleMapper implements SingleRowMapper<GroupShare> {

        @Override
        public GroupShare mapRow(Cursor cursor) throws SQLException {
            MMultiRowMapper mapper = new MMultiRowMapper();
            return mapper.mapRow(cursor, 0);
        }
    }

    /**
     * Maps one cursor row to a GroupShare; rowNum is not read.
     */
    private class MMultiRowMapper implements MultiRowMapper<GroupShare> {

        @Override
        public GroupShare mapRow(Cursor cursor, int rowNum)
                throws SQLException {
            GroupShare groupShare = new GroupShare();
            // Columns are looked up by name, so every name here, snake_case or camelCase, must
            // match the table schema exactly.
            groupShare.setId(cursor.getString(cursor.getColumnIndex("id")));
            groupShare.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            groupShare.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            groupShare.setWords(cursor.getString(cursor.getColumnIndex("words")));
            groupShare.setPics(cursor.getString(cursor.getColumnIndex("pics")));
            groupShare.setPictures(cursor.getString(cursor.getColumnIndex("pictures")));
            groupShare.setSounds(cursor.getString(cursor.getColumnIndex("sounds")));
            groupShare.setShareType(cursor.getInt(cursor.getColumnIndex("share_type")));
            groupShare.setCreationTime(cursor.getLong(cursor.getColumnIndex("creation_time")));
            groupShare.setTimeLength(cursor.getInt(cursor.getColumnIndex("time_length")));
            groupShare.setPicsTip(cursor.getString(cursor.getColumnIndex("picsTip")));
            groupShare.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            groupShare.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("headIconUrl")));            
            groupShare.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
            groupShare.setData(cursor.getString(cursor.getColumnIndex("data")));
            groupShare.setDocId(cursor.getString(cursor.getColumnIndex("doc_id")));
            groupShare.setDocName(cursor.getString(cursor.getColumnIndex("doc_name")));
            groupShare.setDocType(cursor.getInt(cursor.getColumnIndex("doc_type")));
            groupShare.setDocSize(cursor.getString(cursor.getColumnIndex("doc_size")));
            groupShare.setDocPath(cursor.getString(cursor.getColumnIndex("doc_path")));
            groupShare.setVoteText(cursor.getString(cursor.getColumnIndex("vote_text")));
            groupShare.setDocIsCollection(cursor.getInt(cursor.getColumnIndex("doc_is_collection")));
            groupShare.setOwnerUserId(cursor.getString(cursor.getColumnIndex("owner_user_id")));
            groupShare.setPublicId(cursor.getString(cursor.getColumnIndex("publicId")));
            groupShare.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            groupShare.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            groupShare.setLinkUrl(cursor.getString(cursor.getColumnIndex("linkUrl")));
            groupShare.setSquarePic(cursor.getString(cursor.getColumnIndex("squarePic")));
            groupShare.setShareSource(cursor.getString(cursor.getColumnIndex("shareSource")));
            groupShare.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
            groupShare.setUrgent(cursor.getString(cursor.getColumnIndex("urgent")));
            groupShare.setSendType(cursor.getInt(cursor.getColumnIndex("send_type")));
            groupShare.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
            groupShare.setType(cursor.getInt(cursor.getColumnIndex("type")));
            return groupShare;
        }

    }

}
