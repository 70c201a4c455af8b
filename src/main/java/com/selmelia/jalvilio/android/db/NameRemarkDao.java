/*
 * Stores per-user alias names for other users in name_remark, keyed by the pair user_id and
 * marked_id. One cursor-to-NameRemark mapper serves both the single lookup and the full listing,
 * which wraps it in a multi-row mapper. Writes avoid duplicate pairs in two ways. The batch method
 * deletes each pair before reinserting it. updateOrAddOneRemaek looks the pair up first and
 * chooses UPDATE or INSERT from the result.
 */
package com.selmelia.jalvilio.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.NameRemark;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NameRemarkDao extends BasicDao2{
    private static final String DELETE_ALL_REMARK = "DELETE FROM name_remark WHERE user_id=?";
    private static final String DELETE_ONE_REMARK = "DELETE FROM name_remark WHERE user_id=? AND marked_id=?";

    
    private static final String INSERT_ONE_REMARK = "INSERT INTO name_remark(user_id,marked_id,remark) VALUES(?,?,?)";

    private static final String UPDATE_ONE_REMARK = "update name_remark set remark=? WHERE user_id=? AND marked_id=?";
    
    private static final String FIND_ONE_REMARK = "SELECT * FROM name_remark WHERE user_id=? AND marked_id=?";

    private static final String FIND_ALL_REMARK = "SELECT * FROM name_remark WHERE user_id=?";

    /**
     * Reads user_id, marked_id and remark by column name; getAllRemarkName reuses it row by row.
     */
    private SingleRowMapper<NameRemark> singleRowMapper = new SingleRowMapper<NameRemark>() {
        
        @Override
        public NameRemark mapRow(Cursor cursor) throws SQLException {
            NameRemark info = new NameRemark();
            info.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            info.setRemarkedId(cursor.getString(cursor.getColumnIndex("marked_id")));
            info.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            return info;
        }
    };

   


    /**
     * 批量添加备注，先删除已有的同一备注再插入
     * @param userId
     * @param NameRemarkList
     */
    public void batchAddRemarkList(String userId, List<NameRemark> NameRemarkList){
        if (!Validators.isEmpty(NameRemarkList)) {
            // One pass builds two parallel lists: delete arguments holding the user and marked id,
            // and insert arguments that add the remark.
            List<Object[]> delList = new ArrayList<>();
            List<Object[]> datasList = new ArrayList<>();
            for (NameRemark remark : NameRemarkList) {
                Object[] dels=new Object[2];
                // The userId parameter is used for every row, so any user id carried inside the
                // NameRemark entries is not used.
                dels[0]=userId;
                dels[1]=remark.getRemarkedId();
                delList.add(dels);
                
                Object[] datas = new Object[3];
                datas[0] = userId;
                datas[1] = remark.getRemarkedId();
                datas[2] = remark.getRemark();
                datasList.add(datas);
            }
            // All deletes run before any insert, so a pair already stored ends up with only the
            // new remark. A pair listed twice in the input is still inserted twice.
            updateBatch(DELETE_ONE_REMARK, delList);
            updateBatch(INSERT_ONE_REMARK, datasList);
        }
    }

    
    /**
     * 修改一条或插入
     * @param remark
     * @param userId
     * @param remarkId
     */
    public void updateOrAddOneRemaek(String remark,String userId,String remarkId){
        // An empty userId or remarkId makes getNameRemark return null, which sends this method
        // down the insert branch.
        NameRemark nameRemark = getNameRemark(userId, remarkId);
        if(nameRemark != null){
            // The remark is bound first, matching SET before the WHERE pair.
            update(UPDATE_ONE_REMARK, new Object[]{remark,userId,remarkId});
        }else{
            addOneReamrk(userId, remarkId, remark);
        }
        
    }
    
    public void deleteOneRemaek(String userId, String remarkId){
        update(DELETE_ONE_REMARK, new Object[] {userId, remarkId});
    }
    
    public void addOneReamrk(String userId, String remarkId , String remark){
        update(INSERT_ONE_REMARK, new Object[] {userId, remarkId, remark});
    }
    
    public NameRemark getNameRemark(String userId ,String remarkId){
       // Returns null without querying when either id is empty; otherwise it returns whatever
       // query yields through the single-row mapper.
       return (!Validators.isEmpty(userId) && !Validators.isEmpty(remarkId))? query(FIND_ONE_REMARK, new String[] { userId ,remarkId},
                 singleRowMapper):null;
    }
    
    /**
     * 获取所有非空备注名，键为被备注者id
     * @param userId
     * @return
     */
    public Map<String, String> getAllRemarkName(String userId){
        
        // An empty user id returns an immutable empty map without touching the database.
        if(Validators.isEmpty(userId)){
            return Collections.emptyMap();
        }else{
            List<NameRemark> remarks = query(FIND_ALL_REMARK, new String[] { userId} ,new MultiRowMapper<NameRemark>(){

                @Override
                public NameRemark mapRow(Cursor cursor, int i) throws SQLException {
                    // Delegates to the single-row mapper so both reads build NameRemark the same
                    // way; the row index is not used.
                    return singleRowMapper.mapRow(cursor);
                }
                
            });
            Map<String, String> map = new HashMap<String, String>();
            for(NameRemark nameRemark : remarks){
                // Rows with an empty remark are dropped. If two rows share a marked_id, the later
                // one in cursor order overwrites the earlier in the map.
                if(!Validators.isEmpty(nameRemark.getRemark())){
                    map.put(nameRemark.getRemarkedId(), nameRemark.getRemark());
                }
            }
            return map;
        }
        
    }

}
