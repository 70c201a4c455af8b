/*
 * Shared protocol values for client and server: packet layout sizes, size limits, the default
 * charset, session attribute keys, command codes and the status bytes carried in login, quit and
 * forward replies. Each reply command is its request code with the high bit set; for example,
 * TOK_LOGIN 0x00000001 pairs with TOK_LOGIN_RESP 0x80000001. As Java ints, these reply codes are
 * negative.
 */
package com.selmelia.base.wpcf.core;

public class WPCFPConstants {
	public static final byte PK_START_FLAG = 0x00;
	public static final int PK_HEAD_LENGTH = 26;//消息包头长度(含版本)
	public static final int PK_UUID_LENGTH = 16;//UUID长度
	public static final long CLIENT_CONNECT_TIMEOUT = 10 * 1000;// 客户端连接建立超时
	/**
	 * 30 * 1024 = 30720 bytes; WPCFPServer.sendMessage rejects a body longer than this, so a
	 * 30720-byte body still passes.
	 */
	public static final int MAX_PACKAGE_SIZE = 30 * 1024;// 最大包长
	public static final String DEFAULT_CHARSET = "GBK";
	public static final byte LOGIN_TYPE_BY_PASSPORD =1;
	public static final byte LOGIN_TYPE_BY_TOKEN =2;
	
	/**
	 * Name that WPCFPServer logs for a session that carries no user attribute when its heartbeat
	 * times out.
	 */
	public static final String SERVER_LOGIN_NAME_FLAG ="";
	/**
	 * The server's heartbeat timeout handler reads this attribute as a CommUser object, not as a
	 * String.
	 */
	public static final String SESSION_KEY_USER_NAME ="userName";
	public static final String SESSION_KEY_SESSION_NAME ="sessionName";
	/**
	 * WPCFPServer.sendMessage unboxes this attribute as an Integer and copies it into each
	 * outgoing message.
	 */
	public static final String SESSION_KEY_PROTOCOL_VERSION ="ver";
	
	public static final String SERVER_CLIENT_NAME_PREFIX="$$$server";
	
	public static final int TIMESTAMP_TIMEOUT = 480;//时间戳超时
	
	/**                                        心跳包判活 
	    A -> B  TOK_ACT 发送               <=              临时消息传递（不处理）     ------- B => A TOK_ACT_RESP        
	**/
	public static final int TOK_ACT = 0x00000003; //活跃消息
	public static final int MAX_PING_TIME = 30;// 连接无数据时,发送ping的间隔(单位：秒)
	/**
	 * 0x80000003 is negative as an int, so a heartbeat reply that reached CommonProcessTask would
	 * be routed as a response.
	 */
	public static final int TOK_ACT_RESP = 0x80000003; //活跃消息回应
	public static final int TOK_LOGIN = 0x00000001;
	public static final int TOK_LOGIN_RESP = 0x80000001;
	public static final byte TOK_LOGIN_RESP_STATUS_SUCCEED = 0x00;//成功
	public static final byte TOK_LOGIN_RESP_STATUS_FAIL_USER_PWD_INVALID = 0x01;//用户不存在或密码错误
	public static final byte TOK_LOGIN_RESP_STATUS_FAIL_TIME_INVALID = 0x02;//登录时间戳检测超时(一般为时间偏差在正负8分钟之外)
	public static final byte TOK_LOGIN_RESP_STATUS_FAIL_NET_INVALID = 0x03;//非内部网络,通过内部网络接口登录
	public static final byte TOK_LOGIN_RESP_STATUS_FAIL_TOKEN_ERROR = 0x04;//token校验失败或者token功能禁用
	/**
	 * The client session handler matches this value and reports a kick-out before it reports the
	 * login failure.
	 */
	public static final byte TOK_LOGIN_RESP_STATUS_FAIL_SAME_USER_LOGINED = 0x08;// 同名用户登录
	/**
	 * The client session handler matches this value and sets manual close on the client instead of
	 * reporting a kick-out.
	 */
	public static final byte TOK_LOGIN_RESP_STATUS_FAIL_SAME_USER_LOGINED_MUTE = 0x09;// 同名用户登录-被安静处理
	
	public static final int TOK_QUIT = 0x00000002;//退出
	public static final int TOK_QUIT_RESP = 0x80000002;
	public static final byte TOK_QUIT_STATUS_NORMAL = 0x00;//正常处理
	/**
	 * A QuitMessage with this reason makes the client call kickedOutByServer; reason 0x02 only
	 * logs.
	 */
	public static final byte TOK_QUIT_STATUS_KICKOUT = 0x01; //被踢出（同user登录，踢不踢取决于服务策略）
	public static final byte TOK_QUIT_STATUS_KICKOUT_MUTE = 0x02;//被踢出（同user登录,时间戳早于当前client，安静踢出）
	
	
	/**
	 * Decimal 16 is the same value as 0x00000010, matching the high-bit pairing with
	 * TOK_FIND_ENTRY_RESP.
	 */
	public static final int TOK_FIND_ENTRY = 16;//0x00000010
	public static final int TOK_FIND_ENTRY_RESP = 0x80000010;
	
	public static final int TOK_FORWARD = 0x00000005;//0x00000005 转发
	public static final int TOK_FORWARD_RESP = 0x80000005;//转发回应
	public static final byte TOK_FORWARD_RESP_STATUS_SUCCEED = 0x00;//成功
	public static final int TOK_REMOVE_DISTMAP_KEY = 0x00000006;
	public static final int TOK_REMOVE_DISTMAP_KEY_RESP = 0x80000006;
	public static final byte TOK_REMOVE_DIST_MAP_KEY_RESP_STATUS_SUCCEED = 0x00;//成功
	
	public static final int CONTENT_MAX_LENGTH = 10214;
	
	public static final int TRANSMIT_TYPE_SERVER = 1;//中转端
	public static final int TRANSMIT_TYPE_CLIENT = 2;//客户端
	
	private static final byte cipherByteM=(byte)'M';//77
	private static final byte cipherByteD=(byte)'D';//68
	private static final byte cipherByte5=(byte)'5';
	
	private static final byte[] MD5=new byte[]{77, 68, 53};
	
	// key material placeholders
	public static final byte[] FIRST = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static final byte[] SECOND = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static final byte[] THIRD = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static final byte[] FOURTH =new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
}
