/*
 * Tests the static LuaJavaBridge calls that answer Lua directly: config strings, kind and state of
 * the network, battery and network pushes, started activities and process ends, toasts and the
 * activity indicator, the storage path and the native library fallback. Each test begins from the
 * launch GameTest performs and checks results through shadows of the Android services, or through
 * pushes to Lua handle 7 that awaitPush waits for.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.File;

import org.cocos2dx.host.LuaHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends GameTest {

	/**
	 * Makes the connectivity service report a connected network of the given type and subtype; the
	 * wifi cases pass 0 as subtype.
	 */
	private void network(int type, int subtype) {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, true));
	}

	@Test
	public void configStringsAnswerWhatTheProjectHolds() {
		// Only the shape is checked: 36 lowercase hex digits and dashes, the length of a UUID
		// string.
		assertTrue(LuaJavaBridge.getConfigString("system_code").matches("[0-9a-f-]{36}"));
		assertEquals("robolectric", LuaJavaBridge.getConfigString("system_name"));
		assertEquals("1001", LuaJavaBridge.getConfigString("platform_id"));
		assertEquals("com.ml.yycs.yijie", LuaJavaBridge.getConfigString("app_sku"));
		assertEquals("1.0.0", LuaJavaBridge.getConfigString("version_name"));
		assertEquals("1", LuaJavaBridge.getConfigString("version_code"));
		assertEquals("", LuaJavaBridge.getConfigString("platform_name"));
	}

	@Test
	public void networkTypeTellsTheKindOfConnection() {
		network(ConnectivityManager.TYPE_WIFI, 0);
		assertEquals(LuaJavaBridge.NETWORK_WIFI, LuaJavaBridge.getNetworkType());
		// getNetState gives 2 for wifi here, and 1 for the mobile networks below.
		assertEquals(2, LuaJavaBridge.getNetState());
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(LuaJavaBridge.NETWORK_4G, LuaJavaBridge.getNetworkType());
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
		assertEquals(LuaJavaBridge.NETWORK_3G, LuaJavaBridge.getNetworkType());
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
		assertEquals(LuaJavaBridge.NETWORK_2G, LuaJavaBridge.getNetworkType());
		assertEquals(1, LuaJavaBridge.getNetState());
		((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Turning wifi off changes nothing while the active network is mobile: the state stays 1.
		assertEquals(1, LuaJavaBridge.getNetState());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network both calls give 0.
		assertEquals(0, LuaJavaBridge.getNetworkType());
		assertEquals(0, LuaJavaBridge.getNetState());
	}

	@Test
	public void monitorsTellLuaOfBatteryAndNetwork() throws Exception {
		// Handle 7 is the Lua function the pushes go to; waiting for the first onLogin lets
		// startup finish before the broadcasts are sent.
		LuaJavaBridge.setPlatfromListener(7);
		awaitPush("onLogin|", 1);
		// 30 on a scale of 60 gives 30 * 100 / 60 = 50 percent.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
				.putExtra(BatteryManager.EXTRA_SCALE, 60));
		assertEquals("onBattery|50", awaitPush("onBattery|", 1));
		network(ConnectivityManager.TYPE_WIFI, 0);
		// The broadcast carries nothing; the push reports the network set just before.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("onNetwork|" + LuaJavaBridge.NETWORK_WIFI, awaitPush("onNetwork|", 1));
	}

	@Test
	public void urlsApksAndRestartStartActivities() throws Exception {
		LuaJavaBridge.openURL("https://example.org/x");
		Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/x", view.getDataString());

		// A path to a file that does not exist starts no installer.
		LuaJavaBridge.installApk(new File(activity.getFilesDir(), "none.apk").getPath());
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
		File apk = new File(activity.getFilesDir(), "game.apk");
		assertTrue(apk.createNewFile());
		LuaJavaBridge.installApk(apk.getPath());
		assertEquals("application/vnd.android.package-archive",
				shadowOf(activity.getApplication()).getNextStartedActivity().getType());
		// Starting the installer also ends the process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// The kill recorded by installApk is cleared first, so the next check proves that
		// restartApp ends the process itself.
		ShadowProcess.clearKilledProcesses();
		LuaJavaBridge.restartApp();
		assertEquals(AppActivity.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void toastsAndIndicatorShowForLua() throws Exception {
		// Lua's duration 2 gives LENGTH_SHORT and 3 gives LENGTH_LONG.
		LuaJavaBridge.showToast("short", 2);
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		LuaJavaBridge.showToast("long", 3);
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		// The alert function shows msg as a toast, and time 4 makes it a long one.
		LuaJavaBridge.callPlatformFunc("{\"func\":\"alert\",\"msg\":\"hi\",\"time\":4}");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		LuaJavaBridge.callPlatformFunc("{\"func\":\"alert\",\"time\":1}");
		// An alert without msg shows nothing, so the count stays at the three toasts before.
		assertEquals(3, ShadowToast.shownToastCount());

		LuaJavaBridge.showActivityIndicator("", "");
		// Showing the indicator twice still makes only one dialog, which hide then dismisses.
		LuaJavaBridge.showActivityIndicator("", "");
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		LuaJavaBridge.hideActivityIndicator();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void storageAndNativeLibrariesFallBack() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With no external storage mounted the path is empty.
		assertEquals("", LuaJavaBridge.getSDCardPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getPath(), LuaJavaBridge.getSDCardPath());
		// A library that does not exist makes the bridge load the default one, and the third log
		// line under tag DJX says so.
		LuaJavaBridge.onLoadNativeLibraries("/libnone.so");
		assertEquals("加载默认so文件", ShadowLog.getLogsForTag("DJX").get(2).msg);
	}
}
