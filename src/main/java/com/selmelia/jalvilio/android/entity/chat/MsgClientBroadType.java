/*
 * Wraps an int code naming a chat client broadcast action. The constants list the known codes 1 to
 * 7, but the constructor accepts any int without checking it.
 */
package com.selmelia.jalvilio.android.entity.chat;

public class MsgClientBroadType
{

    // 获取
    public final static int GET_MSGGROUP_INFO          = 1;

    // 发送未读状态
    public final static int SEND_UNREAD_STATUS         = 2;

    // 发送转发
    public final static int SEND_FORWORD               = 3;

    public final static int SEND_FORWORD_BATCH         = 4;

    public final static int GROUP_MASTER_CHANGE        = 5;

    // 会议群组操作
    public final static int GROUP_MASTER_REMOVE_MEMBER = 6;

    public final static int GROUP_MASTER_ADD_MEMBER    = 7;

    /**
     * Set only by the constructor, as there is no setter.
     */
    private int             type;

    public MsgClientBroadType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

}
