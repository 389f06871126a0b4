package com.evsatia.mekong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsatia.mekong.fragment.CashChargeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The cash charge screen: balances and recharge events, bank transfer, coupon, 010pay. */
@RunWith(RobolectricTestRunner.class)
public class CashChargeTest extends AppTestBase {

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	static String word(MainActivity main, int array) {
		return main.getResources().getStringArray(array)[1];
	}

	/** English, a new user signed in, the charge screen opened from the main menu. */
	static MainActivity openChargeScreen() throws Exception {
		MainActivity main = startApp(1);
		String user = newUser();
		signIn(user, "pw");
		click(main.findViewById(R.id.main_menu6));
		assertTrue(current(main) instanceof CashChargeFragment);
		return main;
	}

	/** Types the three parts of a coupon number in the coupon panel and submits it. */
	static void submitCoupon(MainActivity main, String a, String b, String c) {
		ShadowToast.reset();
		((EditText) main.findViewById(R.id.cach_charge_method_coupon_number_edt1)).setText(a);
		((EditText) main.findViewById(R.id.cach_charge_method_coupon_number_edt2)).setText(b);
		((EditText) main.findViewById(R.id.cach_charge_method_coupon_number_edt3)).setText(c);
		click(main.findViewById(R.id.cach_charge_method_coupon_submit));
	}

	@Test
	public void chargeScreenShowsBalancesAccountAndRechargeEvents() throws Exception {
		MainActivity main = openChargeScreen();
		assertTrue(text(main, R.id.cach_charge_id_content).startsWith("user"));
		assertEquals("\uffe6 0", text(main, R.id.cach_charge_cash_content));
		assertEquals("P 0", text(main, R.id.cach_charge_point_content));
		assertTrue(text(main, R.id.cach_charge_method_account_number_content).matches("302-\\d{4}-\\d{4}-\\d{2}"));
		assertEquals(0, ((Spinner) main.findViewById(R.id.cach_charge_method_account_spi)).getSelectedItemPosition());
		ListView events = (ListView) main.findViewById(R.id.cach_charge_listView);
		assertEquals(1, events.getAdapter().getCount());
		View row = events.getAdapter().getView(0, null, events);
		assertEquals("Charge bonus", ((TextView) row.findViewById(R.id.recharge_event_row_text)).getText().toString());
	}

	@Test
	public void bankTransferShowsTheVirtualAccountAndChangingTheBankGivesANewOne() throws Exception {
		MainActivity main = openChargeScreen();
		String account = text(main, R.id.cach_charge_method_account_number_content);
		click(main.findViewById(R.id.charge_bank));
		assertEquals(View.VISIBLE, main.findViewById(R.id.cach_charge_method_account).getVisibility());
		assertEquals(word(main, R.array.recharge_account_page), toast());
		assertEquals(account, text(main, R.id.cach_charge_method_account_number_content));

		((Spinner) main.findViewById(R.id.cach_charge_method_account_spi)).setSelection(1);	// the post office bank
		idle();
		assertEquals(word(main, R.array.recharge_new_bank_account), toast());
		String changed = text(main, R.id.cach_charge_method_account_number_content);
		assertTrue(changed.startsWith("302-") && !changed.equals(account));
		click(main.findViewById(R.id.cach_charge_method_account_close));
		assertEquals(View.GONE, main.findViewById(R.id.cach_charge_method_account).getVisibility());

		// the server keeps the new bank and account
		main.onBackPressed();
		idle();
		click(main.findViewById(R.id.main_menu6));
		click(main.findViewById(R.id.charge_bank));
		assertEquals(1, ((Spinner) main.findViewById(R.id.cach_charge_method_account_spi)).getSelectedItemPosition());
		assertEquals(changed, text(main, R.id.cach_charge_method_account_number_content));
	}

	@Test
	public void couponChargesItsAmountOnce() throws Exception {
		MainActivity main = openChargeScreen();
		click(main.findViewById(R.id.charge_coupon));
		assertEquals(View.VISIBLE, main.findViewById(R.id.cach_charge_method_coupon).getVisibility());
		assertEquals(word(main, R.array.recharge_coupon_page), toast());
		submitCoupon(main, "2000", "0000", "0001");
		assertEquals(word(main, R.array.recharge_success_coupon), toast());
		assertEquals("", text(main, R.id.cach_charge_method_coupon_number_edt1));
		assertEquals("\uffe6 20,000", text(main, R.id.cach_charge_cash_content));

		submitCoupon(main, "2000", "0000", "0001");	// used already
		assertEquals(word(main, R.array.recharge_wrong_coupon_number), toast());
		click(main.findViewById(R.id.cach_charge_method_coupon_close));
		assertEquals(View.GONE, main.findViewById(R.id.cach_charge_method_coupon).getVisibility());
		main.onBackPressed();
		idle();
		click(main.findViewById(R.id.main_menu6));
		assertEquals("\uffe6 20,000", text(main, R.id.cach_charge_cash_content));
	}

	@Test
	public void couponNumberChecks() throws Exception {
		MainActivity main = openChargeScreen();
		click(main.findViewById(R.id.charge_coupon));
		submitCoupon(main, "1234", "", "5678");
		assertEquals(word(main, R.array.recharge_exact_coupon_number), toast());

		EditText part = (EditText) main.findViewById(R.id.cach_charge_method_coupon_number_edt2);
		part.setText("12345");
		assertEquals("1234", part.getText().toString());
		assertEquals(word(main, R.array.recharge_coupon_length4), toast());

		submitCoupon(main, "123", "4567", "8901");
		assertEquals(word(main, R.array.recharge_coupon_length), toast());
		submitCoupon(main, "12ab", "3456", "7890");
		assertEquals(word(main, R.array.recharge_coupon_length), toast());
		submitCoupon(main, "9999", "9999", "9999");	// no such coupon
		assertEquals(word(main, R.array.recharge_wrong_coupon_number), toast());
		assertEquals("\uffe6 0", text(main, R.id.cach_charge_cash_content));
	}

	@Test
	public void pay010PanelOnlySaysItIsNotOfferedYet() throws Exception {
		MainActivity main = openChargeScreen();
		click(main.findViewById(R.id.charge_010));
		assertEquals(View.VISIBLE, main.findViewById(R.id.cach_charge_method_010pay).getVisibility());
		assertEquals(word(main, R.array.recharge_preparing_for_service), toast());
		assertEquals(word(main, R.array.my_recharge_cash_recharge_method_010pay_intro), text(main, R.id.cach_charge_method_010pay_intro));
		click(main.findViewById(R.id.cach_charge_method_010pay_close));
		assertEquals(View.GONE, main.findViewById(R.id.cach_charge_method_010pay).getVisibility());
	}
}
