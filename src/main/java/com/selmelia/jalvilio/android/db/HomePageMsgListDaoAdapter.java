/*
 * Reads and writes the per-user home page list in the home_page_msg table and builds its display
 * entries from the msg_detail chat table. Insert methods first look up an existing row, so each
 * user gets at most one row per key. For reports, notices and attendance the key is the type; for
 * other types it is the content id plus the type. The two list getters run several queries whose
 * row mappers fill shared sets of user and group ids. Those sets feed one batch lookup of names,
 * avatars and groups, which then fills in each entry's title, content preview and unread count.
 * Update and delete methods take the user id, type and content id in varying orders, and the
 * matching SQL constants bind their parameters in that same order.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.HomePageMsg;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.entity.chat.MsgGroup;
import com.selmelia.jalvilio.android.entity.chat.MsgGroupAt;
import com.selmelia.jalvilio.android.entity.sysandappnotice.NoticeCategory;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.ChatUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;

/**
 * 主页列表内容表
 * 
 */
public class HomePageMsgListDaoAdapter extends BasicDao2 {

    /**
     * Picks each conversation's latest message for the user: the inner query finds the largest
     * receive_time per to_id, and the join keeps the message rows at that time. If two messages in
     * one conversation share that time, both rows come back.
     */
    private static final String FIND_MSG_ALL = "select * from msg_detail a,(select to_id,max(receive_time) receive_time from msg_detail c where c.user_id = ? group by to_id ) b where a.to_id = b.to_id and a.receive_time = b.receive_time";
    /**
     * Gives each distinct conversation target with its kind (to_type) that the user has in
     * msg_detail, with no message content.
     */
    private static final String FIND_MSG = "select distinct to_id,to_type from msg_detail a where user_id = ?";
    /**
     * Each conversation's count of received messages not read yet (opening the chat marks them read).
     */
    private static final String FIND_MSG_UNREAD = "select to_id,count(*) num from msg_detail where user_id = ? and is_out = 0 and is_readed = 0 group by to_id";
    /**
     * Base select that SqlCreator extends with conditions. It names top_time, but only some of the
     * row mappers below read it.
     */
    private static final String FIND_HOME_PAGE_MSG = "SELECT USER_ID, TYPE, CONTENT_ID, MODIFY_TIME, TITLE, CONTENT,TOP_TIME FROM HOME_PAGE_MSG";
    private static final String DELETE_HOME_PAGE_MSG = "DELETE FROM home_page_msg";
    /**
     * Bind order is modify time, content, title, then the match on content id, type and user.
     */
    private static final String UPDATE_CLASS_MODIFYTIME_MSG = "UPDATE home_page_msg SET modify_time = ?, content = ?, title = ? WHERE content_id = ? AND type = ? AND user_id = ?";
    /**
     * Same as UPDATE_CLASS_MODIFYTIME_MSG but leaves the title unchanged.
     */
    private static final String UPDATE_CLASS_MODIFY_TIME_MSG = "UPDATE home_page_msg SET modify_time = ?, content = ? WHERE content_id = ? AND type = ? AND user_id = ?";
    /**
     * Matches on type and user only and overwrites content_id too, so it suits types held as one
     * row per user.
     */
    private static final String UPDATE_RESULTS_MODIFYTIME_MSG = "UPDATE home_page_msg SET modify_time = ?, content_id = ?, content = ?, title = ? WHERE type = ? AND user_id = ?";
    /**
     * Matches on type and user only; content_id is left as stored.
     */
    private static final String UPDATE_NOTICE_MODIFYTIME_MSG = "UPDATE home_page_msg SET modify_time = ?, content = ?, title = ? WHERE type = ? AND user_id = ?";
    // 更新考勤，未读消息记录的方法
    private static final String UPDATE_SIGN_MODIFYTIME_MSG = "UPDATE home_page_msg SET modify_time = ?, content_id = ? WHERE type = ? AND user_id = ?";
    /**
     * Has no type condition, so it renames every row of the user with this content id, whatever
     * its type.
     */
    private static final String UPDATE_TITLE = "UPDATE home_page_msg SET title = ? WHERE user_id = ? AND content_id = ?";
    /**
     * Reads only the columns needed to key and return top times.
     */
    private static final String FIND_HOME_PAGE_MSG_FOR_TOP_TIME = "SELECT user_id, type, content_id, top_time FROM home_page_msg";
    /**
     * Bind order is time, user id, content id, type; updateTopTime and batchUpdateTopTime both
     * pass their values in this order.
     */
    private static final String UPDATE_TOPTIME = "UPDATE home_page_msg SET top_time = ? WHERE user_id = ? AND content_id = ? AND type = ?";

