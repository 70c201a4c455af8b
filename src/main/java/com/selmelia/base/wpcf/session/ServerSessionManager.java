/*
 * Tracks server-side network sessions by uuid and maps each logged-in user name to its session
 * uuid. addSession registers a session, modifySession binds it to a user and evicts any older
 * session of that user, and removeSession unregisters it. Evicted and removed sessions go to a
 * shared list that a background ManagerThread closes and disposes of over time. Once a dispatcher
 * is set, a second background task reports the session count, minus users whose names start with
 * $$$server, every 5 seconds.
 */
package com.selmelia.base.wpcf.session;

import com.selmelia.base.wpcf.distributed.DistributedDispatcher;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.entity.StringWrap;
import com.selmelia.base.wpcf.entity.UserSession;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerSessionManager  {
	/**
	 * Null until setDispatcher; volatile so the assignment is seen by the threads that call
	 * removeSession.
	 */
	private volatile DistributedDispatcher dispatcher;
	//只在synchronized(removedSessions)的情况下访问以下removedSessions变量
	private ConcurrentMap<String,UserSession> sessions = null;// <uuid,UserSession>
	/**
	 * Holds at most one uuid per user name; modifySession rewrites it so the newest login wins.
	 */
	private ConcurrentMap<String,String> userSessionMap = null;// <userName,uuid,>
	/**
	 * This is a plain LinkedList, so every access, including the ManagerThread sweep, happens
	 * inside synchronized(removedSessions).
	 */
	private List<UserSession> removedSessions = null;
	
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private String lastSessionName = null;
	private IoSession lastSession = null;
	/**
	 * Counts bound sessions whose user name starts with $$$server. modifySession raises it, and it
	 * is lowered whenever such a session is moved to removedSessions.
	 */
	private final AtomicInteger serverLoginedUserCount = new AtomicInteger(0);
	
	private final ExecutorService taskExecutor;

	public ServerSessionManager(){
		sessions = new ConcurrentHashMap<String, UserSession>();
		userSessionMap = new ConcurrentHashMap<String, String>();
		removedSessions = new LinkedList<UserSession>();
		
		this.taskExecutor = Executors.newFixedThreadPool(2);
		
	    //一个负责关闭session处理的线程
	    taskExecutor.submit(new ManagerThread());
	}
	
	
	/**
	 * Loops forever. Every 5 seconds it uploads sessions.size() minus the server-user count; for
	 * example, 12 sessions with 2 server users reports 10. When the dispatcher asks for a rebuild,
	 * it passes all current user names. Exceptions are logged and the loop continues.
	 */
	class DispatcherHelpThread extends Thread {
		private DistributedDispatcher dispatcher;
		public DispatcherHelpThread(DistributedDispatcher dispatcher){
			this.dispatcher = dispatcher;
		}
		@Override
		public void run(){
			while(true){
				try {
					Thread.sleep(5000L);
					
					dispatcher.uploadUserSessionSize(sessions.size() - serverLoginedUserCount.get());
					
					boolean r = dispatcher.tryRebuidServerUserSnapshotData();
					if(r){
						String array[] = userSessionMap.keySet().toArray(new String[0]);
						dispatcher.rebuidServerUserSnapshotData(array);
					}
				} catch (Throwable e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}
	
	public void setDispatcher(DistributedDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		this.taskExecutor.submit(new DispatcherHelpThread(dispatcher));
	}

	
	/**
	 * Stores the uuid on the IoSession as sessionName, which modifySession uses to find this
	 * entry; a repeated uuid replaces the earlier UserSession.
	 */
	public void addSession(String uuid,IoSession session){
		session.setAttribute("sessionName", uuid);
		UserSession userSession = new UserSession();
		userSession.setSession(session);
		userSession.setUuid(uuid);
		sessions.put(uuid, userSession);
	}
	
	/**
	 * Does nothing if the session's uuid is not registered. putIfAbsent claims the user name. If
	 * another uuid already held it, that older session is taken out of sessions, timestamped and
	 * queued for closing, and its server count is lowered; the mapping is then rewritten to the
	 * new uuid.
	 */
	public void modifySession(IoSession session,CommUser commUser,String deviceId){
		String uuid = (String)session.getAttribute("sessionName");
		UserSession userSession =  sessions.get(uuid);
		if(userSession != null){
			userSession.setUserName(commUser.getName());
			userSession.setDeviceId(deviceId);
			if(commUser.getName().startsWith("$$$server")){
				serverLoginedUserCount.incrementAndGet();
			}
			String oldUuid = userSessionMap.putIfAbsent(commUser.getName(), uuid);
			if(oldUuid != null){
				userSessionMap.remove(commUser.getName());
				if(!oldUuid.equals(uuid)){
					//将老的关掉
					UserSession oldUserSession = sessions.remove(oldUuid);
					if(oldUserSession != null){
					oldUserSession.setRemovedTimeMillis();
					synchronized (removedSessions) {
						removedSessions.add(oldUserSession);
						decreaseServerLoginedUserCount(oldUserSession.getUserName());
					}
					}
				}
				userSessionMap.put(commUser.getName(), uuid);
			}
		}
	}
	
	public IoSession getSession(String sessionName){
		return sessions.get(sessionName).getSession();
	}
	
	/**
	 * Unbinds the uuid. If a user was bound, the dispatcher is told to delete that user only when
	 * isSessionClosing is false, and the name mapping is removed only if it still points here. The
	 * entry is then queued for ManagerThread with its user name cleared; the count uses the local
	 * copy of the name.
	 */
	public void removeSession(IoSession session,String uuid,boolean isSessionClosing){
		UserSession userSession = sessions.remove(uuid);
		if(userSession != null){
			String userName = userSession.getUserName();
			if(userName != null){
				if(!isSessionClosing){
					dispatcher.DelRemoteWpcfUser(userName);
				}
				// The two-argument remove fails when modifySession has already rebound this user
				// to a newer uuid, so that newer mapping survives and the case is only logged.
				boolean r = userSessionMap.remove(userName,uuid);
				if(!r){
					logger.warn("userSessionMap.remove() failed,removedUuid:{},userName:{}", uuid,userName);
				}
			}
			userSession.setUserName(null);
			userSession.setRemovedTimeMillis();
			synchronized (removedSessions) {
				removedSessions.add(userSession);
				decreaseServerLoginedUserCount(userName);
			}
		}
	}

	public String getLastSessionName() {
		return lastSessionName;
	}
	
	/**
	 * Returns whichever uuid the map iterator yields first, or null when none are registered.
	 */
	public String getFirstSession() {
		return sessions.entrySet().iterator().hasNext() ? sessions.keySet().iterator().next() : null;
	}

	public IoSession getLastSession() {
		return lastSession;
	}

	public void setLastSession(String lastSessionName,IoSession lastSession) {
		this.lastSessionName = lastSessionName;
		this.lastSession = lastSession;
	}
	
	public int getSize() {
		return sessions.size();
	}
	
	/**
	 * Returns true only when the user maps to a uuid whose session exists and is not closing, and
	 * then also passes back the device id through sw. Stale entries found on the way are dropped:
	 * a uuid with no session clears both maps, and a session with no IoSession clears only the
	 * uuid entry.
	 */
	public boolean isUserOnline(String userName,StringWrap sw) {
		boolean online = false;
		String uuid = userSessionMap.get(userName);
		if(uuid != null){
			UserSession userSession = sessions.get(uuid);
			if(userSession == null){
				sessions.remove(uuid);
				userSessionMap.remove(userName);
			}else{
				if(userSession.getSession() == null){
					sessions.remove(uuid);
				}else{
					if(!userSession.getSession().isClosing()){
						if(sw!=null) sw.setStr(userSession.getDeviceId());
						online = true;
					}
				}
			}
		}
		return online;
	}
	
	/**
	 * Unlike isUserOnline, this returns the IoSession even while it is closing and removes
	 * nothing.
	 */
	public IoSession getSessionByUserName(String userName,StringWrap sw){
		String uuid = userSessionMap.get(userName);
		if(uuid != null ){
			UserSession us = sessions.get(uuid);
			if(us!= null){
				if(sw!=null) sw.setStr(us.getDeviceId());
				return us.getSession();
			}
		}
		return null;
	}
	
	/**
	 * Adds 1 to the sent count of the user's session and cleans up the same stale cases as
	 * isUserOnline; processCommonMessageReceived mirrors this for the received count.
	 */
	public void processCommonMessageSent(String sentUserName){
		String uuid = userSessionMap.get(sentUserName);
		if(uuid == null){
			userSessionMap.remove(sentUserName);
		}else{
			UserSession userSession = sessions.get(uuid);
			if(userSession == null){
				userSessionMap.remove(sentUserName);
				sessions.remove(uuid);
			}else{
				if(userSession.getSession() == null){
					sessions.remove(uuid);
				}else{		
					userSession.addSendCount(1);	
				}
			}
		}
	}
	
	public void processCommonMessageReceived(String receiveUserName){
		String uuid = userSessionMap.get(receiveUserName);
		if(uuid == null){
			userSessionMap.remove(receiveUserName);
		}else{
			UserSession userSession = sessions.get(uuid);
			if(userSession == null){
				userSessionMap.remove(receiveUserName);
				sessions.remove(uuid);
			}else{
				if(userSession.getSession() == null){
					sessions.remove(uuid);
				}else{		
					userSession.addReceiveCount(1);	
				}
			}
		}
	}
	private void decreaseServerLoginedUserCount(String userName){
		if(userName != null && userName.startsWith("$$$server")){
			serverLoginedUserCount.decrementAndGet();
		}
	}
	/**
	 * Sweeps removedSessions once a second and logs the map sizes about every 30 seconds; an error
	 * in one pass is logged and the next pass still runs.
	 */
	class ManagerThread extends Thread {
	    private boolean isRunning = true;

	    private final Logger log = LoggerFactory.getLogger(getClass());
	    
	    @Override
	    public void run() {
	        long oldSct = System.currentTimeMillis();
	        while (isRunning) {
	            try {
					oldSct = process(oldSct);
					Thread.sleep(1000L);
	            } catch (Throwable e) {
	            	this.log.error(e.getMessage(), e);
	            }
	        }//end while
	        log.error("managerThread is stoped!");
	    }//end run
	    
	    private long process(long oldSct){
			long sct;
			long ms;
			sct = System.currentTimeMillis();
			if(sct - oldSct > 30000L) {
				log.info("serverSessionMap size: [{}],serverLoginedUserCount: [{}]",sessions.size(),serverLoginedUserCount.get());
				oldSct = sct;
			}
			
			synchronized (removedSessions) {
			    Iterator<UserSession> it = removedSessions.iterator();
			    while(it.hasNext()){
					sct = System.currentTimeMillis();
			        UserSession u = it.next();
			        IoSession session = u.getSession();
			        if(session == null){
			        	if(log.isDebugEnabled())  log.debug("session is null,removed!uuid:{},userName:{}",u.getUuid(),u.getUserName());
			            u.dispose();
			            it.remove();
			            continue;
			        }
			        // Entries queued less than 3 seconds ago are left alone. Older ones are closed
			        // if still connected, removed once the close future reports closed, or removed
			        // anyway after 20 seconds; for example, a session queued 25 s ago whose close
			        // never finished is disposed on this pass.
			        ms = sct - u.getRemovedTimeMillis();
			        if(ms > 3000L){
			            if(session.isConnected()){
			                session.close(true);
			            }else{
			                CloseFuture cf = session.getCloseFuture();
			                if(cf.isClosed()){
			                	it.remove();
			                    if(log.isDebugEnabled()) log.debug("closed session is removed,uuid:{},userName:{}",u.getUuid(),u.getUserName());
			                    u.dispose();
			                }else{
			                	if(session.isClosing() && log.isDebugEnabled()) log.debug("closing session,uuid:{},userName:{}",u.getUuid(),u.getUserName());
			                	
			                    //超过20s，直接去掉
			                	if(ms > 20000L){
			                		if(log.isDebugEnabled()) log.debug("closing session timeout,removed!uuid:{},userName:{}",u.getUuid(),u.getUserName());
			                		u.dispose();
			                		it.remove();
			                	}
			                }
			            }
			        }
			    }//end while
			}
			return oldSct;
		}
	}//end ManagerThread
}//end class
