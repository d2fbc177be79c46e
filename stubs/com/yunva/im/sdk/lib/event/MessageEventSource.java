/*
 * Stand-in for the voice-chat SDK (com.yunva.im.sdk.lib), whose service, server and microphone are not
 * rebuilt here: it hands each event to the listeners added for its id.
 */
package com.yunva.im.sdk.lib.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageEventSource {
	private static final MessageEventSource singleton = new MessageEventSource();
	private final Map<Integer, List<MessageEventListener>> listeners = new HashMap<Integer, List<MessageEventListener>>();

	public static MessageEventSource getSingleton() {
		return singleton;
	}

	public synchronized void addLinstener(int msgId, MessageEventListener listener) {
		if (!listeners.containsKey(msgId)) {
			listeners.put(msgId, new ArrayList<MessageEventListener>());
		}
		if (!listeners.get(msgId).contains(listener)) {
			listeners.get(msgId).add(listener);
		}
	}

	public synchronized void removeLinstener(MessageEventListener listener) {
		for (List<MessageEventListener> list : listeners.values()) {
			list.remove(listener);
		}
	}

	public void sendMessage(int msgId, RespInfo respInfo) {
		List<MessageEventListener> list;
		synchronized (this) {
			list = listeners.containsKey(msgId) ? new ArrayList<MessageEventListener>(listeners.get(msgId))
					: new ArrayList<MessageEventListener>();
		}
		for (MessageEventListener listener : list) {
			listener.handleMessageEvent(msgId, respInfo);
		}
	}
}
