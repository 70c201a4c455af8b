/*
 * Stores and reads learning-circle posts in the local appstore_learning_circle table through the
 * query, update and updateBatch helpers inherited from BasicDao2. Posts are written with one
 * 26-column insert statement, either one at a time or as a batch. They are read back through a row
 * mapper that rebuilds the entity and parses its comment and praise JSON text into lists. Reads
 * and the bulk delete are scoped by owner_user_id, while single-row deletes and field updates
 * address a row by id alone. A status update also resets creation_time, which changes where the
 * row falls in the owner's sorted list.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.learning.LearningCircle;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LearningCircleDao extends BasicDao2 {

    /**
     * Rows come back grouped by status first and newest first within each status, so a post's
     * position depends on both columns; owner_user_id is filtered on but not selected.
     */
    private static final String SQL_FIND_LEARNING_CIRCLE_BY_USER_ID = "SELECT id,user_id, real_name,head_icon_url,words,pics,pics_tip, sounds,time_length,doc_id,doc_name,doc_type,doc_size,doc_path,web_title,web_cover_pic,web_remark,web_url,web_prama,creation_time,share_type,status,comment_data,praise_data,share_source FROM appstore_learning_circle WHERE owner_user_id=? order by status,creation_time desc";

    /**
     * Only rows whose status matches one of the two bound values are removed, so rows in any other
     * status survive a per-owner clear.
     */
    private static final String SQL_DELETE_LEARNING_CIRCLE_BY_USER_ID = "DELETE FROM appstore_learning_circle WHERE owner_user_id=? and (status = ? or status = ?)";

    /**
     * A row is returned only if it has this id and also belongs to the given owner.
     */
    private static final String SQL_FIND_LEARNING_CIRCLE_BY_ID = "SELECT id,user_id, real_name,head_icon_url,words,pics,pics_tip, sounds,time_length,doc_id,doc_name,doc_type,doc_size,doc_path,web_title,web_cover_pic,web_remark,web_url,web_prama,creation_time,share_type,status,comment_data,praise_data,share_source FROM appstore_learning_circle WHERE id=? and owner_user_id=?";

    /**
     * The 26 placeholders are bound by position, so addLearningCircle and batchAddLearningCircle
     * must pass values in exactly this column order, with owner_user_id 25th and share_source
     * last, or values land in the wrong columns.
     */
    private static final String SQL_INSERT_LEARNING_CIRCLE = "INSERT INTO appstore_learning_circle(id,user_id, real_name,head_icon_url,words,pics,pics_tip, sounds,time_length,doc_id,doc_name,doc_type,doc_size,doc_path,web_title,web_cover_pic,web_remark,web_url,web_prama,creation_time,share_type,status,comment_data,praise_data,owner_user_id,share_source) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final String SQL_DELETE_LEARNING_CIRCLE_BY_ID = "DELETE FROM appstore_learning_circle WHERE id=?";

    /**
     * Writing creation_time together with status means a status change also moves the row within
     * the owner's list ordering.
     */
    private static final String SQL_UPDATE_LEARNING_CIRCLE_STATUS_BY_ID = "UPDATE appstore_learning_circle SET status=?,creation_time=? WHERE id=?";

    private static final String SQL_UPDATE_LEARNING_CIRCLE_PICS_BY_ID = "UPDATE appstore_learning_circle SET pics=? WHERE id=?";

    // PRAISE数据
    private static final String SQL_UPDATE_LEARNING_CIRCLE_PRAISE_DATA_BY_ID = "UPDATE appstore_learning_circle SET praise_data=? WHERE id=?";

    // COMMENT数据
    private static final String SQL_UPDATE_LEARNING_CIRCLE_COMMENT_DATA_BY_ID = "UPDATE appstore_learning_circle SET comment_data=? WHERE id=?";

    /**
     * Every column is looked up by name through getColumnIndex, so the SELECT column order does
     * not matter, but each name read here must appear in the query's select list.
     */
    private MultiRowMapper<LearningCircle> multiRowMapper = new MultiRowMapper<LearningCircle>() {
        @Override
        public LearningCircle mapRow(Cursor rs, int rowNum) throws SQLException {
            LearningCircle learningCircle = new LearningCircle();
            learningCircle.setId(rs.getString(rs.getColumnIndex("id")));
            learningCircle.setUserId(rs.getString(rs.getColumnIndex("user_id")));
            learningCircle.setRealName(rs.getString(rs.getColumnIndex("real_name")));
            learningCircle.setHeadIconUrl(rs.getString(rs.getColumnIndex("head_icon_url")));
            learningCircle.setWords(rs.getString(rs.getColumnIndex("words")));
            learningCircle.setPics(rs.getString(rs.getColumnIndex("pics")));
            learningCircle.setPicsTip(rs.getString(rs.getColumnIndex("pics_tip")));
            learningCircle.setSounds(rs.getString(rs.getColumnIndex("sounds")));
            learningCircle.setTimeLength(rs.getInt(rs.getColumnIndex("time_length")));
            learningCircle.setDocId(rs.getString(rs.getColumnIndex("doc_id")));
            learningCircle.setDocName(rs.getString(rs.getColumnIndex("doc_name")));
            learningCircle.setDocType(rs.getInt(rs.getColumnIndex("doc_type")));
            learningCircle.setDocSize(rs.getString(rs.getColumnIndex("doc_size")));
            learningCircle.setDocPath(rs.getString(rs.getColumnIndex("doc_path")));
            learningCircle.setWebTitle(rs.getString(rs.getColumnIndex("web_title")));
            learningCircle.setWebCoverPic(rs.getString(rs.getColumnIndex("web_cover_pic")));
            learningCircle.setWebRemark(rs.getString(rs.getColumnIndex("web_remark")));
            learningCircle.setWebUrl(rs.getString(rs.getColumnIndex("web_url")));
            learningCircle.setWebParam(rs.getString(rs.getColumnIndex("web_prama")));
            learningCircle.setCreationTime(rs.getLong(rs.getColumnIndex("creation_time")));
            learningCircle.setShareType(rs.getInt(rs.getColumnIndex("share_type")));
            learningCircle.setShareSource(rs.getString(rs.getColumnIndex("share_source")));
            learningCircle.setStatus(rs.getInt(rs.getColumnIndex("status")));
            learningCircle.setCommentData(rs.getString(rs.getColumnIndex("comment_data")));
            // The comment list is parsed from the raw text set just above, so the raw value must
            // be set first; the entity keeps both the raw and the parsed form, and the same holds
            // for praise below.
            learningCircle.setCommentList(JsonEntityUtils.getJsonByCommentList(learningCircle.getCommentData()));
            learningCircle.setPraiseData(rs.getString(rs.getColumnIndex("praise_data")));
            learningCircle.setPraiseList(JsonEntityUtils.getJsonByPraiseList(learningCircle.getPraiseData()));
            // Every entity built by this mapper has its local-data flag set to true.
            learningCircle.setLocalData(true);
            return learningCircle;
        }
    };

    private SingleRowMapper<LearningCircle> singleRowMapper = new SingleRowMapper<LearningCircle>() {
        @Override
        public LearningCircle mapRow(Cursor rs) throws SQLException {
            // The row number 1 only fills the signature; the multi-row mapper never reads rowNum.
            return multiRowMapper.mapRow(rs, 1);
        }
    };

    /**
     * The bind order is topId then ownerUserId, matching the id-then-owner placeholders.
     */
    public LearningCircle findLearningCircleById(String topId, String ownerUserId) {
        return query(SQL_FIND_LEARNING_CIRCLE_BY_ID, new String[] {topId, ownerUserId}, singleRowMapper);
    }

    public List<LearningCircle> findLearningCircleList(String ownerUserId) {
        return query(SQL_FIND_LEARNING_CIRCLE_BY_USER_ID, new String[] {ownerUserId}, multiRowMapper);
    }

    public void addLearningCircle(LearningCircle learningCircle) {
        // A post with an empty id is skipped without any signal, so the caller cannot tell that
        // nothing was written.
        if (!Validators.isEmpty(learningCircle.getId())) {
            update(SQL_INSERT_LEARNING_CIRCLE, new Object[] {learningCircle.getId(), learningCircle.getUserId(), learningCircle.getRealName(), learningCircle.getHeadIconUrl(), learningCircle.getWords(), learningCircle.getPics(), learningCircle.getPicsTip(), learningCircle.getSounds(),
                    learningCircle.getTimeLength(), learningCircle.getDocId(), learningCircle.getDocName(), learningCircle.getDocType(), learningCircle.getDocSize(), learningCircle.getDocPath(), learningCircle.getWebTitle(), learningCircle.getWebCoverPic(), learningCircle.getWebRemark(), learningCircle.getWebUrl(),
                    learningCircle.getWebParam(), learningCircle.getCreationTime(), learningCircle.getShareType(), learningCircle.getStatus(), learningCircle.getCommentData(), learningCircle.getPraiseData(), learningCircle.getOwnerUserId(), learningCircle.getShareSource()});
        }
    }

    public void batchAddLearningCircle(List<LearningCircle> learningCircles) {
        // Unlike addLearningCircle, items are not checked for an empty id here; each one is
        // inserted as given.
        if (!Validators.isEmpty(learningCircles)) {
            List<Object[]> datasList = new ArrayList<Object[]>();
            for (LearningCircle learningCircle : learningCircles) {
                // Same 26 values in the same order as addLearningCircle; a column added to the
                // insert must be added in both places.
                Object[] datas = {learningCircle.getId(), learningCircle.getUserId(), learningCircle.getRealName(), learningCircle.getHeadIconUrl(), learningCircle.getWords(), learningCircle.getPics(), learningCircle.getPicsTip(), learningCircle.getSounds(), learningCircle.getTimeLength(),
                        learningCircle.getDocId(), learningCircle.getDocName(), learningCircle.getDocType(), learningCircle.getDocSize(), learningCircle.getDocPath(), learningCircle.getWebTitle(), learningCircle.getWebCoverPic(), learningCircle.getWebRemark(), learningCircle.getWebUrl(),
                        learningCircle.getWebParam(), learningCircle.getCreationTime(), learningCircle.getShareType(), learningCircle.getStatus(), learningCircle.getCommentData(), learningCircle.getPraiseData(), learningCircle.getOwnerUserId(), learningCircle.getShareSource()};

                datasList.add(datas);
            }
            // All rows go to updateBatch in one call with the shared insert statement.
            updateBatch(SQL_INSERT_LEARNING_CIRCLE, datasList);
        }
    }

    public void removeLearningCircleByUserId(String ownerUserId) {
        // The two status values bound here are ShareStatusEnum SUCCESS and OLD_SUCCESS; rows in
        // other share states are kept.
        update(SQL_DELETE_LEARNING_CIRCLE_BY_USER_ID, new Object[] {ownerUserId, ShareStatusEnum.SUCCESS.getValue(), ShareStatusEnum.OLD_SUCCESS.getValue()});
    }

    /**
     * Matches on id alone, so the owner is not checked.
     */
    public void removeLearningCircleById(String topId) {
        update(SQL_DELETE_LEARNING_CIRCLE_BY_ID, new Object[] {topId});
    }

    public void modifyLearningCircleStatus(int status, String topId) {
        if (!Validators.isEmpty(topId)) {
            // The stored creation time is replaced with the current time in epoch milliseconds;
            // for example, updating an older post now gives it the largest creation_time among
            // rows of its new status, so it lists first in that group.
            update(SQL_UPDATE_LEARNING_CIRCLE_STATUS_BY_ID, new Object[] {status, new Date().getTime(), topId});
        }
    }

    public void modifyLearningPics(String pics, String topId) {
        if (!Validators.isEmpty(topId)) {
            // The whole pics string is replaced; nothing is merged with the stored value.
            update(SQL_UPDATE_LEARNING_CIRCLE_PICS_BY_ID, new String[] {pics, topId});
        }
    }

    public void modifyLearningCircleCommentData(String topId, String commentData) {
        if (!Validators.isEmpty(topId)) {
            // Only the raw comment text is stored; the mapper rebuilds the parsed comment list
            // from it on the next read.
            update(SQL_UPDATE_LEARNING_CIRCLE_COMMENT_DATA_BY_ID, new String[] {commentData, topId});
        }
    }

    public void modifyLearningCirclePraiseData(String topId, String praiseData) {
        if (!Validators.isEmpty(topId)) {
            // Only the raw praise text is stored; the praise list is parsed again from it when the
            // row is next read.
            update(SQL_UPDATE_LEARNING_CIRCLE_PRAISE_DATA_BY_ID, new String[] {praiseData, topId});
        }
    }

}
