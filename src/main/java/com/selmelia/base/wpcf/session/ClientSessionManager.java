/*
 * Keeps one client connection per server name and creates those connections from a server list.
 * setCommServerList stores the list and calls createClient for each entry. createClient builds a
 * client with a no-op listener, its own fixed thread pool and this manager, registers it under the
 * server name and then connects it. The map is concurrent, so lookups, additions and removals may
 * come from other threads.
 */
package com.selmelia.base.wpcf.session;

import com.selmelia.base.wpcf.core.WPCFPClient;
import com.selmelia.base.wpcf.core.WPCFPClientListener;
import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.exception.WPCFPException;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientSessionManager  {
    
    private final Logger logger = LoggerFactory.getLogger(getClass());
    
    //<serverName,WPCFPClient>
    private final Map<String,WPCFPClient> clientMap = new ConcurrentHashMap<String,WPCFPClient>();
    private List<CommServer> commServerList;
    
    /**
     * This is the pool size for each client created afterwards, so it must be set before
     * setCommServerList to take effect.
     */
    private int processThreadCount = 10;
    private final CommUser commUser;
    
    public ClientSessionManager(CommUser commUser){
    	this.commUser = commUser;
    }
    
    public void setProcessThreadCount(int processThreadCount) {
		this.processThreadCount = processThreadCount;
	}
    
    public List<CommServer> getCommServerList() {
		return commServerList;
	}

	public void setCommServerList(List<CommServer> commServerList) {
		this.commServerList = commServerList;
		if(commServerList == null) commServerList.size();
		
		for(CommServer commServer : commServerList) {
			createClient(commUser,commServer);
		}
	}

	public void addClient(String serverName,WPCFPClient client){
        clientMap.put(serverName, client);
    }
    
    public void removeClient(String serverName){
        clientMap.remove(serverName);
    }
    
    public WPCFPClient  getClient(String serverName){
        return clientMap.get(serverName);
    }

    /**
     * Returns false for a nameless server, true if a client for that name already exists, and
     * otherwise the result of connect, which stays false if connect throws.
     */
    public boolean createClient(CommUser commUser,CommServer commServer) {
    	boolean status;
        if(commServer.getName() == null){
            status = false;
        }else{
            WPCFPClient client = clientMap.get(commServer.getName());
            if(client != null){ 
                status = true;
            }else{
                WPCFPClientListener clientListener = new WPCFPClientListener() {
                    @Override
                    public void onLogined(String clientId, int loginStatus) {
                    }
                    @Override
                    public void onDisconnected(String clientId) {
                    }
                };
                WPCFPClient newClient = new WPCFPClient(UUIDUtils.createId(),clientListener);
                newClient.init(commUser,commServer, this, null, 
                		Executors.newFixedThreadPool(processThreadCount), 30);
                
                // The client is registered before connecting, so getClient can return it while
                // connect is still running or after it has failed, and a later createClient call
                // for that name returns true without reconnecting.
                addClient(commServer.getName(), newClient);
                status = false;
                try {
                    status = newClient.connect();
                } catch (WPCFPException e) {
                    logger.error(e.getMessage(), e);
                }
                logger.info("commServer[" + commServer.getName() + "] created,status:" + status);
            }
        }//end else
        return status;
    }
}
