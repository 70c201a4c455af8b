/*
 * Defines the integer command tokens that tag each message on the client–server socket protocol,
 * grouped by feature into hex ranges such as 0x11xx for client messages, 0x15xx–0x16xx for groups,
 * 0x90xx for pushes and 0x40xx for friend and group edits. Most request tokens pair with a
 * response token equal to the same value with bit 31 set, so 0x1000 answers as 0x80001000. Some
 * tokens, such as the login-ready, split-packet and notify tokens, have no paired response here.
 */
package net.quatenex.weixinserver.util;

/**
 * 通讯的命令token类
 */
public class CommandConstants {

    /**
     * Private so the class serves only as a holder of static constants and is never instantiated.
     */
    private CommandConstants(){
	}

    // 客户端发送给服务器端的消息
    public static final int TOK_SOCKET_COMMAND = 0x6666;

    public static final int TOK_HEART = 0x1000;

    /**
     * A hex literal with the top bit set is a negative int in Java: 0x80001000 equals -2147479552,
     * which is TOK_HEART | 0x80000000, so response tokens compare as negative values.
     */
    public static final int TOK_HEART_RESP = 0x80001000;

    public static final int TOK_READY = 0x1400;

    public static final int TOK_RESP_READY = 0x80001400;

    /**
     * Sits one above TOK_READY (0x1400) in the same range and has no response constant of its own.
     */
    public static final int TOK_LOGIN_READY = 0x1401;

    public static final int TOK_FROM_CLIENT_MSG = 0x1100;

    public static final int TOK_FROM_CLIENT_RESP_MSG = 0x80001100;

    /**
     * Read receipts use 0x1101, one above the plain client message 0x1100, keeping the 0x11xx
     * range for client-originated message traffic.
     */
    public static final int TOK_FROM_CLIENT_MSG_READED = 0x1101;

    public static final int TOK_FROM_CLIENT_MSG_READED_RESP = 0x80001101;

    public static final int TOK_TO_CLIENT_MSG = 0x1200;

    /**
     * Although named for the to-client direction, its value 0x1102 lies in the 0x11xx range; its
     * response follows as 0x80001102.
     */
    public static final int TOK_TO_CLIENT_MSG_STATUS_MESSAGE = 0x1102;

    public static final int TOK_TO_CLIENT_MSG_STATUS_RESP_MESSAGE = 0x80001102;

    /**
     * Response for TOK_TO_CLIENT_MSG (0x1200); it is declared after the status pair, so request
     * and response are not always adjacent.
     */
    public static final int TOK_TO_CLIENT_RESP_MSG = 0x80001200;

    public static final int TOK_FILE_UPLOAD = 0x1700;

    public static final int TOK_FILE_UPLOAD_RESP = 0x80001700;

    public static final int TOK_FROM_REQUEST_FRIEND = 0x1800;

    public static final int TOK_FROM_REQUEST_RESP_FRIEND = 0x80001800;

    public static final int TOK_TO_REQUEST_FRIEND = 0x1900;

    public static final int TOK_TO_REQUEST_RESP_FRIEND = 0x80001900;

    /**
     * The large-packet variant of the to-client message uses 0x1210, inside the same 0x12xx range
     * as 0x1200.
     */
    public static final int TOK_TO_CLIENT_BIG_BAG_MSG = 0x1210;

    public static final int TOK_TO_CLIENT_BIG_BAG_MSG_RESP = 0x80001210;

    public static final int TOK_FROM_CLIENT_QUERY_HISTORY_MSG = 0x1110;

    public static final int TOK_FROM_CLIENT_QUERY_HISTORY_RESP_MSG = 0x80001110;


    // 查询好友版本
    public static final int TOK_FROM_QUERY_FRIEND_VERSION_II = 0x2101;

    /**
     * The version II query is 0x2101, one above the plain friend query 0x2100 declared just after
     * it.
     */
    public static final int TOK_FROM_QUERY_FRIEND_VERSION_II_RESP = 0x80002101;


    public static final int TOK_FROM_QUERY_FRIEND = 0x2100;

