/*
 * Starts the app with the language index from the mekong.language property and prints the simple
 * name of the screen it reaches and the server URL. It then walks the main content view tree and
 * prints every visible, non-empty text, indented two spaces per level of depth.
 */
package com.evsatia.mekong;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): the app from its launcher on a first start, against the server
 * stand-in, with the language -Dmekong.language (an index of langageArray; 1, English, by default)
 * picked in the language dialog, on to the main menu; prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MekongStart extends AppTestBase {

	@Test
	public void start() {
		MainActivity main = startApp(Integer.getInteger("mekong.language", 1));
		System.out.println("== " + current(main).getClass().getSimpleName() + " on " + System.getProperty("mekong.server.url"));
		print(main.findViewById(R.id.main_content), "");
	}

	/**
	 * Returns at once for any view that is not VISIBLE, so its whole subtree is skipped. A
	 * TextView with empty text prints nothing, but a ViewGroup is still searched.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
