/*
 * Keeps a cluster of servers in step through a shared Redis instance and forwards messages between
 * them. Each server publishes its address, its online-user count and a snapshot set of its users
 * under fixed Redis keys. The snapshot set carries a placeholder member and a short expiry, so a
 * server counts as live only while it keeps renewing that set. A background loop renews the
 * expiry, opens a DistributedClient to each other live server found in the server hash, and closes
 * clients that were replaced or removed. A second loop retries queued messages whose client was
 * still connecting. The Redis pool exists only after initRedis succeeds, and the send methods wait
 * until firstInitClients has run once.
 */
package com.selmelia.base.wpcf.distributed;

import com.selmelia.base.wpcf.WpcfException;
import com.selmelia.base.wpcf.config.WPCFPConfig;
import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.entity.StringWrap;
import com.selmelia.base.wpcf.message.AbstractMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.session.ServerSessionManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class DistributedDispatcher {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Turns true only when initRedis reaches Redis and builds the pool; most Redis-backed methods
     * check it first and return early or fall back while it is false.
     */
    private volatile boolean distributedEnabled = false;

    /**
     * Clients keyed by peer server name, the same name used as the field in the server hash;
     * addClient and removeClient move displaced clients to removedClients instead of closing them
     * at once.
     */
    private final ConcurrentHashMap<String, DistributedClient> clientMap = new ConcurrentHashMap<String, DistributedClient>();
    /**
     * Displaced clients waiting to be closed; this is a plain LinkedList, so every access
     * synchronizes on the list itself, and HelpThread empties it every third round.
     */
    private final List<DistributedClient> removedClients = new LinkedList<DistributedClient>();
    /**
     * Messages whose target client was still connecting when they were sent;
     * SendOffLineMessageThread drains this queue and retries them.
     */
    private final ConcurrentLinkedQueue<AbstractMessageWrap> notSentForwardMessages = new ConcurrentLinkedQueue<AbstractMessageWrap>();

    /**
     * Set once firstInitClients finishes, even if initClients throws; the send methods block on
     * INIT_CLIENTS_LOCK until then.
     */
    private volatile boolean initClientsFinished = false;
    private final Object INIT_CLIENTS_LOCK = new Object();

    private volatile int wpcfServerPort;
    private final ServerSessionManager sessionManager;

    /**
     * Identity of this server in every Redis hash and snapshot key, built as "$$$server-" plus
     * localIP, a colon and the port, e.g. "$$$server-H:9000" for host H.
     */
    private volatile String wpcfServerName;
    private static final String WPCF_SERVER_MAP = "wpcfServers";
    private static final String WPCF_USERNAME_MAP = "wpcfUsers";
    private static final String WPCF_USERCOUNT_MAP = "wpcfUserCount";
    private static final String MASTER_SERVER = "masterServer";
    /**
     * Appended to a server name to form its snapshot set key, e.g. "$$$server-H:9000-usersSet".
     */
    private static final String SERVER_USER_SNAPSHOT_SUFFIX = "-usersSet";
    /**
     * Member whose presence in a snapshot set marks the owning server as live (see
     * isRealServerOnline).
     */
    private static final String WPCF_SERVER_PLACEHOLDER = "placeholder"; //占位符
    /**
     * Static, so the address read by the most recently constructed instance is shared by all
     * instances; initRedis expects it as host and port with exactly one colon.
     */
    private static String redisServer;
    /**
     * Internal address; it goes into the server name, and peers connect to it.
     */
    private volatile String localIP;
    /**
     * Published address; it is stored as the value in the server hash and is returned by
     * findRealServerAddr.
     */
    private volatile String foreignIP;
    /**
     * True only when a Redis address is configured; without one, initRedis gives up before
     * touching the network.
     */
    private final boolean distributedinited;

    /**
     * Counts consecutive setMasterServer calls that found the server hash empty; once it passes
     * 100, the user and count hashes are wiped.
     */
    private volatile int clearRedisServerAllDataNumber;
    /**
     * Expiry in seconds of this server's snapshot set. HelpThread renews it every 5 seconds, so
     * the default of 21 survives four missed renewals.
     */
    private final int serverUserShapshotExpiredSeconds;

    private final DistConcurrentHashMapFactory distMapFactory;

    private JedisPool pool;

    /**
     * getIP must run before the name is built, because the name embeds localIP.
     */
    public DistributedDispatcher(int serverPort, ServerSessionManager sessionManager){
        this.wpcfServerPort = serverPort;
        this.sessionManager = sessionManager;
        getIP();
        this.wpcfServerName = "$$$server-"+localIP+":"+wpcfServerPort;
        WPCFPConfig config = WPCFPConfig.getInstance();
        redisServer = config.getRedisServer();
        if(redisServer == null||"".equals(redisServer)){
            distributedinited = false;
        }else{
            distributedinited = true;
        }

        int configuredSeconds = config.getServerUserShapshotExpiredSeconds();
        // A zero or negative configured expiry falls back to 21 seconds.
        if(configuredSeconds > 0){
            this.serverUserShapshotExpiredSeconds = configuredSeconds;
        }else{
            this.serverUserShapshotExpiredSeconds = 21;
        }

        distMapFactory = new DistConcurrentHashMapFactory(this);
    }

    /**
     * Takes the port the server will bind, which the server's name and published address carry; for a server
     * that has not started yet.
     */
    public void setWpcfServerPort(int serverPort) {
        this.wpcfServerPort = serverPort;
        // Rebuilding the name keeps it in step with the port; entries already uploaded under the
        // previous name are not renamed.
        this.wpcfServerName = "$$$server-"+localIP+":"+wpcfServerPort;
    }

    public boolean isDistributedEnabled() {
        return distributedEnabled;
    }

    public DistConcurrentHashMapFactory getDistMapFactory() {
        return distMapFactory;
    }

    /**
     * Needs the pool that only a successful initRedis creates.
     */
    public void destroy(){
        this.pool.destroy();
    }

    @SuppressWarnings("deprecation")
    public boolean initRedis(boolean isAllFunctionEnabled){
    	if(!distributedinited) {
    		return false;
    	}
    	
    	// Without a local IP the server name would read "$$$server-null:port", a form that
    	// initClients skips when it meets it as a peer.
    	if("".equals(this.localIP) || this.localIP == null){
    		logger.warn("localIP is null , can't init redis!");
    		return false;
    	}
    	
        // Any address that does not split into exactly host and port leaves distributed mode off,
        // with no error logged.
        String[] addr = redisServer.split(":");
        if(addr.length == 2){
        	
            try{
            Jedis redis = new Jedis(addr[0], Integer.parseInt(addr[1]));
            String key = "zzzz";
            redis.set(key, "test");
            String value = redis.get(key);
            if("test".equals(value)) {
            	logger.info("Redis server [{}] has connected!", redisServer);
            	redis.disconnect();
            	
                // Pool limits are 50 active connections, 15 idle at most, 5 idle at least, and a
                // 30-second wait for a free connection; the last JedisPool argument is the socket
                // timeout in milliseconds, 100 seconds.
                GenericObjectPool.Config poolConfig = new GenericObjectPool.Config();
                poolConfig.maxActive = 50;
                poolConfig.maxIdle = 15;
                poolConfig.minIdle = 5;
                poolConfig.maxWait = 30000;
                pool = new JedisPool(poolConfig, addr[0], Integer.parseInt(addr[1]), 100000);
                distributedEnabled = true;
            }
            }catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
        
        if(isAllFunctionEnabled) {
        	new HelpThread().start();
            new SendOffLineMessageThread().start();
        }
        
        return distributedEnabled;
    }

    public void uploadWpcfServerAddr(){
        // Registers this server by mapping its name to the published foreignIP address. It also
        // creates its snapshot set with the placeholder and sets the expiry, which is what marks
        // the server live to its peers.
        if(distributedEnabled){
            String field = wpcfServerName;
            String value = "$$$server-"+foreignIP+":"+wpcfServerPort;
            
            Jedis redis = pool.getResource();
            String snapshotServerName = wpcfServerName+SERVER_USER_SNAPSHOT_SUFFIX;
            try{
            	redis.hset(WPCF_SERVER_MAP, field, value); //存入wpcf服务在redis中
                redis.sadd(snapshotServerName, WPCF_SERVER_PLACEHOLDER); //占位符号，占位可以防止服务被清除
                redis.expire(snapshotServerName, serverUserShapshotExpiredSeconds); //加入expire确保在服务不可用后，可以删除该key
            }catch (Exception e) {
                pool.returnBrokenResource(redis);
                redis = null;
            }finally{
                if(redis != null){
                    pool.returnResource(redis);
                }
            }
        }
    }

    /**
     * 向redis提交本地session的数量
     * @param count need count of sessions
     */
    public void uploadUserSessionSize(int count){
        if(distributedEnabled){
            String field = wpcfServerName;
            String value = String.valueOf(count);
            
            Jedis redis = pool.getResource();
            try{
                redis.hset(WPCF_USERCOUNT_MAP, field, value); //向redis推送自己的在线数
            }catch (Exception e) {
                pool.returnBrokenResource(redis);
                redis = null;
            }finally{
                if(redis != null){
                    pool.returnResource(redis);
                }
            }
        }
    }

    /**
     * 向redis提交本wpcf在线用户
     * @param username
     * @param deviceId
     */
    public void uploadWpcfUser(String username, String deviceId){
        // Server names used as user names are skipped, so peer logins are not recorded as users.
        // The hash value is the server name, optionally followed by "|" and the device id;
        // isUserOnline and sendForwardMessage split it apart again. Adding to the snapshot set
        // here also renews its expiry.
        if(distributedEnabled&&!username.startsWith("$$$server")){
            String field = username;
            String value;
            if(deviceId == null) {
                value = wpcfServerName;
            }else{
                value = wpcfServerName + "|" + deviceId;
            }
            
            String snapshotServerName = wpcfServerName+SERVER_USER_SNAPSHOT_SUFFIX;
            Jedis redis = pool.getResource();
            try{
            	redis.hset(WPCF_USERNAME_MAP, field, value);
                redis.sadd(snapshotServerName, username);
                redis.expire(snapshotServerName, serverUserShapshotExpiredSeconds);
            }catch (Exception e) {
                pool.returnBrokenResource(redis);
                redis = null;
            }finally{
                if(redis != null){
                    pool.returnResource(redis);
                }
            }
        }
    }

    /**
     * 向redis删除本wpcf被提下线的用户
     * @param username
     */
    public void DelRemoteWpcfUser(String username){
        // Removes the user from the user hash and from this server's snapshot set; the set's
        // expiry is not renewed here.
        if(distributedEnabled&&!username.startsWith("$$$server")){
            String field = username;
            String snapshotServerName = wpcfServerName+SERVER_USER_SNAPSHOT_SUFFIX;
            Jedis redis = pool.getResource();
            try{
                redis.hdel(WPCF_USERNAME_MAP, field);
                redis.srem(snapshotServerName, username);
            }catch (Exception e) {
                pool.returnBrokenResource(redis);
                redis = null;
            }finally{
                if(redis != null){
                    pool.returnResource(redis);
                }
            }
        }   	
    }

    /**
     * Without Redis, the local session manager answers. With Redis, it looks up which server holds
     * the user, copies the device id into deviceIdWrap or clears it when there is none, and
     * reports online only if that server's snapshot set still holds the user. Entries left behind
     * by an expired server therefore read as offline, and any Redis error also reports offline.
     */
    public boolean isUserOnline(String username, StringWrap deviceIdWrap){
    	boolean userOnline;
        if(!distributedEnabled){
        	userOnline = sessionManager.isUserOnline(username, deviceIdWrap);
        }else{
        	userOnline = false;
            Jedis redis = pool.getResource();
            try{
                String wpcfServerName = redis.hget(WPCF_USERNAME_MAP, username);
                if(wpcfServerName != null){
                	// E.g. "$$$server-H:9000|dev1" splits into the server name and "dev1"; a value
                	// without "|" stays whole.
                	String[] stringArray = wpcfServerName.split("\\|");
                	if(stringArray.length >= 2) {
                		if((deviceIdWrap != null)) {
                			deviceIdWrap.setStr(stringArray[1]);
                		}
                		wpcfServerName = stringArray[0];
                	} else {
                		if((deviceIdWrap != null)) {
                			deviceIdWrap.setStr(null);
                		}
                	}
                	
                	String snapshotServerName = wpcfServerName+SERVER_USER_SNAPSHOT_SUFFIX;
                    userOnline = redis.sismember(snapshotServerName, username);
                }
            }catch (Exception e) {
                pool.returnBrokenResource(redis);
                redis = null;
            }finally{
                if(redis != null){
                    pool.returnResource(redis);
                }
            }
        }

        return userOnline;
    }

    /**
     * Without Redis a lone server always counts as master; otherwise this server is master only if
     * the masterServer key names it, and a Redis error yields false.
     */
    public boolean isMasterServer(){
        boolean result;
        if(!distributedEnabled){
            result = true;
        }else{
            result = false;
            Jedis redis = pool.getResource();
            try{
                String masterServerName = redis.get(MASTER_SERVER);
                if(masterServerName != null && masterServerName.equals(wpcfServerName)){
                    result = true;
                }
            }catch (Exception e) {
                pool.returnBrokenResource(redis);
                redis = null;
            }finally{
                if(redis != null){
                    pool.returnResource(redis);
                }
            }
        }
        return result;
    }

    /**
     * Returns true when the recipient is live on another server, whether the message was sent now,
     * queued for retry, or dropped because no client exists for that server. Returns false when
     * distributed mode is off, there is no recipient, or the recipient is unknown, offline or on
     * this server.
     */
    public boolean sendForwardMessage(CommonMessage message, String fromUserName){
        if(!distributedEnabled){
            return false;
        }
        String toUserName = message.getToUserName();
        if(toUserName == null){
            return false;
        }
        // Blocks until the first client scan is done, so a peer that exists is not treated as one
        // without a client.
        waitForFirstInitClientsFinished();

        String remoteServerName = null;
        boolean isOnline = false;

        boolean result = false;
        Jedis redis = pool.getResource();
        try{
            remoteServerName = redis.hget(WPCF_USERNAME_MAP, toUserName);
            if(remoteServerName != null){
              	String[] stringArray = remoteServerName.split("\\|");
            	if(stringArray.length >= 2) {
            		remoteServerName = stringArray[0];
            	}
              	
            	String snapshotServerName = remoteServerName+SERVER_USER_SNAPSHOT_SUFFIX;
                isOnline = redis.sismember(snapshotServerName, toUserName);
            }
        }catch (Exception e) {
            pool.returnBrokenResource(redis);
            redis = null;
        }finally{
            if(redis != null){
                pool.returnResource(redis);
            }
        }

        // A Redis error leaves isOnline false, so it ends here too.
        if(remoteServerName == null || !isOnline){
            return result;
        }

        if(!wpcfServerName.equals(remoteServerName)){
            DistributedClient client = clientMap.get(remoteServerName);
            if(client != null){
                // A client that is still connecting cannot send yet, so the message is queued for
                // SendOffLineMessageThread.
                if(client.isConnecting()){
                    AbstractMessageWrap am = new AbstractMessageWrap();
                    am.fromUserName = fromUserName;
                    am.client = client;
                    am.message = message;
                    notSentForwardMessages.offer(am);
                }else{
                    client.sendForwardMessage(fromUserName, message);
                }
            }else{
                if(logger.isWarnEnabled()){
                    logger.warn("Common message has not sent,uuid:{}", message.getSequence());
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Routes like sendForwardMessage but by server name, with no user lookup and no sender. It
     * returns true for any server name other than this one, even when no client exists for it.
     */
    public boolean sendMessageToServer(AbstractMessage message, String toServerName){
        if(!distributedEnabled||toServerName == null){
            return false;
        }
        waitForFirstInitClientsFinished();

        boolean result = false;
        if(!wpcfServerName.equals(toServerName)){
            DistributedClient client = clientMap.get(toServerName);
            if(client != null){
                if(client.isConnecting()){
                    AbstractMessageWrap am = new AbstractMessageWrap();
                    am.fromUserName = null;
                    am.client = client;
                    am.message = message;
                    notSentForwardMessages.offer(am);
                }else{
                    client.sendMessage(message);
                }
            }else{
                if(logger.isWarnEnabled()){
                    logger.warn("Abstract message has not sent,uuid:{}", message.getSequence());
                }
            }
            result = true;
        }
        return result;
    }

    public void addClient(String serverName, DistributedClient client){
        // putIfAbsent covers a new name in one call. When a client already exists, the old one is
        // parked in removedClients for HelpThread to close, and then the new one replaces it.
        DistributedClient existsClient = clientMap.putIfAbsent(serverName, client);
        if(existsClient != null){
            synchronized (removedClients) {
                removedClients.add(existsClient);
            }
            clientMap.put(serverName, client);
        }
    }

    public void removeClient(String serverName){
        // The removed client is not closed here; HelpThread closes it within three of its rounds,
        // about 15 seconds.
        DistributedClient client = clientMap.remove(serverName);
        if(client == null){
            return;
        }
        synchronized (removedClients) {
            removedClients.add(client);
        }
    }

    public DistributedClient getClient(String serverName){
        return clientMap.get(serverName);
    }

    public void waitForFirstInitClientsFinished(){
        // The volatile flag is read outside the lock, so calls after the first scan take no lock,
        // and the inner loop covers spurious wakeups. An interrupt ends the wait early and is
        // logged, and the caller then goes on without the scan.
        if(!initClientsFinished){
            synchronized(INIT_CLIENTS_LOCK){
                try{
                    while(!initClientsFinished){
                        INIT_CLIENTS_LOCK.wait();
                    }
                }catch(InterruptedException e){
                    logger.warn(e.getMessage(), e);
                }
            }
        }
    }

    public void firstInitClients(){
        // The finally block releases waiters even if initClients throws, so senders do not block
        // on a failed first scan. The flag is set before notifyAll under the lock, so a waiter
        // that rechecks it inside the lock cannot miss the wakeup.
        try{
            initClients();
        }finally{
            initClientsFinished = true;
            synchronized(INIT_CLIENTS_LOCK){
                INIT_CLIENTS_LOCK.notifyAll();
            }
        }
    }

    public void initClients(){
        // Reads every registered server, skips this server and names that already have a client,
        // and drops registrations whose snapshot set has lost its placeholder. It then opens a
        // client to each remaining peer. It runs once through firstInitClients and then every 5
        // seconds from HelpThread.
        if(!distributedEnabled){
            return;
        }
        Jedis redis = pool.getResource();
        Map<String, String> servers;
        try{
            servers = null;
           //取出所有服务集合
            try{
                servers = redis.hgetAll(WPCF_SERVER_MAP);
            }catch (Exception e) {
                pool.returnBrokenResource(redis);
                redis = null;
            }
        }finally{
            if(redis != null){
                pool.returnResource(redis);
            }
        }

        if(servers.size() > 0){
            for(String key : servers.keySet()){	//将自己以外的所有服务存入clientMap
                if(wpcfServerName.equals(key)){
                    continue;
                }
                DistributedClient existingClient = clientMap.get(key);
                if(existingClient != null && existingClient.getServerName().equals(key)){
                    continue;
                }
                // Drops the 10-character "$$$server-" prefix, e.g. "$$$server-H:9000" gives host
                // "H" and port "9000". The key holds the peer's localIP, so clients connect to the
                // internal address rather than the published one.
                String[] addr = key.substring(10).split(":");
                if(addr.length == 2&&!"null".equals(addr[0])&&!"".equals(addr[0])){ //IP不为空
                    // A Redis error during this liveness check is swallowed, and the client is
                    // created anyway.
                    Jedis jedis = pool.getResource();
                    try{
                        if(!isRealServerOnline(key,jedis)){ //若服务已经断线
                            // Removing the stale registration also keeps it out of later scans,
                            // findRealServerAddr and setMasterServer.
                            jedis.hdel(WPCF_SERVER_MAP, key); //删除列表中该服务的信息
                            jedis.hdel(WPCF_USERCOUNT_MAP, key);
                            continue;
                        }
                    }catch (Exception e) {
                        pool.returnBrokenResource(jedis);
                        jedis = null;
                    }finally{
                        if(jedis != null){
                            pool.returnResource(jedis);
                        }
                    }

                    // The local server logs in to its peer with its own server name as the user
                    // name and the cluster's peer password (server.peer.password) as the password.
                    CommUser cu = new CommUser();
                    CommServer cs = new CommServer();
                    cu.setName(wpcfServerName);
                    cu.setPassword(WPCFPConfig.getInstance().getPeerPassword());
                    cs.setName(key);
                    cs.setAddress(addr[0]);
                    cs.setPort(Integer.parseInt(addr[1]));
                    createClient(cu, cs);
                }
            }
        }
    }

    /**
     * Only the first call for a name builds and connects a client. The client is put in clientMap
     * before connect, so after a failed connect it stays registered, and later calls find it and
     * return true without retrying. The result is true when a client already existed or when
     * connect succeeded.
     */
    public boolean createClient(CommUser commUser, CommServer commServer){
    	boolean status;
        if(commServer.getName()==null){
        	status = false;
        } else {
        	DistributedClient client = clientMap.get(commServer.getName());
            if(client==null){
            	DistributedClient newClient = new DistributedClient(commServer, commUser, this);
            	addClient(commServer.getName(), newClient);
            	status=false;
                try{
                    newClient.connect();
                    status=true;
                }catch(WpcfException e){
                    logger.error(e.getMessage(), e);
                }
                logger.info("commServer["+commServer.getName()+"] created,status:"+status);
            }else {//already created
            	status = true;
            }
        }
        return status;
    }

    /**
     * Collects every non-loopback IPv4 address. localIP is chosen from the 192.168 range first,
     * then from the 10. range, else it is the first address found; foreignIP is the first address
     * outside both ranges, else localIP. Configured values override both.
     */
    private void getIP(){
		Enumeration<NetworkInterface> allNetInterfaces = null;
		try {
			allNetInterfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			logger.error(e.getMessage(), e);
		}
		InetAddress ip = null;

		List<String> ipList = new ArrayList<String>();
		while (allNetInterfaces.hasMoreElements()){
			NetworkInterface netInterface = allNetInterfaces.nextElement();
			Enumeration<InetAddress> addresses = netInterface
					.getInetAddresses();
			while (addresses.hasMoreElements()){
				ip = addresses.nextElement();
				if (ip != null && ip instanceof Inet4Address){
					String ipString = ip.getHostAddress();
					if(!ipString.equals("127.0.0.1")){
						ipList.add(ipString);
					}
				}
			}
		}

		String[] ipTable = new String[]{"192.168","10."};	
		for(String ipt : ipTable){
			for(String ipString : ipList){
				if(ipString.startsWith(ipt)){
					if(localIP == null){
						localIP = ipString;
					}else{
						if(ipString.compareTo(localIP) < 0){
							localIP = ipString;
					    }
				     }
			     }
			}
			// Stops at the first range that matched, so any 192.168 address wins over every 10.
			// address.
			if(localIP != null){
				break;
			}
		}
		// No address in either range: the first address in interface order is used.
		if(localIP == null && !ipList.isEmpty()){
			localIP = ipList.get(0);
		}
		for(String ipString : ipList){
			if(ipString != null) {
				if(!ipString.startsWith("192.168")&&!ipString.startsWith("10.")){
					foreignIP = ipString;
					break;
				}
			}
		}

		// A host that has only private addresses publishes its local address.
		if(foreignIP == null){
			foreignIP = localIP;
		}		
		
		// Configured addresses are applied after detection, so they win over it.
		if(WPCFPConfig.getInstance().getLocalIP() != null){
			localIP = WPCFPConfig.getInstance().getLocalIP();
		}
		
		if(WPCFPConfig.getInstance().getForeignIP() != null){
			foreignIP = WPCFPConfig.getInstance().getForeignIP();
		}
		
		logger.info("localIP[{}],foreignIP[{}]", localIP, foreignIP);
    }

    /**
     * Picks the live server with the fewest users, e.g. counts 120 and 80 pick the second; on a
     * tie the first one seen in hash order is kept. Servers without a count, or with 100000 users
     * or more, are never chosen. The result is the published address without its prefix, as
     * "host:port", or null.
     */
    public String findRealServerAddr(){
        Jedis redis = pool.getResource();
        String addr = null;
        int minUserCount = 100000;
        try{
            Map<String, String> servers = redis.hgetAll(WPCF_SERVER_MAP);
            for(String key : servers.keySet()){
                if(isRealServerOnline(key,redis)){
                	String countString = redis.hget(WPCF_USERCOUNT_MAP, key);
                    if(countString != null){
                        int count = Integer.parseInt(countString);
                        if(count < minUserCount){
                            minUserCount = count;
                            addr = servers.get(key);
                        }
                    }
                }
            }
        }catch (Exception e) {
            pool.returnBrokenResource(redis);
            redis = null;
        }finally{
            if(redis != null){
                pool.returnResource(redis);
            }
        }
        return (addr == null)?null:addr.substring(10);
    }

    public void setMasterServer(){
        // Prunes dead servers and elects a master. A current master that is still live is kept;
        // otherwise the last live server visited in hash order becomes master.
        boolean setMasterServerOK = false;
        String masterServer = null;
     
        Jedis redis = pool.getResource();
        try{
            Map<String, String> servers = redis.hgetAll(WPCF_SERVER_MAP);

            // E.g. on the 101st consecutive empty read the counter passes 100, both user hashes
            // are deleted, and counting starts again.
            if(servers.size() <= 0){
                clearRedisServerAllDataNumber += 1;
                if(clearRedisServerAllDataNumber>100){
                    redis.del(WPCF_USERCOUNT_MAP);
                    redis.del(WPCF_USERNAME_MAP);
                    clearRedisServerAllDataNumber = 0;
                }
                return;
            }
            // Any non-empty read restarts the empty-read count.
            clearRedisServerAllDataNumber = 0;

            String existedMasterServer = redis.get(MASTER_SERVER);
            for(String key : servers.keySet()){
            	//服务已经断开，清除服务，找到master服务
                if(!isRealServerOnline(key,redis)){
                    redis.hdel(WPCF_SERVER_MAP, key);
                    redis.hdel(WPCF_USERCOUNT_MAP, key);
                    continue;
                }
                if(key.equals(existedMasterServer)){
                	setMasterServerOK = true; //已有的master服务仍在线
                }
                masterServer = key;	//候选master服务
            }

            // If every server was dead, masterServer stays null and the existing key is left as it
            // was.
            if(!setMasterServerOK&&masterServer!=null){
                redis.set(MASTER_SERVER, masterServer);
                logger.info("setMasterServer [{}]", masterServer);
            }
        }catch (Exception e) {
            pool.returnBrokenResource(redis);
            redis = null;
        }finally{
            if(redis != null){
                pool.returnResource(redis);
            }
        }
    }

    public int getDistUserCount(){
        // This check tests whether the Redis connection succeeded. It returns -1 when it did not.
        if(!distributedEnabled){
            return -1;
        }

        // Sums the counts of live servers only; a missing count adds nothing, and a Redis error
        // returns whatever was summed before it.
        int userCount = 0;
        Jedis redis = pool.getResource();
        try{
            Map<String, String> servers = redis.hgetAll(WPCF_SERVER_MAP);
            for(String key : servers.keySet()){
                if(isRealServerOnline(key,redis)){
                	String countString = redis.hget(WPCF_USERCOUNT_MAP, key);
                    if(countString != null){
                        int count = Integer.parseInt(countString);
                        userCount += count;
                    }
                }
            }
        }catch (Exception e) {
            pool.returnBrokenResource(redis);
            redis = null;
        }finally{
            if(redis != null){
                pool.returnResource(redis);
            }
        }
        return userCount;
    }

    /**
     * 重建wpcf与用户set关系映射
     */
    public boolean rebuidServerUserSnapshotData(String[] users){
        // Restores this server's registration after its snapshot set has expired: it re-adds the
        // placeholder and the given users, renews the expiry, and republishes the address. Returns
        // true only when a rebuild was done; returns false if the set is still live, no users were
        // given, or Redis failed.
        boolean result = false;
        if(!distributedEnabled){
            return result;
        }
        Jedis redis = pool.getResource();
        try{
            if(isRealServerOnline(wpcfServerName,redis)){	//wpcfServer与用户关联关系未丢失
                return result;
            }
            if(users != null&&users.length>0){		//wpcfServer与用户关联关系已丢失，重新添加进来
                String snapshotServerName = wpcfServerName + SERVER_USER_SNAPSHOT_SUFFIX;
                // The placeholder goes in together with the users, so the set reads as live again
                // at once.
                redis.sadd(snapshotServerName,WPCF_SERVER_PLACEHOLDER);
                redis.sadd(snapshotServerName,users);
                redis.expire(snapshotServerName, serverUserShapshotExpiredSeconds);
                String field = wpcfServerName;
                String value = "$$$server-"+foreignIP+":"+wpcfServerPort;
                redis.hset(WPCF_SERVER_MAP, field, value);
            }else{
                return result;
            }
        }catch (Exception e) {
            pool.returnBrokenResource(redis);
            redis = null;
            return result;
        }finally{
            if(redis != null){
                pool.returnResource(redis);
            }
        }
        return true;
    }

    public boolean tryRebuidServerUserSnapshotData(){
        // True when this server's snapshot set has lost its placeholder, meaning a rebuild is
        // needed; false when distributed mode is off or Redis fails.
        boolean result = false;
        if(!distributedEnabled){
            return result;
        }
        Jedis redis = pool.getResource();
        try{
            return !isRealServerOnline(wpcfServerName, redis);
        }catch (Exception e) {
            pool.returnBrokenResource(redis);
            redis = null;
            return result;
        }finally{
            if(redis != null){
                pool.returnResource(redis);
            }
        }
    }

    private boolean isRealServerOnline(String serverName, Jedis redis){
        // A server counts as live while its snapshot set holds the placeholder; once the set
        // expires, this membership check fails.
        String snapshotServerName = serverName + SERVER_USER_SNAPSHOT_SUFFIX;
        return redis.sismember(snapshotServerName, WPCF_SERVER_PLACEHOLDER);
    }

    public void hsetWithWpcfServerName(String key, String field){
        // Stores this server's name as the value, marking the field as belonging to this server.
        this.hset(key, field, wpcfServerName);
    }

    public void hset(String key, String field, String value){
        if(distributedEnabled){
            Jedis redis = pool.getResource();
            try{
                redis.hset(key, field, value);
            }catch (Exception e) {
                pool.returnBrokenResource(redis);
                redis = null;
            }finally{
                if(redis != null){
                    pool.returnResource(redis);
                }
            }
        }
    }

    public String hget(String key, String field){
        if(!distributedEnabled){
            return null;
        }

        String result = null;
        Jedis redis = pool.getResource();
        try{
            result = redis.hget(key, field);
        }catch (Exception e) {
            pool.returnBrokenResource(redis);
            redis = null;
        }finally{
            if(redis != null){
                pool.returnResource(redis);
            }
        }

        return result;
    }

    /**
     * Reads the field and then deletes it with two separate commands, and returns the value read;
     * the result is null if the field was absent or Redis failed.
     */
    public String hremove(String key, String field){
        if(!distributedEnabled){
            return null;
        }
        String result = null;

        Jedis redis = pool.getResource();
        try{
            result = redis.hget(key, field);
            redis.hdel(key, field);
        }catch (Exception e) {
            pool.returnBrokenResource(redis);
            redis = null;
        }finally{
            if(redis != null){
                pool.returnResource(redis);
            }
        }

        return result;
    }

    class HelpThread extends Thread{
        /**
         * Runs every 5 seconds: it renews this server's snapshot expiry, rescans peers, and every
         * third round closes displaced clients. Any Throwable is logged, so the loop keeps going.
         */
        public void run(){
            int loopCount = 0;
            while(true){
                try{
                    Thread.sleep(5000);
                    String snapshotServerName = wpcfServerName+SERVER_USER_SNAPSHOT_SUFFIX;
                    Jedis redis = pool.getResource();
                    try{
                        // Redis expire only renews a key that exists, so after the set has expired
                        // this cannot bring it back; rebuidServerUserSnapshotData does that.
                        redis.expire(snapshotServerName, serverUserShapshotExpiredSeconds);
                    }catch (Exception e) {
                        pool.returnBrokenResource(redis);
                        redis = null;
                    }finally{
                        if(redis != null){
                            pool.returnResource(redis);
                        }
                    }

                    initClients();
                    // close removed clients every third round
                    if(loopCount++ >= 2){
                        loopCount = 0;
                        synchronized (removedClients) {
                            Iterator<DistributedClient> it = removedClients.iterator();
                            while (it.hasNext()) {
                                DistributedClient client = it.next();
                                client.close();
                                it.remove();
                            }
                        }
                    }
                }catch(Throwable e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

    class SendOffLineMessageThread extends Thread{
        /**
         * Every 4 seconds it drains the queue of messages held back while their client was
         * connecting.
         */
        public void run(){
            while(true){
                try{
                    Thread.sleep(4000);
                    processMessage();
                }catch(Throwable e){
                    logger.error(e.getMessage(), e);
                }
            }
        }

        private void processMessage(){
            // Polls until the queue is empty and puts still-connecting entries in a side list that
            // is added back only at the end, so each message is tried at most once per pass. Each
            // waiting pass raises sendCount, and at 5 the message is dropped on the next pass,
            // after about 24 seconds of waiting.
            List<AbstractMessageWrap> retryMessages = new ArrayList<AbstractMessageWrap>();
            AbstractMessageWrap am = notSentForwardMessages.poll();
            while(am != null){
                DistributedClient client = am.client;
                String toUserName = null;
                if(am.message instanceof CommonMessage){
                    toUserName = ((CommonMessage)am.message).getToUserName();
                }
                if(client == null){
                    logger.warn("client is null , discard message. fromUserName[{}],toUserName[{}]", am.fromUserName, toUserName);
                    am.client = null;
                    am.message = null;
                    am.fromUserName = null;
                }else if(am.sendCount >= 5){
                    logger.warn("resend times >=5 , discard message. fromUserName[{}],toUserName[{}]", am.fromUserName, toUserName);
                    am.client = null;
                    am.message = null;
                    am.fromUserName = null;
                }else if(client.isConnecting()){
                    retryMessages.add(am);
                    am.sendCount ++;
                }else{
                    // A CommonMessage goes out as a forward with its original sender; anything
                    // else is sent as a plain server message.
                    if(am.message instanceof CommonMessage){
                        client.sendForwardMessage(am.fromUserName, (CommonMessage)am.message);
                    }else{
                        client.sendMessage(am.message);
                    }
                }
                am = notSentForwardMessages.poll();
            }
            notSentForwardMessages.addAll(retryMessages);
        }
    }

    /**
     * Queue entry that pairs a message with the client chosen when it was sent; sendCount counts
     * the retry passes spent waiting for a connecting client.
     */
    private class AbstractMessageWrap{
        String fromUserName;
        DistributedClient client;
        AbstractMessage message;
        int sendCount = 0;
    }
}
