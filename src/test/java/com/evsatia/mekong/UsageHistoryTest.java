/*
 * Drives the app under Robolectric from a coupon charge to the usage history screen. A 20,000
 * coupon is charged on the charge screen, and the history fragment is then opened through the side
 * menu. The test checks the single cash row, then switches to the point tab and back, checking the
 * toast, the header label and the list size each time. Screen and toast reading comes from
 * CashChargeTest, and click, idle and current from AppTestBase.
 */
package com.evsatia.mekong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsatia.mekong.fragment.UseageHistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cash and point usage history, opened from the side menu after a coupon charge. */
@RunWith(RobolectricTestRunner.class)
public class UsageHistoryTest extends AppTestBase {

	/**
	 * Fails with ClassCastException if the id names a view that is not a TextView.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void historyListsTheCouponChargeAndSwitchesBetweenCashAndPoints() throws Exception {
		MainActivity main = CashChargeTest.openChargeScreen();
		click(main.findViewById(R.id.charge_coupon));
		CashChargeTest.submitCoupon(main, "2000", "0000", "0002");
		// The balance is confirmed before leaving the screen, so the history below has a charge to
		// show.
		assertEquals("\uffe6 20,000", CashChargeTest.text(main, R.id.cach_charge_cash_content));

		main.showSidebar();
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.list);
		menu.expandGroup(0);	// my page: account, orders, charges
		// Position 0 is group 0 itself and its children follow from 1, so position 3 is the third
		// child, the charges entry.
		menu.performItemClick(null, 3, 2);
		// Lets the pending fragment change run before the current fragment is checked.
		idle();
		assertTrue(current(main) instanceof UseageHistoryFragment);

		ListView list = (ListView) main.findViewById(R.id.history_list);
		assertEquals(1, list.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row, so its fields can be read
		// without a layout pass.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("\uffe6 20,000", text(row, R.id.history_change));
		// The three coupon fields are joined in order: 2000, 0000 and 0002 give 200000000002.
		assertEquals("coupon 200000000002", text(row, R.id.history_descr));
		assertEquals("\uffe6 20,000", text(row, R.id.history_balance));
		// The date depends on the clock, so only its presence is checked.
		assertTrue(text(row, R.id.history_date).length() > 0);

		click(main.findViewById(R.id.tab_point));
		assertEquals(CashChargeTest.word(main, R.array.useage_view_point_history), CashChargeTest.toast());
		assertEquals(CashChargeTest.word(main, R.array.usage_hisory_recharges_point), CashChargeTest.text(main, R.id.usage_hisory_recharges));
		// The coupon added cash only, so the point list is empty.
		assertEquals(0, ((ListView) main.findViewById(R.id.history_list)).getAdapter().getCount());

		click(main.findViewById(R.id.tab_cash));
		assertEquals(CashChargeTest.word(main, R.array.useage_view_cash_history), CashChargeTest.toast());
		assertEquals(1, ((ListView) main.findViewById(R.id.history_list)).getAdapter().getCount());
	}
}
