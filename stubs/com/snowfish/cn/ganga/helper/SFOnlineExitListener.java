/*
 * Stand-in for the channel sign-in and billing SDK (com.snowfish.cn.ganga.helper), not rebuilt here:
 * the answers to SFOnlineHelper.exit.
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
	/** The channel showed its own exit dialog; true when the player chose to exit. */
	void onSDKExit(boolean exit);

	/** The channel has no exit dialog: the game shows its own. */
	void onNoExiterProvide();
}
