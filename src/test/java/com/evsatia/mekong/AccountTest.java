/*
 * Runs the login and register screens under Robolectric against the server at
 * CommonConstant.SERVER_URL. It checks both what the user sees, through toasts, button labels and
 * popups, and what the server then holds. Server state is read back over plain HTTP: profile posts
 * about/update with the id alone, and get sends about/me with the cookie the app stored in the
 * WebView CookieManager. Image picks are answered by Gallery, a ContentProvider that returns one
 * row naming a PNG written to the cache directory. receivePickWithinTenSeconds keeps a pick that
 * blocks from hanging the run.
 */
package com.evsatia.mekong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatia.mekong.base.MySyncManager;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.util.FormatUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Sign-in, password mail, sign-up (its image and terms) and sign-out, as the login and register screens run them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

	/**
	 * Reads the text from the custom layout's toast_layout_root_text view, so it only works for
	 * toasts built with that layout.
	 */
	static String text(Toast t) {
		return ((TextView) t.getView().findViewById(R.id.toast_layout_root_text)).getText().toString();
	}

	/**
	 * Resolves a language array resource with FormatUtil.getLanguage, as the screens do, so
	 * expected texts follow the current language.
	 */
	static String text(int array) {
		return FormatUtil.getLanguage(RuntimeEnvironment.getApplication(), array);
	}

	static String asset(String name) throws IOException {
		try (Scanner s = new Scanner(RuntimeEnvironment.getApplication().getAssets().open(name), "UTF-8")) {
			// \A matches only the start of input, so the single token that next() returns is the
			// whole file.
			return s.useDelimiter("\\A").next();
		}
	}

	/** The profile the server keeps (about/update with the id alone changes nothing and answers the profile). */
	static JSONObject profile(String email) throws Exception {
		// The id is URL-encoded so that characters such as + and @ survive the form encoding.
		return new JSONObject(post("about/update", "userId=" + URLEncoder.encode(email, "UTF-8"))).getJSONObject("data");
	}

	static void select(Spinner spinner, String item) {
		// Every entry whose text contains item is selected in turn, so when several match, the
		// last one wins.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().contains(item))
				spinner.setSelection(i);
		idle();
	}

	/** The gallery's side of a pick: a real 300x200 picture and the media row the picked Uri names. */
	static Intent pickedImage() throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		// An all-black 300x200 RGB image, larger than the 128-pixel size the sign-up upload is
		// checked against, so scaling has work to do.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", file);
		Gallery.path = file.getPath();
		Robolectric.buildContentProvider(Gallery.class).create("media");
		return new Intent().setData(Uri.parse("content://media/external/images/media/1"));
	}

	/** Hands the pick to the screen; a wait on an unreadable file that would not end is interrupted and fails. */
	static void receivePickWithinTenSeconds(Activity screen, Intent pick, Intent picked) {
		Thread ui = Thread.currentThread();
		Timer wake = new Timer(true);
		// The Timer is a daemon so a pending task cannot keep the JVM alive, and cancel() after a
		// quick return stops the interrupt from reaching a later test.
		wake.schedule(new TimerTask() { public void run() { ui.interrupt(); } }, 10000);
		long start = System.currentTimeMillis();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, picked);
		wake.cancel();
		// Fails if the call needed the interrupt to return.
		assertTrue(System.currentTimeMillis() - start < 10000);
	}

	public static class Gallery extends ContentProvider {
		static String path;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns one _data column holding path, whatever Uri, projection or selection is
			// asked for.
			MatrixCursor c = new MatrixCursor(new String[] {"_data"});
			c.addRow(new Object[] {path});
			return c;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		/**
		 * The write methods do nothing; the tests only read from this provider.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Menu log-in button, then the login screen's sign-up link: the register screen over the main one. */
	static RegisterActivity openRegister(MainActivity main) {
		click(main.findViewById(R.id.btn_login));
		// The login screen is built from the intent the menu button started for a result, so it
		// sees the same extras.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		click(login.findViewById(R.id.login_register_linear));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
	}

	static void fillRegister(Activity reg, String name, String pw, String confirm, boolean terms) {
		((EditText) reg.findViewById(R.id.register_name_input)).setText(name);
		((EditText) reg.findViewById(R.id.register_pw_input)).setText(pw);
		((EditText) reg.findViewById(R.id.register_pw_confirm_input)).setText(confirm);
		// All three terms boxes are set together, so terms=false leaves every one of them
		// unchecked.
		for (int id : new int[] {R.id.register_checkbox1, R.id.register_checkbox2, R.id.register_checkbox3})
			((CheckBox) reg.findViewById(id)).setChecked(terms);
		click(reg.findViewById(R.id.register_ok));
	}

	/** The latest popup shows both terms texts from the assets, and its close button closes it. */
	static void termsPopupShowsTheTermsAndCloses() throws IOException {
		// Takes the popup the app showed last, so it must be called right after the click that
		// opens it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View terms = popup.getContentView();
		assertEquals(asset("terms1.txt"), ((TextView) terms.findViewById(R.id.poup_view_terms_terms1)).getText().toString());
		assertEquals(asset("terms2.txt"), ((TextView) terms.findViewById(R.id.poup_view_terms_terms2)).getText().toString());
		click(terms.findViewById(R.id.poup_view_terms_close_linear));
		assertFalse(popup.isShowing());
	}

	/** A GET to the server with the given cookie, as a check of the session the server keeps. */
	static String get(String path, String cookie) throws IOException {
		java.net.URLConnection c = new URL(CommonConstant.SERVER_URL + path).openConnection();
		// Sending the captured cookie by hand shows whether the server still knows the session,
		// apart from the app's own client.
		c.setRequestProperty("Cookie", cookie);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void signInKeepsThePasswordAndStartsASession() throws Exception {
		startApp(1);
		String email = newUser();
		LoginActivity login = signIn(email, "pw");
		// A successful sign-in toasts the same log-in text that the menu button shows.
		assertEquals(text(R.array.category_log_in), toast());
		assertTrue(login.isFinishing());
		assertTrue(MySyncManager.isSignin());
		assertFalse(login.getSharedPreferences("Pref", Context.MODE_PRIVATE).contains("mypass"));	// in memory only
		assertEquals("pw", MainActivity.instance().getMyPassWordSharedPref());
		// The session cookie the app stored lets a separate GET of about/me return this user's id.
		String cookie = android.webkit.CookieManager.getInstance().getCookie(CommonConstant.SERVER_URL);
		assertTrue(get("about/me", cookie).contains(email));
	}

	@Test
	public void signInRefusesAWrongPasswordAndAMissingAccount() throws Exception {
		startApp(1);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();	// no Google account on the device
		((EditText) login.findViewById(R.id.login_pw_input)).setText("pw");
		// With no account in the id spinner, only the generic failure toast appears and the screen
		// stays open.
		click(login.findViewById(R.id.login_btn_linear));
		assertEquals("Log-in failed", toast());
		assertFalse(login.isFinishing());

		login = signIn(newUser(), "wrong");
		java.util.List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		assertEquals("Wrong id or password.", text(shown.get(shown.size() - 2)));	// the server's message, then the screen's
		assertEquals("Log-in failed", toast());
		assertFalse(login.isFinishing());
		assertFalse(MySyncManager.isSignin());
	}

	@Test
	public void passwordMailGoesToTheChosenAccountOnly() throws Exception {
		startApp(1);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login.findViewById(R.id.btn_id_find_linear));	// no account to choose
		assertEquals(text(R.array.my_info_can_not_send_password), toast());

		addGoogleAccount("stranger" + System.nanoTime() + "@example.com");	// on the device, unknown to the server
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login.findViewById(R.id.btn_id_find_linear));
		assertEquals(text(R.array.my_info_can_not_send_password), toast());

		// An empty spinner and an account the server does not know both give the same can-not-send
		// toast; only a registered id gets the mail.
		String email = newUser();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The id is picked from the spinner rather than typed, since login_id_input is a Spinner.
		select((Spinner) login.findViewById(R.id.login_id_input), email);
		click(login.findViewById(R.id.btn_id_find_linear));
		assertEquals(text(R.array.sent_pass_to_email), toast());
	}

	@Test
	public void signInFromTheMenuShowsLogOutAndSignOutEndsTheSession() throws Exception {
		String email = newUser();
		MainActivity main = startApp(1);
		menu(main, 5, 5);	// signed out, no profile to send: the language change asks to try again
		// Picking item 4 leaves LANGUAGE_TYPE_ID at 1, so a language change that fails does not
		// switch the language locally.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("Please try again.", toast());
		assertEquals(1, CommonConstant.LANGUAGE_TYPE_ID);
		click(main.findViewById(R.id.btn_list));
		TextView button = (TextView) main.findViewById(R.id.btn_login);
		assertEquals(text(R.array.category_log_in), button.getText().toString());
		click(button);
		// the login screen covers the main one: it pauses, saves its state and stops until the login ends
		Instrumentation in = ReflectionHelpers.getField(main, "mInstrumentation");
		in.callActivityOnPause(main);
		in.callActivityOnSaveInstanceState(main, new Bundle());
		in.callActivityOnStop(main);
		// This intent is handed back through receiveResult below, so main can match the result to
		// its request.
		Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		select((Spinner) login.findViewById(R.id.login_id_input), email);
		((EditText) login.findViewById(R.id.login_pw_input)).setText("pw");
		click(login.findViewById(R.id.login_btn_linear));
		assertTrue(login.isFinishing());
		in.callActivityOnRestart(main);
		in.callActivityOnStart(main);
		// Even a canceled result with no data leaves the button reading log out after resume, so
		// the label follows the sign-in state rather than the result.
		shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null);
		in.callActivityOnResume(main);
		idle();
		button = (TextView) main.findViewById(R.id.btn_login);
		assertEquals(text(R.array.category_log_out), button.getText().toString());

		// Taken before signing out, so the later GET shows that the server dropped this session,
		// not merely that the app forgot the cookie.
		String cookie = android.webkit.CookieManager.getInstance().getCookie(CommonConstant.SERVER_URL);
		click(button);
		assertEquals(text(R.array.category_log_out), toast());
		assertEquals(text(R.array.category_log_in), button.getText().toString());
		assertFalse(MySyncManager.isSignin());
		// After sign-out, the server answers about/me for the old cookie with code 401.
		assertTrue(get("about/me", cookie).contains("\"401\""));
	}

	@Test
	public void signUpFromTheLoginScreenRegistersTheUser() throws Exception {
		MainActivity main = startApp(1);
		// Gives the device a line number; the register form's phone field is expected to carry it
		// in the form 01012345678, which is also what the server stores.
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+82 10-1234-5678");
		String email = "new" + System.nanoTime() + "@example.com";
		addGoogleAccount(email);
		RegisterActivity reg = openRegister(main);
		assertEquals("01012345678", FormatUtil.removeSimbolToNumber(((EditText) reg.findViewById(R.id.register_phone_input)).getText().toString()));
		Spinner nation = (Spinner) reg.findViewById(R.id.register_nation_input);
		// The nation spinner starts at Korea; the test then picks Vietnam, which the server stores
		// as vn.
		assertTrue(nation.getSelectedItem().toString().contains("Korea"));
		select(nation, "Vietnam");
		select((Spinner) reg.findViewById(R.id.register_email_input), email);
		// The name and password contain &, =, + and %, and the profile and signin checks below
		// show that they reach the server unaltered by the form encoding.
		fillRegister(reg, "Nary & Sons = 1+1 100%", "fig&olive", "fig&olive", true);

		assertEquals("OK", toast());
		assertTrue(reg.isFinishing());
		assertFalse(reg.getSharedPreferences("Pref", Context.MODE_PRIVATE).contains("mypass"));	// in memory only
		assertEquals("fig&olive", MainActivity.instance().getMyPassWordSharedPref());
		JSONObject user = profile(email);
		assertEquals("Nary & Sons = 1+1 100%", user.getString("name"));
		assertEquals("01012345678", user.getString("phone"));
		assertEquals("vn", user.getString("country"));
		assertEquals("USA", user.getString("lang"));
		// The raw signin post encodes & as %26, and a 000 code shows the password was stored
		// exactly as typed.
		assertTrue(post("signin", "userId=" + URLEncoder.encode(email, "UTF-8") + "&userPw=fig%26olive").contains("\"000\""));
	}

	@Test
	public void signUpChecksTheFormAndTheServerRefusesATakenId() throws Exception {
		MainActivity main = startApp(1);
		RegisterActivity reg = openRegister(main);	// no Google account on the device
		fillRegister(reg, "Name", "pw", "pw", true);
		// With no Google account, the email spinner is empty, so even an otherwise complete form
		// counts as having a blank.
		assertEquals("Please fill in all blank.", toast());

		String email = newUser();	// already registered
		reg = openRegister(main);
		// Each local check fails with its own toast and leaves the form open; only the last,
		// complete form reaches the server, which refuses the taken id.
		fillRegister(reg, "Name", "pw", "other", true);
		assertEquals("Password different 1st and 2nd blank.", toast());
		fillRegister(reg, "", "pw", "pw", true);
		assertEquals("Please fill in all blank.", toast());
		fillRegister(reg, "Name", "pw", "pw", false);
		assertEquals(text(R.array.my_info_check_all_to_register), toast());
		fillRegister(reg, "Name", "pw", "pw", true);
		assertEquals("This id is already registered.", toast());
		assertFalse(reg.isFinishing());
		// The existing account keeps its name, so the refused sign-up changed nothing on the
		// server.
		assertEquals("Tester", profile(email).getString("name"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)	// the screen shows the picked image through ImageDecoder
	public void signUpProfileImageIsScaledUploadedAndRegistered() throws Exception {
		MainActivity main = startApp(1);
		String email = "pic" + System.nanoTime() + "@example.com";
		addGoogleAccount(email);
		RegisterActivity reg = openRegister(main);
		click(reg.findViewById(R.id.register_profile_img));
		Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, pickedImage());
		idle();
		// A drawable on the image view shows the picked file was decoded from the Gallery path.
		assertNotNull(((ImageView) reg.findViewById(R.id.register_profile_img)).getDrawable());
		fillRegister(reg, "Pic", "pw", "pw", true);

		// The picture is uploaded under upload/ and its URL is stored as prflURL.
		String url = profile(email).getString("prflURL");
		assertTrue(url, url.startsWith(CommonConstant.SERVER_URL + "upload/"));
		try (InputStream in = new URL(url).openStream()) {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(in.readAllBytes()));
			// Only the longer side is pinned, so the 300x200 image comes back 128 pixels wide.
			assertEquals(128, Math.max(image.getWidth(), image.getHeight()));
		}
	}

	@Test
	public void signUpLeavesOutAPickedImageItCannotRead() throws Exception {
		MainActivity main = startApp(1);
		RegisterActivity reg = openRegister(main);
		click(reg.findViewById(R.id.register_profile_img));
		Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
		ImageView photo = (ImageView) reg.findViewById(R.id.register_profile_img);
		Object shown = photo.getDrawable();
		// a provider that has no row for the Uri, then a path that can't be read
		shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/images/1")));
		pickedImage();
		// pickedImage() has just registered Gallery, so overwriting path afterwards makes the row
		// name a file that does not exist.
		Gallery.path = "/nowhere/picked.png";
		receivePickWithinTenSeconds(reg, pick, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		idle();
		assertSame(shown, photo.getDrawable());	// nothing shown, nothing uploaded
	}

	@Test
	public void signUpTermsOpenInAPopupAndClose() throws Exception {
		MainActivity main = startApp(1);
		RegisterActivity reg = openRegister(main);
		// The view-terms link opens the popup that the helper then checks and closes.
		click(reg.findViewById(R.id.register_view_terms_linear));
		termsPopupShowsTheTermsAndCloses();
	}
}
