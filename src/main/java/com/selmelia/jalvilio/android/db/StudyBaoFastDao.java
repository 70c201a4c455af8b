/*
 * Stores and reads each user's recommended app entries in the study_work_recommend table, using
 * the insert, update and query helpers inherited from BasicDao2. Entries are written in bulk from
 * StudyBaoFast objects and are removed per owner with one DELETE statement. Every read filters by
 * owner_user_id, sorts by display_order and builds StudyBaoFast objects through the shared
 * multiRowMapper field, which singleRowMapper also delegates to. findRecommendMap also groups the
 * rows by category id.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.StudyBaoFast;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyBaoFastDao extends BasicDao2 {

    /**
     * Converts each entry with toContentValues and writes them all in one insertBatch call; a null
     * or empty list returns before the database is touched. Existing rows are neither checked nor
     * removed first.
     */
    public void batchAddStudyBaoRecommend(List<StudyBaoFast> studyBaoRecommends){
        if(Validators.isEmpty(studyBaoRecommends)){
            return;
        }
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        for(StudyBaoFast studyBaoRecommend : studyBaoRecommends){
            valuesList.add(studyBaoRecommend.toContentValues());
        }

        insertBatch("study_work_recommend",null,valuesList);
    }
    
    /**
     * Runs the DELETE through the inherited update(sql, args) helper, so every entry of that owner
     * is removed.
     */
    public void removeStudyBaoRecommendByUserId(String ownerUserId){
        update(SQL_DELETE_STUDY_BAO_FAST_BY_USER_ID, new Object[]{ownerUserId});
    }

    /**
     * A null or empty owner id returns an immutable empty list. A null or empty searchParam
     * becomes the pattern %%, which matches any non-null app_name, while "math" becomes %math%, a
     * substring match.
     */
    public List<StudyBaoFast> findRecommendListByUserId(String ownerUserId, String searchParam) {
        if (Validators.isEmpty(ownerUserId))
            return Collections.emptyList();
        
        String sql = "SELECT * FROM study_work_recommend WHERE owner_user_id = ? AND app_name LIKE ? ORDER BY display_order";
        
        return query(sql, new String[] { ownerUserId, "%" + (Validators.isEmpty(searchParam) ? "" : searchParam) + "%" }, multiRowMapper);
    }
    
    /**
     * Returns null without querying when either id is null or empty.
     */
    public StudyBaoFast findApp(String ownerUserId, String appId) {
        if (Validators.isEmpty(ownerUserId) || Validators.isEmpty(appId))
            return null;
        
        String sql = "SELECT * FROM study_work_recommend WHERE owner_user_id = ? AND app_id = ?";
        
        return query(sql, new String[] { ownerUserId, appId }, singleRowMapper);
    }

    /**
     * Groups the owner's matching entries by category id: rows in display order with categories 3,
     * 5, 3 give {3=[first, third], 5=[second]}. Each list keeps display_order because rows are
     * appended in query order, but the HashMap keys have no order. An empty owner id or no rows
     * returns an immutable empty map.
     */
    public Map<Integer, List<StudyBaoFast>> findRecommendMap(String ownerUserId, String searchParam) {
        if (Validators.isEmpty(ownerUserId)) {
            return Collections.emptyMap();
        }
        // 因可能存在categoryId不存在情况，故查询数据需做过滤
        String sql = "SELECT * FROM study_work_recommend WHERE category_id IN (SELECT id FROM app_category) AND owner_user_id = ? AND app_name LIKE ? ORDER BY display_order";

        List<StudyBaoFast> studyBaoRecommends = query(sql, new String[] { ownerUserId, "%" + (Validators.isEmpty(searchParam) ? "" : searchParam) + "%" }, multiRowMapper);
        if(Validators.isEmpty(studyBaoRecommends)){
            return Collections.emptyMap();
        }
        Map<Integer, List<StudyBaoFast>> recommendMap = new HashMap<Integer, List<StudyBaoFast>>();
        for (StudyBaoFast studyBaoRecommend : studyBaoRecommends) {
            int categoryId = studyBaoRecommend.getCategoryId();
            // The first row of a category creates its list, and later rows of that category append
            // to the stored list.
            if(recommendMap.containsKey(categoryId)){
                List<StudyBaoFast> studyBaoRecommendsTemp = recommendMap.get(categoryId);
                studyBaoRecommendsTemp.add(studyBaoRecommend);
                recommendMap.put(categoryId, studyBaoRecommendsTemp);
            }else{
                List<StudyBaoFast> studyBaoRecommendsTemp = new ArrayList<StudyBaoFast>();
                studyBaoRecommendsTemp.add(studyBaoRecommend);
                recommendMap.put(categoryId, studyBaoRecommendsTemp);
            }
        }
        return recommendMap;
    }
    
    private static final String SQL_DELETE_STUDY_BAO_FAST_BY_USER_ID = "DELETE FROM study_work_recommend WHERE owner_user_id = ?";

    /**
     * One-row lookups reuse the multi-row mapping with row number 0, which is ignored.
     * multiRowMapper is read only when mapRow runs, after both fields are set.
     */
    private SingleRowMapper<StudyBaoFast> singleRowMapper = new SingleRowMapper<StudyBaoFast>() {
        @Override
        public StudyBaoFast mapRow(Cursor c) throws SQLException {
            return multiRowMapper.mapRow(c, 0);
        }
    };

    /**
     * Reads each column by name, so every column listed must exist in the table. bar_hidden and
     * custom_back are stored as integers, and only the value 1 becomes true. app_code fills the
     * code property.
     */
    private MultiRowMapper<StudyBaoFast> multiRowMapper = new MultiRowMapper<StudyBaoFast>() {
        @Override
        public StudyBaoFast mapRow(Cursor c, int rowNum) throws SQLException {
            StudyBaoFast studyBaoRecommend = new StudyBaoFast();
            studyBaoRecommend.setAppId(c.getString(c.getColumnIndex("app_id")));
            studyBaoRecommend.setOwnerUserId(c.getString(c.getColumnIndex("owner_user_id")));
            studyBaoRecommend.setAppName(c.getString(c.getColumnIndex("app_name")));
            studyBaoRecommend.setAppLogo(c.getString(c.getColumnIndex("app_logo")));
            studyBaoRecommend.setAppUrl(c.getString(c.getColumnIndex("app_url")));
            studyBaoRecommend.setDownloadUrl(c.getString(c.getColumnIndex("download_url")));
            studyBaoRecommend.setAppPackage(c.getString(c.getColumnIndex("app_package")));
            studyBaoRecommend.setRemark(c.getString(c.getColumnIndex("remark")));
            studyBaoRecommend.setInitType(c.getInt(c.getColumnIndex("init_type")));
            studyBaoRecommend.setIsOAuth(c.getInt(c.getColumnIndex("is_oauth")));
            studyBaoRecommend.setAppFixedValue(c.getString(c.getColumnIndex("app_fixed_value")));
            studyBaoRecommend.setLoginParam(c.getString(c.getColumnIndex("login_param")));
            studyBaoRecommend.setCode(c.getString(c.getColumnIndex("app_code")));
            studyBaoRecommend.setFeeType(c.getInt(c.getColumnIndex("fee_type")));
            studyBaoRecommend.setCategoryId(c.getInt(c.getColumnIndex("category_id")));
            studyBaoRecommend.setInfoUrl(c.getString(c.getColumnIndex("info_url")));
            studyBaoRecommend.setExperiencePermit(c.getInt(c.getColumnIndex("experience_permit")));
            studyBaoRecommend.setDisplayOrder(c.getInt(c.getColumnIndex("display_order")));
            studyBaoRecommend.setBarColor(c.getString(c.getColumnIndex("bar_color")));
            studyBaoRecommend.setBarHidden(c.getInt(c.getColumnIndex("bar_hidden")) == 1);
            studyBaoRecommend.setCustomBack(c.getInt(c.getColumnIndex("custom_back")) == 1);
            studyBaoRecommend.setUnSupportSystemVersion(c.getString(c.getColumnIndex("unsupport_system_version")));
            return studyBaoRecommend;
        }
    };

}