    public static final int TOK_FROM_QUERY_FRIEND_RESP = 0x80002100;

    /**
     * 群组
     */
    //新建群
    public static final int TOK_GROUP_CREATE = 0x1500;

    public static final int TOK_GROUP_CREATE_RESP = 0x80001500;

    //新建群2
    public static final int TOK_GROUP_CREATE_V2 = 0x1510;

    /**
     * The V2 creation token 0x1510 keeps the 0x15xx group range, offset by 0x10 from the first
     * creation token 0x1500.
     */
    public static final int TOK_GROUP_CREATE_V2_RESP = 0x80001510;

    //退出群
    public static final int TOK_GROUP_EXIT = 0x1501;

    public static final int TOK_GROUP_EXIT_RESP = 0x80001501;

    //群详情
    public static final int TOK_GROUP_DETAIL = 0x1600;

    public static final int TOK_GROUP_DETAIL_RESP = 0x80001600;

    /**
     * Version II of group detail is 0x1601, one above 0x1600.
     */
    public static final int TOK_GROUP_DETAIL_VERSION_II = 0x1601;

    public static final int TOK_GROUP_DETAIL_VERSION_II_RESP = 0x80001601;

    //转让群主
    public static final int TOK_GROUP_MASTER_CHANGE = 0x1602;

    public static final int TOK_GROUP_MASTER_CHANGE_RESP = 0x80001602;
    /**
     * 微信及系统账号消息推送
     *
     */
    //读心情推送
    public static final int TOK_OPEN_NOTICE = 0x9000;

    /**
     * Push and notice tokens run consecutively from 0x9000 to 0x9007, each response adding
     * 0x80000000.
     */
    public static final int TOK_OPEN_NOTICE_RESP = 0x80009000;

    //好友通知信息推送
    public static final int TOK_TO_CLIENT_NOTICE = 0x9001;

    public static final int TOK_TO_CLIENT_NOTICE_RESP = 0x80009001;

    //群新闻信息推送
    public static final int TOK_PUBLIC_INFO = 0x9002;

    public static final int TOK_PUBLIC_INFO_RESP = 0x80009002;

    //群新闻具体信息推送
    public static final int TOK_PUBLIC_MSG_DETIAL = 0x9003;

    public static final int TOK_PUBLIC_MSG_DETIAL_RESP = 0x80009003;

    /**
     * 朋友圈
     */
    //新消息预览
    public static final int TOK_CIRCLE_UNREAD = 0x9004;

    public static final int TOK_CIRCLE_UNREAD_RESP = 0x80009004;

    //好友新消息详情
    public static final int TOK_CIRCLE_MSG_DETAILS = 0x9005;

    public static final int TOK_CIRCLE_MSG_DETAILS_RESP = 0x80009005;

    //朋友圈设置
    public static final int TOK_CIRCLE_INFO = 0x9006;

    public static final int TOK_CIRCLE_INFO_RESP = 0x80009006;
    /**
     *查询公众上线/下线状态
     */
    public static final int TOK_PUBLIC_ONLINE_MSG = 0x9007;

    public static final int TOK_PUBLIC_ONLINE_MSG_RESP = 0x80009007;
    /**
     * 学主页及分布式同步
     *
     */
    //分布式数据统一同步
    public static final int TOK_SYNC_C_PC_MSG = 0xfffe;

    /**
     * Hex digits are case-insensitive, so 0x8000FFFE is the same value as 0x8000fffe and pairs
     * with 0xfffe.
     */
    public static final int TOK_SYNC_C_PC_MSG_RESP = 0x8000FFFE;

    //学主页消息推送
    public static final int TOK_TO_CLIENT_NOTIFY_MSG = 0x1300;

    //网页聊天消息
    public static final int TOK_WEB_CHAT_MSG = 0xffff;

    /**
     * The web chat tokens 0xffff and 0xeeee lie outside the feature ranges used elsewhere.
     */
    public static final int TOK_WEB_CHAT_MSG_RESP = 0x8000ffff;

