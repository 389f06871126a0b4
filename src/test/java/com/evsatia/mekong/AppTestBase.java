/*
 * Shared set-up and helpers for the app's Robolectric tests. A static block starts one StubServer
 * per class loading unless the mekong.server.url property is already set, and every helper that
 * talks to the server builds its URL from that property. Before each test, AsyncTasks are made to
 * run on the thread that starts them, so their work is done at once and only idle() is needed to
 * deliver their results on the main looper. The other helpers drive the app as a user would, or
 * post straight to the server, with session() giving a cookie that the three-argument post() sends
 * back.
 */
package com.evsatia.mekong;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatia.mekong.stubserver.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * What the app's tests share: one server stand-in for the run (CommonConstant reads its address
 * once), AsyncTasks run where they start, and the app started as a user starts it.
 */
public abstract class AppTestBase {
	static final String DEMO_USER = "demo@example.com";
	static final String DEMO_PASSWORD = "demo";
	/**
	 * Combined with System.nanoTime() in newUser, so every registered email differs within one run
	 * and also from users left on the server by earlier runs.
	 */
	private static final AtomicInteger users = new AtomicInteger();

	static {
		// A server is started only when no address was given, so a run can point the tests at
		// another server through the system property.
		if (System.getProperty("mekong.server.url") == null) {
			try {
				System.setProperty("mekong.server.url", StubServer.start(0).getBaseUrl());
			} catch (IOException e) {
				// A static initializer cannot throw a checked exception, so the IOException is
				// wrapped and the class then fails to initialize.
				throw new IllegalStateException(e);
			}
		}
	}

	@Before
	public void runTasksInline() {
		// AsyncTasks run where they are started; their results wait for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Runs everything queued on the paused main looper, such as AsyncTask results and posted
	 * fragment transactions, so that the asserts after an action see the settled screen.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first start: intro, the language at `language` picked in its dialog, intro again, main menu. */
	static MainActivity startApp(int language) {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		Intent next = shadowOf(intro).getNextStartedActivity();
		LanguaageSelectActvity select = Robolectric.buildActivity(LanguaageSelectActvity.class, next).setup().get();
		// Taps the item at index language in the newest AlertDialog, so the index follows the
		// dialog's item order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(language);
		// Intro is built again from the intent that the language screen started, and its own next
		// intent then leads to MainActivity.
		intro = Robolectric.buildActivity(IntroActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
		idle();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
		idle();
		return main;
	}

	static Fragment current(MainActivity main) {
		// MainActivity swaps its screens in R.id.main_content, so this is the screen the user
		// currently sees.
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	/** A Google account on the device, as the sign-in and sign-up screens list them. */
	static void addGoogleAccount(String email) {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
	}

	/** A new user registered on the server, with its Google account on the device; the password is "pw". */
	static String newUser() throws IOException {
		// For example, the third call in a run gives "user3_<nanoTime>@example.com".
		String email = "user" + users.incrementAndGet() + "_" + System.nanoTime() + "@example.com";
		post("signup", "userId=" + URLEncoder.encode(email, "UTF-8") + "&userPw=pw&name=Tester&phone=01011112222&country=kr&lang=USA&push=N&prflURL=");
		addGoogleAccount(email);
		return email;
	}

	/** Signs in through LoginActivity as a user does: account picked, password typed, button pressed. */
	static LoginActivity signIn(String email, String password) {
		// The account must exist before LoginActivity is built, because its spinner is filled from
		// the device's accounts.
		addGoogleAccount(email);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Spinner accounts = (Spinner) login.findViewById(R.id.login_id_input);
		// When no item matches the email, the spinner keeps its default selection. When several
		// match, the last one is selected.
		for (int i = 0; i < accounts.getCount(); i++) {
			if (email.equals(accounts.getItemAtPosition(i))) {
				accounts.setSelection(i);
			}
		}
		idle();
		((EditText) login.findViewById(R.id.login_pw_input)).setText(password);
		click(login.findViewById(R.id.login_btn_linear));
		return login;
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	/** A request straight to the server stand-in, for a test's own set-up or checks. */
	static String post(String path, String form) throws IOException {
		return post(path, form, null);
	}

	/** The same in the session of a cookie from session(). */
	static String post(String path, String form, String cookie) throws IOException {
		// The path is appended to the base URL as it stands, so callers pass it without a leading
		// slash, e.g. "board/" + id.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mekong.server.url") + path).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		// Setting doOutput makes HttpURLConnection send the form as a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// HttpURLConnection throws an IOException here for an error status, so a rejected request
		// fails the test instead of returning a body.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The user's session cookie from the server's sign-in, for a test's own set-up and checks. */
	static String session(String email, String password) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mekong.server.url") + "signin").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("userId=" + URLEncoder.encode(email, "UTF-8") + "&userPw=" + password).getBytes(StandardCharsets.UTF_8));
		// Closing the input stream after getInputStream ensures the request has been sent and the
		// response headers have been read.
		c.getInputStream().close();
		// Keeps only the name=value part before the first ';', the form a Cookie header expects.
		// With no Set-Cookie header this line throws a NullPointerException.
		return c.getHeaderField("Set-Cookie").split(";")[0];
	}

	/** Opens the side menu from the header and taps an entry, by group and child as the menu lists them. */
	static void menu(MainActivity main, int group, int child) {
		click(main.findViewById(R.id.btn_list));
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
		// A child only has a flat list position while its group is expanded, so the group is
		// expanded before the position is looked up.
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		idle();
	}

	/** The text of the app's latest toast (MyToast shows one toast object again with a new view each time). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Returns null when no toast has been shown; otherwise returns the text of
		// R.id.toast_layout_root_text in the toast's current view.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_layout_root_text)).getText().toString();
	}
}
