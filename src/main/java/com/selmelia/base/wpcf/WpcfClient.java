/*
 * Keeps one logged-in connection to a message server through WPCFPClient. connect() can first ask
 * an entry server for the real address, then builds a fresh client under a new client id and
 * blocks up to 10 seconds on LOGIN_LOCK until ClientListener reports a login or a disconnect.
 * Callbacks carrying any other client id are only logged, so only the newest client changes state.
 * Reconnects come from failed connects, disconnect callbacks and a helper thread polling every 20
 * seconds; each goes through startReconnect, which hands off to a DisconnectedListener when one is
 * set.
 */
package com.selmelia.base.wpcf;

import com.selmelia.base.wpcf.core.WPCFPClient;
import com.selmelia.base.wpcf.core.WPCFPClientHandler;
import com.selmelia.base.wpcf.core.WPCFPClientListener;
import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.entry.EntryClient;
import com.selmelia.base.wpcf.exception.EntryServerConnectionException;
import com.selmelia.base.wpcf.exception.EntryServerException;
import com.selmelia.base.wpcf.exception.WPCFPException;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息、命令请求客户端，同时监管登录状态
 *
 */
public class WpcfClient {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private WpcfClientHandler _handler;
    private int _processThreadCount;
    private CommUser _commUser;
    /**
     * Replaced in connect by the address returned from the entry server, so it can change between
     * connects.
     */
    private volatile CommServer _commServer;

    private volatile WPCFPClient wpcfpClient;
    /**
     * Regenerated on every connect; each callback is compared with it to drop events from replaced
     * clients.
     */
    private volatile String _clientId;
    private int _heartBeatIntervalSeconds;

    /**
     * Master switch: while false, connect returns false and the helper thread starts no reconnect.
     */
    private volatile boolean systemNetworkStatus = true;

    /**
     * Set by kick reason 1 or login status 8 and blocks automatic reconnects; close, destroy or
     * any later login status other than 8 clear it.
     */
    private volatile boolean kickedOutByServer = false;

    private volatile boolean logined = false;
    
    /**
     * Last status from onLogined, -1 before any; it is recorded before the client id check, so a
     * callback from a replaced client updates it too.
     */
    private volatile int loginStatus = -1;
    private byte[] _extendedInformation;
    
    /**
     * Set when login status is 1 and blocks automatic reconnects until a later login reports
     * another status.
     */
    private volatile boolean realPasswordError = false;

    private final ClientListener clientListener = new ClientListener();
    /**
     * connect waits on this monitor; onLogined notifies it only on success, onDisconnected on
     * every disconnect of the current client.
     */
    private final Object LOGIN_LOCK = new Object();

    /**
     * close and destroy clear this; connect never sets it back, so after close only
     * setNeedReconnect(true) re-enables the internal reconnect thread.
     */
    private volatile boolean needReconnect = true;// 是否需要重连
    /**
     * Set while a reconnect thread started by onClientDisconnected is waiting or connecting.
     */
    private final AtomicBoolean reconnectRunning = new AtomicBoolean(false);
    // 任务执行者
    private final ExecutorService taskExecutorForProcess;

    private DisconnectedListener _disconnectedListener;

    private volatile HelpThread helpThread;
    
    // entryClient,用于动态获取server地址
    private final String entryServer;
    private String _token;

	public void setNeedReconnect(boolean needReconnect) {
		this.needReconnect = needReconnect;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}

	public int getLoginStatus() {
		return loginStatus;
	}

    public WpcfClient(String serverName, String serverAddr, int serverPort, String loginName, 
    		String password, WpcfClientHandler handler, int processThreadCount, String entryServer) {
    	this(serverName, serverAddr, serverPort, loginName, password, 
    			handler, processThreadCount, 30, entryServer);
    }
    
