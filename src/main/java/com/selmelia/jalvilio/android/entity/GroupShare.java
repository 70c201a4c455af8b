/*
 * Holds one class-circle post (words, pictures, sounds, attached document, vote, official-account
 * fields) together with its comment, praise and vote lists. The String constants name the columns
 * of the appstore_group_share table, and toContentValues maps a subset of the fields onto those
 * columns for a database write. setGroupShare overwrites this object in place from another
 * instance. Equality and hashing depend on id alone, so two posts with the same id count as the
 * same entry in hash-based collections, whatever their other fields hold.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈圈子说实体.
 */
public class GroupShare implements Serializable {
    /**
     * Fixed stream identifier, so serialized instances stay readable only while it is left
     * unchanged.
     */
    private static final long serialVersionUID = 3171051880103862654L;

    /**
     * GS_ID,班级圈说说逐渐
     */
    public static final String ID = "id";
    /**
     * CLASS_ID,班级ID
     */
    public static final String GROUP_ID = "group_id";

    /**
     * USER_ID，创建者ID
     */
    public static final String USER_ID = "user_id";
    /**
     * WORDS，文字
     */
    public static final String WORDS = "words";
    /**
     * PICS，图片
     */
    public static final String PICS = "pics";
    /**
     * PICTURES 类似原图模式的图片列表
     */
    public static final String PICTURES = "pictures";
    /**
     * SOUNDS，音频
     */
    public static final String SOUNDS = "sounds";
    /**
     * SHARE_TYPE，圈说说的类型。1 普通 2 动态
     */
    public static final String SHARE_TYPE = "share_type";

    /**
     * CREATION_TIME，创建时间
     */
    public static final String CREATION_TIME = "creation_time";

    /**
     * TIME_LENGTH，时长
     */
    public static final String TIME_LENGTH = "time_length";

    /**
     * PICS_TIP
     */
    public static final String PICS_TIP = "picsTip";

    /**
     * STATUS
     */
    public static final String STATUS = "status";

    /**
     * REALNAME
     */
    public static final String REALNAME = "realName";

    /**
     * HEADICONURL
     */
    public static final String HEADICONURL = "headIconUrl";

    /**
     * Column for the data field; toContentValues writes it as plain text, with nothing done to its
     * contents.
     */
    public static final String DATA = "data";

    /**
     * 文件字段
     */
    public static final String DOC_ID = "doc_id";
    /**
     * The doc_* columns get the doc* fields as they are: docType is written as an integer, while
     * docSize and docPath stay strings.
     */
    public static final String DOC_NAME = "doc_name";
    public static final String DOC_TYPE = "doc_type";
    public static final String DOC_SIZE = "doc_size";
    public static final String DOC_PATH = "doc_path";

    /**
     * 自投票
     */
    public static final String VOTE_TEXT = "vote_text";

    /**
     * 是否收藏 0:未收藏 1:已收藏
     */
    public static final String DOC_IS_COLLECTION = "doc_is_collection";
    /**
     * Column for ownerUserId; unlike several other fields, it is both persisted and copied by
     * setGroupShare.
     */
    public static final String OWNER_USER_ID = "owner_user_id";

    /**
     * 表名.
     */
    public static final String TABLE_NAME = "appstore_group_share";

    /**
     * 官方账号发消息专属字段
     */
    public static final String PUBLICID = "publicId";
    public static final String TITLE = "title";
    public static final String REMARK = "remark";
    public static final String LINKURL = "linkUrl";
    public static final String SQUAREPIC = "squarePic";
    public static final String SHARE_SOURCE = "shareSource";
    public static final String VIDEO_URL = "videoUrl";
    public static final String URGENT = "urgent";
    /**
     * The column names use snake_case here, while most of the other official-account columns use
     * camelCase, so a query must use each constant and not a retyped name.
     */
    public static final String SENDTYPE = "send_type";
    public static final String SENDTIME = "send_time";
    public static final String TYPE = "type";

    /**
     * The only field that equals and hashCode look at; two instances with a null id are equal to
     * each other.
     */
    private String id;
    private String groupId;
    private String userId;
    private String words;
    private String pics;
    /**
     * Starts as "" rather than null, so toContentValues writes an empty string for a new object
     * unless setPictures(null) is called.
     */
    private String pictures = "";
    private String sounds;
    /**
     * 1 普通发言 2 动态 10 家校冲刺班投票档案
     */
    private int shareType;
    /**
     * 回复人ID
     */
    private String topId;
    /**
     * 本评论人的ID
     */
    private String replyUserId;
    /**
     * 本评论人的名字
     */
    private String replyName;
    /**
     * 创建时间
     */
    private Long creationTime;
    /**
     * 时长
     */
    private long timeLength;

    /**
     * Persisted under the picsTip column and copied by setGroupShare, but not part of toString.
     */
    private String picsTip;
    /**
     * STATUS：0:删除1：正常
     */
    private int status;

