/*
 * Tests the information section against the server: the category pager with the user's cash and
 * points, the article lists, buying a paid article with cash, the article page with its replies,
 * and posting replies. Static helpers open the screen and read server state (cash, reply list,
 * shown article id), so each test compares what the app shows with what the server holds. Some
 * tests rebuild fragments the way the system does, or leave a screen before its answer arrives, to
 * check the app keeps running on those paths.
 */
package com.evsatia.mekong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.fragment.InformationDetailFragment;
import com.evsatia.mekong.fragment.InformationFragment;
import com.evsatia.mekong.fragment.InformationListFragment;
import com.evsatia.mekong.fragment.MainMenuFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Information articles: categories and balance, lists, buying, reading and replying. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest extends CommunityTestBase {

	/** Opens the information screen from the main menu on the tab at `tab`; its list for the category. */
	static ListView openInformation(MainActivity main, int tab, String category) {
		click(main.findViewById(R.id.main_menu2));
		tab(main.findViewById(R.id.information_tabs), tab);
		return page(main, category, R.id.frag_infors_list);
	}

	static long cash(String cookie) throws Exception {
		// Reads the user's cash from the profile answer; the cookie picks the user.
		return call("about/me", "", cookie).getLong("cash");
	}

	static JSONArray serverReplies(long id) throws Exception {
		// The server's reply list for an article, used as the expected row count and order.
		return new JSONObject(post("information/" + id + "/replyList", "")).getJSONObject("data").getJSONArray("reply");
	}

	static long shownArticle(MainActivity main) {
		assertTrue(current(main) instanceof InformationDetailFragment);
		// The article id travels in the detail fragment's arguments under boardId, so this reads
		// what was opened rather than what was tapped.
		return current(main).getArguments().getLong("boardId");
	}

	@Test
	public void informationShowsTheCategoriesAndTheUsersBalance() throws Exception {
		MainActivity main = startApp(1);
		signIn(DEMO_USER, DEMO_PASSWORD);
		click(main.findViewById(R.id.main_menu2));
		assertTrue(current(main) instanceof InformationFragment);
		ViewPager pager = (ViewPager) main.findViewById(R.id.information_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Living", pager.getAdapter().getPageTitle(0));
		assertEquals("Visa", pager.getAdapter().getPageTitle(1));
		JSONObject me = call("about/me", "", session(DEMO_USER, DEMO_PASSWORD));
		// Cash and points are shown with grouping separators, e.g. 12345 becomes ￦ 12,345.
		assertEquals(String.format("￦ %,d", me.getLong("cash")), shown(main, R.id.info_myCash));
		assertEquals(String.format("P %,d", me.getLong("point")), shown(main, R.id.info_myPoint));

		// opened again from the sliding menu, over the one on the back stack
		menu(main, 2, 0);
		// A different pager instance shows a fresh screen was built rather than the stacked one
		// reused.
		assertNotSame(pager, main.findViewById(R.id.information_pager));
		assertEquals(2, page(main, "I_LIFE", R.id.frag_infors_list).getCount());
	}

	@Test
	public void withNoCategoriesTheBalanceArrivingKeepsTheAppRunning() {
		MainActivity main = startApp(1);
		signIn(DEMO_USER, DEMO_PASSWORD);
		// Emptying the category table leaves the information screen with no pages to build.
		new DatabaseHandler(main).getWritableDatabase().delete(DatabaseHandler.TABLE_CATEGORY, null, null);
		click(main.findViewById(R.id.main_menu2));
		assertTrue(current(main) instanceof InformationFragment);
		assertEquals(text(R.array.info_no_item), toast());
	}

	@Test
	public void leavingInformationBeforeItsListArrivesKeepsTheAppRunning() {
		MainActivity main = startApp(1);
		signIn(DEMO_USER, DEMO_PASSWORD);
		// Opening the screen directly and going back before idling makes the list answer arrive
		// after the fragment has left.
		main.changeCurrentFragment(FragmentsAvailable.INFORMATION, null);
		main.getSupportFragmentManager().executePendingTransactions();
		main.onBackPressed();
		idle();
		assertTrue(current(main) instanceof MainMenuFragment);
	}

	@Test
	public void aListPageRecreatedBySystemShowsItsCategorysArticles() {
		MainActivity main = startApp(1);
		ListView living = openInformation(main, 0, "I_LIFE");
		// the system recreates a page through the default constructor and its arguments
		Bundle args = null;
		// Picks the arguments of the attached I_LIFE page; the pager's child manager holds other
		// pages too.
		for (Fragment f : current(main).getChildFragmentManager().getFragments())
			if (f.isAdded() && "I_LIFE".equals(f.getArguments().getString("category")))
				args = f.getArguments();
		Fragment again = Fragment.instantiate(main, InformationListFragment.class.getName(), args);
		// commitNow then idle lets the new page build and load its list before the counts are
		// compared.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, again).commitNow();
		idle();
		assertEquals(living.getCount(), ((ListView) again.getView().findViewById(R.id.frag_infors_list)).getCount());
	}

	@Test
	public void aListShowsItsCategorysArticlesAndAFreeOneOpens() throws Exception {
		MainActivity main = startApp(1);
		ListView living = openInformation(main, 0, "I_LIFE");
		assertEquals(2, living.getCount());
		JSONObject paid = (JSONObject) living.getItemAtPosition(1);
		assertEquals("Health insurance in detail", paid.getString("title"));
		assertEquals(1000, paid.getLong("price"));

		// The app is not signed in here, yet this row opens article 1.
		tapRow(living, 1);
		assertEquals(1, shownArticle(main));
	}

	@Test
	public void aPaidArticleIsBoughtWithCashAndOpens() throws Exception {
		String demo = session(DEMO_USER, DEMO_PASSWORD);
		long before = cash(demo);
		MainActivity main = startApp(1);
		signIn(DEMO_USER, DEMO_PASSWORD);
		tapRow(openInformation(main, 1, "I_VISA"), 4);
		assertEquals(4, shownArticle(main));
		// Article 4 costs 2,000, so the balance falls by exactly that.
		assertEquals(before - 2000, cash(demo));
		assertFalse(call("information/readable/4", "", demo).has("price"));	// bought
	}

	@Test
	public void anArticleShowsItsPageAndReplies() throws Exception {
		String demo = session(DEMO_USER, DEMO_PASSWORD);
		// The reply is added on the server first so the article has one to show, and it should be
		// the last row.
		call("information/3/reply", "contents=Very+useful", demo);
		MainActivity main = startApp(1);
		tapRow(openInformation(main, 1, "I_VISA"), 3);
		assertEquals(3, shownArticle(main));
		WebView page = (WebView) main.findViewById(R.id.info_detail);
		// The page body is loaded from the server url given as a system property plus
		// information/3.
		assertEquals(System.getProperty("mekong.server.url") + "information/3", shadowOf(page).getLastLoadedUrl());
		LinearLayout rows = (LinearLayout) main.findViewById(R.id.info_reply_wrapper);
		assertEquals(serverReplies(3).length(), rows.getChildCount());
		assertEquals("Very useful", shown(rows.getChildAt(rows.getChildCount() - 1), R.id.reply_content));
		assertEquals("Demo", shown(rows.getChildAt(rows.getChildCount() - 1), R.id.reply_userId));
	}

	@Test
	public void anArticleRecreatedBySystemShowsItsOwnReplies() throws Exception {
		call("information/3/reply", "contents=Thanks", session(DEMO_USER, DEMO_PASSWORD));
		MainActivity main = startApp(1);
		tapRow(openInformation(main, 1, "I_VISA"), 3);
		// the system recreates the screen through the default constructor and its arguments
		Fragment again = Fragment.instantiate(main, InformationDetailFragment.class.getName(), current(main).getArguments());
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, again).commitNow();
		idle();
		assertEquals(serverReplies(3).length(), ((LinearLayout) main.findViewById(R.id.info_reply_wrapper)).getChildCount());
	}

	@Test
	public void aReplyIsSentAndShownUnderTheArticle() throws Exception {
		MainActivity main = startApp(1);
		signIn(DEMO_USER, DEMO_PASSWORD);
		tapRow(openInformation(main, 0, "I_LIFE"), 1);
		// nanoTime makes the text unique, so the last server reply can only match this run's post.
		String reply = "Thank you " + System.nanoTime();
		((EditText) main.findViewById(R.id.info_write_reply)).setText(reply);
		click(main.findViewById(R.id.info_write_reply_button_linear));

		assertEquals(text(R.array.board_reply_success), toast());
		JSONArray replies = serverReplies(1);
		assertEquals(reply, replies.getJSONObject(replies.length() - 1).getString("contents"));
		LinearLayout rows = (LinearLayout) main.findViewById(R.id.info_reply_wrapper);
		assertEquals(replies.length(), rows.getChildCount());
		assertEquals(reply, shown(rows.getChildAt(rows.getChildCount() - 1), R.id.reply_content));
	}

	@Test
	public void paidArticlesNeedASignedInBuyerWithCashAndRepliesNeedText() throws Exception {
		MainActivity main = startApp(1);
		ListView living = openInformation(main, 0, "I_LIFE");
		tapRow(living, 2);
		// Signed out, the paid row sends the user to sign in and the list screen stays.
		assertEquals(LoginActivity.class.getName(), started(main));
		assertEquals(text(R.array.usable_logined), toast());
		assertTrue(current(main) instanceof InformationFragment);

		String user = newUser();
		signIn(user, "pw");
		// A new user has no cash, so the purchase is refused and nothing is charged or bought.
		tapRow(living, 2);
		assertEquals("Not enough cash.", toast());
		assertTrue(current(main) instanceof InformationFragment);
		assertEquals(0, cash(session(user, "pw")));
		assertTrue(call("information/readable/2", "", session(user, "pw")).has("price"));	// still not bought

		tapRow(living, 1);
		int replies = serverReplies(1).length();
		((EditText) main.findViewById(R.id.info_write_reply)).setText(" ");
		click(main.findViewById(R.id.info_write_reply_button_linear));
		assertEquals(text(R.array.shop_detail_input_blank_toast), toast());
		assertEquals(replies, serverReplies(1).length());
	}
}