	/**
	 * The helper thread starts here, so about 20 seconds after construction it begins reconnect
	 * attempts even if connect was never called, as long as the network flag is on and nobody is
	 * logged in.
	 */
	public WpcfClient(String serverName, String serverAddr, int serverPort,
			String loginName, String password, WpcfClientHandler handler,
			int processThreadCount, int heartBeatIntervalSeconds,
			String entryServer) {
		this.taskExecutorForProcess = Executors
				.newFixedThreadPool(processThreadCount);

		this.entryServer = entryServer;

		CommServer commServer = new CommServer();
		commServer.setAddress(serverAddr);
		commServer.setPort(serverPort);
		commServer.setName(serverName);
		_commServer = commServer;

		CommUser commUser = new CommUser();
		commUser.setName(loginName);
		commUser.setPassword(password);
		_commUser = commUser;

		_handler = handler;
		_processThreadCount = processThreadCount;
		_heartBeatIntervalSeconds = heartBeatIntervalSeconds;

        helpThread = new HelpThread();
        helpThread.start();
    }

    /**
     * 登录连接异常 监听
     *
     * @param disconnectedListener
     */
    public void setDisconnectedListener(DisconnectedListener disconnectedListener) {
        this._disconnectedListener = disconnectedListener;
    }

    public void setToken(String token){
    	_token = token;
    }
    
    /**
     * 设置登录的扩展消息
     * @param extendedInformation 扩展消息二进制数据
     */
    public void setExtendedInformation(byte[] extendedInformation) {
        this._extendedInformation = extendedInformation;
    }
    
