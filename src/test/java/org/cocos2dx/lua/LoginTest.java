package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import java.io.File;
import java.nio.file.Files;

import loginserver.LoginServer;

import org.cocos2dx.host.LuaHost;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends JobTest {

	@Test
	public void startSignsInAndTellsLua() throws Exception {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels + "|" + dm.heightPixels, LuaJavaBridge.getConfigString("device_size"));

		LuaJavaBridge.setPlatfromListener(7);
		String key = awaitPush("onLogin|", 1);
		assertTrue(pushes().get(0).startsWith("onInit|yijie|1001|com.ml.yycs.yijie|"));
		assertTrue(AppActivity.isLoginin);
		assertEquals(LoginServer.ANNC, read(new File(activity.getFilesDir(), "annc.json")));
		assertEquals(2, new JSONArray(read(new File(activity.getFilesDir(), "serverList.json"))).length());
		assertEquals(LoginServer.ANNC_VERSION, YileUtil.getStringForKey(activity, "anncVersion", "0"));

		// the notice is only sent again when its version changes
		new File(activity.getFilesDir(), "annc.json").delete();
		LuaJavaBridge.callPlatformFunc("{\"func\":\"login\"}");
		assertNotEquals(key, awaitPush("onLogin|", 2));
		assertFalse(new File(activity.getFilesDir(), "annc.json").exists());
	}

	@Test
	public void refusedLoginShowsTheServersMessage() throws Exception {
		LuaJavaBridge.setPlatfromListener(7);
		awaitPush("onLogin|", 1);
		PlatformSDK.onLogin("guest1", "", "guest", "app", "guest1");
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
			LuaHost.run(100);
		}
		assertEquals("登录验证失败，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(2, pushes().size());
	}

	@Test
	public void reloginAndLogoutSignInAnew() throws Exception {
		LuaJavaBridge.setPlatfromListener(7);
		String first = awaitPush("onLogin|", 1);
		LuaJavaBridge.callPlatformFunc("{\"func\":\"relogin\"}");
		assertNotEquals(first, awaitPush("onLogin|", 2));

		LuaJavaBridge.callPlatformFunc("{\"func\":\"Yvlogin\",\"serverid\":\"1\",\"nickname\":\"ann\",\"account\":\"42\"}");
		LuaJavaBridge.callPlatformFunc("{\"func\":\"logout\"}");
		assertFalse(AppActivity.isLoginin);
		awaitPush("onLogin|", 3);
		assertTrue(AppActivity.isLoginin);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
