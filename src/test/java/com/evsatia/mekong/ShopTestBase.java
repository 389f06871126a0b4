/*
 * Gives the shop, item and cart tests two Robolectric shadows for TabHost and TabSpec, plus small
 * helpers. The helpers look up a localized word, read a TextView's text and send a request.
 */
package com.evsatia.mekong;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.evsatia.mekong.util.FormatUtil;

import java.io.IOException;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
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

	// With @Implements and no methods of its own, this shadow lets TabSpec run its framework code.
	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	// The text comes from FormatUtil.getLanguage, using the running MainActivity instance and the
	// given array id.
	static String word(int array) {
		return FormatUtil.getLanguage(MainActivity.instance(), array);
	}

	// Throws ClassCastException if the view with that id is not a TextView.
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A request in a session, for a test's own set-up. */
	static String call(String path, String form, String cookie) throws IOException {
		// Passes the arguments straight to post and returns its result.
		return post(path, form, cookie);
	}

}
