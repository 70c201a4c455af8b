/*
 * Reads and writes rows of the MSG_GROUP_MEMBER table, which ties a user id to a group id and
 * carries a remark name and an is_allow_topic flag for each pair. Every public method first checks
 * its ids with Validators.isEmpty and returns an empty result, or does nothing, when they are
 * empty. Queries go through the inherited BasicDao2 helpers, with anonymous row mappers turning
 * each Cursor row into a MsgGroupMember, a String or a count. The full member resync snapshots
 * remark names and topic flags, deletes the group's rows, inserts the new member set, then writes
 * the saved values back.
 */
package com.selmelia.jalvilio.android.db.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.chat.MsgGroupMember;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state of its own beyond the SQL constants, so each call runs only against the database.
 */
public class MsgGroupMemberDaoAdapter extends BasicDao2 {
    private static final String FIND_MEMBER_COUNT =
            "SELECT COUNT(*) num FROM MSG_GROUP_MEMBER WHERE GROUP_ID = ?";//群组成员的数量

    /**
     * Matches at most one member row by group and user. getOneMember, isInGroup,
     * addGroupMembersIfNotExists and getUserNickName all use it, and they treat a non-null mapped
     * result as "the row exists".
     */
    private static final String FIND_MEMBER_EXISTS =
            "SELECT * FROM MSG_GROUP_MEMBER WHERE GROUP_ID = ? AND USER_ID = ?";//判断用户是否是指定群组中成员

    private static final String FIND_ALL_MEMBER_REMARK =
            "SELECT USER_ID,REMARK_NAME FROM MSG_GROUP_MEMBER WHERE GROUP_ID = ?";
    
    /**
     * Offset 0 and count 9, ordered by USER_ID, so at most the first nine ids of the group come
     * back.
     */
    private static final String FIND_NINE_MEMBER_USERID =
    		"SELECT USER_ID FROM MSG_GROUP_MEMBER WHERE GROUP_ID = ? ORDER BY USER_ID LIMIT 0,9";
    
    private static final String FIND_ALL_ALLOW_TOPIC_MEMBER = 
    		"SELECT USER_ID,is_allow_topic FROM MSG_GROUP_MEMBER WHERE GROUP_ID = ?";
    
    private static final String DELETE_ALL_MEMBER =
            "DELETE FROM MSG_GROUP_MEMBER WHERE GROUP_ID = ?";//删除指定群组下的所有成员记录

    /**
     * Parameters bind in the order remark, group, user, so every caller must build its argument
     * array in that order.
     */
    private static final String UPDATE_REMARK =
            "UPDATE MSG_GROUP_MEMBER SET REMARK_NAME = ? WHERE GROUP_ID = ? AND USER_ID = ?";//更新群组备注
    
    private static final String UPDATE_IS_ALLOW_TOPIC =
    		"UPDATE MSG_GROUP_MEMBER SET is_allow_topic = ? WHERE GROUP_ID = ? AND USER_ID = ?";

    private static final String DELETE_MEMBER =
            "DELETE FROM MSG_GROUP_MEMBER WHERE GROUP_ID = ? AND USER_ID = ?";

    /**
     * Copies only user id, topic flag and remark name into the result; the group id stays unset on
     * the returned object.
     */
    public MsgGroupMember getOneMember(String groupId, final String userId) {
        if(Validators.isEmpty(groupId) || Validators.isEmpty(userId)) {
            return null;
        } else {
            return query(FIND_MEMBER_EXISTS, new String[] { groupId, userId },
                    new SingleRowMapper<MsgGroupMember>() {
                        public MsgGroupMember mapRow(Cursor rs) throws SQLException {
                            MsgGroupMember msgGroupMember = new MsgGroupMember();
                            msgGroupMember.setUserId(rs.getString(rs.getColumnIndex("user_id")));
                            msgGroupMember.setIsAllowTopic(rs.getInt((rs.getColumnIndex("is_allow_topic"))));
                            msgGroupMember.setRemarkName(rs.getString(rs.getColumnIndex("remark_name")));
                            return msgGroupMember;
                        }
                    });
        }
    }
    
