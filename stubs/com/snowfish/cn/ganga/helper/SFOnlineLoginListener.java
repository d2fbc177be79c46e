/*
 * Stand-in for the channel sign-in and billing SDK (com.snowfish.cn.ganga.helper), not rebuilt here:
 * the answers to SFOnlineHelper.login and SFOnlineHelper.logout.
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineLoginListener {
	void onLoginSuccess(SFOnlineUser user, Object customParams);

	void onLoginFailed(String reason, Object customParams);

	void onLogout(Object customParams);
}
