/*
 * Tests paying, role data and the game's own exit dialog through callPlatformFunc. Paying is
 * checked on the order the channel SDK records in SFOnlineHelper.lastOrder and, once
 * setPaysForTest(true) lets it pay, on the push and toast of a success.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import com.ml.yycs.yijie.R;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;

import java.net.URLEncoder;

import org.cocos2dx.host.LuaHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayAndExitTest extends GameTest {

	/**
	 * The start of a submitExtendData call, left open so each test adds the remaining fields and
	 * the closing brace.
	 */
	private static final String ROLE = "{\"func\":\"submitExtendData\",\"roleId\":\"r1\",\"roleName\":\"ann\",\"roleLevel\":\"3\",\"zoneId\":\"2\"";

	@Test
	public void payChargesPriceTimesCountForTheLastRole() throws Exception {
		LuaJavaBridge.setPlatfromListener(7);
		awaitPush("onLogin|", 1);
		// The role submitted here is the one the order then names.
		LuaJavaBridge.callPlatformFunc(ROLE + ",\"zoneName\":\"二区\"}");
		String pay = "{\"func\":\"pay\",\"goodsname\":\"元宝\",\"goodsprice\":6,\"goodsnumber\":2,\"serverid\":2,\"account\":\"42\"}";
		LuaJavaBridge.callPlatformFunc(pay);
		// The amount is price times count in hundredths, 6 × 2 × 100 = 1200; then come the goods
		// name, a count of 1, the URL-encoded server and role ids, the callback URL built on the
		// login URL, and the role data.
		assertEquals("1200|元宝|1|" + URLEncoder.encode("serverId=2&roleId=r1", "UTF-8") + "|"
				+ activity.getString(R.string.userlogin_url) + "/orderCallBack|roleId=r1&roleName=ann&roleLevel=3&zoneId=2&zoneName=二区",
				SFOnlineHelper.lastOrder);
		// Without a pay service the order ends unpaid, and a toast says so.
		assertEquals("支付未完成：此处没有支付服务", ShadowToast.getTextOfLatestToast());

		SFOnlineHelper.setPaysForTest(true);
		try {
			LuaJavaBridge.callPlatformFunc(pay);
			assertEquals("onPay|true", awaitPush("onPay|", 1));
			assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		} finally {
			// Reset in finally so later tests get the default back even when an assertion fails.
			SFOnlineHelper.setPaysForTest(false);
		}
	}

	@Test
	public void roleDataWithAFieldMissingChangesNothing() {
		LuaJavaBridge.callPlatformFunc(ROLE + ",\"zoneName\":\"二区\"}");
		// This call lacks the level and zone fields, so the role stored before stays.
		LuaJavaBridge.callPlatformFunc("{\"func\":\"submitExtendData\",\"roleId\":\"r9\",\"roleName\":\"bob\"}");
		assertEquals("r1", PlatformSDK.mRoleId);
		assertEquals("2", PlatformSDK.mZoneId);
	}

	@Test
	public void showExitAsksBeforeTheGameEnds() throws Exception {
		LuaJavaBridge.callPlatformFunc("{\"func\":\"showExit\"}");
		Dialog dialog = ShadowDialog.getLatestDialog();
		StringBuilder texts = new StringBuilder();
		LuaHost.collectTexts(dialog.getWindow().getDecorView(), texts);
		assertEquals(" [退出游戏] [确定要退出游戏吗？] [确定] [取消]", texts.toString());
		((Button) dialog.findViewById(R.id.alert_negative)).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		LuaJavaBridge.callPlatformFunc("{\"func\":\"showExit\"}");
		((Button) ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive)).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