    /**
     * Uses the table-and-selection form of query, with "user_id" as the order-by argument, so ids
     * come back sorted.
     */
    public ArrayList<String> getMemberUserIds(String groupId){
    	List<String> rtnValue = query("msg_group_member",new String[]{"user_id"},"group_id=?",new String[]{groupId}, null,null, "user_id",
    			new MultiRowMapper<String>(){
					public String mapRow(Cursor rs, int rowNum) throws SQLException {
						return rs.getString(rs.getColumnIndex("user_id"));
					}});
    	return (ArrayList<String>) rtnValue;
    }

    public boolean isInGroup(String groupId, final String userId) {
        if(Validators.isEmpty(groupId) || Validators.isEmpty(userId)) {
            return false;
        }
        // The mapper fills nothing, because only whether a row maps at all matters here.
        MsgGroupMember msgGroupMember = query(FIND_MEMBER_EXISTS, new String[] { groupId, userId },
                new SingleRowMapper<MsgGroupMember>() {
                    public MsgGroupMember mapRow(Cursor rs) throws SQLException {
                        MsgGroupMember msgGroupMember = new MsgGroupMember();

                        return msgGroupMember;
                    }
                });
        return !(msgGroupMember == null);
    }

    public void removeMember(String groupId, String memberId) {
        if(!Validators.isEmpty(groupId) && !Validators.isEmpty(memberId)) {
            delete("msg_group_member", "group_id= ? and user_id= ?", new String[] { groupId,
                    memberId });
        }
    }

    /**
     * Queues one {groupId, memberId} pair per id and runs them through DELETE_MEMBER as a single
     * batch; an empty group id or an empty set skips the call.
     */
    public void batchRemoveMember(String groupId, Set<String> memberIds) {
        if(!Validators.isEmpty(groupId) && !Validators.isEmpty(memberIds)) {
            List<Object[]> datasList = new ArrayList<Object[]>();
            for(String memberId : memberIds) {
                Object[] data = new Object[] { groupId, memberId };
                datasList.add(data);
            }
            updateBatch(DELETE_MEMBER, datasList);
        }
    }

    /**
     * Copying into a HashSet drops duplicate ids, so ["a","a","b"] becomes {"a","b"}; a null or
     * empty list does nothing.
     */
    public void removeAndAddGroupMembers(String groupId, List<String> userIds) {
        if(!(userIds == null || userIds.size() == 0)) {
            Set<String> ids = new HashSet<String>(userIds);
            removeAndAddGroupMembers(groupId, ids);
        }
    }

    /**
     * 移除群组成员，并添加新的群组成员
     * 
     * @param groupId
     * @param userIds
     */
    public synchronized void removeAndAddGroupMembers(String groupId, Set<String> userIds) {
        // A null or empty set returns at once, so the group's current members are never cleared by
        // an empty update.
        if(!(userIds == null || userIds.size() == 0)) {
            // Remarks and topic flags must be read before DELETE_ALL_MEMBER runs, because the
            // delete erases them; the member objects carry them across the delete.
            Map<String,String> remarkMap=getAllMemberRemarkName(groupId);
            List<MsgGroupMember> list =new ArrayList<MsgGroupMember>();
            for(String memberId:remarkMap.keySet()){
                MsgGroupMember member =new MsgGroupMember(groupId,memberId);
                member.setRemarkName(remarkMap.get(memberId));
                list.add(member);
            }
            
            Map<String,Integer> topicMap = getAllMemberIsAllowTopic(groupId);
            List<MsgGroupMember> topicList = new ArrayList<MsgGroupMember>();
            for(String memberId : topicMap.keySet()){
            	MsgGroupMember member = new MsgGroupMember(groupId,memberId);
            	member.setIsAllowTopic(topicMap.get(memberId));
            	topicList.add(member);
            }
            
            // After the delete, batchInsert writes fresh rows for the new ids only. The two batch
            // updates then restore remarks and flags by group and user, so a saved value for
            // someone no longer in userIds matches no row and is dropped. Example: old members a
            // (remark "A") and b, new set {a,c}, gives rows a with "A" and c.
            update(DELETE_ALL_MEMBER, new String[] { groupId });
            batchInsert(groupId, userIds);
            batchUpdateGroupUserName(list);
            batchUpdateIsAllowTopic(topicList);
        }
    }

