/*
 * Holds one circle share post as a Serializable record. Its string constants are the keys that
 * toContentValues uses when it copies most fields into a new ContentValues, and TABLE_NAME names
 * the table that goes with those keys. equals and hashCode look only at id, so instances with the
 * same id count as one entry in hash-based collections. Some fields never reach ContentValues:
 * storeType, commentList, praiseList and isLocalData exist only on the object.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.List;

public class CircleShare implements Serializable {
	private static final long serialVersionUID = -7295286424362914264L;
	/**
	 * Keys shared by toContentValues; some are snake_case and some camelCase, and each is written
	 * exactly as spelled here.
	 */
	public static final String ID = "id";
	public static final String CIRCLE_ID = "circle_id";
	public static final String USER_ID = "user_id";
	public static final String WORDS = "words";
	public static final String PICS = "pics";
	public static final String SHARE_TYPE = "share_type";
	public static final String CREATION_TIME = "creation_time";
	public static final String TIME_LENGTH = "time_length";
	public static final String PICS_TIP = "picsTip";
	public static final String STATUS = "status";
	public static final String REALNAME = "realName";
	public static final String HEADICONURL = "headIconUrl";
	public static final String DOC_ID = "doc_id";
	public static final String DOC_NAME = "doc_name";
	public static final String DOC_TYPE = "doc_type";
	public static final String DOC_SIZE = "doc_size";
	public static final String DOC_PATH = "doc_path";
	public static final String OWNER_USER_ID = "owner_user_id";
	public static final String PUBLICID = "publicId";
	public static final String REMARK = "remark";
	public static final String TITLE = "title";
	public static final String LINKURL = "linkUrl";
	public static final String SQUAREPIC = "squarePic";
	public static final String PRAISE = "praise";
	public static final String COMMENT_NUM = "commentNum";
	public static final String PRAISE_NUM = "praiseNum";
	public static final String COMMENT_DATA = "comment_data";
	public static final String PRAISE_DATA = "praise_data";
	public static final String SIGNCOUNT = "signCount";
	public static final String SIGNSTATUS = "signStatus";
	public static final String SIGNSWITCH = "signSwitch";
	/**
	 * PICS and PICTURES are written as two separate keys, so setting one leaves the other's stored
	 * value untouched.
	 */
	public static final String PICTURES = "pictures";//图片字段，与pics区分
	public static final String SOUNDS = "sounds";
	public static final String SHARE_SOURCE = "shareSource";
	/**
	 * Table name that goes with the column keys above.
	 */
	public static final String TABLE_NAME = "appstore_circle_share";

	
	/**
	 * id is the only field that equals and hashCode compare, so two posts with the same id are
	 * equal even if every other field differs.
	 */
	private String id;
	private String circleId;

	private String userId;

	private String words;

	private String pics;
	private String pictures;//图片内容
	/**
	 * shareType is a primitive, so it is 0 until set and is always written as a number, never as
	 * null.
	 */
	private int 	shareType;

	/**
	 * Boxed Long, so it may be null; toContentValues writes a null column value when it was never
	 * set.
	 */
	private Long creationTime;

	private String picsTip;

	/**
	 * storeType has a getter and setter but toContentValues never writes it, so it does not
	 * survive a round trip through ContentValues.
	 */
	private int storeType;

	private int status;

	private String realName;

	private String headIconUrl;
	
	private String docId;
	
	private String docName;
	
	private int docType;
	
	private String docSize;
	
	private String docPath;
	
	private String ownerUserId;
	
	private String publicId;
	
	private String title;
	
	private String remark;
	
	private String linkUrl;
	
	private String squarePic;
	
	private int praise;
	
	private int commentNum;
	
	private int praiseNum;
	
	private String sounds;
	
	/**
	 * timeLength defaults to 0 and is written as a long, unlike creationTime, which is written as
	 * a string.
	 */
	private long timeLength;
	
	/**
	 * commentData and praiseData are stored as plain strings; commentList and praiseList below are
	 * separate fields that toContentValues does not write.
	 */
	private String commentData;
	
	private String praiseData;
	
	private List<CircleShareComment> commentList;
	
	private List<CircleSharePraise> praiseList;
	//本地数据
	private boolean isLocalData;
	//签到开关
	private int signSwitch = 0;
	//签到次数
	private int signCount = 0;
	//签到状态
	private int signStatus = 0;
	//数据来源
	private String shareSource;
	
	/**
	 * Builds a fresh ContentValues on each call, keyed by the constants above; null string fields
	 * are put as null values. creationTime goes in as its decimal text, so a value of 1500 is
	 * stored as "1500", not as a Long. storeType, commentList, praiseList and isLocalData are left
	 * out.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(CIRCLE_ID, circleId);
		values.put(USER_ID, userId);
		values.put(WORDS, words);
		values.put(PICS, pics);
		values.put(PICTURES, pictures);
		values.put(SOUNDS, sounds);
		values.put(SHARE_TYPE, shareType);
		// Writes null when creationTime was never set.
		values.put(CREATION_TIME, creationTime == null ? null : Long.toString(creationTime));
		// Written as a long, so an unset length is stored as 0.
		values.put(TIME_LENGTH, timeLength);
		
		values.put(PICS_TIP, picsTip);
		// status, docType, commentNum, praiseNum, praise and the sign fields are ints, so an unset
		// value is written as 0.
		values.put(STATUS, status);
		values.put(REALNAME, realName);
		values.put(HEADICONURL, headIconUrl);
		values.put(DOC_ID, docId);
		values.put(DOC_NAME, docName);
		values.put(DOC_TYPE, docType);
		values.put(DOC_SIZE, docSize);
		values.put(DOC_PATH, docPath);
		values.put(OWNER_USER_ID, ownerUserId);
		values.put(PUBLICID, publicId);
		values.put(TITLE, title);
		values.put(REMARK, remark);
		values.put(LINKURL, linkUrl);
		values.put(SQUAREPIC, squarePic);
		values.put(COMMENT_NUM, commentNum);
		values.put(PRAISE_NUM, praiseNum);
		values.put(PRAISE, praise);
		values.put(COMMENT_DATA, commentData);
		values.put(PRAISE_DATA, praiseData);
		values.put(SIGNCOUNT, signCount);
		values.put(SIGNSTATUS, signStatus);
		values.put(SIGNSWITCH, signSwitch);
		values.put(SHARE_SOURCE, shareSource);
		
		return values;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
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

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public Long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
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

	/**
	 * Unlike the other getters, this returns "" for a null remark; toContentValues reads the field
	 * directly, so a null remark is still written as null.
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

	public String getOwnerUserId() {
		return ownerUserId;
	}

	public void setOwnerUserId(String ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public String getSounds() {
		return sounds;
	}

	public void setSounds(String sounds) {
		this.sounds = sounds;
	}

	public long getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(long timeLength) {
		this.timeLength = timeLength;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}
	
	public List<CircleShareComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CircleShareComment> commentList) {
		this.commentList = commentList;
	}

	public List<CircleSharePraise> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(List<CircleSharePraise> praiseList) {
		this.praiseList = praiseList;
	}

	public String getCommentData() {
		return commentData;
	}

	public void setCommentData(String commentData) {
		this.commentData = commentData;
	}

	public String getPraiseData() {
		return praiseData;
	}

	public void setPraiseData(String praiseData) {
		this.praiseData = praiseData;
	}
	/**
	 * Only in memory: toContentValues does not write this flag.
	 */
	public boolean isLocalData() {
		return isLocalData;
	}

	public void setLocalData(boolean isLocalData) {
		this.isLocalData = isLocalData;
	}

	/**
	 * Depends on id alone, matching equals: the result is 31 + id.hashCode(), or 31 when id is
	 * null. For example, id "a" (hashCode 97) gives 128.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Equal only when the other object has exactly the same runtime class and the same id; the
	 * other fields are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass is used rather than instanceof, so an instance of a subclass never equals a
		// plain CircleShare.
		if (getClass() != obj.getClass())
			return false;
		CircleShare other = (CircleShare) obj;
		// Two posts whose ids are both null count as equal.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public int getSignCount() {
		return signCount;
	}

	/**
	 * The three sign fields start at 0 and are always written by toContentValues.
	 */
	public void setSignCount(int signCount) {
		this.signCount = signCount;
	}

	public int getSignStatus() {
		return signStatus;
	}

	public void setSignStatus(int signStatus) {
		this.signStatus = signStatus;
	}

	public int getSignSwitch() {
		return signSwitch;
	}

	public void setSignSwitch(int signSwitch) {
		this.signSwitch = signSwitch;
	}

	/**
	 * 设置图片内容
	 * @param pictures
	 */
	public void setPictures(String pictures) {
		this.pictures = pictures;
	}
	
	/**
	 * 获取图片内容
	 * @return
	 */
	public String getPictures() {
		return pictures;
	}

	public String getShareSource() {
		return shareSource;
	}

	/**
	 * Written under the camelCase key shareSource.
	 */
	public void setShareSource(String shareSource) {
		this.shareSource = shareSource;
	}
	
}
