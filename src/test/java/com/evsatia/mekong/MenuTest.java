/*
 * Drives the header buttons and the sliding menu of MainActivity through the inherited startApp,
 * click, menu and current helpers. It checks the screen reached, toasts, started intents, the
 * shared values in CommonConstant and the local database. Menu positions are group and child
 * indexes in the expandable list: group 0 is the account, groups 1 to 3 list the categories from
 * Category.getCategorys, group 4 is contact and group 5 holds the "More" entries. The language
 * tests read the server's copy of the profile back through AccountTest.profile.
 */
package com.evsatia.mekong;

import static com.evsatia.mekong.AccountTest.profile;
import static com.evsatia.mekong.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.JSONParser;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.fragment.BoardMainFragment;
import com.evsatia.mekong.fragment.CartFragment;
import com.evsatia.mekong.fragment.CashChargeFragment;
import com.evsatia.mekong.fragment.ContactFaqFragment;
import com.evsatia.mekong.fragment.ContactFragment;
import com.evsatia.mekong.fragment.ContactMailFragment;
import com.evsatia.mekong.fragment.EventBoardFragment;
import com.evsatia.mekong.fragment.InformationFragment;
import com.evsatia.mekong.fragment.MainMenuFragment;
import com.evsatia.mekong.fragment.MyInfoFragment;
import com.evsatia.mekong.fragment.NoticeBoardFragment;
import com.evsatia.mekong.fragment.OrderHistoryFragment;
import com.evsatia.mekong.fragment.ShoppingFragment;
import com.evsatia.mekong.fragment.UseageHistoryFragment;
import com.evsatia.mekong.models.Category;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The header buttons and the side menu: its entries, home, language change and the KakaoTalk recommendation. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestBase {

	@Test
	public void headerListOpensTheMenuAndBackReturns() {
		MainActivity main = startApp(1);
		click(main.findViewById(R.id.btn_list));
		assertTrue(main._slidingMenu.isMenuShowing());
		// Picking an entry is also expected to close the menu, as the next assert checks.
		menu(main, 5, 2);	// More > cash charge
		assertFalse(main._slidingMenu.isMenuShowing());
		assertTrue(current(main) instanceof CashChargeFragment);
		// Back from a screen opened from the menu goes to the main menu rather than leaving the
		// app.
		click(main.findViewById(R.id.btn_back));
		assertTrue(current(main) instanceof MainMenuFragment);
	}

	@Test
	public void headerCartOpensTheCart() {
		MainActivity main = startApp(1);
		click(main.findViewById(R.id.btn_cart));
		assertTrue(current(main) instanceof CartFragment);
	}

	@Test
	public void headerCallUsDialsTheServersNumber() {
		MainActivity main = startApp(1);
		// An empty cached number makes the button ask the server; the number it dialled must then
		// be cached back in CommonConstant.
		CommonConstant.MY_SHOPPING_CONTACT_US = "";	// not asked yet in this run
		click(main.findViewById(R.id.btn_contact_us));
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number from the server's contact answer is carried in the ACTION_CALL intent as a
		// tel: URI.
		assertEquals("tel:+82-2-000-0000", call.getDataString());
		assertEquals(text(R.array.contact_us_call_to_agent), toast());
		assertEquals("+82-2-000-0000", CommonConstant.MY_SHOPPING_CONTACT_US);
	}

	@Test
	public void aFailedRequestAnswersNullNotThePreviousAnswer() throws Exception {
		MainActivity main = startApp(1);
		JSONParser parser = new JSONParser(main);
		// The first request goes to the reachable server and must answer, so the parser has
		// already held a result when the failing call is made.
		assertNotNull(parser.makeHttpRequest(JSONParser.CONTACT_US_URI + "USA", "GET", new ArrayList<NameValuePair>()));
		int closed;
		// Port 0 lets the system pick a free port, and closing the socket at the end of the try
		// leaves nothing listening there, so the request below cannot connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// The failed connection must give null, not the answer kept from the call above.
		assertNull(parser.makeHttpRequest("http://127.0.0.1:" + closed + "/contact/USA", "GET", new ArrayList<NameValuePair>()));
	}

	@Test
	public void homeButtonReturnsToTheMainMenu() {
		MainActivity main = startApp(1);
		menu(main, 5, 0);	// More > notice
		assertTrue(current(main) instanceof NoticeBoardFragment);
		click(main.findViewById(R.id.btn_list));
		click(main.findViewById(R.id.btn_home));
		assertTrue(current(main) instanceof MainMenuFragment);
		assertFalse(main._slidingMenu.isMenuShowing());
		// MAIN clears the back stack, so back from the main menu finishes the activity instead of
		// returning to the notices.
		main.onBackPressed();	// MAIN dropped the history
		assertTrue(main.isFinishing());
	}

	@Test
	public void everyMenuEntryOpensItsScreen() throws Exception {
		MainActivity main = startApp(1);
		signIn(newUser(), "pw");
		// screens[g][c] is the screen expected for child c of group groups[g]; these groups have
		// fixed children, unlike the category groups.
		int[] groups = {0, 4, 5};
		Class<?>[][] screens = {
				{MyInfoFragment.class, OrderHistoryFragment.class, UseageHistoryFragment.class},
				{ContactFragment.class, ContactMailFragment.class, ContactFaqFragment.class},
				{NoticeBoardFragment.class, EventBoardFragment.class, CashChargeFragment.class, UseageHistoryFragment.class, OrderHistoryFragment.class}};
		for (int g = 0; g < groups.length; g++) {
			for (int c = 0; c < screens[g].length; c++) {
				menu(main, groups[g], c);
				assertEquals(screens[g][c], current(main).getClass());
			}
		}
		// Shopping, Information and Board list the preloaded categories; each opens its tab
		String[] types = {"SHOP", "INFO", "BOARD"};
		Class<?>[] tabs = {ShoppingFragment.class, InformationFragment.class, BoardMainFragment.class};
		for (int g = 1; g <= 3; g++) {
			// Categories are read for language "USA", which matches the English start with index
			// 1, so the menu lists the same entries in the same order.
			List<Category> categories = new ArrayList<>(Category.getCategorys(main, types[g - 1], "USA").values());
			assertFalse(categories.isEmpty());
			for (int c = 0; c < categories.size(); c++) {
				click(main.findViewById(R.id.btn_home));	// from home each time: a category screen opened over another is the screens' own issue
				menu(main, g, c);
				ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.list)).getExpandableListAdapter();
				// Group g, child c must show that category's title, so the menu keeps the order of
				// getCategorys.
				assertEquals(categories.get(c).getTitle(), adapter.getChild(g, c));
				assertEquals(tabs[g - 1], current(main).getClass());
				// The tab screen gets the child index as its "position" argument and uses it to
				// pick its tab.
				assertEquals(c, current(main).getArguments().getInt("position"));
			}
		}
		// The entry right after the last shopping category is "my orders", so its index equals the
		// category count.
		menu(main, 1, Category.getCategorys(main, "SHOP", "USA").size());	// Shopping > my orders
		assertEquals(OrderHistoryFragment.class, current(main).getClass());
	}

	@Test
	public void languageChangeFromTheMenuRewritesTextsFontAndProfile() throws Exception {
		String email = newUser();
		MainActivity main = startApp(1);
		signIn(email, "pw");
		menu(main, 0, 0);	// my account loads the profile the change sends back
		menu(main, 5, 5);	// More > language change
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);	// Khmer
		// idle runs the queued language request and its callback before the asserts.
		idle();

		// Success shows in the language index, the rebuilt menu texts, the typeface on the login
		// button and the stored language, both local and on the server. The name is still
		// "Tester", so the whole profile went back with the change.
		assertEquals(4, CommonConstant.LANGUAGE_TYPE_ID);
		assertEquals(text(R.array.my_info_changed_my_lang_info), toast());
		assertTrue(current(main) instanceof MainMenuFragment);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
		assertEquals(text(R.array.category_account_my_page), list.getExpandableListAdapter().getGroup(0));
		TextView login = (TextView) main.findViewById(R.id.btn_login);
		assertEquals(text(R.array.category_log_out), login.getText().toString());
		// The Khmer typeface must be loaded and differ from the default, or the typeface check on
		// the button would prove nothing.
		assertNotEquals(Typeface.DEFAULT, CommonConstant.MY_KHMER_TYPE);
		assertEquals(CommonConstant.MY_KHMER_TYPE, login.getTypeface());
		assertEquals("KHM", new DatabaseHandler(main).getApplication().getLanguage());
		JSONObject user = profile(email);
		assertEquals("KHM", user.getString("lang"));
		assertEquals("Tester", user.getString("name"));
	}

	@Test
	public void languageChangeTheServerDidNotTakeGoesBackToTheLanguageBefore() throws Exception {
		MainActivity main = startApp(1);
		signIn(newUser(), "pw");
		menu(main, 0, 0);	// my account loads the profile the change sends
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);	// no network: no answer
		menu(main, 5, 5);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);	// Khmer
		idle();

		// With no answer, the index, the database and the menu texts stay English, and the toast
		// differs from the success message.
		assertEquals(1, CommonConstant.LANGUAGE_TYPE_ID);
		assertEquals("USA", new DatabaseHandler(main).getApplication().getLanguage());
		assertEquals(text(R.array.my_info_changed_my_lang), toast());
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
		assertEquals(text(R.array.category_account_my_page), list.getExpandableListAdapter().getGroup(0));
		assertEquals(text(R.array.category_log_out), ((TextView) main.findViewById(R.id.btn_login)).getText().toString());
	}

	@Test
	public void kakaoRecommendReachesKakaoTalk() throws Exception {
		MainActivity main = startApp(1);
		menu(main, 5, 6);	// KakaoTalk not installed: nothing is sent
		assertNull(shadowOf(main).getNextStartedActivity());

		// Registering a component with a VIEW filter for the kakaolink scheme lets the package
		// manager resolve the link, so the menu entry now sends it.
		ComponentName talk = new ComponentName("com.kakao.talk", "com.kakao.talk.SchemeActivity");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(talk);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("kakaolink");
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(talk, filter);
		menu(main, 5, 6);
		Intent sent = shadowOf(main).getNextStartedActivity();
		// The sent intent must resolve to the component registered above.
		assertEquals(talk, sent.resolveActivity(main.getPackageManager()));
		Uri link = sent.getData();
		assertEquals("kakaolink", link.getScheme());
		// The link query carries the app key from resources and a JSON msg with the text, an image
		// source and an app button leading to the market.
		assertEquals(main.getString(R.string.kakao_app_key), link.getQueryParameter("appkey"));
		JSONObject msg = new JSONObject(link.getQueryParameter("msg"));
		assertEquals(text(R.array.mekong_recommend), msg.getString("text"));
		assertEquals("http://images.example:7945/app/promotion.png", msg.getJSONObject("image").getString("src"));
		assertEquals(text(R.array.move_to_market), msg.getJSONObject("appButton").getString("text"));
		assertEquals("https://market.example/app", msg.getJSONObject("appButton").getString("url"));
	}
}