    /**
     * 群名称
     */
    private String realName;
    /**
     * 群头像地址
     */
    private String headIconUrl;
    /**
     * 文件字段
     */
    private String data;
    private String docId;
    private String docName;
    private int docType;
    private String docSize;
    private String docPath;
    private int docIsCollection;

    /**
     * Kept in memory only: toContentValues does not write it, and setGroupShare does not copy it.
     */
    private int isDeleted;

    /**
     * 签到开关，0表示关闭 1表示打开
     */
    private int signSwitch = 1;
    /**
     * 签到数量
     */
    private int signCount = 0;
    /**
     * 签到状态 0：没签到 1：已签到
     */
    private int signStatus = 0;

    /**
     * 自投票
     */
    private String voteText;

    private String ownerUserId;

    /**
     * The comment and praise lists start as empty, non-null lists, but their setters accept null,
     * so a caller should not assume the getters return a non-null list. None of these lists are
     * persisted by toContentValues.
     */
    private List<GroupComment> commentList = new ArrayList<GroupComment>();
    private List<GroupSharePraise> praiseList = new ArrayList<GroupSharePraise>();
    /**
     * 0 普通类型消息 1 文件消息类型(按照原有数据结构id取userFile字段) 2 图片消息类型 3 消息封装combineMsg类型
     */
    private int storeType;

    // 官方账号发消息专属字段
    private String publicId;
    private String title;
    private String remark;
    private String linkUrl;
    private String squarePic;
    /**
     * voteLists and vote are copied by setGroupShare but are not written to the table.
     */
    private List<MyVoteList> voteLists = new ArrayList<MyVoteList>();
    private MyVoteList vote;

    private String shareSource;
    private String videoUrl;
    private String urgent;
    private int sendType;
    /**
     * Nullable like creationTime, but stored as a number rather than as text.
     */
    private Long sendTime;
    private int type;

