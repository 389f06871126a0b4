/*
 * Drives the main menu under Robolectric against the server: one test prepares a user's account,
 * an unpaid order and a cash charge through server calls, then checks the signed-in dashboard; one
 * walks every tile to its screen and back; one follows the best-item banner. Server state is
 * always set up before the app is started and driven by clicks.
 */
package com.evsatia.mekong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evsatia.mekong.fragment.BoardMainFragment;
import com.evsatia.mekong.fragment.CashChargeFragment;
import com.evsatia.mekong.fragment.ContactFragment;
import com.evsatia.mekong.fragment.EventBoardFragment;
import com.evsatia.mekong.fragment.InformationFragment;
import com.evsatia.mekong.fragment.MainMenuFragment;
import com.evsatia.mekong.fragment.OrderHistoryFragment;
import com.evsatia.mekong.fragment.ShoppingDetailFragment;
import com.evsatia.mekong.fragment.ShoppingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu: the cash dashboard, its tiles and the best-item banner (J17-J19). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ShopTestBase {

	@Test
	public void dashboardShowsBalancesAccountAndTheAmountStillToPay() throws Exception {
		String email = newUser();
		String cookie = session(email, "pw");
		call("about/me/account/change", "bank=%EB%86%8D%ED%98%91", cookie);	// 농협
		call("order", "country=kr&payPoint=0&items=" + java.net.URLEncoder.encode("[{\"itemId\":2,\"count\":4}]", "UTF-8"), cookie);	// 32,000 unpaid
		// The 32,000 order comes before the 30,000 charge, so the dashboard still has an amount to
		// pay: 32,000 - 30,000 = 2,000.
		call("about/me/account/charge", "coupon=100000000002", cookie);	// then 30,000 cash
		// replaceAll keeps only the captured account digits when the pattern matches the profile
		// answer.
		String account = call("about/me", "", cookie).replaceAll(".*\"account\":\"(\\d+)\".*", "$1");

		MainActivity main = startApp(1);
		View home = main.findViewById(R.id.main_content);
		// signed out: the order-history button without the account panel
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_menu7_2).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.main_menu7).getVisibility());

		signIn(email, "pw");
		// Leaving for the list and coming back gives a main menu built while signed in, which is
		// why the content view is looked up again below.
		click(main.findViewById(R.id.btn_list));
		click(main.findViewById(R.id.btn_home));
		home = main.findViewById(R.id.main_content);
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_menu7).getVisibility());
		assertEquals("\uffe6 30,000", text(home, R.id.main_menu_myCash));
		assertEquals("P 0", text(home, R.id.main_menu_myPoint));
		// The account number is shown in groups of 3, 4, 4 and the rest: 123456789012 becomes
		// 123-4567-8901-2.
		assertEquals(account.substring(0, 3) + "-" + account.substring(3, 7) + "-" + account.substring(7, 11) + "-" + account.substring(11),
				text(home, R.id.main_menu_accountNum));
		assertEquals("\uffe6 2,000", text(home, R.id.main_menu_needCash));	// what the cash leaves unpaid
		assertEquals(word(R.array.main_title_waiting_pay), text(home, R.id.main_menu_cashDesc));
	}

	@Test
	public void tilesOpenTheirScreens() {
		MainActivity main = startApp(1);
		// Tiles and screens are parallel arrays: tile i must open screens[i].
		int[] tiles = {R.id.main_menu1, R.id.main_menu2, R.id.main_menu3, R.id.main_menu4, R.id.main_menu5, R.id.main_menu6, R.id.main_menu7_2};
		Class<?>[] screens = {BoardMainFragment.class, InformationFragment.class, ShoppingFragment.class, EventBoardFragment.class,
				ContactFragment.class, CashChargeFragment.class, OrderHistoryFragment.class};
		for (int i = 0; i < tiles.length; i++) {
			click(main.findViewById(R.id.main_content).findViewById(tiles[i]));
			assertEquals(screens[i], current(main).getClass());
			// Going back and idling lets the pop finish, so every tile is tried from the main
			// menu.
			main.onBackPressed();
			idle();
			assertTrue(current(main) instanceof MainMenuFragment);
		}
	}

	@Test
	public void bestItemBannerOpensTheItem() {
		MainActivity main = startApp(1);
		click(main.findViewById(R.id.main_menu00));
		assertTrue(current(main) instanceof ShoppingDetailFragment);
		assertEquals("Rice crackers", text(main.findViewById(R.id.main_content), R.id.shopDetail_title));
	}
}
