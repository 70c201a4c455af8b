/*
 * Wraps a JSON reply string in an HttpTypeResponse through the superclass constructor and reports
 * a fixed negative command code.
 */
package net.quatenex.weixinserver.message.httptype.resp;

import net.quatenex.weixinserver.message.common.HttpTypeResponse;

public class GroupMasterChangeResp extends HttpTypeResponse {
    public GroupMasterChangeResp() {
    }

    public GroupMasterChangeResp(String returnJson) {
        super(returnJson);
    }
    
    @Override
    public int getCommand() {
        return -2147478014;
    }

}
