/*
 * Carries a result type through AbstractTypeMessage, with constants 1 for success and 2 and 3 for
 * two failure cases, and reports a fixed command code.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

public class FromRequestFriendRespMessage extends AbstractTypeMessage {

	public final static int TYPE_SUCCESS = 1;
	public final static int TYPE_FAIL = 2;
	public final static int TYPE_FAIL2 = 3;

    public FromRequestFriendRespMessage(){
    	
    }
	public FromRequestFriendRespMessage(int type){
		super(type);
	}
	@Override
	public int getCommand() {
		return -2147477504;
	}
}
