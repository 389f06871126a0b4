/*
 * Stand-in for the Kakao link SDK's KakaoLink (com.kakao), which no package registry serves.
 * It reads the app key from the manifest meta-data com.kakao.sdk.AppKey and hands a built
 * message to the KakaoTalk app (com.kakao.talk) with a kakaolink:// VIEW intent.
 */
package com.kakao;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class KakaoLink {

	private static final String APP_KEY_META = "com.kakao.sdk.AppKey";
	private static final String TALK_PACKAGE = "com.kakao.talk";

	private final String appKey;

	private KakaoLink(String appKey) {
		this.appKey = appKey;
	}

	public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
		Object key = null;
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			key = meta == null ? null : meta.get(APP_KEY_META);
		} catch (PackageManager.NameNotFoundException e) {
			// handled below as a missing key
		}
		if (key == null || key.toString().length() == 0)
			throw new KakaoParameterException("no " + APP_KEY_META + " meta-data in the manifest");
		return new KakaoLink(key.toString());
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder(appKey);
	}

	public void sendMessage(String linkMessage, Context context) throws KakaoParameterException {
		Uri uri = Uri.parse("kakaolink://send").buildUpon()
				.appendQueryParameter("appkey", appKey)
				.appendQueryParameter("msg", linkMessage).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(TALK_PACKAGE);
		if (intent.resolveActivity(context.getPackageManager()) == null)
			throw new KakaoParameterException("KakaoTalk is not installed");
		context.startActivity(intent);
	}
}
