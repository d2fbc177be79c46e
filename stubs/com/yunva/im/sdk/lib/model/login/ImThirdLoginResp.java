/*
 * Stand-in for the voice-chat SDK (com.yunva.im.sdk.lib), whose service, server and microphone are not
 * rebuilt here: the answer to a binding (event 69635).
 */
package com.yunva.im.sdk.lib.model.login;

public class ImThirdLoginResp {
	private final String openId;
	private final String thirdUserName;
	private final String thirdUserId;
	private final String describe;

	public ImThirdLoginResp(String openId, String thirdUserName, String thirdUserId, String describe) {
		this.openId = openId;
		this.thirdUserName = thirdUserName;
		this.thirdUserId = thirdUserId;
		this.describe = describe;
	}

	public String getOpenId() {
		return openId;
	}

	public String getThirdUserName() {
		return thirdUserName;
	}

	public String getThirdUserId() {
		return thirdUserId;
	}

	public String getDescribe() {
		return describe;
	}
}
