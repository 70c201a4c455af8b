/*
 * Handles the client side of a MINA connection to one named server. Login replies set the logined
 * flag and are reported to the owning WPCFPClient. Server quit requests are answered. Ordinary
 * command messages go to an executor, where CommonProcessTask passes them to the application's
 * WPCFPClientHandler. Heartbeat replies are dropped on arrival, idle or failing sessions are
 * closed, and a closed session is reported back through client.onDisconnected. The logined flag is
 * written only in messageReceived, while the handler field is also read from executor threads.
 */
package com.selmelia.base.wpcf.core;

import com.selmelia.base.wpcf.message.ActiveRespMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.LoginRespMessage;
import com.selmelia.base.wpcf.message.QuitMessage;
import com.selmelia.base.wpcf.message.QuitRespMessage;
import com.selmelia.base.wpcf.util.Tools;

import java.util.concurrent.ExecutorService;

import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WPCFPClientSessionHandler extends IoHandlerAdapter{
	
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Separate logger named "loggerDetail" that gets the toString of every message sent and
	 * received at debug level, kept apart from the class logger.
	 */
	private Logger loggerDetail = null;
	
	/**
	 * Becomes true only on a login reply with status 0 and false on any other login status.
	 */
	private boolean logined = false;
	private final String serverName;
	private final WPCFPClient client;
	
	/**
	 * Volatile because CommonProcessTask reads it on executor threads rather than the MINA thread
	 * that built this object.
	 */
	private volatile WPCFPClientHandler handler ;
	
	/**
	 * Runs the application callbacks for CommonMessage, so slow handler code does not hold up the
	 * MINA thread that reads the socket.
	 */
	private final ExecutorService taskExecutorForProcess;
	private final String clientId;
	public WPCFPClientSessionHandler(WPCFPClient client ,String serverName  ,WPCFPClientHandler handler  ,final ExecutorService taskExecutorForProcess  ,String clientId){
		this.loggerDetail = LoggerFactory.getLogger("loggerDetail");
		this.serverName = serverName;
		this.client = client;
		this.handler = handler ;
		this.taskExecutorForProcess = taskExecutorForProcess;
		this.clientId = clientId;
	}
	
	
	public boolean isLogined() {
		return logined;
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
		final SocketSessionConfig config = (SocketSessionConfig) session
				.getConfig();
	}
	
	
	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		super.messageSent(session, message);
		if(loggerDetail.isDebugEnabled()){
			loggerDetail.debug(message.toString());
		}
		
		if(message instanceof QuitRespMessage ){
			if(logger.isDebugEnabled()){
				logger.debug("QuitRespMessage sent");
			}
		}
	}

	@Override
	public void messageReceived(IoSession session, Object message) {
		if(loggerDetail.isDebugEnabled()){
			loggerDetail.debug(message.toString());
		}
		
		// Heartbeat replies end here; nothing past the early return sees them.
		if(message instanceof ActiveRespMessage){
			ActiveRespMessage activeRespMessage = (ActiveRespMessage)message;
			return;
		}
		if(message instanceof CommonMessage ){
			final CommonMessage rm = (CommonMessage)message;
			
			// Only the message and its session are handed over; routing by command sign happens
			// later in CommonProcessTask.run.
			taskExecutorForProcess.submit(new CommonProcessTask(session, rm));
		}//登录
		else if(message instanceof LoginRespMessage){
			final LoginRespMessage sm = (LoginRespMessage)message;
			// Status 0 means success; the byte constants widen to int for the comparisons, so 0x08
			// matches status 8.
			int status = sm.getStatus();
			if(status == 0) {			
				logined = true;
				client.onLogined(status);
			} else if(WPCFPConstants.TOK_LOGIN_RESP_STATUS_FAIL_SAME_USER_LOGINED == status) {
				logger.error("[" + serverName + "]Kicked out by server");
				client.kickedOutByServer();
				logined = false;
				client.onLogined(status);
			} else if(WPCFPConstants.TOK_LOGIN_RESP_STATUS_FAIL_SAME_USER_LOGINED_MUTE == status) {
				// Manual close is set before onLogined, so the client already sees it when the
				// failure is reported.
				client.setManualClose(true);
				logger.error("[" + serverName + " Kicked out by server,reason:same deviceId,muted process.");
				logined = false;
				client.onLogined(status);
			} else {
				logined = false;
				client.onLogined(status);
			}
		} else if(message instanceof QuitMessage){
			final QuitMessage sm = (QuitMessage)message;
			int reason = sm.getReason();
			if(WPCFPConstants.TOK_QUIT_STATUS_KICKOUT == reason) {
				logger.error("Kicked out by server,reason:{}", reason);
				client.kickedOutByServer();
			}else if(WPCFPConstants.TOK_QUIT_STATUS_KICKOUT_MUTE == reason) {
				logger.error("Kicked out by server,reason:{}", reason);
			}
			// Called for every quit reason, including the normal one (0), after the kick-out
			// handling above.
			handler.kickedOutByServer(clientId, reason);
			
			logger.info("Received quitMessage.");
			// The reply reuses the quit message's sequence so the server can pair it with its
			// request.
			final QuitRespMessage qrm = new QuitRespMessage();
			qrm.setSequence(sm.getSequence());
			session.write(qrm);
		}
	}
	
	/**
	 * close(false) lets writes already queued, such as a QuitRespMessage, flush before the socket
	 * closes.
	 */
	public void sessionIdle(IoSession session, IdleStatus status) {
		logger.info("["+serverName+"]Disconnecting the idle.");
		session.close(false);
	}
	
	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		logger.error("["+serverName+"]ClientSessionHandler exceptionCaught:", cause);
		// close(true) closes at once and drops any writes still queued.
		session.close(true);
	}
 
	@Override  
    public void sessionClosed(IoSession session)throws Exception{
		logger.debug("sessionClosed");
		// The disconnect callback runs when the close future completes, so the client hears of the
		// disconnect only after the session is fully closed.
		CloseFuture closeFuture = session.getCloseFuture();  
        closeFuture.addListener(new IoFutureListener<IoFuture>() {  
            public void operationComplete(IoFuture future) {  
            	client.onDisconnected();
            }  
        }); 
		super.sessionClosed(session);
	}
	
	class CommonProcessTask implements Runnable{
		private final IoSession session;
		private final CommonMessage rm;
		public CommonProcessTask(IoSession session, CommonMessage rm){
			this.session = session;
			this.rm = rm;
		}
		
		public void run() {
			try{
				if(handler != null) //如果有handler ，处理消息
				if(rm.getCommand() <0 ){
					handler.messageResponsed(
							clientId,
							serverName,
							Tools.toHexString(rm.getSequence()),
							rm.getCommand(),
							rm.getBody());
				}else{
					handler.receivedMessage(
							clientId,
							session,
							serverName,
							Tools.toHexString(rm.getSequence()),
							rm.getCommand(),
							rm.getBody());
				}
			}catch(Throwable e){
				// Catching Throwable keeps a failing handler from ending the task silently; the
				// error is logged and the pool thread stays usable.
				logger.error(e.getMessage() ,e);
			}
			 
		}

	}//end of CommonProcessTask
	
	
}
