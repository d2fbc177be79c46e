/*
 * Runs the game's main activity and keeps, in static fields, the latest instance and whether the
 * channel SDK reports a signed-in user, which static bridge and SDK code read. setLoginListener
 * has to be called after onCreate, since it hands instance to the channel SDK; its callbacks pass
 * a successful login on to PlatformSDK and start a new login after a logout. The monitor methods
 * register receivers that push battery and network changes to Lua, restart and exitGame end the
 * process, and voice SDK events arrive through handleMessageEvent.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.yunva.im.sdk.lib.event.MessageEventListener;
import com.yunva.im.sdk.lib.event.RespInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏主界面。Lua 通过 LuaJavaBridge 调用 Java，这里持有当前实例、登录状态，以及渠道SDK、语音SDK的回调。
 */
public class AppActivity extends Cocos2dxActivity implements MessageEventListener {

	static String TAG = "YYCS";

	/**
	 * Set in onCreate to the activity just created and read statically elsewhere; null until the
	 * first onCreate.
	 */
	public static AppActivity instance = null;

	// 是否已登录
	public static boolean isLoginin = false;

	/**
	 * Kept so the dialog's own buttons can dismiss it; they read it only on a click, after
	 * showMyAlert has returned and the field is set.
	 */
	private AlertDialog exitDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	/**
	 * 设置登录监听，SDK初始化成功后调用
	 */
	public static void setLoginListener() {
		// Called before onCreate has run, this would hand a null instance to the channel SDK.
		SFOnlineHelper.setLoginListener(instance, new SFOnlineLoginListener() {
			@Override
			public void onLoginSuccess(SFOnlineUser user, Object customParams) {
				// Set as soon as the channel SDK reports success, before the game server has
				// checked the token.
				isLoginin = true;
				// 登录成功，到游戏服务器验证
				PlatformSDK.onLogin(user.getId(), user.getToken(), user.getChannelId(), user.getProductCode(),
						user.getChannelUserId());
			}

			@Override
			public void onLoginFailed(String reason, Object customParams) {
				Log.e(TAG, "登录失败:" + reason);
			}

			@Override
			public void onLogout(Object customParams) {
				// 登出后重新显示登录（切换帐号）
				isLoginin = false;
				// A logout at once starts a new login on the current instance, so switching
				// accounts needs no call from Lua.
				PlatformSDK.loginSDK(instance);
			}
		});
	}

	/**
	 * 监听电池电量，变化时通知 Lua：onBattery|百分比
	 */
	public void monitorBatteryState() {
		// Every call registers one more receiver, so calling it twice pushes each change twice.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Missing extras give level 0 and scale 100; a level of 30 on a scale of 60 pushes
				// "onBattery|50", integer division dropping any fraction.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				LuaJavaBridge.pushPlatformFunc("onBattery|" + level * 100 / scale);
			}
		}, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	/**
	 * 监听网络变化，变化时通知 Lua：onNetwork|联网方式
	 */
	public void monitorNetworkState() {
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The push carries the kind of connection after the change, read anew, not
				// anything from the broadcast itself.
				LuaJavaBridge.pushPlatformFunc("onNetwork|" + LuaJavaBridge.getNetworkType());
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * 重启游戏：重新打开启动界面，结束当前进程
	 */
	public void restart() {
		Intent intent = new Intent(getApplicationContext(), AppActivity.class);
		// The application context is not an activity, so NEW_TASK is needed to start from it;
		// CLEAR_TASK drops the task's existing activities, leaving only the new one when the
		// process is killed.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 退出：先交给渠道SDK，渠道没有退出框时显示游戏自己的确认框
	 */
	@Override
	public void onBackPressed() {
		SFOnlineHelper.exit(this, new SFOnlineExitListener() {
			@Override
			public void onSDKExit(boolean exit) {
				// onSDKExit(false) means the player stays, and nothing happens.
				if (exit) {
					exitGame();
				}
			}

			@Override
			public void onNoExiterProvide() {
				// The game's own dialog: 确定 dismisses it and ends the game, 取消 only dismisses it.
				exitDialog = YileUtil.showMyAlert(AppActivity.this, "退出游戏", "确定要退出游戏吗？", "确定",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								exitDialog.dismiss();
								exitGame();
							}
						}, "取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								exitDialog.dismiss();
							}
						});
			}
		});
	}

	private void exitGame() {
		// finish comes first so the activity ends the normal way, then the process is killed at
		// once.
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 语音SDK的回调
	 */
	@Override
	public void handleMessageEvent(int msgId, RespInfo respInfo) {
		// Only the third-party login and the record, playback and recognition results are acted
		// on; every other id is just logged.
		switch (msgId) {
		case 69635:// 第三方登录
			YvVoiceSDK.handleMsgThirdLoginResp(respInfo);
			break;
		case 102402:// 录音结束
		case 102404:// 播放结束
		case 102409:// 语音识别
			// The three events share one handler, which gets msgId with a fresh Message from the
			// pool.
			YvVoiceSDK.handleMsgRecordStopResp(msgId, respInfo, Message.obtain());
			break;
		default:
			Log.e(TAG, "语音SDK回调:" + msgId);
			break;
		}
	}
}
