/*
 * Connects a Lua game layer to a voice chat SDK for login, recording, speech recognition and
 * playback. loginYvSDK stores the activity and SDK instance in static fields, then initYvSDK sets
 * up the SDK and registers listeners, so loginYvSDK must run before any other method.
 * startAudioRecord tags each recording "lite". End-of-record events reach myHandler through
 * handleMsgRecordStopResp, and recordings long enough are sent for recognition. The recognition
 * result is pushed to Lua as "onSendYvVoice|url|text|time|channel", and playback ends with
 * "onFinishPlay".
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.yaya.gson.Gson;
import com.yunva.im.sdk.lib.YvLoginInit;
import com.yunva.im.sdk.lib.core.YunvaImSdk;
import com.yunva.im.sdk.lib.event.MessageEventSource;
import com.yunva.im.sdk.lib.event.RespInfo;
import com.yunva.im.sdk.lib.model.login.ImThirdLoginResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioPlayResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecognizeResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecordResp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：语音SDK
 */
public class YvVoiceSDK {
	public static final String yvappid = "YOUR_YV_APP_ID";
	/**
	 * Built from external storage when the class loads; voice_path is the folder used when an sd
	 * card is reported.
	 */
	public static final String path = (Environment.getExternalStorageDirectory().toString() + "/DJX_yv_lite");
	public static final String voice_path = (path + "/voice");

	public static final String TAG = "YvVoiceSDK";
	/**
	 * The only channel in channelList, which loginYvSDK passes to Binding.
	 */
	public static final String channel_guild_wildcard = "0x002";

	private static final boolean isTest = false;

	private static AppActivity mActivity;
	private static String mServicesId;
	private static String appVersion;
	private static String mNickname = "";
	private static String mUid = "";

	/**
	 * Set by cancelAudioRecord and cleared by stopAudioRecord; while it is true the handler drops
	 * "lite" recordings, so a cancelled clip never reaches Lua.
	 */
	private static boolean isCancelRecord = false;
	private static boolean isMaxDuration;
	private static List<String> channelList;
	/**
	 * Together with isPlayingVoice, lets a second tap on the same url stop playback instead of
	 * restarting it.
	 */
	private static String lastPath = "";
	private static boolean isPlayingVoice = false; // 是否正在播放语音
	/**
	 * Saved when recording ends; recordTime is reused when the recognition callback builds the
	 * onSendYvVoice string.
	 */
	private static String recordPath = "";
	private static int recordTime = 0;
	/**
	 * Set by startAudioRecord and echoed back to Lua as the last field of each onSendYvVoice
	 * message.
	 */
	private static int mChannel = 2;

	private static YunvaImSdk yunvaImSdk;

	public static void addYvVoiceListener() {
		// Three of these ids (102402, 102404, 102409) have cases in myHandler; mActivity must
		// already be set by loginYvSDK.
		MessageEventSource.getSingleton().addLinstener(69635, mActivity);
		MessageEventSource.getSingleton().addLinstener(69651, mActivity);
		MessageEventSource.getSingleton().addLinstener(102402, mActivity);// 录音结束
		MessageEventSource.getSingleton().addLinstener(102404, mActivity);// 播放结束
		MessageEventSource.getSingleton().addLinstener(69654, mActivity);
		MessageEventSource.getSingleton().addLinstener(102409, mActivity);// 语音识别
	}
	
	public static void cancelAudioRecord() {
		isCancelRecord = true;
		isMaxDuration = false;
		// Stops rather than discards the recording, so an end-of-record event can still arrive;
		// isCancelRecord makes the handler ignore it.
		yunvaImSdk.stopAudioRecord();
		Log.e(TAG, "  cancelAudioRecord===================");
	}
	
	/**
	 * If the folder already exists it is deleted with YileUtil.deleteDir, old voice files and all,
	 * and made again empty.
	 */
	public static boolean createVoiceFolder() {
		boolean defaultDir = true;
		File defaultDirFile = new File(voice_path);
		if (!defaultDirFile.exists()) {
			defaultDir = defaultDirFile.mkdirs();
		} else {
			YileUtil.deleteDir(defaultDirFile);
			defaultDir = defaultDirFile.mkdirs();
		}
		return defaultDir;
	}

	public static String getVoiceFolder(final Activity activity) {
		String defaultPath = null;
		if (YileUtil.hasSdcard()) {
			defaultPath = voice_path;
		} else {
			defaultPath = activity.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "voice"
					+ File.separator;
		}
		return defaultPath;
	}

	public static void handleMsgRecordStopResp(int msgId, RespInfo respInfo, Message msg) {
		// Reuses the caller's Message: what selects the handler case, obj carries the response
		// body, and arg1 carries the result code, which the recognition case tests for 0.
		msg.what = msgId;
		msg.obj = respInfo.getResultBody();
		msg.arg1 = respInfo.getResultCode();
		myHandler.sendMessage(msg);
	}

