/*
 * Stand-in for the voice-chat SDK (com.yunva.im.sdk.lib), whose service, server and microphone are not
 * rebuilt here: the application set-up.
 */
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.content.Context;

public class YvLoginInit {
	public static Context context;

	public static void initApplicationOnCreate(Application application, String yvAppId) {
	}
}
