/*
 * Stand-in for the voice-chat SDK (com.yunva.im.sdk.lib), whose service, server and microphone are not
 * rebuilt here: what hears the SDK's events.
 */
package com.yunva.im.sdk.lib.event;

public interface MessageEventListener {
	void handleMessageEvent(int msgId, RespInfo respInfo);
}
