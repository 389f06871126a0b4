/*
 * Stand-in for the Kakao link SDK's message builder (com.kakao), which no package registry
 * serves. It collects the parts the app adds into one JSON message text.
 */
package com.kakao;

import org.json.JSONException;
import org.json.JSONObject;

public class KakaoTalkLinkMessageBuilder {

	private final JSONObject message = new JSONObject();

	KakaoTalkLinkMessageBuilder(String appKey) {
		put("appkey", appKey);
	}

	public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
		put("text", required(text));
		return this;
	}

	public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) throws KakaoParameterException {
		JSONObject image = new JSONObject();
		try {
			image.put("src", required(src)).put("width", width).put("height", height);
		} catch (JSONException e) {
			throw new KakaoParameterException(e.getMessage());
		}
		put("image", image);
		return this;
	}

	public KakaoTalkLinkMessageBuilder addAppButton(String text, String appActionUrl) throws KakaoParameterException {
		JSONObject button = new JSONObject();
		try {
			button.put("text", required(text)).put("url", required(appActionUrl));
		} catch (JSONException e) {
			throw new KakaoParameterException(e.getMessage());
		}
		put("appButton", button);
		return this;
	}

	public String build() throws KakaoParameterException {
		if (!message.has("text") && !message.has("image"))
			throw new KakaoParameterException("empty message");
		return message.toString();
	}

	private static String required(String value) throws KakaoParameterException {
		if (value == null || value.length() == 0)
			throw new KakaoParameterException("empty value");
		return value;
	}

	private void put(String key, Object value) {
		try {
			message.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
