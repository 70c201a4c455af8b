/*
 * A request built on HttpTypeRequest with command code 26214; paramsJson goes unchanged to the
 * superclass constructor.
 */
package net.quatenex.weixinserver.message.httptype;

import net.quatenex.weixinserver.message.common.HttpTypeRequest;

public class SocketCommandMessage extends HttpTypeRequest {

	@Override
	public int getCommand() {
		return 26214;
	}
	
	public SocketCommandMessage() {
	}
	
	public SocketCommandMessage(String paramsJson) {
		
		super(paramsJson);
	}

}
