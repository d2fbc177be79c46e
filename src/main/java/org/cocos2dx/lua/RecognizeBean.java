/*
 * Immutable pair of tag and ext, set once by the constructor and only read back through its two
 * getters.
 */
package org.cocos2dx.lua;

/**
 * 语音识别的附加信息：tag 标明是谁发起的识别，ext 为录音文件路径。Gson 将其转为 JSON 随识别请求发出，
 * 识别结果返回时再转回。
 */
public class RecognizeBean {

	private String tag;
	private String ext;

	public RecognizeBean(String tag, String ext) {
		this.tag = tag;
		this.ext = ext;
	}

	public String getTag() {
		return tag;
	}

	public String getExt() {
		return ext;
	}
}
