/*
 * Stand-in for the voice-chat SDK (com.yunva.im.sdk.lib), whose service, server and microphone are not
 * rebuilt here: the uploaded recording's URL and its recognised text (event 102409).
 */
package com.yunva.im.sdk.lib.model.tool;

public class ImAudioRecognizeResp {
	private final String ext;
	private final String url;
	private final String resultInfo;

	public ImAudioRecognizeResp(String ext, String url, String resultInfo) {
		this.ext = ext;
		this.url = url;
		this.resultInfo = resultInfo;
	}

	public String getExt() {
		return ext;
	}

	public String getUrl() {
		return url;
	}

	public String getResultInfo() {
		return resultInfo;
	}
}
