/*
 * Holds one recommended image: its owner, image URL, recommendation type, position in sequence, an
 * event type and a content string. It has only plain accessors with no checks, so ints default to
 * 0 and strings to null. What each eventType value means, and how content is read for it, is left
 * to callers.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

public class StudyBaoRecommendPic implements Serializable {
	private static final long serialVersionUID = -1053574907311705336L;
	private String ownerUserId;
	private String imageUrl;
	/**
	 * Spelled like the matching field in StudyBaoRecommendApp and like its own accessors; a rename
	 * changes the serialized form.
	 */
	private int recommnendType;
	private int sequence;
	private int eventType;
	private String content;

	public String getOwnerUserId() {
		return ownerUserId;
	}

	public void setOwnerUserId(String ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getRecommnendType() {
		return recommnendType;
	}

	public void setRecommnendType(int recommnendType) {
		this.recommnendType = recommnendType;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
