/*
 * A request built on HttpTypeRequest with command code 4356; paramsJson is passed straight to the
 * superclass.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeRequest;

public class CancelMessage extends HttpTypeRequest {

	@Override
	public int getCommand() {
		return 4356;
	}
	
	public CancelMessage() {
	}
	
	public CancelMessage(String paramsJson) {
		super(paramsJson);
	}

}
