/*
 * Stand-in for the channel sign-in and billing SDK (com.snowfish.cn.ganga.helper). Sign-in and billing
 * services are not rebuilt: init always succeeds, login signs in a guest user of this device with a new
 * token once the main thread is free, and billing answers unpaid. Only a test's own call to
 * setPaysForTest makes it pay.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

public class SFOnlineHelper {

	private static SFOnlineLoginListener loginListener;
	private static boolean pays = false;
	private static int orders = 0;
	/** The role and zone last handed in by setRoleData, and the last order that pay received. */
	static String roleData;
	public static String lastOrder;

	public static void onCreate(Activity activity, SFOnlineInitListener listener) {
		listener.onResponse("success", "init success");
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	/** The login "page" answers once the main thread is free again, as a player's sign-in would. */
	public static void login(final Activity activity, final Object customParams) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (loginListener == null) {
					return;
				}
				String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
				String id = "guest" + Integer.toHexString(String.valueOf(device).hashCode());
				String token = UUID.randomUUID().toString().replace("-", "");
				loginListener.onLoginSuccess(new SFOnlineUser(id, token, "guest", activity.getPackageName(), id),
						customParams);
			}
		});
	}

	public static void logout(Activity activity, Object customParams) {
		if (loginListener != null) {
			loginListener.onLogout(customParams);
		}
	}

	public static void setRoleData(Context context, String roleId, String roleName, String roleLevel,
			String zoneId, String zoneName) {
		roleData = "roleId=" + roleId + "&roleName=" + roleName + "&roleLevel=" + roleLevel + "&zoneId=" + zoneId
				+ "&zoneName=" + zoneName;
	}

	public static void pay(Activity activity, int unitPrice, String itemName, int count, String callBackInfo,
			String callBackUrl, SFOnlinePayResultListener listener) {
		lastOrder = unitPrice + "|" + itemName + "|" + count + "|" + callBackInfo + "|" + callBackUrl + "|" + roleData;
		if (!pays) {
			listener.onFailed("支付未完成：此处没有支付服务");
			return;
		}
		listener.onOderNo("order" + (++orders));
		listener.onSuccess("success");
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		listener.onNoExiterProvide();
	}

	/** For tests only: makes the next payments succeed. */
	public static void setPaysForTest(boolean paid) {
		pays = paid;
	}
}
