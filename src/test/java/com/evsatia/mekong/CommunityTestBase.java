package com.evsatia.mekong;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evsatia.mekong.fragment.BoardListFragment;
import com.evsatia.mekong.fragment.InformationListFragment;
import com.evsatia.mekong.util.FormatUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;

/** What the board, information and contact tests share: server calls as a user, menus, lists, toasts. */
abstract class CommunityTestBase extends AppTestBase {

	/**
	 * The list pages keep their fragments in static maps for reuse while shown; the screens of
	 * earlier tests are never stopped, so a test starts with the maps empty, as a new process does.
	 */
	@Before
	public void forgetListPages() throws ReflectiveOperationException {
		for (Field f : new Field[] {BoardListFragment.class.getDeclaredField("iBoardListFragment"),
				InformationListFragment.class.getDeclaredField("iInformationListFragment")}) {
			f.setAccessible(true);
			((Map<?, ?>) f.get(null)).clear();
		}
	}

	/** A request straight to the server with a session cookie; the answer's data object. */
	static JSONObject call(String path, String form, String cookie) throws IOException, JSONException {
		return new JSONObject(post(path, form, cookie)).getJSONObject("data");
	}

	static String text(int array) {
		return FormatUtil.getLanguage(MainActivity.instance(), array);
	}

	static String shown(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String shown(android.app.Activity screen, int id) {
		return shown(screen.getWindow().getDecorView(), id);
	}

	/** The next screen the app started, as its class name. */
	static String started(MainActivity main) {
		Intent next = shadowOf(main).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Taps the tab at `index` of a tab strip. */
	static void tab(View strip, int index) {
		click(((ViewGroup) ((ViewGroup) strip).getChildAt(0)).getChildAt(index));
	}

	/** The list on the shown screen's tab page for a category. */
	static ListView page(MainActivity main, String category, int list) {
		for (android.support.v4.app.Fragment f : current(main).getChildFragmentManager().getFragments())
			if (f.isAdded() && category.equals(f.getArguments().getString("category")))
				return (ListView) f.getView().findViewById(list);
		throw new AssertionError("no page " + category);
	}

	/** Taps the list row whose item has the given id. */
	static void tapRow(ListView list, long id) throws JSONException {
		for (int i = 0; i < list.getCount(); i++) {
			if (((JSONObject) list.getItemAtPosition(i)).getLong("id") == id) {
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + id);
	}

	/** A finger tapping the view. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** A finger dragging the list upward to its end. */
	static void drag(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() - 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 2, 0));
		idle();
	}
}