    /**
     * 假如群组成员不存在的话才添加该成员
     * 
     * @param groupId
     * @param userIds
     */
    public void addGroupMembersIfNotExists(String groupId, Set<String> userIds) {
        if(!(userIds == null || userIds.size() == 0)) {
            // Runs one existence query per id and inserts only where none is found, so ids already
            // in the group keep their remark and flag.
            for(String id : userIds) {
                boolean exists = false;
                MsgGroupMember gm = query(FIND_MEMBER_EXISTS, new String[] { groupId, id },
                        new SingleRowMapper<MsgGroupMember>() {
                            public MsgGroupMember mapRow(Cursor rs) throws SQLException {
                                return new MsgGroupMember();
                            }
                        });
                if(gm != null) {
                    exists = true;
                }
                if(!exists) {
                    insert("msg_group_member", null, new MsgGroupMember(groupId, id)
                            .toContentValues());
                }
            }
        }
    }

    /**
     * Called only from removeAndAddGroupMembers; it collects each member's ContentValues so
     * insertBatch writes them together.
     */
    private void batchInsert(String groupId, Set<String> ids) {
        List<ContentValues> datasList = new ArrayList<ContentValues>();
        for(String id : ids) {
            MsgGroupMember member = new MsgGroupMember(groupId, id, "");
            datasList.add(member.toContentValues());
        }
        insertBatch("msg_group_member", null, datasList);
    }
    
    
    public Map<String, String> getAllMemberRemarkName(String groupId){
        if(Validators.isEmpty(groupId)) {
            return Collections.emptyMap();
        }
        List<MsgGroupMember> list= query(FIND_ALL_MEMBER_REMARK, new String[] { groupId },
                new MultiRowMapper<MsgGroupMember>() {
                    @Override
                    public MsgGroupMember mapRow(Cursor rs, int rowNum) throws SQLException {
                        MsgGroupMember msgGroupMember = new MsgGroupMember();
                        msgGroupMember.setUserId(rs.getString(rs.getColumnIndex("user_id")));
                        msgGroupMember.setRemarkName(rs.getString(rs.getColumnIndex("remark_name")));
                        return msgGroupMember;
                    }
                });
        Map<String, String> map= new HashMap<String, String>();
        for(MsgGroupMember msgGroupMember : list) {
            //过滤空remark
            if(!Validators.isEmpty(msgGroupMember.getRemarkName())) {
                map.put(msgGroupMember.getUserId(), msgGroupMember.getRemarkName());
            }
        }
        
        return map;
    }
    
    
    /**
     * Unlike the remark map, every row goes in here, so each member's flag is restored after a
     * resync. When user ids repeat, the last row read wins.
     */
    public Map<String,Integer> getAllMemberIsAllowTopic(String groupId){
    	if(Validators.isEmpty(groupId)){
    		return Collections.emptyMap();
    	}
    	List<MsgGroupMember> list = query(FIND_ALL_ALLOW_TOPIC_MEMBER,new String[]{groupId},new MultiRowMapper<MsgGroupMember>(){
			@Override
			public MsgGroupMember mapRow(Cursor rs, int rowNum) throws SQLException {
				MsgGroupMember msgGroupMember = new MsgGroupMember();
                msgGroupMember.setUserId(rs.getString(rs.getColumnIndex("user_id")));
                msgGroupMember.setIsAllowTopic(rs.getInt(rs.getColumnIndex("is_allow_topic")));
                return msgGroupMember;
			}
    	});
    	Map<String, Integer> map= new HashMap<String, Integer>();
        for(MsgGroupMember msgGroupMember : list) {
            map.put(msgGroupMember.getUserId(), msgGroupMember.getIsAllowTopic());
        }
        return map;
    }

    public void updateGroupUserName(String remark, String groupId, String userId) {
        if(!Validators.isEmpty(groupId) && !Validators.isEmpty(userId)) {
            update(UPDATE_REMARK, new String[] { remark, groupId, userId });
        }
    }
    
    /**
     * Writes only when isInGroup finds the row, which costs one extra query. The flag arrives as a
     * String and binds as the first UPDATE_IS_ALLOW_TOPIC parameter.
     */
    public void updateIsAllowTopic(String isAllowTopic,String groupId, String userId){
    	if(!Validators.isEmpty(groupId) && !Validators.isEmpty(userId) && isInGroup(groupId,userId)){
    		update(UPDATE_IS_ALLOW_TOPIC,new String[]{isAllowTopic,groupId,userId});
    	}
    }

