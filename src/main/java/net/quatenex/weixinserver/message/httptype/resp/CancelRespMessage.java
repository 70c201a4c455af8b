/*
 * Wraps a JSON reply string in an HttpTypeResponse through the superclass constructor and reports
 * a fixed negative command code.
 */
package net.quatenex.weixinserver.message.httptype.resp;

import net.quatenex.weixinserver.message.common.HttpTypeResponse;

public class CancelRespMessage extends HttpTypeResponse {
    public CancelRespMessage() {
    }
    
    public CancelRespMessage(String returnJson) {
        super(returnJson);
    }
    
    @Override
    public int getCommand() {
        return -2147479292;
    }
    
}
