/*
 * Plain data holder with no logic; each private field is read and written only through its own
 * getter and setter.
 */
package net.quatenex.weixinserver.entity;

/**
 * 系统及应用通知的汇总(每种通知类型一条), 首页会话列表显示其最后一条
 */
public class SysAndAppNoticeBig {

    // 最后一条通知内容
    private String lastMsg;

    // 最后一条通知的时间, 毫秒
    private long lastMsgTime;

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }
}
