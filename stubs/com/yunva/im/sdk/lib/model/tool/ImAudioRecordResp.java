/*
 * Stand-in for the voice-chat SDK (com.yunva.im.sdk.lib), whose service, server and microphone are not
 * rebuilt here: the end of a recording (event 102402).
 */
package com.yunva.im.sdk.lib.model.tool;

public class ImAudioRecordResp {
	private final String ext;
	private final String strfilepath;
	private final int time;

	public ImAudioRecordResp(String ext, String strfilepath, int time) {
		this.ext = ext;
		this.strfilepath = strfilepath;
		this.time = time;
	}

	public String getExt() {
		return ext;
	}

	public String getStrfilepath() {
		return strfilepath;
	}

	public int getTime() {
		return time;
	}
}
