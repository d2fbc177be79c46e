/*
 * Tests the voice calls Lua makes through callPlatformFunc: binding the game's user to the voice
 * SDK, recording, cancelling and playing back, and how each reacts with no network. Results are
 * read from the voice SDK's log, from toasts and from pushes to handle 7.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;

import org.cocos2dx.host.LuaHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest extends GameTest {

	/**
	 * The start of a Yvlogin call up to the nickname's value, which each test appends with the
	 * closing brace.
	 */
	private static final String LOGIN = "{\"func\":\"Yvlogin\",\"serverid\":\"1\",\"account\":\"42\",\"nickname\":";

	private void networkOff() {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private boolean bound() {
		// A bound user shows as one log line under the voice SDK's tag, naming yv1_42 for account
		// 42 with nickname ann.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(YvVoiceSDK.TAG)) {
			if (item.msg.equals("Login Success!! yv1_42, nickname:ann, account:42")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void yvloginBindsTheGamesUser() {
		// An empty nickname binds nothing and only shows a toast.
		LuaJavaBridge.callPlatformFunc(LOGIN + "\"\"}");
		assertEquals("绑定语音用户为空!", ShadowToast.getTextOfLatestToast());
		LuaJavaBridge.callPlatformFunc(LOGIN + "\"ann\"}");
		assertTrue(bound());
		// the folder that the logins made is emptied and made again
		assertTrue(YvVoiceSDK.createVoiceFolder());
		assertTrue(new File(YvVoiceSDK.voice_path).isDirectory());

		// The log is cleared so bound() sees only what follows; with no network the login is
		// refused with a toast.
		ShadowLog.clear();
		networkOff();
		LuaJavaBridge.callPlatformFunc(LOGIN + "\"ann\"}");
		assertEquals("网络不可用!", ShadowToast.getTextOfLatestToast());
		assertFalse(bound());
	}

	@Test
	public void recordingsAndPlaybackReachLua() throws Exception {
		LuaJavaBridge.setPlatfromListener(7);
		awaitPush("onLogin|", 1);
		LuaJavaBridge.callPlatformFunc(LOGIN + "\"ann\"}");
		LuaJavaBridge.callPlatformFunc("{\"func\":\"YvStartAudioRecord\",\"channel\":3}");
		// The recording lasts over 1.1 s, so the length it reports is at least 1000.
		Thread.sleep(1100);
		LuaJavaBridge.callPlatformFunc("{\"func\":\"YvStopAudioRecord\"}");
		// Fields after the name: [1] the voice URL, [2] the recognized text, [3] the length, [4]
		// the channel.
		String[] voice = awaitPush("onSendYvVoice|", 1).split("\\|");
		assertEquals("……", voice[2]);
		assertTrue(Integer.parseInt(voice[3]) >= 1000);
		assertEquals("3", voice[4]);

		LuaJavaBridge.callPlatformFunc("{\"func\":\"YvStartAudioRecord\",\"channel\":4}");
		LuaJavaBridge.callPlatformFunc("{\"func\":\"YvCancelAudioRecord\"}");
		// Cancelling pushes nothing: after 200 ms the pushes are still onInit, onLogin and the
		// first voice.
		LuaHost.run(200);
		assertEquals(3, pushes().size());
		LuaJavaBridge.callPlatformFunc("{\"func\":\"YvStartAudioRecord\",\"channel\":4}");
		LuaJavaBridge.callPlatformFunc("{\"func\":\"YvStopAudioRecord\"}");
		// Stopped at once, the recording has no voice: "novoice" stands for URL and text, with a
		// length of one to three digits and channel 4.
		assertTrue(awaitPush("onSendYvVoice|", 2).matches("onSendYvVoice\\|novoice\\|novoice\\|\\d{1,3}\\|4"));

		String play = "{\"func\":\"YvPlayAudioRecord\",\"url\":\"" + voice[1] + "\"}";
		// a tap on the voice that is playing stops it; once it has finished, a tap plays it again
		LuaJavaBridge.callPlatformFunc(play);
		LuaJavaBridge.callPlatformFunc(play);
		// The two taps give first a bare onFinishPlay, then one with code 0 and the finished
		// message.
		assertEquals("onFinishPlay", awaitPush("onFinishPlay", 1));
		assertEquals("onFinishPlay|0|播放完成", awaitPush("onFinishPlay", 2));
		LuaJavaBridge.callPlatformFunc(play);
		assertEquals("onFinishPlay|0|播放完成", awaitPush("onFinishPlay", 3));
		LuaJavaBridge.callPlatformFunc(play);
		assertEquals("onFinishPlay|0|播放完成", awaitPush("onFinishPlay", 4));

		networkOff();
		// An unknown URL with no network shows a toast and pushes a bare onFinishPlay.
		LuaJavaBridge.callPlatformFunc("{\"func\":\"YvPlayAudioRecord\",\"url\":\"" + voice[1] + "x\"}");
		assertEquals("当前无网络，请检查网络设置！", ShadowToast.getTextOfLatestToast());
		assertEquals("onFinishPlay", awaitPush("onFinishPlay", 5));
		LuaHost.run(200);
		// Nine pushes in all, four from login and recording and five onFinishPlay, so nothing else
		// came after.
		assertEquals(9, pushes().size());
	}
}
