/*
 * Carries a result type, 1 for success or 2 for failure, through AbstractTypeMessage and reports a
 * fixed command code.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

public class FromClientDeleteFriendRespMessage extends AbstractTypeMessage {

	public final static int TYPE_SUCCESS = 1;
	public final static int TYPE_FAIL = 2;

    public FromClientDeleteFriendRespMessage(){
    	
    }
	
	public FromClientDeleteFriendRespMessage(int type){
		super(type);
	}
	@Override
	public int getCommand() {
		return -2147467214;
	}



}