    /**
     * @Title: addHomePageClazzList
     * @Description: 加入班级圈聊天记录
     * @param clazzCircles
     */
    public void addHomePageClazzList(List<HomePageMsg> clazzCircles) {
        // A null or empty list writes nothing.
        if (!Validators.isEmpty(clazzCircles)) {
            List<ContentValues> datasList = new ArrayList<ContentValues>();
            for (HomePageMsg clazz : clazzCircles) {
                // Only class-circle entries are kept; entries of other types in the list are
                // dropped without notice.
                if (clazz.getType() == NewMsgTypeEnum.BANJIQUAN) {
                    datasList.add(clazz.toContentValues());
                }
            }
            insertBatch("home_page_msg", null, datasList);
        }
    }

    /**
     * @Title: addHomePageMsgList
     * @Description: 加入聊天记录
     * @param m
     */
    public synchronized boolean addHomePageMsgList(HomePageMsg m) {
        // A null message is rejected before any query, and the caller sees false just as for a
        // duplicate.
        if (m == null) {
            return false;
        }
        else {
            SqlCreator sqlCreator = new SqlCreator(FIND_HOME_PAGE_MSG, false);
            // Report and notice entries are matched by user and type alone, so a user holds one
            // row of each. For example, a second notice with a different content id finds the
            // first row and is not inserted.
            if (NewMsgTypeEnum.REPORT.equals(m.getType())) {
                sqlCreator.and("user_id = ?", m.getUserId(), true);
                sqlCreator.and("type = ?", m.getType().getValue() + "", true);
            }
            else if (NewMsgTypeEnum.NOTICE.equals(m.getType())) {
                sqlCreator.and("user_id = ?", m.getUserId(), true);
                sqlCreator.and("type = ?", m.getType().getValue() + "", true);
            }
            else {
                // All other types are matched by content id as well, giving one row per
                // conversation or item.
                sqlCreator.and("user_id = ?", m.getUserId(), true);
                sqlCreator.and("content_id = ?", m.getContentId(), true);
                sqlCreator.and("type = ?", m.getType().getValue() + "", true);
            }
            // The mapped row only proves that a match exists; its fields are not used.
            HomePageMsg msg = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleRowMapper<HomePageMsg>() {
                public HomePageMsg mapRow(Cursor cursor) throws SQLException {
                    HomePageMsg homePageMsg = new HomePageMsg();
                    homePageMsg.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                    homePageMsg.setContentId(cursor.getString(cursor.getColumnIndex("content_id")));
                    homePageMsg.setType(NewMsgTypeEnum.get(cursor.getInt(cursor.getColumnIndex("type"))));
                    homePageMsg.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
                    homePageMsg.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    homePageMsg.setContent(cursor.getString(cursor.getColumnIndex("content")));

                    return homePageMsg;
                }
            });

            // An existing row is left untouched, and its time and content are not refreshed here.
            // The method is synchronized, so two calls on this instance cannot both pass the check
            // and insert the same key.
            if (msg != null) {
                return false;
            }
            else {
                // 不存在，插入数据
                insert("home_page_msg", null, m.toContentValues());
                return true;
            }
        }
    }

    /**
     * 加入签到消息，同一用户同一类型只加一条
     * 
     * @param m
     * @return 是否插入
     */
    public synchronized boolean addHomePageMsgListFromAttendence(HomePageMsg m) {
        if (m == null) {
            return false;
        }
        else {
            // This starting list is replaced by the query result.
            List<HomePageMsg> list = new ArrayList<HomePageMsg>();
            SqlCreator sqlCreator = new SqlCreator(FIND_HOME_PAGE_MSG, false);
            // The match is on user and type only, so each type gets one attendance row per user
            // whatever the content id.
            sqlCreator.and("user_id = ?", m.getUserId(), true);
            sqlCreator.and("type = ?", m.getType().getValue() + "", true);
            list = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiRowMapper<HomePageMsg>() {
                public HomePageMsg mapRow(Cursor cursor, int rowCount) throws SQLException {

                    HomePageMsg homePageMsg = new HomePageMsg();
                    homePageMsg.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                    homePageMsg.setContentId(cursor.getString(cursor.getColumnIndex("content_id")));
                    homePageMsg.setType(NewMsgTypeEnum.get(cursor.getInt(cursor.getColumnIndex("type"))));
                    homePageMsg.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
                    homePageMsg.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    homePageMsg.setContent(cursor.getString(cursor.getColumnIndex("content")));

                    return homePageMsg;
                }

            });

            // Inserts only when no row matched; otherwise it returns false and leaves the table
            // unchanged.
            if (Validators.isEmpty(list)) {
                // 不存在，插入数据
                insert("home_page_msg", null, m.toContentValues());
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * 取得指定类型的消息列表项
     * 
     * @param userId
     * @param type
     */
    public HomePageMsg getHomePageSingle(String userId, int type) {
        // Matches on user and type only. The mapper does not read top_time, so the returned
        // object's top time is left as HomePageMsg sets it.
        SqlCreator sqlCreator = new SqlCreator(FIND_HOME_PAGE_MSG, false);
        sqlCreator.and("user_id = ?", userId, true);
        sqlCreator.and("type = ?", type + "", true);
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleRowMapper<HomePageMsg>() {
            public HomePageMsg mapRow(Cursor cursor) throws SQLException {
                HomePageMsg homePageMsg = new HomePageMsg();
                homePageMsg.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                homePageMsg.setContentId(cursor.getString(cursor.getColumnIndex("content_id")));
                homePageMsg.setType(NewMsgTypeEnum.get(cursor.getInt(cursor.getColumnIndex("type"))));
                homePageMsg.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
                homePageMsg.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                homePageMsg.setContent(cursor.getString(cursor.getColumnIndex("content")));

                return homePageMsg;
            }
        });
    }

    /**
     * @Title: getHomePageMsgLists
     * @Description: 取得消息列表
     */
    public List<HomePageMsg> getHomePageMsgLists(final String userId, boolean isJxhdEnable) {
        // Both sets are final so the anonymous mappers can add to them. They collect every user
        // and group id that the lookups at the end of the method need.
        final Set<String> userIds = new HashSet<String>();
        final Set<String> groupIds = new HashSet<String>();
        // Keyed by conversation id (to_id), so at most one latest message per conversation is kept
        // in the map.
        Map<String, MsgDetail> allMsgDetail = query(FIND_MSG_ALL, new String[] {userId }, new MapRowMapper<String, MsgDetail>() {

            @Override
            public String mapRowKey(Cursor cursor, int rowNum) throws SQLException {
                return cursor.getString(cursor.getColumnIndex("to_id"));
            }

            @Override
            public MsgDetail mapRowValue(Cursor cursor, int rowNum) throws SQLException {
                MsgDetail detail = new MsgDetail();
                detail.setFromUserId(cursor.getString(cursor.getColumnIndex("from_user_id")));
                // The sender is recorded even for group messages. Its name is needed for
                // withdrawn-message text and for the sender prefix on group previews.
                userIds.add(detail.getFromUserId());
                detail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                detail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
                detail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                // to_type decides whether the conversation id is a group to load or a user to
                // load.
                if (detail.getToType() == ToType.GROUP.getValue()) {
                    groupIds.add(detail.getToId());
                }
                else if (detail.getToType() == ToType.USER.getValue()) {
                    userIds.add(detail.getToId());
                }
                detail.setContent(cursor.getString(cursor.getColumnIndex("content")));
                detail.setContentExt(cursor.getString(cursor.getColumnIndex("content_ext")));
                detail.setContentExtOne(cursor.getString(cursor.getColumnIndex("content_ext_one")));
                detail.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
                detail.setIsSent(cursor.getInt(cursor.getColumnIndex("is_sent")));
                detail.setNeedBack(cursor.getInt(cursor.getColumnIndex("need_back")));
                detail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1 ? true : false);
                return detail;
            }
        });
        // This empty list is replaced by the query result.
        List<HomePageMsg> ret = new ArrayList<HomePageMsg>();
        SqlCreator sqlCreator = new SqlCreator(FIND_HOME_PAGE_MSG, false);
        sqlCreator.and("user_id = ?", userId, true);
        // The flag passed is the negation of isJxhdEnable, so this filter on types 0, 3 and 6 is
        // tied to that setting being off.
        sqlCreator.and("type not in(0,3,6)", !isJxhdEnable);
        // Unlike the insert-time lookups, this mapper also reads top_time. It adds each person or
        // group entry's content id to the id sets, which covers entries that have no message in
        // msg_detail.
        ret = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiRowMapper<HomePageMsg>() {
            public HomePageMsg mapRow(Cursor cursor, int rowCount) throws SQLException {
                HomePageMsg homePageMsg = new HomePageMsg();
                homePageMsg.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                homePageMsg.setContentId(cursor.getString(cursor.getColumnIndex("content_id")));
                homePageMsg.setType(NewMsgTypeEnum.get(cursor.getInt(cursor.getColumnIndex("type"))));
                homePageMsg.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
                homePageMsg.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                homePageMsg.setContent(cursor.getString(cursor.getColumnIndex("content")));
                homePageMsg.setTopTime(cursor.getLong(cursor.getColumnIndex("top_time")));
                if (homePageMsg.getType() == NewMsgTypeEnum.GROUP) {
                    groupIds.add(homePageMsg.getContentId());
                }
                else if (homePageMsg.getType() == NewMsgTypeEnum.PERSON) {
                    userIds.add(homePageMsg.getContentId());
                }
                return homePageMsg;
            }
        });
        // Only conversations with at least one unread incoming message get a key. A missing key
        // therefore means zero, which the lookup further down handles.
        Map<String, Integer> unreadMap = query(FIND_MSG_UNREAD, new String[] {userId }, new MapRowMapper<String, Integer>() {

            @Override
            public String mapRowKey(Cursor cursor, int rowNum) throws SQLException {
                return cursor.getString(cursor.getColumnIndex("to_id"));
            }

            @Override
            public Integer mapRowValue(Cursor cursor, int rowNum) throws SQLException {
                return cursor.getInt(cursor.getColumnIndex("num"));
            }
        });
        // Runs after all three mapping queries, because only then are the id sets complete. Users
        // and groups are each loaded in one batch rather than one query per entry.
        Map<String, EtohUser> etohUserMap = DBManager.getEtohUserDaoAdapter().getEtohUsers(userIds.toArray(new String[0]));
        Map<String, MsgGroup> groupMap = DBManager.getMsgGroupDaoAdapter().getGroups(groupIds.toArray(new String[0]));
        // 获取所有最新的@消息
        Map<String, MsgGroupAt> groupAtMap = DBManager.getMsgGroupAtDao().findUserAllLatestAtMessage(userId);
        // Each entry is filled according to its type. Class circle, report and notice entries take
        // unread data from the home-page cache. System and app notices are read from the notice
        // categories. All remaining types take their data from the chat messages.
        for (HomePageMsg m : ret) {
            if (NewMsgTypeEnum.BANJIQUAN == m.getType()) {// 班级圈
                int unreadNum = 0;
                // The cache key is the prefix plus the content id, for example content id 42 gives
                // "noread_num42". A missing entry counts as 0, and a present one must hold an
                // Integer for the cast to work.
                Object cacheObject = CacheUtils.getHomePageCache("noread_num" + m.getContentId());
                if (cacheObject != null) {
                    unreadNum = (Integer) cacheObject;
                }
                m.setUnreadedNum(unreadNum);
                int state = 0;
                // The class-circle unread state comes from its own cache key and defaults to 0.
                Object cacheObject2 = CacheUtils.getHomePageCache("nostatus_banjiquan" + m.getContentId());
                if (cacheObject2 != null) {
                    state = (Integer) cacheObject2;
                }
                m.setUnreadState(state);
            }
            else if (NewMsgTypeEnum.REPORT == m.getType()) {// 成绩单
                int unreadNum = 0;
                Object cacheObject = CacheUtils.getHomePageCache("noread_num" + m.getContentId());
                if (cacheObject != null) {
                    unreadNum = (Integer) cacheObject;
                }
                m.setUnreadedNum(unreadNum);
                // The stored title is always replaced with the fixed report title.
                m.setTitle("成绩单");
            }
            else if (NewMsgTypeEnum.NOTICE == m.getType()) {// 通知公告
                int unreadNum = 0;
                Object cacheObject = CacheUtils.getHomePageCache("noread_num" + m.getContentId());
                if (cacheObject != null) {
                    unreadNum = (Integer) cacheObject;
                }
                m.setUnreadedNum(unreadNum);
            }
            else if (NewMsgTypeEnum.SYS_NOTICE == m.getType() || NewMsgTypeEnum.APP_NOTICE == m.getType()) {
                // The unread count and preview are taken from the newest notice category of this
                // type, and the preview shows the category name and its last message joined by a
                // colon.
                NoticeCategory noticeCategory = DBManager.getNoticeCategoryDaoAdapter().getLastestNoticeCategory(userId, m.getType().getValue());
                if (noticeCategory != null) {
                    int count = DBManager.getNoticeCategoryDaoAdapter().getSumNoticeCategoryUnread(userId, m.getType().getValue());
                    m.setUnreadedNum(count);
                    m.setContent(noticeCategory.getName() + ":" + noticeCategory.getLastMsg());
                    m.setModifyTime(noticeCategory.getLastMsgTime());
                }
                else {
                    m.setContent("");
                    // With no category, the preview is empty and the time is set to the epoch, so
                    // the entry carries the oldest possible time.
                    m.setModifyTime(new Date(0));
                }
            }
            else {
                // The content id is looked up as a conversation id in the latest-message map. If
                // no message exists, the stored content and time are kept and only the title and
                // at-flag below are filled.
                MsgDetail detail = allMsgDetail.get(m.getContentId());
                if (detail != null) {
                    // A conversation with no unread key gets 0.
                    m.setUnreadedNum(unreadMap.containsKey(m.getContentId()) ? unreadMap.get(m.getContentId()) : 0);
                    m.setSendStatus(detail.getIsSent());
                    m.setNeedBack(detail.getNeedBack());
                    m.setOut(detail.isOut());
                    m.setMsgType(detail.getMsgType());
                    MsgType msgType = MsgType.valueOf(detail.getMsgType());
                    m.setModifyTime(detail.getReceiveTime());

                    // A message type of -1 marks a withdrawn message, and its preview is built
                    // from the sender's name instead of the content.
                    boolean isCancel = detail.getMsgType() == -1 ? true : false;
                    if (isCancel) {
                        EtohUser etohUser = etohUserMap.get(detail.getFromUserId());
                        String name = "";
                        if (etohUser != null) {
                            name = etohUser.getName();
                        }
                        // The group id is passed only for group entries; person entries pass an
                        // empty string.
                        String word = ChatUtils.forCancelTypeMessage(detail.getFromUserId(), userId, name, m.getType() == NewMsgTypeEnum.GROUP ? m.getContentId() : "");
                        m.setContent(word);
                    }
                    else {
                        // Each known message type gets a short preview. Text is shown as stored,
                        // and share, document and circle previews append a content-extension
                        // field. A type with no branch here keeps the content stored in the row.
                        if (MsgType.VOICE == msgType) {
                            m.setContent("[语音]");
                        }
                        else if (MsgType.IMAGE == msgType) {
                            m.setContent("[图片]");
                        }
                        else if (MsgType.TEXT == msgType) {
                            m.setContent(detail.getContent());
                        }
                        else if (MsgType.NOTICE == msgType) {
                            String showText = ChatUtils.forNoticeTypeMessage(detail.getContent(), userId, m.getContentId());
                            m.setContent(showText);
                        }
                        else if (MsgType.SHARE == msgType) {
                            m.setContent("[链接]" + detail.getContentExtOne());
                        }
                        else if (MsgType.DOC == msgType) {
                            m.setContent("[文档]" + detail.getContentExt());
                        }
                        else if (MsgType.CIRCLE == msgType) {
                            m.setContent("[圈子]" + detail.getContentExt());
                        }else if(MsgType.GROUPSPACE == msgType){
                            m.setContent("[群动态]");
                        }
                    }

                    // 若类型为群，则前面加上发送者的名字
                    if (m.getType() == NewMsgTypeEnum.GROUP && msgType != MsgType.NOTICE && isCancel == false) {
                        EtohUser etohUser = etohUserMap.get(detail.getFromUserId());
                        // No prefix is added for the user's own messages or for a sender missing
                        // from the loaded users. For example, a text "hi" from another member
                        // shown as "Ann" becomes "Ann：hi".
                        if (!userId.equals(detail.getFromUserId()) && etohUser != null) {// 发送者不是自己
                            m.setContent(RemarkNameUtil.getShowName(userId, detail.getFromUserId(), m.getContentId(), etohUser.getName()) + "：" + m.getContent());
                        }
                    }
                }

                // Titles are set whether or not a latest message was found. A person entry's title
                // is the remark name for that contact, and it stays unchanged if the user was not
                // loaded.
                if (NewMsgTypeEnum.PERSON == m.getType()) {
                    EtohUser user = etohUserMap.get(m.getContentId());
                    if (user != null) {
                        m.setTitle(RemarkNameUtil.getShowName(userId, m.getContentId(), user.getName()));
                    }
                }
                else if (NewMsgTypeEnum.GROUP == m.getType()) {
                    MsgGroup group = groupMap.get(m.getContentId());
                    if (group != null) {
                        m.setTitle(group.getName());
                        m.setHeadIcon(group.getAvatarUrl());
                    }
                    MsgGroupAt msgGroupAt = groupAtMap.get(m.getContentId());
                    // The at-flag is set only when the latest @ record has a message id, and it is
                    // true when that record is unread (is-read value 0).
                    if (msgGroupAt != null && msgGroupAt.getMsgId() != null) {
                        m.setAt(msgGroupAt.getIsRead() == 0 ? true : false);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 聊天时取得聊天系列
     * 
     * @param userId
     */
    public List<HomePageMsg> getHomePageMsgListsOfChat(final String userId) {
        // Filled by the two queries below for the single user and group lookups near the end.
        final Set<String> userIds = new HashSet<String>();
        final Set<String> groupIds = new HashSet<String>();
        // The returned map is not kept; this query runs only so its mapper can add each
        // conversation target to the id sets.
        query(FIND_MSG, new String[] {userId }, new MapRowMapper<String, MsgDetail>() {
            @Override
            public String mapRowKey(Cursor cursor, int rowNum) throws SQLException {
                return cursor.getString(cursor.getColumnIndex("to_id"));
            }

            @Override
            public MsgDetail mapRowValue(Cursor cursor, int rowNum) throws SQLException {
                MsgDetail detail = new MsgDetail();
                detail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
                detail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                if (detail.getToType() == ToType.GROUP.getValue()) {
                    groupIds.add(detail.getToId());
                }
                else if (detail.getToType() == ToType.USER.getValue()) {
                    userIds.add(detail.getToId());
                }
                return detail;
            }
        });
        List<HomePageMsg> ret = new ArrayList<HomePageMsg>();
        SqlCreator sqlCreator = new SqlCreator(FIND_HOME_PAGE_MSG, false);
        sqlCreator.and("user_id = ?", userId, true);
        // Added as raw text after the generated SQL, so it relies on that SQL already ending in a
        // WHERE clause from the user condition. The rows come back newest first by modify time.
        String sql = " AND type IN (1,2) ORDER BY MODIFY_TIME DESC";
        // The mapper adds each entry's content id to the id sets too, so entries without chat
        // messages still get names.
        ret = query(sqlCreator.getSQL() + sql, sqlCreator.getArgs(), new MultiRowMapper<HomePageMsg>() {
            public HomePageMsg mapRow(Cursor cursor, int rowCount) throws SQLException {
                HomePageMsg homePageMsg = new HomePageMsg();
                homePageMsg.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                homePageMsg.setContentId(cursor.getString(cursor.getColumnIndex("content_id")));
                homePageMsg.setType(NewMsgTypeEnum.get(cursor.getInt(cursor.getColumnIndex("type"))));
                homePageMsg.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
                homePageMsg.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                homePageMsg.setContent(cursor.getString(cursor.getColumnIndex("content")));
                homePageMsg.setTopTime(cursor.getLong(cursor.getColumnIndex("top_time")));
                if (homePageMsg.getType() == NewMsgTypeEnum.GROUP) {
                    groupIds.add(homePageMsg.getContentId());
                }
                else if (homePageMsg.getType() == NewMsgTypeEnum.PERSON) {
                    userIds.add(homePageMsg.getContentId());
                }
                return homePageMsg;
            }
        });

        Map<String, EtohUser> etohUserMap = DBManager.getEtohUserDaoAdapter().getEtohUsers(userIds.toArray(new String[0]));
        Map<String, MsgGroup> groupMap = DBManager.getMsgGroupDaoAdapter().getGroups(groupIds.toArray(new String[0]));
        // Only titles and head icons are filled here; content previews and unread counts keep
        // their stored values. Person entries also take the user's head icon.
        for (HomePageMsg m : ret) {
            if (NewMsgTypeEnum.PERSON == m.getType() || NewMsgTypeEnum.GROUP == m.getType()) {
                if (NewMsgTypeEnum.PERSON == m.getType()) {
                    EtohUser user = etohUserMap.get(m.getContentId());
                    if (user != null) {
                        m.setTitle(RemarkNameUtil.getShowName(userId, m.getContentId(), user.getName()));
                        m.setHeadIcon(user.getHeadIconUrl());
                    }
                }
                else if (NewMsgTypeEnum.GROUP == m.getType()) {
                    MsgGroup group = groupMap.get(m.getContentId());
                    if (group != null) {
                        m.setTitle(group.getName());
                        m.setHeadIcon(group.getAvatarUrl());
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 判断消息列表里面是否已有此数据项
     * 
     * @param userId
     * @param contentId
     * @param type
     */
    public boolean checkIsHomePageHasSomeItem(String userId, String contentId, int type) {
        // This placeholder is overwritten by the query result.
        HomePageMsg ret = new HomePageMsg();
        SqlCreator sqlCreator = new SqlCreator(FIND_HOME_PAGE_MSG, false);
        sqlCreator.and("user_id = ?", userId, true);
        sqlCreator.and("type = ?", type + "", true);
        sqlCreator.and("content_id = ?", contentId, true);
        ret = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleRowMapper<HomePageMsg>() {
            public HomePageMsg mapRow(Cursor cursor) throws SQLException {
                HomePageMsg homePageMsg = new HomePageMsg();
                homePageMsg.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));// userid
                return homePageMsg;
            }
        });
        // True only when a row matched and its user id is non-empty; a null result gives false.
        return ret != null && !Validators.isEmpty(ret.getUserId());
    }

    /**
     * @Title: modifyModifyTimeForSysNotice
     * @Description: 修改最后时间
     * @param contentId
     * @param type
     * @param userId
     * @param date
     */
    public synchronized void modifyModifyTimeForSysNotice(String contentId, int type, String userId, Date date) {
        // The update runs when either the user id or the content id is non-empty. The time stored
        // is the given date, formatted by DateUtils.
        if (!Validators.isEmpty(userId) || !Validators.isEmpty(contentId)) {
            ContentValues values = new ContentValues();
            values.put("modify_time", DateUtils.date2String(date));// 修改最后一条时间为指定时间
            // Targets one row by content id, type and user, in the same order as the placeholders.
            update("home_page_msg", values, "content_id=? AND type=? AND user_id=?", new String[] {contentId, String.valueOf(type), userId });
        }
    }

    /**
     * @Title: modifyModifyTime
     * @Description: 修改最后时间
     * @param contentId
     * @param type
     * @param userId
     */
    public synchronized void modifyModifyTime(String contentId, int type, String userId) {
        // Same as the sys-notice variant but stamps the current time.
        if (!Validators.isEmpty(userId) || !Validators.isEmpty(contentId)) {
            ContentValues values = new ContentValues();
            values.put("modify_time", DateUtils.date2String(new Date()));// 修改最后一条时间为当前时间
            update("home_page_msg", values, "content_id=? AND type=? AND user_id=?", new String[] {contentId, String.valueOf(type), userId });
        }
    }

    /**
     * @Title: modifyModifyTime
     * @Description: 修改班级列表最后一条
     * @param contentId
     * @param type
     * @param userId
     */
    public synchronized void modifyModifyTime(String contentId, int type, String userId, Date modifyTime, String content, String title) {
        if (!Validators.isEmpty(userId) || !Validators.isEmpty(contentId)) {
            // The values follow the constant's bind order: time, content, title, then content id,
            // type and user.
            update(UPDATE_CLASS_MODIFYTIME_MSG, new Object[] {DateUtils.date2String(modifyTime), content, title, contentId, type, userId });
        }
    }

    /**
     * @Title: modifyModifyTime
     * @Description: 修改班级列表最后一条
     * @param contentId
     * @param type
     * @param userId
     */
    public synchronized void modifyModifyTime(String contentId, int type, String userId, Date modifyTime, String content) {
        if (!Validators.isEmpty(userId) || !Validators.isEmpty(contentId)) {
            // Like the version above, but the title keeps its stored value.
            update(UPDATE_CLASS_MODIFY_TIME_MSG, new Object[] {DateUtils.date2String(modifyTime), content, contentId, type, userId });
        }
    }

    /**
     * @Title: modifyModifyTime
     * @Description: 修改成绩列表最后一条
     * @param contentId
     * @param type
     * @param userId
     */
    public synchronized void modifyModifyTime(int type, String userId, Date modifyTime, String contentId, String content, String title) {
        if (!Validators.isEmpty(userId) || !Validators.isEmpty(contentId)) {
            // The new content id is written into the row rather than matched on, and the row is
            // found by type and user alone.
            update(UPDATE_RESULTS_MODIFYTIME_MSG, new Object[] {DateUtils.date2String(modifyTime), contentId, content, title, type, userId });
        }
    }

    /**
     * @Title: modifyModifyTime
     * @Description: 修改通知列表最后一条
     * @param type
     * @param userId
     */
    public synchronized void modifyModifyTime(int type, String userId, Date modifyTime, String content, String title) {
        // This guard checks the content instead of a content id, since no content id is taken.
        if (!Validators.isEmpty(userId) || !Validators.isEmpty(content)) {
            update(UPDATE_NOTICE_MODIFYTIME_MSG, new Object[] {DateUtils.date2String(modifyTime), content, title, type, userId });
        }
    }

    /**
     * 更新未读消息记录的数据库操作
     */
    public synchronized void modifyModifyTime(int type, String userId, Date modifyTime, String contentId) {
        if (!Validators.isEmpty(userId) || !Validators.isEmpty(contentId)) {
            // Both the time and the content id are replaced on the user's single row of this type.
            update(UPDATE_SIGN_MODIFYTIME_MSG, new Object[] {DateUtils.date2String(modifyTime), contentId, type, userId });
        }
    }

    /**
     * @Title: modifyTitle
     * @Description: 修改消息列表名称
     * @param userId
     * @param contentId
     * @param title
     */
    public synchronized void modifyTitle(String userId, String contentId, String title) {
        // Both the user id and the content id must be non-empty before the rename runs; the new
        // title itself is not checked.
        if (!Validators.isEmpty(userId) && !Validators.isEmpty(contentId)) {
            update(UPDATE_TITLE, new String[] {title, userId, contentId });
        }
    }

    /**
     * @Title: removeMsgListIfExists
     * @Description: 删除
     * @param contentId
     */
    public synchronized void removeMsgListIfExists(String contentId, int type, String userId) {
        // Only the user id is checked before deleting; the content id and type are passed to
        // SqlCreator as given.
        if (!Validators.isEmpty(userId)) {
            SqlCreator sqlCreator = new SqlCreator(DELETE_HOME_PAGE_MSG, false);
            sqlCreator.and("content_id = ?", contentId, true);
            sqlCreator.and("type = ?", String.valueOf(type), true);
            sqlCreator.and("user_id = ?", userId, true);
            update(sqlCreator.getSQL(), sqlCreator.getArgs());
        }
    }

    /**
     * 删除项
     * 
     * @param type
     * @param userId
     */
    public synchronized void removeMsgListIfExists(int type, String userId) {
        // Deletes every row of this type for the user, whatever the content id.
        if (!Validators.isEmpty(userId)) {
            SqlCreator sqlCreator = new SqlCreator(DELETE_HOME_PAGE_MSG, false);
            sqlCreator.and("user_id = ?", userId, true);
            sqlCreator.and("type = ?", String.valueOf(type), true);
            update(sqlCreator.getSQL(), sqlCreator.getArgs());
        }
    }

    /**
     * 删除个人、群组和订阅项
     * 
     * @param userId
     */
    public synchronized void removeAllMsgList(String userId) {
        if (!Validators.isEmpty(userId)) {
            SqlCreator sqlCreator = new SqlCreator(DELETE_HOME_PAGE_MSG, false);
            sqlCreator.and("user_id = ? ", userId, true);
            // Type values come from the enum and are joined into the SQL text directly, so only
            // person, group and subscription rows are removed. Other types such as notices and
            // class circles stay.
            String sql = " AND type in (" + NewMsgTypeEnum.PERSON.getValue() + "," + NewMsgTypeEnum.GROUP.getValue() + "," + NewMsgTypeEnum.SUBSCRIPTION.getValue() + ")";
            update(sqlCreator.getSQL() + sql, sqlCreator.getArgs());
        }
    }

    /**
     * 更新置顶时间
     * 
     * @param userId
     * @param targetId
     * @param type
     * @param time
     */
    public void updateTopTime(String userId, String targetId, int type, long time) {
        // No checks are made; if nothing matches, no row changes.
        update(UPDATE_TOPTIME, new Object[] {time, userId, targetId, type});
    }

    /**
     * Builds one bind array per entry in UPDATE_TOPTIME order and runs them as a single batch; a
     * null or empty list does nothing.
     */
    public void batchUpdateTopTime(List<HomePageMsg> homePageMsgs) {
        if (!Validators.isEmpty(homePageMsgs)) {
            List<Object[]> datasList = new ArrayList<Object[]>();
            for (HomePageMsg hpm : homePageMsgs) {
                Object[] datas = new Object[] {hpm.getTopTime(), hpm.getUserId(), hpm.getContentId(), hpm.getType().getValue()};
                datasList.add(datas);
            }
            updateBatch(UPDATE_TOPTIME, datasList);
        }
    }

    /**
     * 用户各消息项的置顶时间，键为类型加内容id
     * 
     * @param userId
     */
    public Map<String, Long> getAllTopTime(String userId) {
        // Reads top times for all of the user's rows with no type filter.
        SqlCreator sqlCreator = new SqlCreator(FIND_HOME_PAGE_MSG_FOR_TOP_TIME, false);
        sqlCreator.and("user_id = ?", userId, true);
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MapRowMapper<String, Long>() {

            @Override
            public String mapRowKey(Cursor cursor, int index) throws SQLException {
                String contentId = cursor.getString(cursor.getColumnIndex("content_id"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                // The key is the type value written directly before the content id with no
                // separator, so type 1 with content "88" gives "188".
                return type + contentId;
            }

            @Override
            public Long mapRowValue(Cursor cursor, int index) throws SQLException {
                // The stored top time is returned as a long as read from the column.
                return cursor.getLong(cursor.getColumnIndex("top_time"));
            }
        });
    }

}
