/*
 * Stand-in for the channel sign-in and billing SDK (com.snowfish.cn.ganga.helper), not rebuilt here:
 * the signed-in user that the login listener receives.
 */
package com.snowfish.cn.ganga.helper;

public class SFOnlineUser {
	private final String id;
	private final String token;
	private final String channelId;
	private final String productCode;
	private final String channelUserId;

	SFOnlineUser(String id, String token, String channelId, String productCode, String channelUserId) {
		this.id = id;
		this.token = token;
		this.channelId = channelId;
		this.productCode = productCode;
		this.channelUserId = channelUserId;
	}

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getChannelUserId() {
		return channelUserId;
	}
}
