/*
 * Wraps a JSON reply string in an HttpTypeResponse through the superclass constructor, and
 * getCommand reports this reply's fixed negative command code.
 */
package net.quatenex.weixinserver.message.httptype.resp;

import net.quatenex.weixinserver.message.common.HttpTypeResponse;

public class TimelyOpenNoticeRespMessage extends HttpTypeResponse {
    public TimelyOpenNoticeRespMessage() {
    }

    public TimelyOpenNoticeRespMessage(String returnJson) {
        super(returnJson);
    }
    
    @Override
    public int getCommand() {
        return -2147444327;
    }
    
}
