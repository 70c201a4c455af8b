/*
 * Runs a protocol server on its own thread. The constructor builds the session manager, an NIO
 * acceptor and a DistributedDispatcher linked to the session manager, and initialises Redis
 * through the dispatcher. run() builds the filter chain (optional ordered worker pool, optional
 * logging, codec, heartbeat), installs WPCFPServerSessionHandler, applies socket options from
 * WPCFPConfig, binds and publishes the address, then has the dispatcher initialise its clients.
 * sendMessage writes to a local session when the user is connected here, and otherwise offers the
 * message to the dispatcher for forwarding. Online checks, master status and distributed maps are
 * answered by the dispatcher.
 */
package com.selmelia.base.wpcf.core;

import com.selmelia.base.wpcf.WpcfServerHandler;
import com.selmelia.base.wpcf.config.WPCFPConfig;
import com.selmelia.base.wpcf.distributed.DistConcurrentHashMap;
import com.selmelia.base.wpcf.distributed.DistributedDispatcher;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.filter.ProtocolFilter;
import com.selmelia.base.wpcf.message.ActiveMessage;
import com.selmelia.base.wpcf.message.ActiveRespMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.session.ServerSessionManager;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDGenerator;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executor;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.DefaultWriteFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoService;
import org.apache.mina.core.service.IoServiceListener;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.executor.OrderedThreadPoolExecutor;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WPCFPServer extends Thread {
	static {
		// Runs once at class load, before any acceptor exists, so every IoBuffer MINA allocates in
		// this process uses heap memory.
		IoBuffer.setUseDirectBuffer(false);
	}
	
	private WPCFPConfig config;
	
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private int serverPort = 5100;// 服务端口
	/**
	 * A value of 0 leaves out the ExecutorFilter in run, so events are handled on the acceptor's
	 * I/O threads.
	 */
	public int serverThreadCount = 0;// 服务器工作线程数
	private int processThreadCount=200;// 业务处理线程池-线程数量
	//服务名
	private final String serverName;
	
	private final ServerSessionManager sessionManager;
	private final WpcfServerHandler handler ;

	private final int heartBeatIntervalSeconds ;
	private final boolean isKickNewUserWithSameName ;
	private final NioSocketAcceptor acceptor;
	private final DistributedDispatcher dispatcher;
	
	public WPCFPServer(String serverName, int serverPort, WpcfServerHandler handler, int serverThreadCount, int processThreadCount) {
		// Defaults to a 30-second heartbeat interval and isKickNewUserWithSameName false.
		this(serverName, serverPort, handler, serverThreadCount, processThreadCount
				, 30, false);
	}
	
	/** 创建WPCFPServer对象
	 * @param serverName 服务名
	 * @param serverPort 服务端口
	 * @param serverThreadCount 服务线程数
	 * @param processThreadCount 业务处理线程数
	 */
	public WPCFPServer(String serverName, int serverPort, WpcfServerHandler handler, int serverThreadCount, int processThreadCount ,int heartBeatIntervalSeconds ,boolean isKickNewUserWithSameName) {
		this.serverName = serverName;
		this.serverThreadCount = serverThreadCount;
		this.processThreadCount = processThreadCount;
		this.sessionManager = new ServerSessionManager();
		this.handler = handler ;
		this.serverPort = serverPort;
		this.heartBeatIntervalSeconds = heartBeatIntervalSeconds ;
		this.isKickNewUserWithSameName = isKickNewUserWithSameName ;
		// One I/O processor more than the CPU count; for example, 4 cores give 5 processors.
		this.acceptor = new NioSocketAcceptor(Runtime.getRuntime().availableProcessors() + 1);
		this.dispatcher = new DistributedDispatcher(serverPort ,sessionManager) ;
		// Redis is set up here in the constructor, so creating a server contacts the dispatcher's
		// store before run() is called.
		dispatcher.initRedis(true);
		// The dispatcher and the session manager now refer to each other, so the manager can hand
		// off users not found locally.
		sessionManager.setDispatcher(dispatcher);
	}

	
	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
		// The dispatcher gets the new port too, so the address it uploads matches; the bind uses
		// the port only if this is called before run().
		dispatcher.setWpcfServerPort(serverPort);
	}

	/**
	 * Stops accepting new connections; the unbind closes the open sessions and waits until they are gone. The
	 * dispatcher is left as it is.
	 */
	public void close() {
		// A connection the acceptor took just before it unbound makes a session only after the unbind has closed
		// the others, and the unbind then waited for it for good: a session made from now on is closed at once.
		acceptor.addListener(new IoServiceListener(){
			public void sessionCreated(IoSession session) {
				session.close(true);
			}

			public void serviceActivated(IoService service) {
			}

			public void serviceIdle(IoService service, IdleStatus idleStatus) {
			}

			public void serviceDeactivated(IoService service) {
			}

			public void sessionClosed(IoSession session) {
			}

			public void sessionDestroyed(IoSession session) {
			}
		});
		acceptor.unbind();
	}
 
	public void run() {
		 // The config singleton is read when the thread starts, not in the constructor.
		 config = WPCFPConfig.getInstance();
		
		if (serverThreadCount > 0) {		 
			// OrderedThreadPoolExecutor keeps each session's events in order while different
			// sessions run in parallel; added first, so the codec and heartbeat filters after it
			// run on its threads.
			Executor threadPool = new OrderedThreadPoolExecutor(serverThreadCount, serverThreadCount);
			acceptor.getFilterChain().addLast("exector", new ExecutorFilter(threadPool));
		}

		if(config.isEnableLoggingFilter()) {
			acceptor.getFilterChain().addLast("logger", new LoggingFilter());
		}
		// Added after the logging filter, so that filter sees raw buffers rather than decoded
		// messages.
		acceptor.getFilterChain().addLast("codec", new ProtocolFilter((byte) 0));

		// The filter answers an incoming ActiveMessage with an ActiveRespMessage echoing its
		// sequence, and when a session is idle in both directions it sends an ActiveMessage with a
		// fresh sequence.
		KeepAliveFilter keepAliveFilter = new KeepAliveFilter(new KeepAliveMessageFactory(){

			public boolean isResponse(IoSession session, Object message) {
				return message instanceof ActiveRespMessage;
			}

			public boolean isRequest(IoSession session, Object message) {
				return message instanceof ActiveMessage;
			}

			public Object getResponse(IoSession session, Object request) {
				ActiveRespMessage arm = new ActiveRespMessage();
				arm.setSequence(((ActiveMessage)request).getSequence());
				return arm;
			}

			public Object getRequest(IoSession session) {
				ActiveMessage am = new ActiveMessage();
				am.setSequence(UUIDGenerator.generateBytes());
				return am;
			}
			
		}, IdleStatus.BOTH_IDLE, new KeepAliveRequestTimeoutHandlerImpl());
		keepAliveFilter.setRequestInterval(heartBeatIntervalSeconds);
		// A lost reply is tolerated for about two intervals; with the default 30 seconds, the
		// timeout is 30 * 2 + 2 = 62 seconds.
		keepAliveFilter.setRequestTimeout(heartBeatIntervalSeconds*2 + 2);
		acceptor.getFilterChain().addLast("keepAlive", keepAliveFilter);
		acceptor.setHandler(new WPCFPServerSessionHandler(serverName, handler, processThreadCount, sessionManager ,isKickNewUserWithSameName ,dispatcher));

		int receiveBufferSize = config.getReceiveBufferSize();
		// Zero or negative sizes leave the operating system's buffer sizes in place.
		if(receiveBufferSize > 0) {
			acceptor.getSessionConfig().setReceiveBufferSize(receiveBufferSize);
		}
		int sendBufferSize = config.getSendBufferSize();
		if(sendBufferSize > 0) {
			acceptor.getSessionConfig().setSendBufferSize(sendBufferSize);
		}
		
		acceptor.getSessionConfig().setTcpNoDelay(config.isTcpNoDelay());
		acceptor.setReuseAddress(config.isReuseAddress());
		acceptor.setBacklog(config.getBacklog());
		
		try {
			// A bind failure is logged and the address is not uploaded; clients are initialised
			// either way, which releases the senders waiting for that.
			acceptor.bind(new InetSocketAddress(serverPort));
			logger.info("[" + serverName + "] -> Listening on port " + serverPort);
			System.out.println("[" + serverName + "] -> Listening on port " + serverPort);
			//上传本服务地址
			dispatcher.uploadWpcfServerAddr();
		}
		catch (IOException e) {
			logger.error("TOCServer bind failed!!!", e);
			System.out.println("TOCServer bind failed!!! Please restart : " + e.getMessage());
		}
		//初始化客户端
		dispatcher.firstInitClients();
	}

	public WriteFuture sendMessage(String toClientUser, CommonMessage message) {
		WriteFuture future = null;
		// The size check comes before any session lookup, so an oversized body throws even when
		// the user is offline.
		if (message.getBody().length > WPCFPConstants.MAX_PACKAGE_SIZE) {
			throw new RuntimeException("body length cannot exceed "+WPCFPConstants.MAX_PACKAGE_SIZE);
		}

		// Only sessions held by this server are searched here; users on other servers are reached
		// through the dispatcher.
		IoSession session = sessionManager.getSessionByUserName(toClientUser ,null);
		if(session == null) {
			// When the dispatcher accepts the message, future stays null, so callers get null for
			// forwarded messages.
			if( !dispatcher.sendForwardMessage(message ,null)){//没有合适的zwpcfSession分发
				logger.error("Session is null ,message not sent ! toClientUser:{},messageId:{}", toClientUser, Tools.toHexString(message.getSequence()));
				// The returned future carries the failure instead of a thrown exception, so
				// callers must check it.
				future = new DefaultWriteFuture(session);
				future.setException(new IllegalArgumentException("session is null"));
			} 
		} else {
			// The session must carry the protocol version attribute as an Integer; the value is
			// written into the message just before the write.
			int version =(Integer)session.getAttribute(WPCFPConstants.SESSION_KEY_PROTOCOL_VERSION);
			//统一在底层替换版本号
			message.setVersion(version);
			
			future = session.write(message);
		} //end of if session
		
		return future;
	}
	 
	 public boolean isUserOnline(String username){
		return dispatcher.isUserOnline(username,null);
	 }
	 
	 public boolean isMasterServer(){
		return dispatcher.isMasterServer();
	 }
	 
	 public DistConcurrentHashMap<String, Object> getDistMap(String mapName){
		return dispatcher.getDistMapFactory().getDistMap(mapName);
	}
	 
	public static void main(String[] args) {
		 // Test server with no application handler, no separate worker pool (0) and 20 processing
		 // threads.
		 WPCFPServer  server  = new WPCFPServer("test",5100 ,null ,0,20);
		 server.start(); 

	}
	
	private class KeepAliveRequestTimeoutHandlerImpl implements KeepAliveRequestTimeoutHandler {
		public void keepAliveRequestTimedOut(KeepAliveFilter filter, IoSession session) throws Exception {
			// The user attribute may be absent when no login has stored it, in which case the
			// empty server flag name is logged.
			CommUser u = (CommUser)session.getAttribute(WPCFPConstants.SESSION_KEY_USER_NAME);
			String s = u==null?WPCFPConstants.SERVER_LOGIN_NAME_FLAG: u.getName();
			logger.error("Heart Beat timeout! userName is [{}]" ,s);
			// Immediate close, since the peer has stopped answering heartbeats.
			session.close(true);	
		} 
		
	}

}//end of class
