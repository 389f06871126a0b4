/*
 * Bridges the WebView CookieManager and Apache DefaultHttpClient instances. Before a request,
 * syncCookiesFromAppCookieManager copies the stored cookies into the client. Afterwards,
 * syncCookiesToAppCookieManager writes the client's cookies back. Sign-in state comes from the
 * JSESSIONID cookie for SERVER_URL. signOut stores that cookie with an empty value, and both
 * session() and the copy-in step treat an empty value as absent. Every method is synchronized on
 * the class, so worker threads never interleave these steps.
 */
package com.evsatia.mekong.base;

import android.net.Uri;
import android.webkit.CookieManager;

import com.evsatia.mekong.constant.CommonConstant;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Keeps the app's cookies in android.webkit.CookieManager (shared with the WebViews) and copies
 * them into and out of the Apache clients around each request. Called from worker threads.
 */
public class MySyncManager {

	private static final String SESSION_COOKIE = "JSESSIONID";

	/** Signed in while a non-empty session cookie for the server is stored. */
	public static synchronized boolean isSignin() {
		return session().length() > 0;
	}

	/** Ends the session and drops the signed-out user's cached profile. */
	public static synchronized void signOut() {
		CommonConstant.MY_CASH_POINT_JSONOBJECT = null;
		// The cookie is overwritten with an empty value rather than removed. session() then
		// returns "" and isSignin() returns false.
		CookieManager.getInstance().setCookie(CommonConstant.SERVER_URL, SESSION_COOKIE + "=; path=/");
	}

	/** Loads the stored cookies for url into the client's cookie store. */
	public static synchronized void syncCookiesFromAppCookieManager(String url, DefaultHttpClient client) {
		String cookies = CookieManager.getInstance().getCookie(url);
		if (cookies == null)
			return;
		String host = Uri.parse(url).getHost();
		// The stored text looks like "a=1; b=2". The limit of 2 keeps any '=' inside a value, so
		// "a=b=c" becomes name a and value b=c.
		for (String pair : cookies.split(";")) {
			String[] kv = pair.trim().split("=", 2);
			// a signed-out session is stored with an empty value and is not sent
			if (kv.length < 2 || kv[1].length() == 0)
				continue;
			BasicClientCookie cookie = new BasicClientCookie(kv[0], kv[1]);
			// The domain is the URL's host and the path is "/", so the client sends the cookie for
			// every path on that host.
			cookie.setDomain(host);
			cookie.setPath("/");
			client.getCookieStore().addCookie(cookie);
		}
	}

	/** Stores the client's cookies (they may have changed with the response) for url. */
	public static synchronized void syncCookiesToAppCookieManager(String url, DefaultHttpClient client) {
		for (Cookie cookie : client.getCookieStore().getCookies()) {
			// A cookie with no path is stored under "/".
			String path = cookie.getPath() == null ? "/" : cookie.getPath();
			CookieManager.getInstance().setCookie(url, cookie.getName() + "=" + cookie.getValue() + "; path=" + path);
		}
	}

	/** The session cookie's value for the server, "" when there is none. */
	public static synchronized String session() {
		String cookies = CookieManager.getInstance().getCookie(CommonConstant.SERVER_URL);
		if (cookies != null) {
			for (String pair : cookies.split(";")) {
				String[] kv = pair.trim().split("=", 2);
				// The first JSESSIONID pair found wins, and its value is returned trimmed.
				if (kv.length == 2 && SESSION_COOKIE.equals(kv[0]))
					return kv[1].trim();
			}
		}
		return "";
	}
}
