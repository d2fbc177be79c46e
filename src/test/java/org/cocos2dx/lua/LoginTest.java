/*
 * Tests the login flow against the local login server: registering handle 7 starts a login whose
 * pushes, saved notice and server list are checked, then a refused login, an error page from the
 * server, relogin and logout. Each test polls through awaitPush or LuaHost.run, since the answers
 * come over HTTP on other threads.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import loginserver.LoginServer;

import org.cocos2dx.host.LuaHost;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends GameTest {

	@Test
	public void startSignsInAndTellsLua() throws Exception {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// device_size is the display's width and height in pixels, joined by "|".
		assertEquals(dm.widthPixels + "|" + dm.heightPixels, LuaJavaBridge.getConfigString("device_size"));

		LuaJavaBridge.setPlatfromListener(7);
		// The whole push is kept, so a later login can be shown to bring a different one.
		String key = awaitPush("onLogin|", 1);
		// onInit comes first, before any onLogin.
		assertTrue(pushes().get(0).startsWith("onInit|yijie|1001|com.ml.yycs.yijie|"));
		assertTrue(AppActivity.isLoginin);
		// The notice and server list from the server are saved as files in the app's files folder,
		// and the notice's version is kept in preferences.
		assertEquals(LoginServer.ANNC, read(new File(activity.getFilesDir(), "annc.json")));
		assertEquals(2, new JSONArray(read(new File(activity.getFilesDir(), "serverList.json"))).length());
		assertEquals(LoginServer.ANNC_VERSION, YileUtil.getStringForKey(activity, "anncVersion", "0"));

		// the notice is only sent again when its version changes
		new File(activity.getFilesDir(), "annc.json").delete();
		LuaJavaBridge.callPlatformFunc("{\"func\":\"login\"}");
		// A second login brings an onLogin push that differs from the first.
		assertNotEquals(key, awaitPush("onLogin|", 2));
		assertFalse(new File(activity.getFilesDir(), "annc.json").exists());
	}

	@Test
	public void refusedLoginShowsTheServersMessage() throws Exception {
		LuaJavaBridge.setPlatfromListener(7);
		awaitPush("onLogin|", 1);
		// These guest values go straight to the server check, which refuses them.
		PlatformSDK.onLogin("guest1", "", "guest", "app", "guest1");
		// Waits at most 100 times 100 ms for the toast, since the answer comes over HTTP.
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
			LuaHost.run(100);
		}
		assertEquals("登录验证失败，请重新登录", ShadowToast.getTextOfLatestToast());
		// Only onInit and onLogin from startup were pushed: a refused check pushes nothing to Lua.
		assertEquals(2, pushes().size());
	}

	@Test
	public void anErrorPageEndsTheLoadingScreen() throws Exception {
		// Reaches the running server by reflection and swaps its login check for a handler that
		// answers 502 with an HTML page.
		HttpServer server = ReflectionHelpers.getStaticField(LoginServer.class, "server");
		server.removeContext("/checkUserLogin");
		server.createContext("/checkUserLogin", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(502, page.length);
				exchange.getResponseBody().write(page);
				exchange.close();
			}
		});
		try {
			LuaJavaBridge.setPlatfromListener(7);
			// Waits, at most about 10 s, until a dialog has appeared and is no longer showing.
			for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().isShowing()); i++) {
				LuaHost.run(100);
			}
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Runs even when the assertion fails, stopping the server whose handler was changed
			// and clearing the field.
			server.stop(0);
			ReflectionHelpers.setStaticField(LoginServer.class, "server", null);
		}
	}

	@Test
	public void reloginAndLogoutSignInAnew() throws Exception {
		LuaJavaBridge.setPlatfromListener(7);
		String first = awaitPush("onLogin|", 1);
		LuaJavaBridge.callPlatformFunc("{\"func\":\"relogin\"}");
		// relogin brings a new onLogin push, different from the first.
		assertNotEquals(first, awaitPush("onLogin|", 2));

		// A voice login comes first, so the logout happens with a voice user bound.
		LuaJavaBridge.callPlatformFunc("{\"func\":\"Yvlogin\",\"serverid\":\"1\",\"nickname\":\"ann\",\"account\":\"42\"}");
		LuaJavaBridge.callPlatformFunc("{\"func\":\"logout\"}");
		// logout clears isLoginin at once; the third onLogin push then sets it again without any
		// further call from the test.
		assertFalse(AppActivity.isLoginin);
		awaitPush("onLogin|", 3);
		assertTrue(AppActivity.isLoginin);
	}

	private static String read(File file) throws Exception {
		// Reads the whole file as UTF-8 text.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