    /**
     * Synchronized, so reconnect threads started by failures or disconnects queue behind a connect
     * already in progress. Returns true only if the server reported login status 0.
     */
    public synchronized boolean connect() throws WpcfException, EntryServerConnectionException, EntryServerException {
        if(!systemNetworkStatus) {
            return false;
        }
//		 如果系统已经是登录成功状态，则不需要重连
		if (isLogined()) {
			logger.info("如果系统已经是登录成功状态，则不需要重连");
			return true;
		}
   
        setLogined(false);
        boolean isLogined = false;

        // 则先把旧的销毁
        destroyOldClient();

		if (entryServer != null) {
			String[] addr = entryServer.split(":");
			// entryServer must be exactly "host:port"; any other split, such as three parts, logs
			// and returns false without scheduling a reconnect.
			if (addr.length != 2) {
				logger.error("EntryServer address error : {}", entryServer);
				return false;
			}
			final EntryClient ec = new EntryClient();
			try {
				// The entry server is asked with the login name; its reply must also be
				// "host:port", and a reply without a colon fails with an index error that the
				// generic branch turns into an EntryServerException.
				String wpcfServerAddr = ec.getEntryServerAddr(addr[0],
						Integer.parseInt(addr[1]), this._commUser.getName());
				logger.info("EntryClient has got EntryServerAddr : {}",
						wpcfServerAddr);
				addr = wpcfServerAddr.split(":");
				_commServer.setAddress(addr[0]);
				_commServer.setPort(Integer.parseInt(addr[1]));
			} catch (EntryServerException e) {
				// Each failure branch schedules startReconnect 3 seconds later on a new thread and
				// then throws. With the internal path the retry connect runs about 8 seconds after
				// the failure, since onClientDisconnected waits 5 more seconds.
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							logger.error(e.getMessage(), e);
						}
						startReconnect();
					}

				}.start();
				throw new EntryServerException(
						"EntryServer return realServer address error!", e);
			} catch (EntryServerConnectionException e) {
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							logger.error(e.getMessage(), e);
						}

						startReconnect();
					}

				}.start();
				throw new EntryServerConnectionException(
						"Connect to entryServer Failed.", e);
			} catch (Exception e) {
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							logger.error(e.getMessage(), e);
						}
						startReconnect();
					}

				}.start();
				throw new EntryServerException(
						"Connect to entryServer Exception.", e);
			} finally {
				// The entry client is disposed on a separate thread about 10 ms later, after
				// success as well as failure.
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							logger.error(e.getMessage(), e);
						}
						ec.dispose();
					}

				}.start();

			}
		}

        // 再重新创建客户端(包括底层connecter)
        _clientId = UUIDUtils.createId();
        // A new id per client lets the callbacks below tell the current connection from older
        // ones.
        wpcfpClient = new WPCFPClient(_clientId, clientListener);
        if(_token != null) {
        	wpcfpClient.setToken(_token);
        }
        wpcfpClient.setExtendedInformation(_extendedInformation);
        
        // The Handler below receives messages for this client; the shared executor and heartbeat
        // interval are passed on unchanged.
        wpcfpClient.init(_commUser, _commServer, null, new Handler(), taskExecutorForProcess, _heartBeatIntervalSeconds);
        try {
        	// 开始连接; not under LOGIN_LOCK, which the I/O thread takes to report a closed session while it
        	// holds the session's close future, and the login's write reads that future
            wpcfpClient.connect();

            // 等待通知登录成功或失败(收息线程会通知的)
            // 等待10秒钟先
            synchronized (LOGIN_LOCK) {
                // onLogined notifies only on success, while onDisconnected notifies on failure;
                // otherwise the wait ends after 10 seconds. A login or disconnect that came before
                // the wait (the client is no longer connecting) is not waited for.
                long now = System.currentTimeMillis();
                try {
                    if (!isLogined() && wpcfpClient.isConnecting()) {
                        LOGIN_LOCK.wait(10000);
                    }
                } catch (InterruptedException e) {
                    throw new WPCFPException(e.getMessage(), e);
                }
                // Only a wait of more than 10 seconds counts as a timeout: a reconnect is
                // scheduled 2 seconds later and the login fails. A wait ended by a notify, or
                // skipped, falls through and returns whatever isLogined now holds.
                if(System.currentTimeMillis() - now > 10000) {
                	new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								logger.error(e.getMessage(), e);
							}
							startReconnect();
						}
                		
                	}.start();
                    throw new WPCFPException("wpcfpClient login timeout!");
                }
            }
            isLogined = isLogined();
        } catch (WPCFPException e) {
            // Every protocol failure, including an interrupted wait, reaches the caller as
            // WpcfException.
            throw new WpcfException(e);
        }

        return isLogined;
    }

    /**
     * The field is cleared at once, so sendMessage returns null from now on, while closing the old
     * sessions and waiting on their CloseFuture happens on a background thread that does not block
     * the caller.
     */
    private void destroyOldClient() {
        if (wpcfpClient != null) {
            final WPCFPClient oldClient = wpcfpClient;

            wpcfpClient = null;

            new Thread() {
                @Override
                public void run() {
                    // 关闭所有会话
                    CloseFuture future = oldClient.close();
                    if (future != null) { // 等待会话关闭
                        try {
                            future.await();
                        } catch (InterruptedException e) {
                            logger.error(e.getMessage(), e);
                        }
                    }

                    if (future != null && future.isClosed()) {
                        logger.info("session is closed!");
                    }
                }
            }.start();
        }
    }

    /**
     * 设置是否有系统网络(总开关)
     *
     * @param systemNetworkStatus
     */
    public void setSystemNetworkStatus(boolean systemNetworkStatus) {
        // Turning the network on starts a reconnect right away; turning it off closes the client
        // and stops automatic reconnects until it is on again (needReconnect is kept as it was).
        this.systemNetworkStatus = systemNetworkStatus;
        if (systemNetworkStatus) {
            startReconnect();
        } else {
            boolean reconnect = needReconnect;
            close();
            needReconnect = reconnect;
        }
    }

    /**
     * Also clears the kicked-out flag, so a later explicit connect is not held back by an earlier
     * kick. The helper thread keeps running.
     */
    public void close() {
        setLogined(false);

        needReconnect = false;

        destroyOldClient();

        setKickedOutByServer(false);
    }

    /**
     * Same as close, but also interrupts the helper thread, ending its polling.
     */
    public void destroy() {
        if(helpThread != null) {
            helpThread.interrupt();

            helpThread = null;
        }
        setLogined(false);

        needReconnect = false;

        destroyOldClient();

        setKickedOutByServer(false);

    }

    /**
     * 停止守护线程
     */
    public void stopHelpThread() {
        // Only the polling stops; the connection and the reconnect flags are left as they are.
        if(helpThread != null) {
            helpThread.interrupt();

            helpThread = null;

            logger.info("helpThread has stopped!");
        }
    }

    @Deprecated
    public void dispose() {
        close();
    }
    
    /**
     * 开始重新登录
     */
    private void startReconnect(){
    	// A set DisconnectedListener replaces the internal reconnect completely; it then decides
    	// whether and when to call connect.
    	if(_disconnectedListener != null) {
            _disconnectedListener.onDisconnected();
        } else {
        	onClientDisconnected();
        }
    }
    
    /**
     * Reconnects after 5 seconds on a new thread, unless the server kicked the session, the
     * password was rejected, reconnects were turned off (before or during the wait) or such a
     * reconnect thread is already running.
     */
    private void onClientDisconnected() {
    	//服务踢会话或密码错误时，不进行重连
    	if(!isKickedOutByServer() && !realPasswordError && needReconnect
    			&& reconnectRunning.compareAndSet(false, true)){
    		new Thread(){
                 @Override
                public void run() {
                  try {
                     logger.error("Disconnected by server,ready to relogin...");
                 	try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {	
						// DO NOTHING
					}
                 	// closed or destroyed during the wait: no login
                 	if(!needReconnect) {
                 		return;
                 	}
                 	
                 	try {
						// May block until a connect already running in another thread returns,
						// since connect is synchronized.
						connect();
					} catch (WpcfException e) {
						logger.error(e.getMessage(),e);
					} catch (EntryServerConnectionException e) {
						logger.error(e.getMessage(),e);
					} catch (EntryServerException e) {
						logger.error(e.getMessage(),e);
					}
                  } finally {
                     // Clearing the flag in finally lets a later disconnect start a new reconnect
                     // thread, even when connect threw.
                     reconnectRunning.set(false);
                  }
                 }

             }.start();
    	}
    }

    /**
     * 向服务端发送请求
     *
     * @param messageId
     * @param command
     * @param messageBody
     * @param toUserName 计算服务器上的用户名
     */
    public WriteFuture sendMessage(String messageId, int command, byte[] messageBody, String toUserName) {
        // Returns null before the first connect and after close or destroy, because then no client
        // exists.
        if(wpcfpClient == null) {
            return null;
        }
        CommonMessage message = new CommonMessage();
        // messageId is read as a hex string and converted to the message's sequence bytes.
        message.setSequence(Tools.hexString2bytes(messageId));
        message.setCommand(command);
        message.setBody(messageBody);
        message.setToUserName(toUserName);
        message.setVersion(20);
        // The returned WriteFuture lets the caller wait for the write or check whether it
        // succeeded.
        return wpcfpClient.sendMessage(message);
    }

    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    public boolean isKickedOutByServer() {
        return kickedOutByServer;
    }

    public void setKickedOutByServer(boolean kickedOutByServer) {
        this.kickedOutByServer = kickedOutByServer;
    }

    /**
     * Passes server messages and kick notices to the user's WpcfClientHandler, but only for the
     * current client id.
     */
    private class Handler implements WPCFPClientHandler {
        public Handler() {
        }

        @Override
        public void receivedMessage(String clientId, IoSession session, String serverName, String messageId, int command, byte[] messageBody) {
            if (clientId.equals(_clientId)) {
                _handler.receivedMessage(session, serverName, messageId, command, messageBody);
            } else {
                logger.warn("clientId error:_clientId is {},clientId is {}", _clientId, clientId);
            }
        }

        @Override
        public void messageResponsed(String clientId, String serverName, String messageId, int command, byte[] messageBody) {
            if (clientId.equals(_clientId)) {
                _handler.messageResponsed(serverName, messageId, command, messageBody);
            } else {
                logger.warn("clientId error:_clientId is {},clientId is {}", _clientId, clientId);
            }
        }

        @Override
        public void kickedOutByServer(String clientId, int reason) {
            if (clientId.equals(_clientId)) {
                logger.error("Kicked out by server,reason:{}", reason);
                // Only reason 1 marks the client as kicked; any other reason is just logged.
                if(1 == reason) {
                    setKickedOutByServer(true);
                    // The user's handler is called on its own thread after 100 ms, so the callback
                    // thread is never held by user code.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                logger.error(e.getMessage(), e);
                            }
                            _handler.kickedOutByServer();
                        }

                    }.start();
                }
            } else {
                logger.warn("clientId error:_clientId is {},clientId is {}", _clientId, clientId);
            }

        }
    }

    private class ClientListener implements WPCFPClientListener {
        @Override
        public void onLogined(String clientId, int loginStatus) {
        	setLoginStatus(loginStatus);
        	if (!clientId.equals(_clientId)) {
                logger.warn("clientId error:_clientId is {},clientId is {}", _clientId, clientId);
                return;
            }
        	
            // '0'：表示成功
            // '1'：表示用户名或密码不正确
            // '8': 被踢
            if(8 == loginStatus) {
                setKickedOutByServer(true);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            logger.error(e.getMessage(), e);
                        }
                        _handler.kickedOutByServer();
                    }

                }.start();
            } else {
                setKickedOutByServer(false);
            }

            boolean isLogined = (loginStatus == 0);
            //密码真实错误
            if(1 == loginStatus){
            	realPasswordError = true;
            } else {
        		realPasswordError = false;
            }
            
            setLogined(isLogined);
            
            // 唤醒登录线程
            if (isLogined) {
                synchronized (LOGIN_LOCK) {
                    LOGIN_LOCK.notifyAll();
                }
            }
        	
        }

        @Override
        public void onDisconnected(String clientId) {
            if (!clientId.equals(_clientId)) {
                logger.warn("clientId error:_clientId is {},clientId is {}", _clientId, clientId);
                return;
            }

            // Clearing the flag before notifying makes the waiting connect return false, not true.
            setLogined(false);

            // 唤醒登录线程
            synchronized (LOGIN_LOCK) {
                LOGIN_LOCK.notifyAll();
            }

            // Same routing as startReconnect: the listener if set, otherwise the internal delayed
            // reconnect.
            if(_disconnectedListener != null) {
                _disconnectedListener.onDisconnected();
            } else {
            	onClientDisconnected();
            }
        }
    }

    /**
     * Polls every 20 seconds; an interrupt during the sleep ends the loop, and any Throwable from
     * a poll is logged and polling goes on.
     */
    class HelpThread extends Thread {
        @Override
        public void run() {
            while(true) {
                try {
                    Thread.sleep(20 * 1000);
                } catch (InterruptedException e) {
                    logger.info("helpThread interrupted!");

                    break;
                }

                try {
                	if(logger.isDebugEnabled()) {
                		logger.debug("Start reconnect...");
                	}

                    helpThreadProcess();
                } catch (Throwable e) {
                    logger.info("helpThread interrupted!");
                }

                // 如果线程被停止则退出
                if(Thread.currentThread().isInterrupted()) {
                    break;
                }
            }

            logger.warn("helpThread is stoped!");
        }
    }

    /**
     * A reconnect starts only when the network flag is on, the client is not logged in and neither
     * a rejected password nor a kick is recorded. After close, a set DisconnectedListener still
     * gets onDisconnected on each poll, because needReconnect is checked only by the internal
     * path.
     */
    private void helpThreadProcess() {
        // 系统无网络则不进行重连操作
        if(!systemNetworkStatus) {
            return;
        }
        // 已登录成功则不进行重连操作
        if(isLogined()) {
            return;
        }
        if(realPasswordError){
        	if(logger.isInfoEnabled()) {
        		logger.info("realPasswordError:[{}],reconnect not start.", realPasswordError);
        	}
        	return;
        }
        // 如果被服务端主动踢掉则不进行重连操作(被踢时)
        if(isKickedOutByServer()) {
        	if(logger.isInfoEnabled()) {
        		logger.info("isKickedOutByServer:[{}],reconnect not start.", isKickedOutByServer());
        	}
            return;
        }

        if(logger.isInfoEnabled()) {
    		logger.info("logined[{}],start reconnecting...", isLogined());
    	}
        startReconnect();
    }

    /**
     * Prints the java.home system property of the running JVM; no client is created.
     */
    public static void main(String[] args) {
    	System.out.println(System.getProperty("java.home"));
	}
}