    //来自网页的聊天消息
    public static final int TOK_FROM_WEB_CHAT_MSG = 0xeeee;

    public static final int TOK_FROM_WEB_CHAT_MSG_RESP = 0x8000eeee;
    /**
     * 好友请求处理
     *
     */

    public static final int TOK_FROM_HANDLE_FRIEND_REQUEST = 0x2000;

    public static final int TOK_FROM_HANDLE_FRIEND_RESP_REQUEST = 0x80002000;

    /**
     *好友请求已处理包
     */
    public static final int TOK_TO_CLIENT_REQUEST_HANDLED_MSG = 0x4034;

    /**
     * Friend edits use 0x4032–0x4035 and group name edits 0x4042–0x4044, each with a response at
     * the same value plus bit 31.
     */
    public static final int TOK_TO_CLIENT_REQUEST_HANDLED_RESP_MSG = 0x80004034;

    /**
     * 系统客户端通知或微信客户端通知
     *
     */

    public static final int TOK_SYS_AND_APP_NEWS = 0x2300;

    public static final int TOK_SYS_AND_APP_NEWS_RESP = 0x80002300;


    /**
     *被删除好友包
     */

    public static final int TOK_TO_CLIENT_DELETED_FRIEND_MSG = 0x4033;

    public static final int TOK_TO_CLIENT_DELETED_FRIEND_RESP_MSG = 0x80004033;

    /**
     *接收其他终端发送的好友删除消息
     */
    public static final int TOK_FROM_CLIENT_DELETE_FRIEND_MSG = 0x4032;

    public static final int TOK_FROM_CLIENT_DELETE_FRIEND_RESP_MSG = 0x80004032;



    /**
     *接收其他终端发送的修改好友备注消息
     */
    public static final int TOK_FRIEND_REMARK_NAME_MODIFY_MSG = 0x4035;

    public static final int TOK_FRIEND_REMARK_NAME_MODIFY_RESP_MSG = 0x80004035;

    /**
     *接收其他终端发送的修改群名称消息
     */
    public static final int TOK_GROUP_NAME_MODIFY_MSG = 0x4042;

    public static final int TOK_GROUP_NAME_MODIFY_RESP_MSG = 0x80004042;

    /**
     *被修改群名称包
     */

    public static final int TOK_TO_CLIENT_GROUP_NAME_MODIFIED_MSG = 0x4043;

    public static final int TOK_TO_CLIENT_GROUP_NAME_MODIFIED_RESP_MSG = 0x80004043;

    /**
     * 接收群备注昵称更新包
     */
    public static final int TOK_GROUP_USER_NAME_MODIFY_MSG = 0x4044;

    public static final int TOK_GROUP_USER_NAME_MODIFY_RESP_MSG = 0x80004044;

    // 从客户端发过来的当数据包太大时,拆开部分的token
    public static final int TOK_SPLITED = 0x5000;

    // 发往客户端的及时通知包
    public static final int TOK_TO_CLIENT_TIMELY_NOTICE = 0x9998;

    // 及时通知包的响应包
    public static final int TOK_TO_CLIENT_TIMELY_NOTICE_RESP = 0x80009998;

    // 及时读心情推送包
    public static final int TOK_TIMELY_OPEN_NOTICE = 0x9999;

    // 及时读心情推送包的响应包
    public static final int TOK_TIMELY_OPEN_NOTICE_RESP = 0x80009999;


    //取消发送的消息包,这是发给服务器的
    public static final int TOK_CANCEL_MESSAGE=0x1104;
    //取消发送的消息包响应包,服务器发给客户端
    public static final int TOK_CANCEL_RESP_MESSAGE=0x80001104;

    // 群@人包,客户端发往服务器端
    public static final int TOK_GROUP_AT_MESSAGE = 0X1103;

    // 群@人响应包,服务器端发往客户端
    public static final int TOK_GROUP_AT_RESP_MESSAGE = 0X80001103;


    //发送给客户端的推送包
    public static final int TOK_PUSH_MESSAGE_RESP = 0x2200;




}
