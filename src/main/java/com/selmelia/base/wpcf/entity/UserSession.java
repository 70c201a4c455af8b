/*
 * Holds the state of one client connection: the user name, device id and uuid strings, the MINA
 * IoSession, a login date fixed when the object is created, a removal timestamp, and send and
 * receive counters. The counters are AtomicIntegers and the removal time is volatile, so other
 * threads can update and read them; the identity fields and the session are plain fields.
 */
package com.selmelia.base.wpcf.entity;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.session.IoSession;

public class UserSession {
	
    private String userName;

    /** 终端唯一标识号 */
    private String deviceId;
    
    private String uuid;

    private final Date loginDate = new Date();

    /**
     * Stays 0 until setRemovedTimeMillis is called, which stores the current wall-clock time.
     */
    private volatile long removedTimeMillis;

    /**
     * Atomic, so concurrent addSendCount calls from different threads don't lose increments;
     * receiveCount works the same way.
     */
    private final AtomicInteger sendCount = new AtomicInteger(0);

    private final AtomicInteger receiveCount = new AtomicInteger(0);

    private IoSession session;
    
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getRemovedTimeMillis() {
        return removedTimeMillis;
    }

    public void setRemovedTimeMillis() {
        this.removedTimeMillis = System.currentTimeMillis();
    }

    public int getSendCount() {
        return sendCount.get();
    }

    public void addSendCount(int sendCount) {
        this.sendCount.addAndGet(sendCount);
    }

    public int getReceiveCount() {
        return receiveCount.get();
    }

    public void addReceiveCount(int receiveCount) {
        this.receiveCount.addAndGet(receiveCount);
    }

    public Date getLoginDate() {
        // Returns a fresh Date, so a caller changing it cannot alter the stored login time.
        return new Date(loginDate.getTime());
    }

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public IoSession getSession() {
		return session;
	}

	public void setSession(IoSession session) {
		this.session = session;
	}
	
	/**
	 * 复制客户端连接的信息
	 */
	public UserSession copy(UserSession source) {
		// Ignores this instance and builds a new object from source, carrying over only the
		// session and uuid; the result has no userName or deviceId, zero counters and its own new
		// login date.
		UserSession userSession = new UserSession();
	    userSession.setSession(source.getSession());
	    userSession.setUuid(source.getUuid());
	    
		return userSession;
	}
	
	public void dispose() {
		// Only drops the references; the IoSession is not closed here, and deviceId and the
		// counters keep their values.
		this.session = null;
		this.userName = null;
		this.uuid = null;
	}
}
