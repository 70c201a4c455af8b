/*
 * Turns a message into a type, a class and text content, and back.
 */
package net.quatenex.weixinserver.message.common.offline;

public interface OfflineMessage {
	
	int getMsgType();
	
	int getMsgClass();
	
	String getContentFromMessage();
	
	void initMessageFromContent(String content);
}
