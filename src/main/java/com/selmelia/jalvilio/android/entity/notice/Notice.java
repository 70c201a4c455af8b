/*
 * Serializable value object describing one announcement: its validity window, its link, its
 * display style and its pictures. It only stores and returns values, and it does no checking or
 * copying.
 */
package com.selmelia.jalvilio.android.entity.notice;

import java.io.Serializable;
import java.util.List;

/**
* @ClassName: Notice
* @Description: 公告
*
*/
public class Notice implements Serializable
{

    /**
     * Fixed so that serialized Notice data stays readable after compatible field changes; changing
     * it makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 7923586052931139073L;

    private String id; // 公告id publicId比较合适
    
    private String name; // 公告名称
    
    /**
     * Stored as a long alongside endTime; nothing here checks that beginTime is before endTime.
     */
    private long beginTime; // 开始时间
    
    private long endTime; // 结束时间
    
    private String noticeUrl; // 外链地址
    
    private long creationTime; // 创建时间
    
    private String noticeType; // 类型
    
    private String deviceType; // 发送的客户端类型

    /**
     * Any int is accepted; only the values in the trailing comment are given a meaning, and they
     * decide whether the upper link and picture fields are used.
     */
    private int showType;    // 展示形式  1 列表，2,大图上下，小图展示外链，3 大图上下，大图展示外链
        
    private String upperLinkUrl; // 上一图片绑定的链接地址

    private String upperPicUrl; //上一图片的地址
    
    /**
     * Null until setPictures is called, so callers that iterate over it must check for null first.
     */
    private List<NoticePic> pictures;//公告图片列表

	/**
	 * Returns the stored list itself, so a caller that edits it also changes this notice.
	 */
	public List<NoticePic> getPictures() {
		return pictures;
	}

	/**
	 * Keeps the caller's list reference as given rather than a copy.
	 */
	public void setPictures(List<NoticePic> pictures) {
		this.pictures = pictures;
	}

	public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getBeginTime()
    {
        return beginTime;
    }

    public void setBeginTime(long beginTime)
    {
        this.beginTime = beginTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public String getNoticeUrl()
    {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl)
    {
        this.noticeUrl = noticeUrl;
    }

    public long getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(long creationTime)
    {
        this.creationTime = creationTime;
    }

    public String getNoticeType()
    {
        return noticeType;
    }

    public void setNoticeType(String noticeType)
    {
        this.noticeType = noticeType;
    }

    public String getDeviceType()
    {
        return deviceType;
    }

    public void setDeviceType(String deviceType)
    {
        this.deviceType = deviceType;
    }

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getUpperLinkUrl() {
		return upperLinkUrl;
	}

	public void setUpperLinkUrl(String upperLinkUrl) {
		this.upperLinkUrl = upperLinkUrl;
	}

	public String getUpperPicUrl() {
		return upperPicUrl;
	}

	public void setUpperPicUrl(String upperPicUrl) {
		this.upperPicUrl = upperPicUrl;
	}
    
    
    
}
