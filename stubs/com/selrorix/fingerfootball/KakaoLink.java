/*
 * Working replacement for Kakao's link helper (KakaoLink), which no registry serves: it builds
 * the kakaolink://sendurl intent that KakaoTalk handles, and starts it.
 */
package com.selrorix.fingerfootball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class KakaoLink {

	private static final String KAKAO_LINK_URL = "kakaolink://sendurl";

	private final Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(KAKAO_LINK_URL));
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public void openKakaoLink(Activity activity, String url, String message, String appId,
			String appVer, String appName, String encoding) {
		String link = KAKAO_LINK_URL + "?msg=" + encode(message, encoding)
				+ "&url=" + encode(url, encoding)
				+ "&appid=" + encode(appId, encoding)
				+ "&appver=" + encode(appVer, encoding)
				+ "&appname=" + encode(appName, encoding)
				+ "&type=link&apiver=2.0";
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	private static String encode(String value, String encoding) {
		try {
			return URLEncoder.encode(value != null ? value : "", encoding);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(encoding, e);
		}
	}
}
