package com.evsatia.mekong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.fragment.CartFragment;
import com.evsatia.mekong.fragment.MainMenuFragment;
import com.evsatia.mekong.fragment.ShoppingDetailFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cart: putting an item in, its rows, quantity and choice, removing, ordering (J26, J29-J32). */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends ShopTestBase {

	/** Puts the item into the cart from its option popup; the cart screen follows. */
	static MainActivity inCart(String user, int tab, int sub, String title) {
		MainActivity main = ShopTest.item(user, tab, sub, title);
		click(ItemTest.options(main).findViewById(R.id.purchase_basket_linear));
		return main;
	}

	static View row(MainActivity main, int i) {
		ListView list = (ListView) main.findViewById(R.id.cart_list);
		return list.getChildAt(i);
	}

	@Test
	public void addToCartShowsTheItemInTheCart() throws Exception {
		MainActivity main = inCart(newUser(), 0, 0, "Kimchi");
		assertTrue(current(main) instanceof CartFragment);
		assertEquals(word(R.array.product_put_to_cart), toast());
		View row = row(main, 0);
		assertEquals("Kimchi", text(row, R.id.cart_title));
		assertEquals("1 kg", text(row, R.id.cart_sub_title));
		assertEquals("\uffe6 8,000", text(row, R.id.cart_price));
		assertEquals("1", text(row, R.id.cart_amount));
	}

	@Test
	public void quantityAndChoiceGoToTheOrderFromTheCart() throws Exception {
		String user = newUser();
		MainActivity main = inCart(user, 0, 0, "Rice crackers");
		((Spinner) row(main, 0).findViewById(R.id.cart_amount_spinner)).setSelection(2);	// 3
		idle();
		click(row(main, 0).findViewById(R.id.card_detail_check));
		JSONObject chosen = CommonConstant.MY_CART_JSONOBJECT.getJSONObject(0);
		assertEquals("3", chosen.getString("cartAmount"));
		assertTrue(chosen.getBoolean("isCheck"));

		click(main.findViewById(R.id.cart_order_linear));	// the item's options come up with that quantity
		assertTrue(current(main) instanceof ShoppingDetailFragment);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, popup.findViewById(R.id.purchase_basket_linear).getVisibility());
		click(popup.findViewById(R.id.purchase_now_linear));
		assertEquals("STD [{\"itemId\":1,\"price\":10000,\"count\":3,\"options\":[{\"name\":\"Flavor\",\"value\":\"Plain\",\"addPrice\":0}]}]",
				ItemTest.ordered(main));
	}

	@Test
	public void removeTakesTheItemOutAndOrderingNeedsAChosenRow() throws Exception {
		MainActivity main = inCart(newUser(), 0, 0, "Kimchi");
		click(main.findViewById(R.id.cart_order_linear));	// nothing chosen
		assertEquals(word(R.array.cart_selected_none), toast());
		click(row(main, 0).findViewById(R.id.btn_delete));	// removed, back on the main menu
		assertTrue(current(main) instanceof MainMenuFragment);
		click(main.findViewById(R.id.main_content).findViewById(R.id.btn_cart));
		assertTrue(current(main) instanceof CartFragment);
		assertEquals(0, ((ListView) main.findViewById(R.id.cart_list)).getAdapter().getCount());
	}

	@Test
	public void aRowViewReusedForAnotherRowLeavesTheRowItShowed() throws Exception {
		String user = newUser();
		inCart(user, 0, 0, "Kimchi");
		MainActivity main = inCart(user, 0, 0, "Rice crackers");
		((Spinner) row(main, 0).findViewById(R.id.cart_amount_spinner)).setSelection(2);	// 3
		idle();
		click(row(main, 0).findViewById(R.id.card_detail_check));
		ListView list = (ListView) main.findViewById(R.id.cart_list);
		list.getAdapter().getView(1, row(main, 0), list);	// scrolled: the first row's view shows the second
		JSONObject first = CommonConstant.MY_CART_JSONOBJECT.getJSONObject(0);
		assertEquals("3", first.getString("cartAmount"));
		assertTrue(first.getBoolean("isCheck"));
	}
}
