/*
 * Robolectric tests drive the shop through the main menu, the category ViewPager and the
 * sub-category list, then read each list back as titles from its adapter's JSONObject rows. The
 * static helpers build on each other: shop opens the shop and picks a tab and then a sub-category
 * through pick, page finds a category's ListView among the shop fragment's child fragments, and
 * titles reads that list's rows. item adds a tap on a named row and is open to other test classes.
 * To make server answers arrive late or never, some tests replace ShadowPausedAsyncTask's
 * executor.
 */
package com.evsatia.mekong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.fragment.MainMenuFragment;
import com.evsatia.mekong.fragment.ShoppingDetailFragment;
import com.evsatia.mekong.fragment.ShoppingFragment;
import com.evsatia.mekong.fragment.ShoppingFragment2;
import com.evsatia.mekong.fragment.ShoppingListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The shop: category tabs, the sub-category filter, item lists with paging (J20-J22). */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends ShopTestBase {

	/** The item list of a category's page. */
	static ListView page(MainActivity main, String category) {
		// Only child fragments that have a view can hold the list, so null entries and view-less
		// fragments are skipped. The first one whose "category" argument matches is used.
		for (Fragment f : current(main).getChildFragmentManager().getFragments())
			if (f != null && f.getView() != null && category.equals(f.getArguments().getString("category")))
				return (ListView) f.getView().findViewById(R.id.frag_items_list);
		// Throwing here makes a missing page fail the test at once, instead of returning null to
		// the caller.
		throw new AssertionError("no page " + category);
	}

	/**
	 * The rows come back in adapter order. optString yields an empty string, not an exception, for
	 * a row without "title".
	 */
	static List<String> titles(ListView list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			l.add(((JSONObject) list.getAdapter().getItem(i)).optString("title"));
		return l;
	}

	/** Opens the shop from the main menu and picks the sub-category at `sub` of the category at `tab`. */
	static MainActivity shop(int tab, int sub) {
		// Each call starts a fresh app; the other overload takes an activity that is already
		// running.
		return shop(startApp(1), tab, sub);
	}

	static MainActivity shop(MainActivity main, int tab, int sub) {
		// the shop keeps one list page a category while it is added; an earlier activity is never
		// destroyed here, so its pages would count as added to this one's shop
		ReflectionHelpers.setStaticField(ShoppingListFragment.class, "sShoppingListFragment", new HashMap<String, ShoppingListFragment>());
		// The map is cleared before the shop opens. The tab is changed and idle() is run before
		// pick, so the pick acts on the chosen tab's sub-categories.
		click(main.findViewById(R.id.main_menu3));
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(tab);
		idle();
		pick(main, sub);
		return main;
	}

	/** Signs `user` in (unless null), goes through the shop and taps the item called `title`. */
	static MainActivity item(String user, int tab, int sub, String title) {
		MainActivity main = startApp(1);
		if (user != null)
			signIn(user, "pw");
		shop(main, tab, sub);
		// Maps the tab index to a category argument: 0 is S_FOOD, 1 is S_PHONE and 2 is S_GIFT.
		// Any other index throws ArrayIndexOutOfBoundsException.
		ListView list = page(main, new String[] {"S_FOOD", "S_PHONE", "S_GIFT"}[tab]);
		int row = titles(list).indexOf(title);
		// No row view is passed; both the position and the id are the title's index in the
		// adapter.
		list.performItemClick(null, row, row);
		idle();
		return main;
	}

	static void pick(MainActivity main, int sub) {
		ListView subs = (ListView) main.findViewById(R.id.tabs_sub_cate_list);
		// The sub-category list can be folded, as it is after paging. isShown is also false when a
		// parent is hidden, and in either case a click on the bar brings the list back before the
		// row is tapped.
		if (subs.getVisibility() != View.VISIBLE || !subs.isShown())
			click(main.findViewById(R.id.tabs_sub_cate_linear1));
		subs.performItemClick(null, sub, sub);
		idle();
	}

	@Test
	public void shopShowsCategoryTabsWithTheirItems() {
		MainActivity main = startApp(1);
		click(main.findViewById(R.id.main_menu3));
		assertTrue(current(main) instanceof ShoppingFragment);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Food", pager.getAdapter().getPageTitle(0));
		assertEquals("Gifts", pager.getAdapter().getPageTitle(2));
		// S_PHONE is found while tab 0 is still current, because ViewPager also builds the page
		// next to the current one.
		assertEquals(List.of("Prepaid PIN 10,000", "Free call PIN"), titles(page(main, "S_PHONE")));
		pager.setCurrentItem(2);	// swiping to a tab shows its name over its sub-categories
		idle();
		assertEquals("Gifts", ((TextView) ((ViewGroup) main.findViewById(R.id.tabs_sub_cate_linear1)).getChildAt(0)).getText().toString());
	}

	@Test
	public void subCategoryFiltersTheList() {
		// Tab 0 with sub-category 1 gives the crumb "Food" at child 0 and "Drinks" at child 2;
		// child 1 is not checked.
		MainActivity main = shop(0, 1);
		ViewGroup crumb = (ViewGroup) main.findViewById(R.id.tabs_sub_cate_linear1);
		assertEquals("Food", ((TextView) crumb.getChildAt(0)).getText().toString());
		assertEquals("Drinks", ((TextView) crumb.getChildAt(2)).getText().toString());
		assertEquals(List.of("Green tea", "Barley tea"), titles(page(main, "S_FOOD")));
		// Picking sub-category 0 swaps the same page's items for that sub-category's items.
		pick(main, 0);
		assertEquals(List.of("Rice crackers", "Kimchi"), titles(page(main, "S_FOOD")));
	}

	@Test
	public void listPagesOnAtItsEndAndOpensTheItem() {
		MainActivity main = shop(2, 1);
		ListView list = page(main, "S_GIFT");
		assertEquals(List.of("Photo mug", "Photo calendar", "Gift voucher"), titles(list));
		click(main.findViewById(R.id.tabs_sub_cate_linear1));	// sub-categories shown again
		assertEquals(View.VISIBLE, main.findViewById(R.id.tabs_sub_cate_linear).getVisibility());
		// the user scrolls to the end of the list: the next page comes, the sub-category list folds
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// first 0 + visible 3 == total 3 means the last row is in view. The change to the idle
		// state that follows then asks for the next page.
		scroll.onScroll(list, 0, 3, 3);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
		// The next page adds one item after the three, so the new item sits at position 3.
		assertEquals(List.of("Photo mug", "Photo calendar", "Gift voucher", "Photo puzzle"), titles(list));
		assertEquals(View.GONE, main.findViewById(R.id.tabs_sub_cate_linear).getVisibility());

		list.performItemClick(null, 3, 3);
		idle();
		assertTrue(current(main) instanceof ShoppingDetailFragment);
		assertEquals("Photo puzzle", text(main.findViewById(R.id.main_content), R.id.shopDetail_title));
	}

	@Test
	public void shopLeftBeforeItsItemsComeStaysLeft() {
		MainActivity main = startApp(1);
		// The same late-answer case is run for both shop fragment classes.
		for (Fragment shop : new Fragment[] {new ShoppingFragment(), new ShoppingFragment2()}) {
			List<Runnable> later = new ArrayList<>();	// the items' answer comes after the user has gone
			// Async work is held in `later` instead of running, so its answer can be delivered
			// after the shop is left.
			ShadowPausedAsyncTask.overrideExecutor(later::add);
			main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, shop).addToBackStack(null).commit();
			idle();
			main.changeCurrentFragment(FragmentsAvailable.MAIN, null);
			idle();
			// Only now do the held answers arrive; the main menu must stay the current screen.
			later.forEach(Runnable::run);
			idle();
			assertTrue(current(main) instanceof MainMenuFragment);
		}
	}

	@Test
	public void listPageMadeAgainFromItsArgumentsShowsItsCategory() {
		MainActivity main = shop(0, 1);
		Bundle args = null;
		for (Fragment f : current(main).getChildFragmentManager().getFragments())
			if (f != null && "S_FOOD".equals(f.getArguments().getString("category")))
				args = f.getArguments();
		// Copying the arguments into a new Bundle and calling Fragment.instantiate rebuilds the
		// page from its arguments alone.
		Fragment again = Fragment.instantiate(main, ShoppingListFragment.class.getName(), new Bundle(args));	// as the system makes it again
		// commitNow makes the view exist before the next line reads it.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, again).commitNow();
		// The rebuilt page must show the same Drinks items that the first page showed.
		assertEquals(List.of("Green tea", "Barley tea"), titles((ListView) again.getView().findViewById(R.id.frag_items_list)));
	}

	@Test
	public void waitDialogGoesWithTheList() {
		MainActivity main = shop(2, 1);
		ListView list = page(main, "S_GIFT");
		// Every runnable is dropped, so the next page never comes and the wait dialog stays up.
		ShadowPausedAsyncTask.overrideExecutor(r -> { });	// the next page does not come before the screen goes
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScroll(list, 0, 3, 3);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The most recently shown dialog is taken to be the wait dialog opened by the page
		// request.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		main.changeCurrentFragment(FragmentsAvailable.MAIN, null);
		idle();
		assertFalse(wait.isShowing());
	}

	@Test
	public void aRowViewReusedForAnItemWithoutPictureShowsNothingOfTheEarlierItem() throws Exception {
		ListView list = page(shop(0, 0), "S_FOOD");	// Rice crackers, Kimchi
		((JSONObject) list.getItemAtPosition(1)).remove("titleImg");
		// The row built for position 0 is handed back as the convertView for position 1, as
		// ListView does when it reuses rows.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("", text(row, R.id.shopping_list_row_title));
		assertEquals("", text(row, R.id.shopping_list_row_price));
	}
}
