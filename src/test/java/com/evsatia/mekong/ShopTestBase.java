package com.evsatia.mekong;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.evsatia.mekong.util.FormatUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** What the shop, item and cart tests share: toasts as MyToast shows them, and a session of their own. */
@Config(shadows = {ShopTestBase.FrameworkTabHost.class, ShopTestBase.FrameworkTabSpec.class})
abstract class ShopTestBase extends AppTestBase {

	/**
	 * TabHost as the framework runs it. Robolectric's own shadow finds the tab strip only through
	 * an activity the host is already attached to, so the item screen's tabs, set up in its
	 * onCreateView, would have none.
	 */
	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	/** Text of the latest toast (MyToast shows one toast object again with a new view each time). */
	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_layout_root_text)).getText().toString();
	}

	static String word(int array) {
		return FormatUtil.getLanguage(MainActivity.instance(), array);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Signs in straight at the server; gives the session cookie for call(). */
	static String session(String email, String pw) throws IOException {
		HttpURLConnection c = open("signin", "userId=" + email + "&userPw=" + pw, null);
		String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		c.getInputStream().close();
		return cookie;
	}

	/** A request in a session, for a test's own set-up. */
	static String call(String path, String form, String cookie) throws IOException {
		try (InputStream in = open(path, form, cookie).getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static HttpURLConnection open(String path, String form, String cookie) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mekong.server.url") + path).openConnection();
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return c;
	}
}