    /**
     * Builds {remark, groupId, userId} arrays to match UPDATE_REMARK, so each member object must
     * carry its group id as well as its user id.
     */
    public void batchUpdateGroupUserName(List<MsgGroupMember> members) {
        if(!Validators.isEmpty(members)) {
            List<Object[]> datasList = new ArrayList<Object[]>();
            for(MsgGroupMember member : members) {
                Object[] datas = new Object[] { member.getRemarkName(), member.getGroupId(),
                        member.getUserId() };
                datasList.add(datas);
            }
            updateBatch(UPDATE_REMARK, datasList);
        }
    }
    
    /**
     * Same pattern as batchUpdateGroupUserName, with the integer flag in first place to match
     * UPDATE_IS_ALLOW_TOPIC.
     */
    public void batchUpdateIsAllowTopic(List<MsgGroupMember> members){
    	if(!Validators.isEmpty(members)){
    		List<Object[]> datasList = new ArrayList<Object[]>();
    		for(MsgGroupMember member : members){
    			Object[] datas = new Object[]{member.getIsAllowTopic(),member.getGroupId(),member.getUserId()};
    			datasList.add(datas);
    		}
    		updateBatch(UPDATE_IS_ALLOW_TOPIC, datasList);
    	}
    }

    /**
     * Returns "" when either id is empty; otherwise it returns the remark_name column of the
     * matching row.
     */
    public String getUserNickName(String groupId, String userId) {
        return Validators.isEmpty(groupId) || Validators.isEmpty(userId) ? "" : query(
                FIND_MEMBER_EXISTS, new String[] { groupId, userId },
                new SingleRowMapper<String>() {
                    public String mapRow(Cursor rs) throws SQLException {
                        return rs.getString(rs.getColumnIndex("remark_name"));
                    }
                });
    }
    
    /**
     * 查询群组成员的数量
     * 
     * @param groupId
     * @return
     */
    public int getMemberCount(String groupId) {
        // COUNT(*) is aliased to num so the mapper can read it by name; the Integer is unboxed
        // into the int result.
        return Validators.isEmpty(groupId) ? 0 : query(FIND_MEMBER_COUNT,
                new String[] { groupId }, new SingleRowMapper<Integer>() {
                    @Override
                    public Integer mapRow(Cursor rs) throws SQLException {
                        return rs.getInt(rs.getColumnIndex("num"));
                    }
                });
    }
    
    /**
     * 获取群主指定群组下用户排序靠前的九名userid
     * @param groupId
     * @return
     */
    public List<String> getNineMemberUserIds(String groupId){
    	if(Validators.isEmpty(groupId)){
    		return Collections.emptyList();
    	}
    	// The master id comes from the group DAO before the member query, so the master can be
    	// moved or added to the front.
    	String masterId = DBManager.getMsgGroupDaoAdapter().getMasterId(groupId);
    	List<String> userIds = query(FIND_NINE_MEMBER_USERID,new String[]{groupId}, new MultiRowMapper<String>(){
			@Override
			public String mapRow(Cursor rs, int rowNum) throws SQLException {
				return rs.getString(rs.getColumnIndex("user_id"));
			}});
    	if(Validators.isEmpty(userIds)){
    		return Collections.emptyList();
    	}
    	// Re-sorts the nine ids with plain String.compareTo, so their order is lexicographic in
    	// Java whatever ordering the database applied.
    	Collections.sort(userIds, new Comparator<String>(){
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}});
    	
    	if(!Validators.isEmpty(masterId)){
    		// When the master is already in the list, the list is rebuilt with the master at index
    		// 0 and the rest kept in order. Example: [u1,u2,u3] with master u2 gives [u2,u1,u3].
    		if(userIds.contains(masterId)){
    			List<String> resultIds = new ArrayList<String>();
    			for(String id : userIds){
    				if(masterId.equals(id)){
    					resultIds.add(0, id);
    				}else{
    					resultIds.add(id);
    				}
    			}
    			userIds = resultIds;
    		}else{
    			// When the master is not among the nine, it goes in at index 0 and the last id is
    			// removed, so the size stays the same. Example: [a,b,c] with master z gives
    			// [z,a,b].
    			userIds.add(0, masterId);
    			userIds.remove(userIds.size()-1);
    		}
    	}
    	return userIds;
    }
}
