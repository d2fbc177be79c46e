/*
 * Stand-in for the channel sign-in and billing SDK (com.snowfish.cn.ganga.helper), not rebuilt here:
 * the answer to SFOnlineHelper.onCreate.
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineInitListener {
	void onResponse(String responseCode, String responseMsg);
}