	public static void handleMsgThirdLoginResp(RespInfo ri) {
		final ImThirdLoginResp thirdUser = (ImThirdLoginResp) ri.getResultBody();
		if (ri.getResultCode() == 0) {
			Log.e(TAG, "Login Success!! " + thirdUser.getOpenId() + ", nickname:" + thirdUser.getThirdUserName()
					+ ", account:" + thirdUser.getThirdUserId());
		} else {
			// Posted with runOnUiThread so the Toast is shown from the activity's UI thread
			// whatever thread calls this.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity.getApplicationContext(), "语音登录失败," + thirdUser.getDescribe(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void initYvSDK() {
		PackageManager manager = mActivity.getPackageManager();
		try {
			// If the package lookup fails, appVersion stays null and is passed to setAppVesion
			// unchanged.
			appVersion = manager.getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		createVoiceFolder(); // 创建自定义目录,生成文件夹,必须要，语音文件存放
		
		// Default id; loginYvSDK overwrites it only after its non-empty checks pass.
		mServicesId = "1";
		
		// A fresh list on each init, so repeated logins do not pile up duplicate channels.
		channelList = new ArrayList<String>();
		channelList.add(channel_guild_wildcard);
 
		YvLoginInit.context = mActivity;
		YvLoginInit.initApplicationOnCreate(mActivity.getApplication(), YvVoiceSDK.yvappid);
		
		String voiceFolder = getVoiceFolder(mActivity);
		
		yunvaImSdk.init(mActivity, yvappid, voiceFolder, isTest);
		yunvaImSdk.setAppVesion(appVersion);
		
		Log.e(TAG, "-------->>> initYvSDK(), path: " + voiceFolder + ", appid:" + yvappid
				+ ", appver:" + appVersion + ", isTest:" + isTest);
		
		addYvVoiceListener();
	}
	
	public static void loginYvSDK(Activity activity, String servicesId, String nickname, String uid) {
		// Both static fields are assigned here first; initYvSDK and the other methods dereference
		// them.
		mActivity = (AppActivity)activity;
		yunvaImSdk = YunvaImSdk.getInstance();
		//判断网络状态
		if (!YileUtil.checkNetState(mActivity)) {
			Toast.makeText(mActivity, "网络不可用!", Toast.LENGTH_SHORT).show();
			return;
		}

		// Runs before the argument check, so the SDK is initialised even when binding is refused
		// for empty values.
		initYvSDK();

		if (TextUtils.isEmpty(servicesId) || TextUtils.isEmpty(nickname) || TextUtils.isEmpty(uid)) {
			Toast.makeText(mActivity, "绑定语音用户为空!", Toast.LENGTH_SHORT).show();
			return ;
		}

		mServicesId = servicesId;
		mNickname = nickname;
		mUid = uid;
		
		final TtInfo user = new TtInfo();
		user.uid = YvVoiceSDK.mUid;
		user.nickname = YvVoiceSDK.mNickname;
		
		// Gson serialises TtInfo's fields, e.g. uid "42" and nickname "Bob" give
		// {"uid":"42","nickname":"Bob"}.
		String ext = new Gson().toJson(user);
		
		yunvaImSdk.Binding(ext, YvVoiceSDK.mServicesId, channelList);
		
		// 录音的最大时长设置(录音时长，是否自动上传到语音服务器)
		// 第一个参数(time)为录音最大时长，单位：秒 ；
		// 第二个参数(isAutoUpLoad)说明：是否立即上传语音到语音服务器(true上传,false不上传)
		yunvaImSdk.setRecordMaxDuration(60, false);
	}

	public static void logoutYvSDK() {
		// Unlike removeYvVoiceListener, this logs out and does not call release.
		MessageEventSource.getSingleton().removeLinstener(mActivity);

		yunvaImSdk.clearCache();

		yunvaImSdk.logout();
	}

	public static void playAudioRecord(String url) {
		// Called first on every path, so at most one clip plays at a time.
		yunvaImSdk.stopPlayAudio();
		// Same url twice: if it is still playing, the second tap stops it and reports
		// onFinishPlay; if it has finished, the tap plays it again.
		if (lastPath.equals(url)) {
			if (isPlayingVoice) {
				isPlayingVoice = false;
				Log.e(TAG, "old is Playing ....");
				YileUtil.muteAudioFocus(mActivity, false);
				
				LuaJavaBridge.pushPlatformFunc("onFinishPlay");
			} else {
				YileUtil.muteAudioFocus(mActivity, true);
				String filePath = voice_path + YileUtil.getNewFileNameByUrl(url) + ".amr";
				// The network check only matters when no cached copy of the clip exists.
				if (!yunvaImSdk.isCacheFileExist(url)) {
					// no net
					if (!YileUtil.checkNetState(mActivity)) {
						Toast.makeText(mActivity, "当前无网络，请检查网络设置！", Toast.LENGTH_SHORT).show();
						YileUtil.muteAudioFocus(mActivity, false);
						LuaJavaBridge.pushPlatformFunc("onFinishPlay");
						
						return;
					}
				}

				Log.e(TAG, "第二次点 voiceUrl: " + url + ", fullPath:" + filePath + "...");

				yunvaImSdk.playAudio(url, "", "");
				isPlayingVoice = true;
				lastPath = url;
			}
		} else {
			YileUtil.muteAudioFocus(mActivity, true);
			
			//判断缓存文件是否存在或者网络是否可用
			if (!yunvaImSdk.isCacheFileExist(url) && !YileUtil.checkNetState(mActivity)) {
				Toast.makeText(mActivity, "当前无网络，请检查网络设置！", Toast.LENGTH_SHORT).show();
				YileUtil.muteAudioFocus(mActivity, false);
				LuaJavaBridge.pushPlatformFunc("onFinishPlay");
				
				return;
			}
			Log.e(TAG, "第一次点 voiceUrl:" + url + ", filePath:" + voice_path + YileUtil.getNewFileNameByUrl(url) + ".amr");
			yunvaImSdk.playAudio(url, "", "");
			isPlayingVoice = true;
			lastPath = url;
		}
	}
	
	public static void removeYvVoiceListener() {
		MessageEventSource.getSingleton().removeLinstener(mActivity);
		yunvaImSdk.clearCache();
		yunvaImSdk.release();
	}

	/**
	 * Stops playback and any running recording before starting, so each new recording begins from
	 * a clean state.
	 */
	public static void startAudioRecord(int channel) {
		mChannel = channel;
		YileUtil.muteAudioFocus(mActivity, true);
		isMaxDuration = false;
		//1--开始录音时调用
		yunvaImSdk.stopPlayAudio();
		yunvaImSdk.stopAudioRecord();
		
		//startAudioRecord 第一个参数可以使用filename参数，第二个参数ext用json格式封装，可以携带渠道等信息,方便回调区别
		if (!yunvaImSdk.startAudioRecord("", "lite",(byte) 0)) {
			Toast.makeText(mActivity, "请开启系统录音权限！", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void stopAudioRecord() {
		isCancelRecord = false;
		if (!isMaxDuration) {
			isMaxDuration = false;
			yunvaImSdk.stopAudioRecord();
			Log.e(TAG, "  stopAudioRecord===================");
		}
	}
	
	private static Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
			// 语音录制完成
			case 102402:
				ImAudioRecordResp audioRecordResp = (ImAudioRecordResp) msg.obj;

				if (audioRecordResp.getExt().equals("lite")) {
					if (!isCancelRecord) {
						// Recordings with a time under 1000 skip recognition and send
						// placeholders, e.g. time 600 on channel 2 gives
						// "onSendYvVoice|novoice|novoice|600|2".
						if (audioRecordResp.getTime() >= 1000) {
							Log.e(TAG,audioRecordResp.getExt()+",path:  " + audioRecordResp.getStrfilepath() 
									+", time:"+audioRecordResp.getTime());
		
							recordTime = audioRecordResp.getTime();
							recordPath = audioRecordResp.getStrfilepath();
		
							yunvaImSdk.setSpeech_language(1, 0);
							// TAG is embedded in the ext so the 102409 case can recognise its own
							// requests.
							String ext = new Gson().toJson(new RecognizeBean(TAG, audioRecordResp.getStrfilepath()));
							Log.e(TAG, "开始语音识别," + audioRecordResp.getStrfilepath() + ",ext:" + ext);
							yunvaImSdk.startAudioRecognizeAndReturnUrl(audioRecordResp.getStrfilepath(), ext);
						} else {
							
							LuaJavaBridge.pushPlatformFunc("onSendYvVoice|novoice|novoice|" + audioRecordResp.getTime() + "|" + mChannel);
						}
					}
				}
				break;
			// 播放语音的回调
			case 102404:
				// Clears the toggle state so the next tap on the same url starts playback again.
				isPlayingVoice = false;
				YileUtil.muteAudioFocus(mActivity, false);
				ImAudioPlayResp audioPlayResp = (ImAudioPlayResp) msg.obj;
				
				LuaJavaBridge.pushPlatformFunc("onFinishPlay|" + audioPlayResp.getResult() + "|" + audioPlayResp.getDescribe());
				
				break;
			// 语音识别的回调
			case 102409:
				ImAudioRecognizeResp audioRecognizeResp = (ImAudioRecognizeResp) msg.obj;
				RecognizeBean recog = new Gson().fromJson(audioRecognizeResp.getExt(), RecognizeBean.class);
				Log.e(TAG, "语音识别返回：" + recog.getTag() + ",path:" + recog.getExt() + ",recordPath:" + recordPath
						+ ",getUrl:" + audioRecognizeResp.getUrl());
		
				if (recog.getTag().equals(TAG)) {
					// Kept when arg1 is non-zero, so a failed recognition still delivers the url,
					// time and channel.
					String msgString = "……";
					if (msg.arg1 == 0) {
						msgString = audioRecognizeResp.getResultInfo();
						Log.e(TAG, "语音识别成功！msg:" + msgString + ",url:" + audioRecognizeResp.getUrl()
								+ ",channel:" + mChannel);
					}
					
					LuaJavaBridge.pushPlatformFunc("onSendYvVoice|" + audioRecognizeResp.getUrl() 
							+ "|" + msgString + "|" + recordTime + "|" + mChannel);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Serialised by Gson into the ext string passed to Binding at login.
	 */
	public static class TtInfo {
		String uid;
		String nickname;
	}
}
