/*
 * Stand-in for the channel sign-in and billing SDK (com.snowfish.cn.ganga.helper), not rebuilt here:
 * the answers to SFOnlineHelper.pay.
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onOderNo(String orderNo);

	void onFailed(String errorMsg);

	void onSuccess(String msg);
}
