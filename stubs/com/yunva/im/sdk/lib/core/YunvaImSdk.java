/*
 * Stand-in for the voice-chat SDK (com.yunva.im.sdk.lib), whose service, server and microphone are not
 * rebuilt here. What this machine can do is done for real: a recording is timed from start to stop and
 * written as an AMR file of silence into the folder given to init; "uploading" copies it into the cache
 * beside it, and its URL is that cached file's; playback plays what the cache holds. No recogniser runs
 * here, so recognition answers with a non-zero code and no text. Each answer goes out as the SDK's event.
 */
package com.yunva.im.sdk.lib.core;

import android.content.Context;

import com.yunva.im.sdk.lib.event.MessageEventSource;
import com.yunva.im.sdk.lib.event.RespInfo;
import com.yunva.im.sdk.lib.model.login.ImThirdLoginResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioPlayResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecognizeResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecordResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YunvaImSdk {
	private static final String FILE_URL = "file://";
	private static YunvaImSdk instance;

	private File folder;
	private File cache;
	private File recordFile;
	private String recordExt;
	private long recordStart;

	public static synchronized YunvaImSdk getInstance() {
		if (instance == null) {
			instance = new YunvaImSdk();
		}
		return instance;
	}

	public void init(Context context, String appId, String folderPath, boolean isTest) {
		folder = new File(folderPath);
		cache = new File(folder, "cache");
		cache.mkdirs();
	}

	public void setAppVesion(String appVersion) {
	}

	/** Signs the game's user in: the answer (event 69635) names the user of the ext JSON. */
	public void Binding(String ext, String serviceId, List<String> channels) {
		try {
			JSONObject user = new JSONObject(ext);
			String uid = user.getString("uid");
			send(69635, 0, new ImThirdLoginResp("yv" + serviceId + "_" + uid, user.getString("nickname"), uid, ""));
		} catch (JSONException e) {
			send(69635, 1, new ImThirdLoginResp("", "", "", "用户信息有误"));
		}
	}

	public void setRecordMaxDuration(int seconds, boolean isAutoUpload) {
	}

	public boolean startAudioRecord(String fileName, String ext, byte type) {
		recordStart = System.currentTimeMillis();
		recordExt = ext;
		recordFile = new File(folder, (fileName.isEmpty() ? String.valueOf(recordStart) : fileName) + ".amr");
		return true;
	}

	/** Ends the recording that is running, if any: the file and its length go out as event 102402. */
	public void stopAudioRecord() {
		if (recordFile == null) {
			return;
		}
		File file = recordFile;
		recordFile = null;
		int time = (int) (System.currentTimeMillis() - recordStart);
		try {
			folder.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write("#!AMR\n".getBytes());
			// one empty AMR frame for each 20 ms
			for (int i = 0; i < time / 20; i++) {
				out.write(0x7C);
			}
			out.close();
			send(102402, 0, new ImAudioRecordResp(recordExt, file.getAbsolutePath(), time));
		} catch (IOException e) {
			send(102402, 1, new ImAudioRecordResp(recordExt, "", time));
		}
	}

	/** "Uploads" the file into the cache; the answer (event 102409) carries its URL and no text. */
	public void startAudioRecognizeAndReturnUrl(String path, String ext) {
		File cached = new File(cache, new File(path).getName());
		try {
			cache.mkdirs();
			Files.copy(new File(path).toPath(), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
			send(102409, 1, new ImAudioRecognizeResp(ext, FILE_URL + cached.getAbsolutePath(), ""));
		} catch (IOException e) {
			send(102409, 1, new ImAudioRecognizeResp(ext, "", ""));
		}
	}

	public boolean isCacheFileExist(String url) {
		if (!url.startsWith(FILE_URL)) {
			return false;
		}
		File file = new File(url.substring(FILE_URL.length()));
		return file.isFile() && file.getParentFile().equals(cache);
	}

	public void playAudio(String url, String filePath, String ext) {
		if (isCacheFileExist(url)) {
			send(102404, 0, new ImAudioPlayResp(0, "播放完成"));
		} else {
			send(102404, 1, new ImAudioPlayResp(1, "语音文件不存在"));
		}
	}

	public void stopPlayAudio() {
	}

	public void clearCache() {
		File[] files = cache == null ? null : cache.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public void setSpeech_language(int language, int outLanguage) {
	}

	public void logout() {
	}

	public void release() {
	}

	private void send(int msgId, int code, Object body) {
		MessageEventSource.getSingleton().sendMessage(msgId, new RespInfo(code, body));
	}
}
