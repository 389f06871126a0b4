/*
 * Tests My page and its change form against the server. Helpers sign in and open My page from the
 * menu, open the change form from there, and fill both password fields and all three term boxes
 * before submitting. Asserts read the shown texts, toasts, the current fragment, CommonConstant,
 * the local database and, through AccountTest.profile and post, what the server stored. The image
 * tests feed a pick result back through AccountTest's gallery helpers.
 */
package com.evsatia.mekong;

import static com.evsatia.mekong.AccountTest.asset;
import static com.evsatia.mekong.AccountTest.pickedImage;
import static com.evsatia.mekong.AccountTest.profile;
import static com.evsatia.mekong.AccountTest.receivePickWithinTenSeconds;
import static com.evsatia.mekong.AccountTest.select;
import static com.evsatia.mekong.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.fragment.CashChargeFragment;
import com.evsatia.mekong.fragment.MainMenuFragment;
import com.evsatia.mekong.fragment.MyInfoChange;
import com.evsatia.mekong.fragment.MyInfoFragment;
import com.evsatia.mekong.fragment.MyInfoTermsFragment;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** My page: the profile, its shortcuts, the app update link, the change form with its image, and the terms. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest extends AppTestBase {

	/** The app started in English, the user signed in, My page opened from the menu. */
	static MainActivity myInfo(String email) {
		MainActivity main = startApp(1);
		signIn(email, "pw");
		// Group 0, child 0 is My page; the assert fails at once if the menu leads anywhere else.
		menu(main, 0, 0);
		assertTrue(current(main) instanceof MyInfoFragment);
		return main;
	}

	/**
	 * Throws ClassCastException if id is not a TextView; the text is returned as a plain string.
	 */
	static String shown(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * The change form can only be reached from My page, so a signed-in user and a loaded profile
	 * come first.
	 */
	static MainActivity changeForm(String email) {
		MainActivity main = myInfo(email);
		click(main.findViewById(R.id.my_info_edit_page_linear));
		return main;
	}

	/**
	 * Both password fields get their own value, but the three term boxes are always set to the
	 * same state, so a test cannot check only some of them through this helper.
	 */
	static void submit(MainActivity main, String pw, String confirm, boolean terms) {
		((EditText) main.findViewById(R.id.my_info_edit_pass_edt)).setText(pw);
		((EditText) main.findViewById(R.id.my_info_edit_pw_confirm_edt)).setText(confirm);
		for (int id : new int[] {R.id.my_info_edit_checkbox1, R.id.my_info_edit_checkbox2, R.id.my_info_edit_checkbox3})
			((CheckBox) main.findViewById(id)).setChecked(terms);
		click(main.findViewById(R.id.my_info_edit_edit_btn_linear));
	}

	@Test
	public void myInfoShowsTheServersProfileOrAsksToSignIn() throws Exception {
		MainActivity main = startApp(1);
		menu(main, 0, 0);	// signed out: the server answers 401
		// The 401 answer sends the user to LoginActivity and shows the sign-in toast.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(text(R.array.usable_logined), toast());

		String email = newUser();
		main = myInfo(email);
		assertEquals("Tester", shown(main, R.id.my_info_name_content));
		assertEquals(email, shown(main, R.id.my_info_email_content));
		// A new user starts with zero cash and zero points; cash is shown with the won sign,
		// points with "P".
		assertEquals("\uFFE6 0", shown(main, R.id.my_info_cash_content));
		assertEquals("P 0", shown(main, R.id.my_info_point_content));
		assertEquals("English", shown(main, R.id.my_info_lang_content));
		assertEquals("Korea", shown(main, R.id.my_info_country_content));
		// The installed version and the newest version reported by the server are shown in
		// different forms.
		assertEquals("1.0", shown(main, R.id.my_info_curr_version_content));
		assertEquals("1.0.0.0", shown(main, R.id.my_info_last_version_content));
	}

	@Test
	public void myInfoLeftBeforeItsProfileCameIsNoCrash() throws Exception {
		MainActivity main = startApp(1);
		signIn(newUser(), "pw");
		// executePendingTransactions commits the screen at once, so it exists while its profile
		// request is still unanswered.
		main.changeCurrentFragment(FragmentsAvailable.MY_INFO, null);
		main.getSupportFragmentManager().executePendingTransactions();	// the profile is asked for; its answer waits for the looper
		assertTrue(current(main) instanceof MyInfoFragment);
		main.changeCurrentFragment(FragmentsAvailable.MAIN, null);	// home, before the answer
		main.getSupportFragmentManager().executePendingTransactions();
		// idle delivers the profile answer after My page is gone; the test passes if the app stays
		// on the main menu without crashing.
		idle();
		assertTrue(current(main) instanceof MainMenuFragment);
	}

	@Test
	public void myInfoShortcutsOpenChangeChargeAndTerms() throws Exception {
		String email = newUser();
		MainActivity main = myInfo(email);
		click(main.findViewById(R.id.my_info_edit_page_linear));
		assertEquals(text(R.array.my_info_move_info_change), toast());
		assertTrue(current(main) instanceof MyInfoChange);
		// The form gets the profile as a JSON string argument named myInfoJson.
		assertEquals(email, new JSONObject(current(main).getArguments().getString("myInfoJson")).getString("userId"));
		click(main.findViewById(R.id.btn_back));
		click(main.findViewById(R.id.my_info_cash_charge_linear));
		assertEquals(text(R.array.my_info_move_recharge_page), toast());
		assertTrue(current(main) instanceof CashChargeFragment);
		click(main.findViewById(R.id.btn_back));
		click(main.findViewById(R.id.my_info_read_terms_linear));
		assertTrue(current(main) instanceof MyInfoTermsFragment);
	}

	@Test
	public void updateButtonOpensTheMarketPage() throws Exception {
		MainActivity main = myInfo(newUser());
		click(main.findViewById(R.id.myinfo_btn_update));
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The update button opens the market page for the app's own package.
		assertEquals("market://details?id=com.evsatia.mekong", market.getDataString());
	}

	@Test
	public void changeMyInfoUpdatesTheServerLanguageAndPassword() throws Exception {
		String email = newUser();
		MainActivity main = changeForm(email);
		assertEquals("Tester", ((EditText) main.findViewById(R.id.my_info_edit_name_edt)).getText().toString());
		assertEquals(email, ((Spinner) main.findViewById(R.id.my_info_edit_email_spi)).getSelectedItem());
		assertEquals("English", ((Spinner) main.findViewById(R.id.my_info_edit_language_spi)).getSelectedItem());
		((EditText) main.findViewById(R.id.my_info_edit_name_edt)).setText("Kim & Sons = 1+1 100%");
		((EditText) main.findViewById(R.id.my_info_edit_phone_edt)).setText("010-3333-4444");
		// select picks a spinner entry by its shown text.
		select((Spinner) main.findViewById(R.id.my_info_edit_country_spi), "Vietnam");
		select((Spinner) main.findViewById(R.id.my_info_edit_language_spi), "한국어");
		String changed = text(R.array.my_info_changed_my_lang_info);	// said in the language the form was filled in
		submit(main, "new&pw", "new&pw", true);

		assertEquals(changed, toast());
		assertTrue(current(main) instanceof MainMenuFragment);
		assertEquals(0, CommonConstant.LANGUAGE_TYPE_ID);
		assertEquals("KOR", new DatabaseHandler(main).getApplication().getLanguage());
		// The new password is also kept in shared preferences for later sign-ins.
		assertEquals("new&pw", main.getMyPassWordSharedPref());
		JSONObject user = profile(email);
		// A name containing &, =, + and % comes back unchanged, so the form fields are encoded
		// before they are posted.
		assertEquals("Kim & Sons = 1+1 100%", user.getString("name"));
		// The phone number is stored without its hyphens, and the country as the code "vn".
		assertEquals("01033334444", user.getString("phone"));
		assertEquals("vn", user.getString("country"));
		assertEquals("KOR", user.getString("lang"));
		// Signing in with the new password, URL-encoded, must succeed with result code "000".
		assertTrue(post("signin", "userId=" + URLEncoder.encode(email, "UTF-8") + "&userPw=new%26pw").contains("\"000\""));
	}

	@Test
	public void changeTheServerDidNotTakeKeepsTheLanguage() throws Exception {
		String email = newUser();
		MainActivity main = changeForm(email);
		select((Spinner) main.findViewById(R.id.my_info_edit_language_spi), "한국어");
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);	// no network: no answer
		submit(main, "new", "new", true);
		// A change with no answer keeps English (index 1) and shows a different toast from the one
		// after a successful change.
		assertEquals(1, CommonConstant.LANGUAGE_TYPE_ID);
		assertEquals(text(R.array.my_info_changed_my_lang), toast());
		assertEquals("USA", profile(email).getString("lang"));
	}

	@Test
	public void changeFormListsTheCountriesThatComeAfterIt() throws Exception {
		String email = newUser();
		// The country is set to "vn" on the server before My page loads it, so the form has to
		// select Vietnam.
		post("about/update", "userId=" + URLEncoder.encode(email, "UTF-8") + "&country=vn");
		MainActivity main = myInfo(email);
		CommonConstant.MY_COUNTRY_CODE_JSONOBJECT = null;	// no country list kept: the form asks for it
		click(main.findViewById(R.id.my_info_edit_page_linear));
		// The country list arrives after the form is built, and the spinner must still end on the
		// profile's country.
		assertTrue(((Spinner) main.findViewById(R.id.my_info_edit_country_spi)).getSelectedItem().toString().contains("Vietnam"));
	}

	@Test
	public void changeMyInfoChecksPasswordsAndTerms() throws Exception {
		String email = newUser();
		MainActivity main = changeForm(email);
		((EditText) main.findViewById(R.id.my_info_edit_name_edt)).setText("Changed");
		// The checks run in this order: empty password, empty confirmation, mismatch, then
		// unchecked terms. Each one stops the change with its own toast, so the server keeps the
		// name "Tester".
		submit(main, "", "", true);
		assertEquals("Check the Password", toast());
		submit(main, "new", "", true);
		assertEquals("Check the Password-Confirm", toast());
		submit(main, "new", "other", true);
		assertEquals("Password different 1st and 2nd blank.", toast());
		submit(main, "new", "new", false);
		assertEquals(text(R.array.my_info_check_all_to_change), toast());
		assertTrue(current(main) instanceof MyInfoChange);
		assertEquals("Tester", profile(email).getString("name"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)	// the form shows the picked image through ImageDecoder
	public void changeProfileImageUploadsItAndSendsItWithTheChange() throws Exception {
		String email = newUser();
		MainActivity main = changeForm(email);
		// Tapping the image starts an ACTION_PICK for result; the result is handed back with the
		// picked image from AccountTest.
		click(main.findViewById(R.id.my_info_edit_profile_img));
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, pickedImage());
		// idle lets the upload finish before submitting, so the change carries the uploaded image
		// URL.
		idle();
		submit(main, "pw", "pw", true);
		// The stored profile URL must lie under the server's upload path.
		assertTrue(profile(email).getString("prflURL").startsWith(CommonConstant.SERVER_URL + "upload/"));
	}

	@Test
	public void changeProfileImageThatCannotBeReadIsLeftOut() throws Exception {
		String email = newUser();
		MainActivity main = changeForm(email);
		click(main.findViewById(R.id.my_info_edit_profile_img));
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		Intent picked = pickedImage();
		AccountTest.Gallery.path = "/sdcard/DCIM/not-readable.png";	// the gallery names a file the app cannot read
		// The pick result naming the unreadable file is handed to the activity.
		receivePickWithinTenSeconds(main, pick, picked);
		idle();
		submit(main, "pw", "pw", true);
		// The unreadable file is left out: the change still goes through and the profile URL stays
		// empty.
		assertEquals("", profile(email).getString("prflURL"));
	}

	@Test
	public void changeFormTermsOpenInAPopupAndClose() throws Exception {
		MainActivity main = changeForm(newUser());
		click(main.findViewById(R.id.my_info_edit_view_terms_linear));
		// The popup checks are shared with the AccountTest version of the same terms popup.
		AccountTest.termsPopupShowsTheTermsAndCloses();
	}

	@Test
	public void termsPageShowsTheTermsAndClosesToMyInfo() throws Exception {
		MainActivity main = myInfo(newUser());
		click(main.findViewById(R.id.my_info_read_terms_linear));
		// The terms page shows both asset texts exactly as stored.
		assertEquals(asset("terms1.txt"), shown(main, R.id.my_info_terms_terms1));
		assertEquals(asset("terms2.txt"), shown(main, R.id.my_info_terms_terms2));
		// Closing the terms returns to My page, not to the main menu.
		click(main.findViewById(R.id.my_info_terms_close_terms_linear));
		assertTrue(current(main) instanceof MyInfoFragment);
	}
}
