/*
 * Connects the game's Lua side to the SFOnlineHelper channel SDK for initialization, login,
 * logout, payment and role reporting. initSDK must run first. On a "success" response it registers
 * the login listener and, 500 ms later, starts battery and network monitoring and calls loginSDK.
 * onLogin takes the channel's account id, token, channel id, app id and uin and posts them with
 * device data as JSON to the game server's checkUserLogin endpoint. It then saves the returned
 * announcement and server list to private files and pushes "onInit|..." and "onLogin|..." messages
 * to Lua. submitExtendData stores role and zone values that payForVcoin later sends as the order's
 * extra data.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ml.yycs.yijie.R;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSDK {

	static String TAG = "YYCS";

	private static boolean mShowExit = false;//退出提示框是否展示

	// 以下为角色信息
	static String mRoleId = null;
	private static String mRoleName = null;
	private static String mRoleLevel = null;
	/**
	 * mRoleId and mZoneId are package-visible and read by payForVcoin. submitExtendData writes all
	 * five role fields together on the UI thread, and they stay null until its first call.
	 */
	static String mZoneId = null;
	private static String mZoneName = null;

	/**
	 * 初始化SDK
	 * 
	 * @param activity
	 */
	public static void initSDK(final Activity activity) {
		// onCreate runs on the UI thread. The response code is compared case-insensitively, so
		// "SUCCESS" also counts, and any code other than success or fail is ignored without a log
		// line.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SFOnlineHelper.onCreate(activity, new SFOnlineInitListener() {
					@Override
					public void onResponse(String responseCode,
							String responseMsg) {
						if (responseCode.equalsIgnoreCase("success")) {
							// 初始化成功
							AppActivity.setLoginListener();
							// 初始化成功后立即执行登录。此处是延时 执行登录
							final Timer timer = new Timer();
							// The task runs once, 500 ms later, on the Timer's own background
							// thread rather than the UI thread. loginSDK posts back to the UI
							// thread, and cancel() inside the task ends the timer thread so it
							// does not linger.
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									Log.e(TAG, "初始化成功 开始执行登录");
									// 监听电池
									AppActivity.instance.monitorBatteryState();
									// 监听网络
									AppActivity.instance.monitorNetworkState();
									loginSDK(activity);
									timer.cancel();
								}
							}, 500);
						} else if (responseCode.equalsIgnoreCase("fail")) {
							// 初始化 失败
							Log.e(TAG, "易接SDK初始化失败:" + responseMsg);
						}
					}
				});
			}
		});
	}

	/**
	 * 登录
	 * 
	 * @param sActivity
	 */
	public static void loginSDK(final Activity sActivity) {

		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SFOnlineHelper.login(sActivity, "Login");
			}
		});
	}

	/**
	 * 登出
	 * 
	 * @param sActivity
	 */
	public static void logout(final Activity sActivity) {
		// The flag is cleared at once, before the SDK logout queued below has run on the UI
		// thread.
		AppActivity.isLoginin = false;
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SFOnlineHelper.logout(sActivity, "LoginOut");
			}
		});
	}

	/**
	 * 登出
	 * 
	 * @param activity
	 */
	public static void logoutSDK(Activity activity) {
	}

	/**
	 * 向服务器上传数据
	 * 
	 * @param id
	 * @param token
	 * @param channelId
	 * @param appid
	 * @param uin
	 */
	public static void onLogin(final String id, final String token, final String channelId, final String appid,
			final String uin) {

		// The shared AppActivity instance is used instead of a parameter, so AppActivity must
		// exist before onLogin is called.
		final Activity activity = AppActivity.instance;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();

					// Cached versions are read from preferences and default to "0" when absent.
					// The token goes raw into "token" and URL-encoded into "sess".
					json.put("deviceOs", android.os.Build.VERSION.RELEASE);
					json.put("deviceVender", android.os.Build.MANUFACTURER);
					json.put("deviceId", YileUtil.getUUID(activity));
					json.put("deviceType", android.os.Build.MODEL);
					json.put("token", token);
					json.put("accountId", id);
					json.put("sku", activity.getString(R.string.app_sku));
					json.put("serverVersion",
							YileUtil.getStringForKey(activity, "serverVersion", "0"));
					json.put("anncVersion",
							YileUtil.getStringForKey(activity, "anncVersion", "0"));
					json.put("dist", activity.getString(R.string.platform_id));
					json.put("versionCode", activity.getString(R.string.game_version_code));
					json.put("versionName", activity.getString(R.string.game_version_name));
					json.put("appid", appid);
					json.put("sdk", channelId);
					// The two-argument encode declares UnsupportedEncodingException, which is
					// caught at the end of the runnable. Failures in the put and encode steps
					// happen before the indicator is shown.
					json.put("uin", URLEncoder.encode(uin, "utf-8"));
					json.put("sess", URLEncoder.encode(token, "utf-8"));

					// A new client is created for each login attempt, and the body is the JSON
					// text sent as application/json.
					AsyncHttpClient client = new AsyncHttpClient();

					client.addHeader("Content-Type", "application/json");

					// onFinish hides this indicator after any answer, as the two callbacks below do;
					// a body that is not a JSON object reaches neither of them.
					YileUtil.showActivityIndicator(activity, "正在登录...");// 登录时的效果，有个提示 加载
					Log.e(TAG, "-----------登录验证---------------");
					Log.e(TAG, "验证登录:" + activity.getString(R.string.userlogin_url) + "/checkUserLogin");
					Log.e(TAG, "-----------登录验证---------------");
					client.post(activity, activity.getString(R.string.userlogin_url) + "/checkUserLogin",
							new StringEntity(json.toString()), "application/json", new JsonHttpResponseHandler() {
								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									// Hiding here and again in onFinish does no harm, because
									// hideActivityIndicator does nothing once pd is null.
									super.onFailure(statusCode, headers, throwable, errorResponse);
									YileUtil.hideActivityIndicator(activity);
									Log.e(TAG, "登录出了点问题" + statusCode);
									Log.d(TAG, "failure" + statusCode);
								}

								@Override
								public void onFinish() {
									YileUtil.hideActivityIndicator(activity);
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									super.onSuccess(statusCode, headers, response);
									YileUtil.hideActivityIndicator(activity);
									try {
										// A missing "code" makes getInt throw JSONException, which
										// is logged below. Code 0 is success; any other code shows
										// the server's "message" in a long toast.
										int code = response.getInt("code");
										if (code == 0) {
											JSONObject data = response.optJSONObject("data");
											String anncVersion = YileUtil
													.getStringForKey(activity, "anncVersion", "0");
											// 公告信息
											if (!data.isNull("anncInfo")) {
												// The new announcement version is stored, then the
												// annc text overwrites annc.json, because
												// MODE_PRIVATE replaces the earlier content.
												JSONObject anncInfo = data.optJSONObject("anncInfo");
												String version = anncInfo.optString("version");
												String annc = anncInfo.optString("annc");
												YileUtil.setStringForKey(activity, "anncVersion", version);

												FileOutputStream fos = activity.openFileOutput("annc.json",
														Activity.MODE_PRIVATE);
												fos.write(annc.getBytes());
												fos.close();
											}
											// 服务器信息
											if (!data.isNull("serverInfo")) {
												JSONObject serverInfo = data.optJSONObject("serverInfo");
												String serverVersion = serverInfo.optString("version");
												// 这里是 区服表
												JSONArray servers = serverInfo.optJSONArray("servers");

												// The servers array is written as JSON text to
												// serverList.json, replacing any earlier list.
												FileOutputStream fos = activity.openFileOutput("serverList.json",
														Activity.MODE_PRIVATE);
												fos.write(servers.toString().getBytes());
												fos.close();
											}
											// 登录信息
											JSONObject player = data.optJSONObject("player");
											String loginKey = player.optString("loginKey");
											String platform_id = player.optString("distributor");

											Log.e(TAG, "------------------");
											Log.e(TAG, "当前的的Platformid:" + platform_id);
											Log.e(TAG, "------------------");

											// optString returns "" for a missing loginKey, so Lua
											// is told nothing in that case. onInit always goes
											// before onLogin. Its "|"-separated fields are
											// platform, distributor, sku, OS version,
											// manufacturer, device UUID, model and server base
											// URL.
											if (loginKey.length() > 0) {

												final String app_sku = activity.getString(R.string.app_sku);

												String version = Build.VERSION.RELEASE;
												String vender = android.os.Build.MANUFACTURER;
												String device = YileUtil.getUUID(activity);
												String type = Build.MODEL;
												final String url = activity.getString(R.string.userlogin_url);
												
												String platform = activity.getString(R.string.platform);
												// 把信息 传递到 C lua中
												LuaJavaBridge.pushPlatformFunc("onInit|" + platform + "|" + platform_id
														+ "|" + app_sku + "|" + version + "|" + vender + "|" + device
														+ "|" + type + "|" + url);
												LuaJavaBridge.pushPlatformFunc("onLogin|" + loginKey);
											}
										} else {
											// getString throws if "message" is absent, and that
											// exception is caught by the JSONException handler.
											String msg = response.getString("message");
											Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
										}

									} catch (JSONException e) {
										Log.e(TAG, "-----------出错了----------------");
										e.printStackTrace();
										Log.e(TAG, "-----------出错了----------------");
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}

								}
							});

				} catch (JSONException e) {
					Log.e(TAG, "----------------JSON解析报错------------");
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, "----------------未知格式解析报错------------");
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * 充值
	 * 
	 * @param activity
	 * @param name
	 * @param price
	 * @param count
	 * @param serverId
	 * @param account
	 */
	public static void payForVcoin(final Activity activity, final String name, final int price, final int count,
			final int serverId, final String account) {

		// The one-argument URLEncoder.encode uses the platform default charset. Zone "3" and role
		// "77" give "serverId%3D3%26roleId%3D77". The SDK's callback URL is userlogin_url plus
		// "/orderCallBack".
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The amount passed is price * count * 100. For example, 6 * 1 * 100 = 600,
				// with a count of 1. The extra data uses the role and zone from the last
				// submitExtendData; before any call they print as "null".
				SFOnlineHelper.pay(activity, price * count * 100, name, 1,
						URLEncoder.encode("serverId=" + mZoneId + "&roleId=" + mRoleId),
						activity.getString(R.string.userlogin_url) + "/orderCallBack", new SFOnlinePayResultListener() {

							// The order number is received but not used.
							@Override
							public void onOderNo(String orderNo) {
							}

							@Override
							public void onFailed(String errorMsg) {
								// Only a toast is shown on failure; Lua gets no message.
								Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(String msg) {
								// Lua hears about a purchase only on success, as "onPay|true".
								Toast.makeText(activity, "购买成功", Toast.LENGTH_SHORT).show();
								// 把 购买信息 回调给 Lua
								LuaJavaBridge.pushPlatformFunc("onPay|" + "true");
							}
						});
			}
		});

		/**
		 * 该方法执行后SDK会回调SFOnlinePayResultListener，回调方法如下：
		 * 
		 * public void onOderNo(String orderI); public void onSuccess(String
		 * msg); public void onFailed(String errorMsg);
		 */
	}

	/**
	 * 切换帐号
	 * 
	 * @param activity
	 */
	public static void reloginSDK(final Activity activity) {
		// Switching account only logs out here; no new login is started by this method.
		AppActivity.isLoginin = false;
		logout(activity);
	}

	/**
	 * 退出SDK
	 * 
	 * @param activity
	 * @param showDialog
	 */
	public static void showExit(Activity activity, boolean showDialog) {

		// The showDialog argument is ignored. Exiting goes through the activity's back-press
		// handling.
		AppActivity.instance.onBackPressed();
	}

	/**
	 * 提交角色信息
	 * 
	 * @param activity
	 * @param roleId
	 * @param roleName
	 * @param roleLevel
	 * @param zoneId
	 * @param zoneName
	 */

	public static void submitExtendData(final Activity activity, final String roleId, final String roleName,
			final String roleLevel, final String zoneId, final String zoneName) {
		// This runnable and the pay runnable both run on the UI thread, so the role fields are not
		// written while payForVcoin reads them.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlatformSDK.mRoleId = roleId;
				PlatformSDK.mRoleName = roleName;
				PlatformSDK.mRoleLevel = roleLevel;
				PlatformSDK.mZoneId = zoneId;
				PlatformSDK.mZoneName = zoneName;

				// The role data is passed with AppActivity.instance, not the activity argument.
				SFOnlineHelper.setRoleData(AppActivity.instance, mRoleId, mRoleName, mRoleLevel, mZoneId, mZoneName);
			}
		});
	}

	/**
	 * Does nothing; both arguments are ignored.
	 */
	public static void switchToolBar(Activity activity, boolean isShow) {

		// 不需要
	}

}