    /**
     * Builds a fresh ContentValues with one entry per column constant. topId, replyUserId,
     * replyName, storeType, isDeleted, the sign fields, the lists and vote are left out, so a row
     * read back from the table lacks them. Null object fields become SQL NULL, and int fields
     * default to 0 when never set.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ID, id);
        cv.put(GROUP_ID, groupId);
        cv.put(USER_ID, userId);
        cv.put(WORDS, words);
        cv.put(PICS, pics);
        cv.put(PICTURES, pictures);
        cv.put(SOUNDS, sounds);
        cv.put(SHARE_TYPE, shareType);
        // creationTime is stored as decimal text, e.g. 1500000000000L becomes "1500000000000".
        // A null creationTime is written to the column as SQL NULL.
        cv.put(CREATION_TIME, creationTime == null ? null : Long.toString(creationTime));
        cv.put(TIME_LENGTH, timeLength);
        cv.put(PICS_TIP, picsTip);
        cv.put(STATUS, status);
        cv.put(REALNAME, realName);
        cv.put(HEADICONURL, headIconUrl);
        cv.put(DATA, data);
        cv.put(DOC_ID, docId);
        cv.put(DOC_NAME, docName);
        cv.put(DOC_TYPE, docType);
        cv.put(DOC_SIZE, docSize);
        cv.put(DOC_PATH, docPath);
        cv.put(VOTE_TEXT, voteText);
        cv.put(DOC_IS_COLLECTION, docIsCollection);
        cv.put(OWNER_USER_ID, ownerUserId);

        cv.put(PUBLICID, publicId);
        cv.put(TITLE, title);
        cv.put(REMARK, remark);
        cv.put(LINKURL, linkUrl);
        cv.put(SQUAREPIC, squarePic);
        cv.put(SHARE_SOURCE, shareSource);
        cv.put(VIDEO_URL, videoUrl);
        cv.put(URGENT, urgent);
        cv.put(SENDTYPE, sendType);
        // sendTime goes in as a Long and stays numeric, whereas creationTime above is converted to
        // text. The two time columns therefore hold different representations of milliseconds.
        cv.put(SENDTIME, sendTime);
        cv.put(TYPE, type);

        return cv;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public String getUrgent() {
        return urgent;
    }

    public void setUrgent(String urgent) {
        this.urgent = urgent;
    }

    public String getVoteText() {
        return voteText;
    }

    public void setVoteText(String voteText) {
        this.voteText = voteText;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getSounds() {
        return sounds;
    }

    public void setSounds(String sounds) {
        this.sounds = sounds;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getTopId() {
        return topId;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
    }

    public String getPicsTip() {
        return picsTip;
    }

    public void setPicsTip(String picsTip) {
        this.picsTip = picsTip;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public int getDocType() {
        return docType;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public String getDocSize() {
        return docSize;
    }

    public void setDocSize(String docSize) {
        this.docSize = docSize;
    }

    public String getDocPath() {
        return docPath;
    }

    public void setDocPath(String docPath) {
        this.docPath = docPath;
    }

    public int getDocIsCollection() {
        return docIsCollection;
    }

    public void setDocIsCollection(int docIsCollection) {
        this.docIsCollection = docIsCollection;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getSignSwitch() {
        return signSwitch;
    }

    public void setSignSwitch(int signSwitch) {
        this.signSwitch = signSwitch;
    }

    public int getSignCount() {
        return signCount;
    }

    public void setSignCount(int signCount) {
        this.signCount = signCount;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public List<GroupComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<GroupComment> commentList) {
        this.commentList = commentList;
    }

    public List<GroupSharePraise> getPraiseList() {
        return praiseList;
    }

    public void setPraiseList(List<GroupSharePraise> praiseList) {
        this.praiseList = praiseList;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<MyVoteList> getVoteLists() {
        return voteLists;
    }

    public void setVoteLists(List<MyVoteList> voteLists) {
        this.voteLists = voteLists;
    }

    /**
     * Converts a stored null to "", so callers never get null here, although the field itself and
     * toContentValues may still carry null.
     */
    public String getRemark() {
        return remark == null ? "" : remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getSquarePic() {
        return squarePic;
    }

    public void setSquarePic(String squarePic) {
        this.squarePic = squarePic;
    }

    /**
     * Static accessor for the stream identifier; it returns the constant and reads no instance
     * state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Overwrites this object field by field from gs, which must not be null. Object fields are
     * copied by reference.
     */
    public void setGroupShare(GroupShare gs) {
        // topId, replyUserId, replyName, storeType, isDeleted, voteText and docIsCollection are
        // not copied and keep this object's values.
        this.id = gs.getId();
        this.groupId = gs.getGroupId();
        this.userId = gs.getUserId();
        this.words = gs.getWords();
        this.pics = gs.getPics();
        this.pictures = gs.getPictures();
        this.sounds = gs.getSounds();
        this.shareType = gs.getShareType();
        this.creationTime = gs.getCreationTime();
        this.timeLength = gs.getTimeLength();
        this.picsTip = gs.getPicsTip();
        this.status = gs.getStatus();
        this.headIconUrl = gs.getHeadIconUrl();
        this.realName = gs.getRealName();
        this.data = gs.getData();
        this.docId = gs.getDocId();
        this.docName = gs.getDocName();
        this.docType = gs.getDocType();
        this.docSize = gs.getDocSize();
        this.docPath = gs.getDocPath();
        // The three lists are assigned, not copied, so afterwards both objects share the same list
        // instances, and adding a comment through one is seen by the other.
        this.praiseList = gs.getPraiseList();
        this.commentList = gs.getCommentList();
        this.voteLists = gs.getVoteLists();

        this.ownerUserId = gs.getOwnerUserId();

        this.publicId = gs.getPublicId();
        this.title = gs.getTitle();
        // Goes through getRemark, so a null remark in gs arrives here as "". For example, copying
        // a post with no remark leaves this.remark equal to "".
        this.remark = gs.getRemark();
        this.linkUrl = gs.getLinkUrl();
        this.squarePic = gs.getSquarePic();

        // vote is copied even though voteText, the persisted vote column, is not.
        this.vote = gs.getVote();

        this.videoUrl = gs.getVideoUrl();
        this.shareSource = gs.getShareSource();
        this.urgent = gs.getUrgent();
        this.sendType = gs.getSendType();
        this.sendTime = gs.getSendTime();
        this.type = gs.getType();
        this.signCount = gs.getSignCount();
        this.signStatus = gs.getSignStatus();
        this.signSwitch = gs.getSignSwitch();
    }

    public MyVoteList getVote() {
        return vote;
    }

    public void setVote(MyVoteList vote) {
        this.vote = vote;
    }

    @Override
    public String toString() {
        // Joins twelve fields with ":" and prints nulls as "null". For example, an object with id
        // "a" and nothing else set gives "a:null:null:null:null:null:0:null:null:null:null:0".
        return id + ":" + groupId + ":" + userId + ":" + words + ":" + pics + ":" + sounds
                + ":" + shareType + ":" + topId + ":" + replyUserId + ":" + replyName + ":"
                + creationTime + ":" + timeLength;
    }

    @Override
    public int hashCode() {
        // Hash from id alone: 31 * 1 + id.hashCode(). A null id gives 31, which keeps it
        // consistent with equals treating null ids as equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses an exact class match rather than instanceof, so an instance of a subclass is never
        // equal to a plain GroupShare.
        if (getClass() != obj.getClass()) {
            return false;
        }
        GroupShare other = (GroupShare) obj;
        // Two objects whose ids are both null are equal. An object with a null id never equals one
        // whose id is non-null.
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        }
        else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public String getShareSource() {
        return shareSource;
    }

    public void setShareSource(String shareSource) {
        this.shareSource = shareSource;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
