/*
 * Static entry points that Lua scripts call through the Cocos2d-x bridge to reach Android
 * services, the PlatformSDK and YvVoiceSDK wrappers, and YileUtil helpers. Commands arrive at
 * callPlatformFunc as a JSON string keyed by "func". The string is parsed on the calling thread
 * and the command runs on the UI thread. Results go back the other way: setPlatfromListener stores
 * a Lua function handle, and pushPlatformFunc delivers strings to it on the GL thread. The other
 * methods return device, network, version and storage facts directly, and most of them depend on
 * the shared mContext captured when the class loads.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import com.ml.yycs.yijie.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaJavaBridge {

	private static String TAG = "YYCS";

	/**
	 * Read once, during class initialization, from AppActivity.getContext(). Nothing here
	 * reassigns it, so if it is null at that moment, every method guarded by mContext != null
	 * stays a no-op or returns an empty value for the life of the process.
	 */
	private static Cocos2dxActivity mContext = (Cocos2dxActivity)AppActivity.getContext();

	/**
	 * Lua function handle set by setPlatfromListener. 0 means no listener, and pushPlatformFunc
	 * then drops its message.
	 */
	private static int platformListener = 0;

	/* 联网方式，用于界面展示 */
	public static final int NETWORK_2G = 1;
	/**
	 * These values are what getNetworkType returns. It returns 0 when there is no connected
	 * network.
	 */
	public static final int NETWORK_3G = 2;
	public static final int NETWORK_4G = 3;
	public static final int NETWORK_CMNET = 4;
	public static final int NETWORK_WIFI = 5;
	public static final int NETWORK_CMWAP = 6;

	/**
	 * 语音房间相关变量
	 */
	private static String currentRoom = null;

	/***
	 * 是否存在SDCard
	 *
	 * @return
	 */
	public static boolean ExistSDCard() {
		// True only when the state is exactly MEDIA_MOUNTED, so storage mounted read-only reports
		// false.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Expects a JSON object such as {"func":"alert","msg":"hi","time":2}. Only the parse and the
	 * "func" lookup run on the caller's thread, so a malformed string or a missing "func" is
	 * logged and nothing is queued. Every other key is read later, inside the UI-thread runnable.
	 */
	public static void callPlatformFunc(final String function)
	{
		Log.e(TAG,"调用Lua函数");

		if(mContext != null) {
			try {
				final JSONObject jsonObject = new JSONObject(function);
				final String func = jsonObject.getString("func");

				// SDK calls and Toasts must run on the Android UI thread. jsonObject and func are
				// final so the runnable can capture them.
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try
						{
							if(func.equals("login"))
							{
								PlatformSDK.loginSDK(mContext);
							} else if(func.equals("testlogin"))
							{
							} else if(func.equals("logout"))
							{
								//登出也需要登出语音SDK
								YvVoiceSDK.logoutYvSDK();
								// The voice SDK is logged out before the platform SDK.
								PlatformSDK.logout(mContext);
							} else if (func.equals("pay"))
							{
								// optString and optInt return "" or 0 for missing keys, so a pay
								// request without "goodsprice" still reaches payForVcoin, with a
								// price of 0.
								String orderno = jsonObject.optString("order");
								int serverid = jsonObject.optInt("serverid");
								String account = jsonObject.optString("account");
								String name = jsonObject.optString("goodsname");
								int price = jsonObject.optInt("goodsprice");
								int count = jsonObject.optInt("goodsnumber");
								PlatformSDK.payForVcoin(mContext,name,price,count,serverid,account);
							} else if(func.equals("submitExtendDataExtend"))
							{
								int subType = jsonObject.getInt("subType");
								String roleId = jsonObject.getString("roleId");
								String roleName = jsonObject.getString("roleName");
								String roleLevel = jsonObject.getString("roleLevel");
								long roleCreateTime = jsonObject.getLong("roleCreateTime");
								long roleLevelUpTime = jsonObject.getLong("roleLevelUpTime");
								String zoneId = jsonObject.getString("zoneId");
								String zoneName = jsonObject.getString("zoneName");

							} else if(func.equals("submitExtendData"))
							{
								// This inner catch handles a missing key in this branch only.
								// Exceptions of any other type still reach the outer catch.
								try {
									String roleId = jsonObject.getString("roleId");
									String roleName = jsonObject.getString("roleName");
									String roleLevel = jsonObject.getString("roleLevel");
									String zoneId = jsonObject.getString("zoneId");
									String zoneName = jsonObject.getString("zoneName");
									PlatformSDK.submitExtendData(mContext,roleId,roleName,roleLevel,zoneId, zoneName);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if(func.equals("showExit"))
							{
								PlatformSDK.showExit(mContext,true);
							} else if(func.equals("setPlayerLevel"))
							{
							} else if(func.equals("relogin"))
							{
								PlatformSDK.reloginSDK(mContext);
							} else if(func.equals("onEvent") || func.equals("startLevel"))
							{
							} else if(func.equals("alert"))
							{
								String contentText = jsonObject.getString("msg");
								int duration = jsonObject.getInt("time");
								// A "time" of 3 or less gives LENGTH_SHORT and 4 gives
								// LENGTH_LONG. showToast draws the line at 3 differently: there, 3
								// already gives the long duration.
								Toast.makeText(mContext, contentText, duration<=3?Toast.LENGTH_SHORT:Toast.LENGTH_LONG).show();
							} else if (func.equals("failLevel") || func.equals("finishLevel") || func.equals("ktplay")) {
							} else if(func.equals("showToolBar"))
							{
								PlatformSDK.switchToolBar(mContext,true);
							} else if(func.equals("hideToolBar"))
							{
								PlatformSDK.switchToolBar(mContext,false);
							} else if(func.equals("Yvlogin")){
								// All three fields use opt reads, so missing ones are passed on as
								// "".
								String server_id = jsonObject.optString("serverid");
								String nickname = jsonObject.optString("nickname");
								String account = jsonObject.optString("account");
								YvVoiceSDK.loginYvSDK(mContext, server_id, nickname, account);
							} else if(func.equals("YvStartAudioRecord")) {
								int channel = jsonObject.optInt("channel");
								YvVoiceSDK.startAudioRecord(channel);
							} else if(func.equals("YvStopAudioRecord")) {
								YvVoiceSDK.stopAudioRecord();
							} else if(func.equals("YvCancelAudioRecord")) {
								YvVoiceSDK.cancelAudioRecord();
							} else if(func.equals("YvPlayAudioRecord")) {
								String url = jsonObject.optString("url");
								YvVoiceSDK.playAudioRecord(url);
							}

						}
						catch(Exception e)
						{
							// Catches anything thrown by a branch, including a JSONException from
							// getString or getInt. The error is logged and the runnable ends, so
							// the UI thread keeps running.
							Log.e(TAG,"出错了");
							e.printStackTrace();
						}
					}
				});
			}
			catch (JSONException e)
			{
				// Reached only when parsing or the "func" lookup fails, before any runnable is
				// posted.
				Log.e(TAG,"Json解析出错");
				e.printStackTrace();
			}
		}
	}


	/**
	 * 获取通用配置信息
	 * 操作系统类型
	 * 操作系统版本
	 * 平台名称
	 * 平台标识
	 * 平台标ID
	 * 应用标识
	 * 应用版本
	 * 审核资料版本
	 * 设备分辨率
	 * */
	public static String getConfigString(String id)
	{
		// Returns "" when there is no context, for ids not listed here, and for ids whose branch
		// sets nothing.
		if(mContext == null)
		{
			return "";
		}
		String configInfo = "";
		if(id.equals("system_code"))
		{
			configInfo = YileUtil.getUUID(mContext);
		} else if(id.equals("system_name"))
		{
			configInfo = YileUtil.getSystemName();
		} else if(id.equals("platform_name"))
		{

		} else if(id.equals("platform_tag"))
		{

		} else if(id.equals("platform_id"))
		{
			configInfo = mContext.getString(R.string.platform_id);
		} else if(id.equals("app_sku"))
		{
			configInfo = mContext.getString(R.string.app_sku);
		} else if(id.equals("version_name"))
		{
			configInfo = getVersion();
		} else if(id.equals("version_code"))
		{
			// The version code as a decimal string, which is "0" when getVersionCode could not
			// read it.
			configInfo = String.valueOf(getVersionCode());
		} else if(id.equals("assets_code"))
		{
		} else if(id.equals("device_size"))
		{
			DisplayMetrics  dm  = mContext.getResources().getDisplayMetrics();
			// Gives width and height in pixels joined by a bar, for example "1080|1920".
			configInfo = dm.widthPixels+"|"+dm.heightPixels;
		}
		return configInfo;
	}

	/**
	 * Coarse three-state result: 0 for no usable network, 1 for available but not Wi-Fi, 2 for
	 * Wi-Fi. It reads the context from Cocos2dxActivity.getContext() rather than from mContext.
	 */
	public static int getNetState() {
		ConnectivityManager cm = (ConnectivityManager) Cocos2dxActivity.getContext( ).getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {

			return 0;
		} else {
			boolean available;
			try {
				// getActiveNetworkInfo returns null when no network is active. The resulting
				// exception is caught and mapped to 0.
				available = cm.getActiveNetworkInfo().isAvailable();
			} catch (Exception e) {
				return 0;
			}
			if (available) {
				WifiManager wifi = (WifiManager) Cocos2dxActivity.getContext( ).getSystemService(Context.WIFI_SERVICE);
				// Both conditions must hold: the Wi-Fi radio is enabled and the active network is
				// Wi-Fi. With Wi-Fi on but mobile data active, the result is 1.
				if (wifi != null && wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED
						&& cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
					return 2;
				} else
					return 1;
			} else {
				return 0;
			}
		}

	}

	/**
	 * Returns one of the NETWORK_* constants, or 0 when no network is connected or a mobile
	 * subtype is not recognised.
	 */
	public static int getNetworkType() {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) Cocos2dxActivity.getContext( ).getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			// The APN name sets NETWORK_CMNET or NETWORK_CMWAP first, but the subtype switch below
			// overwrites it for every recognised subtype. For example, LTE on APN "cmnet" returns
			// NETWORK_4G (3). The APN value survives only for unrecognised subtypes.
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo != null) {
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETWORK_CMNET;
				} else {
					netType = NETWORK_CMWAP;
				}
			}
			String _strSubTypeName = networkInfo.getSubtypeName();

			switch (networkInfo.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				netType = NETWORK_2G;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				netType = NETWORK_2G;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				netType = NETWORK_2G;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				netType = NETWORK_3G;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				netType = NETWORK_3G;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				netType = NETWORK_3G;
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				netType = NETWORK_2G;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				netType = NETWORK_3G;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				netType = NETWORK_3G;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				netType = NETWORK_3G;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				netType = NETWORK_3G;
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				netType = NETWORK_3G;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				netType = NETWORK_3G;
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				netType = NETWORK_2G;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				netType = NETWORK_4G;
				break;
			default:
				// Fallback for subtypes without a case, matched by name ignoring case. A subtype
				// named "wcdma" becomes NETWORK_3G.
				if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
						|| _strSubTypeName.equalsIgnoreCase("WCDMA")
						|| _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
					netType = NETWORK_3G;
				}
				break;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETWORK_WIFI;
		}
		return netType;
	}

	public static void openURL(String url) {
		if(mContext != null) {
			// Starts an ACTION_VIEW intent for the URI. startActivity throws
			// ActivityNotFoundException when no app handles the URI, and that exception is not
			// caught here.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		}
	}

	public static void pushPlatformFunc(final String dict)
	{
		if(mContext != null)
		{
			// Posted to the GL thread, where the Lua side runs. The listener is read when the
			// runnable executes, so a listener set after the post is still used.
			mContext.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					if (platformListener != 0) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(platformListener, dict);
					}
				}

			});
		}
	}

	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	public static String getVersion() {
		// Returns the manifest versionName, or "" when there is no context or the package lookup
		// fails.
		if(mContext == null)
		{
			return "";
		}
		try {
			PackageInfo pi=mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		    return "";
		}
	}

	/**
	 * Returns the manifest versionCode, or 0 when there is no context or the lookup throws.
	 */
	public static int getVersionCode() {
		int verCode = 0;
		if(mContext != null)
		{
			try {
				PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				System.out.print(packageInfo.versionCode);
				verCode = packageInfo.versionCode;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return verCode;
	}

	public static String getSDCardPath()
	{
		// Callers receive "" when external storage is not mounted and should treat that as no
		// storage.
		if (ExistSDCard())
		{
			return Environment.getExternalStorageDirectory().getPath();
		} else
		{
			return "";
		}
	}

	public static void installApk(String localpath)
	{
		// Does nothing when there is no context or the file does not exist.
		if(mContext != null)
		{
			File file = new File(localpath);
			if(file.exists())
			{
				try {
					// Mode 604 gives the owner read and write and everyone else read. This lets a
					// process under another user id, such as the package installer, read a file
					// kept in app storage.
					String[] shell = {"chmod","604",localpath};
					Runtime.getRuntime().exec(shell);
				} catch (IOException e){
					e.printStackTrace();
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// FLAG_ACTIVITY_NEW_TASK starts the installer in its own task, separate from the
				// game's.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
	            mContext.startActivity(intent);
	            
	            // startActivity returns without waiting, so the installer is already queued when
	            // this process kills itself. Nothing after this line runs.
	            android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	public static void loginRoom(String room)
	{
		// currentRoom ends up equal to room after this check.
		if (!room.equals(currentRoom))
		{
			currentRoom = room;
		}
	}

	public static void logoutRoom()
	{
		currentRoom = null;
	}

	public static void restartApp()
	{
		AppActivity.instance.restart();
	}

	public static void showActivityIndicator(final String title, String content)
	{
		if(mContext != null)
		{
			YileUtil.showActivityIndicator(mContext, "");
		}
	
	}

	public static void hideActivityIndicator()
	{
		if(mContext != null)
		{
			YileUtil.hideActivityIndicator(mContext);
		}
	}

	public static void showToast(final String msg,final int delay)
	{
		if(mContext != null)
		{
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A delay under 3 gives LENGTH_SHORT, and a delay of 3 or more gives
					// LENGTH_LONG.
					if (delay < 3) {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
					}

				}
			});
		}
	}
	
	 public static void onLoadNativeLibraries(String libName)
	 {
		 Log.e("DJX","加载本地so文件");
		 Log.e("%s",libName );
		 try {
				// The files directory path and libName are concatenated with no separator, so
				// libName must begin with "/", for example "/libgame.so".
				File file = new File(Cocos2dxActivity.getContext().getApplicationContext().getFilesDir().getAbsolutePath()+libName);
				Log.e("DJX",Cocos2dxActivity.getContext().getApplicationContext().getFilesDir().getAbsolutePath()+libName);
				if(file.exists())
				{ 
					Log.e("DJX","加载本地so文件");
					// Loads the library from app storage when the file exists. Otherwise nothing
					// is loaded here. An UnsatisfiedLinkError from System.load is an Error, not an
					// Exception, so it passes through this catch.
					System.load(file.getAbsolutePath());
				}
				else
				{
					Log.e("DJX","加载默认so文件");
				}
			} catch (Exception e) {
				e.printStackTrace();
		 }
	 }

	 public static void setCustomDialog() {
		 YileUtil.setCustomDialog();
	 }

	public static void setPlatfromListener(int listener) {
		Log.e(TAG,"客户端设置了监听函数");
		// The handle is stored before initSDK runs, so any result pushed through pushPlatformFunc
		// during initialization already has a Lua listener.
		platformListener = listener;
		PlatformSDK.initSDK(AppActivity.instance);
	 }

	public static void initRecord(Context context) {
	}

	public static void recordModeSetting(int programSDK, int recordType) {
	}

	public static void closeMic() {
	}
	public static void openMic() {
	}

	public static void playAudio(boolean isCanceled) {
	}
}
