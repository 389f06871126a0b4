/*
 * Runs the whole buying path against the server. signedIn starts the app, signs in and switches
 * spinners to real selection callbacks. buy opens an item's detail and presses buy, fillAndGo
 * fills the receiver fields and goes on, and payCash or payByCard finishes on the payment screen.
 * Asserts look at form fields, toasts and the current fragment, and at the server's own records
 * through server and orders, which sign in with a separate session. Tests use the shared shopper
 * account, or a new user where an empty history or a zero balance matters.
 */
package com.evsatia.mekong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.fragment.MainMenuFragment;
import com.evsatia.mekong.fragment.OrderFragment;
import com.evsatia.mekong.fragment.OrderHistoryDetailFragment;
import com.evsatia.mekong.fragment.OrderHistoryFragment;
import com.evsatia.mekong.fragment.PaymentFragment;
import com.evsatia.mekong.fragment.ShoppingDetailFragment;
import com.evsatia.mekong.models.Order;
import com.evsatia.mekong.models.SelectedItem;
import com.evsatia.mekong.models.SelectedOption;
import com.evsatia.mekong.util.FormatUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** Order form, payment, order history, order detail and cancel: from an item's detail to what the server keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShopTestBase.FrameworkTabHost.class, ShopTestBase.FrameworkTabSpec.class})
public class OrderPaymentTest extends AppTestBase {
	// The shared account's credentials, and the package the card payment is expected to launch.
	static final String SHOPPER = "shopper@example.com", SHOPPER_PW = "shop", CARD_APP = "com.saeum.mekongpay.linkage";

	@After
	public void fakeSpinnerSelectionAgain() {
		// signedIn sets this property, so clearing it after each test returns the next test to
		// Robolectric's default spinner behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	static MainActivity signedIn(String email, String pw) {
		MainActivity main = startApp(1);
		signIn(email, pw);
		// idle runs the queued sign-in work before the spinner mode changes.
		idle();
		// from here a spinner tells its listener of a selection only when it changes, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		return main;
	}

	/** The item's detail opened as a shop list row opens it, "buy" and, where the option popup shows, "buy now". */
	static void buy(MainActivity main, long itemId) {
		// The item id is passed as the detail screen's long instance argument, as a shop list row
		// passes it.
		main.changeCurrentFragmentWithInstancelong(FragmentsAvailable.SHOPPING_DETAIL, null, itemId);
		idle();
		click(main.findViewById(R.id.btn_purchase_linear));
		// The latest popup may be left from an earlier step, so it is used only while it is
		// showing; items without an options popup go on straight from "buy".
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing())
			click(popup.getContentView().findViewById(R.id.purchase_now_linear));
	}

	static void type(MainActivity main, int id, String s) {
		((EditText) main.findViewById(id)).setText(s);
		// idle runs whatever the text change posted, such as price updates, before the next step.
		idle();
	}

	static void select(MainActivity main, int id, int position) {
		((Spinner) main.findViewById(id)).setSelection(position);
		// With real selection on, the spinner's listener runs here only if position differs from
		// the current one.
		idle();
	}

	static void fillAndGo(MainActivity main, String receiver, String address, String phone) {
		type(main, R.id.order_receiverName_input, receiver);
		type(main, R.id.order_address_input, address);
		type(main, R.id.order_receiverPhone_input, phone);
		// The ok button checks the fields first; on success it leads to the payment screen,
		// otherwise it shows a toast and stays.
		click(main.findViewById(R.id.order_ok));
	}

	/** Item 1 (rice crackers, 10,000, shipped in Korea) ordered up to the payment screen. */
	static MainActivity toPayment(String email, String pw) {
		MainActivity main = signedIn(email, pw);
		buy(main, 1);
		fillAndGo(main, "Kim", "1 Main St", "01099998888");
		return main;
	}

	static void payCash(MainActivity main) {
		// The payment method must be chosen before the bottom pay button is pressed.
		click(main.findViewById(R.id.purchase_btn_method_cash_linear));
		click(main.findViewById(R.id.purchase_btn_bottom_linear));
	}

	static IntentForResult payByCard(MainActivity main) {
		// Clearing earlier activities makes the returned value the one this payment started, or
		// null if it started none.
		shadowOf(main).clearNextStartedActivities();
		click(main.findViewById(R.id.purchase_btn_method_credit_linear));
		click(main.findViewById(R.id.purchase_btn_bottom_linear));
		return shadowOf(main).getNextStartedActivityForResult();
	}

	static void openRow(MainActivity main, int row) {
		ListView list = (ListView) main.findViewById(R.id.order_history_list);
		// performItemClick passes the row index as both position and id, as a tap on that row
		// does.
		list.performItemClick(list.getChildAt(row), row, row);
		idle();
	}

	/** A new user's cash order, unpaid (no cash: it waits for a transfer), opened from the order history. */
	static MainActivity unpaidOrderDetail(String user) {
		MainActivity main = toPayment(user, "pw");
		payCash(main);
		openRow(main, 0);
		return main;
	}

	/** A delivery order of the given items, each once, as the item screen builds one. */
	static Order order(String shipType, String shipFree, long... prices) {
		// The order is a standard one with buy and order counts of "5"; each price becomes an item
		// with id 1, count 1 and no options. shipType and shipFree decide how the fee is worked
		// out.
		Order order = new Order();
		order.setType(Order.Type.STD);
		order.setShipType(shipType);
		order.setShipFree(shipFree);
		order.setBuyCnt("5");
		order.setOrderCnt("5");
		order.setItems(new ArrayList<SelectedItem>());
		for (long price : prices) {
			SelectedItem item = new SelectedItem();
			item.setItemId(1L);
			item.setPrice(price);
			item.setCount(1);
			item.setOptions(new ArrayList<SelectedOption>());
			order.getItems().add(item);
		}
		return order;
	}

	/** The current screen as the system makes it again: through the default constructor, with its arguments. */
	static void recreate(MainActivity main) {
		// Fragment.instantiate uses only the class and the arguments, so the screen must rebuild
		// itself from its arguments alone.
		Fragment f = current(main);
		main.getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content, Fragment.instantiate(main, f.getClass().getName(), f.getArguments())).commitNow();
		idle();
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	// Reads the string array's text for the current language through the running MainActivity
	// instance.
	static String lang(int array) {
		return FormatUtil.getLanguage(MainActivity.instance(), array);
	}

	/** The server's data for path, asked as the user in a session of the test's own. */
	static JSONObject server(String email, String pw, String path) throws Exception {
		String base = System.getProperty("mekong.server.url");
		// Signs in by posting the form fields, keeps the name=value part of Set-Cookie, and sends
		// it on a GET for path; the "data" object of the answer is returned. The password is sent
		// without encoding, so it must need none.
		HttpURLConnection c = (HttpURLConnection) new URL(base + "signin").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("userId=" + URLEncoder.encode(email, "UTF-8") + "&userPw=" + pw).getBytes(StandardCharsets.UTF_8));
		String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestProperty("Cookie", cookie);
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
	}

	static JSONArray orders(String email, String pw) throws Exception {
		// The tests treat index 0 as the most recent order.
		return server(email, pw, "order/history").getJSONArray("orders");
	}

	/** The card-payment app on the device, as its launcher entry. */
	static void installCardApp() {
		// The package is installed with a launcher entry, so the payment code can find a launch
		// intent for it.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo p = new PackageInfo();
		p.packageName = CARD_APP;
		pm.installPackage(p);
		ComponentName c = new ComponentName(CARD_APP, CARD_APP + ".PayActivity");
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addActivityIfNotPresent(c);
		pm.addIntentFilterForActivity(c, f);
	}

	/** What the card app hands back for request 9999: not paid, unless the caller gives a result code. */
	static void cardAppAnswers(MainActivity main, IntentForResult card, String resultCode) {
		// With no result code the answer is RESULT_CANCELED with no data. Otherwise it is
		// RESULT_OK with result_code, five extras copied from the request and five more each set
		// to its own key in upper case.
		Intent data = null;
		if (resultCode != null) {
			data = new Intent().putExtra("result_code", resultCode);
			for (String k : new String[] {"order_id", "product_name", "amount", "LANG", "pay_type"})
				data.putExtra(k, card.intent.getStringExtra(k));
			for (String k : new String[] {"transaction_no", "trade_date", "iss_code", "aqu_code", "auth_no"})
				data.putExtra(k, k.toUpperCase());
		}
		shadowOf(main).receiveResult(card.intent, resultCode == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
		idle();
	}

	@Test
	public void orderFormLayoutFollowsTheItemType() {
		MainActivity main = signedIn(SHOPPER, SHOPPER_PW);
		buy(main, 6);	// AIR: the delivery form, free shipping
		assertNotNull(main.findViewById(R.id.order_address_input));
		assertEquals("Free", text(main, R.id.order_fee));
		buy(main, 4);	// PIN: no address, the goods price
		assertNull(main.findViewById(R.id.order_address_input));
		assertNotNull(main.findViewById(R.id.order2_sms_notice));
		assertEquals("￦ 9,500", text(main, R.id.order_fee));
		buy(main, 5);	// PIN_FREE
		assertEquals(lang(R.array.my_order_receiver_txt2), ((EditText) main.findViewById(R.id.order_receiverName_input)).getHint().toString());
		buy(main, 8);	// PRE: the pre-paid card form
		assertNotNull(main.findViewById(R.id.order_pre_paid_card_intro_txt));
		assertEquals("￦ 35000", text(main, R.id.order_fee));
		buy(main, 1);	// STD: the delivery form, 1..10 pieces
		assertNotNull(main.findViewById(R.id.order_nation_input));
		assertEquals(10, ((Spinner) main.findViewById(R.id.order_itemCount_input)).getCount());
		// Position 2 means three pieces: 3 × 10,000 = 30,000, with free shipping inside Korea.
		select(main, R.id.order_itemCount_input, 2);
		fillAndGo(main, "Kim", "1 Main St", "01099998888");
		assertEquals("￦30,000", text(main, R.id.purchase_total_price));
	}

	@Test
	public void pastDeliveryAddressFillsTheForm() throws Exception {
		// Two cash orders with different receivers and addresses build a delivery history of two
		// entries.
		MainActivity main = toPayment(newUser(), "pw");
		payCash(main);
		buy(main, 1);
		fillAndGo(main, "Park", "9 Hill Rd", "01033334444");
		payCash(main);
		buy(main, 1);
		// the newest address comes first and fills the form; the user picks the older one
		assertEquals(2, ((Spinner) main.findViewById(R.id.order_past_address_input)).getCount());
		assertEquals("Park", text(main, R.id.order_receiverName_input));
		// Picking the older entry refills receiver, address and phone together.
		select(main, R.id.order_past_address_input, 1);
		assertEquals("Kim", text(main, R.id.order_receiverName_input));
		assertEquals("1 Main St", text(main, R.id.order_address_input));
		assertEquals("01099998888", text(main, R.id.order_receiverPhone_input));
	}

	@Test
	public void shippingCountrySetsTheShipPrice() {
		MainActivity main = signedIn(SHOPPER, SHOPPER_PW);
		buy(main, 1);
		select(main, R.id.order_nation_input, 1);	// USA
		// The fee is shown without grouping; the total adds it to the item: 10,000 + 25,000 =
		// 35,000.
		assertEquals("￦25000", text(main, R.id.order_fee));
		fillAndGo(main, "Kim", "1 Main St", "01099998888");
		assertEquals("￦35,000", text(main, R.id.purchase_total_price));
		buy(main, 2);	// shipped in Korea only, free
		assertEquals("Free", text(main, R.id.order_fee));
		// Item 2 ships only within Korea, so the country goes back to position 0 and the fee reads
		// "Free".
		assertEquals(0, ((Spinner) main.findViewById(R.id.order_nation_input)).getSelectedItemPosition());
	}

	@Test
	public void noDeliveryHistoryLeavesTheFormAsPrefilled() throws Exception {
		MainActivity main = signedIn(newUser(), "pw");
		// The phone fields are filled from the device's line number.
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+82 10-1234-5678");
		buy(main, 1);
		// With no history, the spinner holds one entry whose text starts with a space.
		assertEquals(" " + lang(R.array.order_delivery_history_none), ((Spinner) main.findViewById(R.id.order_past_address_input)).getSelectedItem());
		assertTrue(text(main, R.id.order_receiverPhone_input).length() > 0);
		assertEquals(text(main, R.id.order_buyerPhone_input), text(main, R.id.order_receiverPhone_input));
		buy(main, 6);	// AIR, NO/FREE: the fee label reads "Free", not the goods price
		assertEquals("Free", text(main, R.id.order_fee));
	}

	@Test
	public void orderFormOpensWhileTheCountryListIsComing() {
		MainActivity main = signedIn(SHOPPER, SHOPPER_PW);
		CommonConstant.MY_COUNTRY_CODE_JSONOBJECT = null;	// as after the my-info screens drop it, its request not answered yet
		buy(main, 2);	// shipped in Korea only, free
		assertTrue(current(main) instanceof OrderFragment);
		assertEquals("Free", text(main, R.id.order_fee));
	}

	@Test
	public void freeShippingToAllCountriesSettles() {
		MainActivity main = signedIn(SHOPPER, SHOPPER_PW);
		main.changeCurrentFragmentWithInstanceOrder(FragmentsAvailable.ORDER, null, order("ALL", "FREE", 10000));
		// Runs main looper tasks one at a time, at most 500. If the form keeps posting new work,
		// the loop ends with the looper busy and the assert fails instead of the test hanging.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int task = 0; task < 500 && !looper.isIdle(); task++)
			looper.runOneTask();
		assertTrue("the form is still being laid out", looper.isIdle());
		assertEquals("Free", text(main, R.id.order_fee));
	}

	@Test
	public void contactUsOnTheOrderFormOpensTheDialer() {
		MainActivity main = signedIn(SHOPPER, SHOPPER_PW);
		buy(main, 1);
		click(main.findViewById(R.id.order_contact_us_call_linear));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI may encode "+" as %2B, so it is put back before comparing with the cached
		// number.
		assertEquals("tel:" + CommonConstant.MY_SHOPPING_CONTACT_US, dial.getData().toString().replace("%2B", "+"));
	}

	@Test
	public void orderFormGoesToPayment() {
		MainActivity main = toPayment(SHOPPER, SHOPPER_PW);
		assertTrue(current(main) instanceof PaymentFragment);
		assertEquals(lang(R.array.order_move_payment), toast());
		assertEquals("￦10,000", text(main, R.id.purchase_total_price));
	}

	@Test
	public void shippingIsChargedOncePerOrder() {
		MainActivity main = signedIn(SHOPPER, SHOPPER_PW);
		Order order = order("ALL", "PAY", 10000, 8000);
		// Items of 10,000 and 8,000 plus a single 25,000 shipping give 43,000, so shipping is not
		// charged per item.
		order.setShipPirce(25000L);
		main.changeCurrentFragmentWithInstanceOrder(FragmentsAvailable.PAYMENT, null, order);
		idle();
		assertEquals("￦43,000", text(main, R.id.purchase_total_price));
	}

	@Test
	public void orderFormAndPaymentComeBackWhenRecreated() {
		MainActivity main = signedIn(SHOPPER, SHOPPER_PW);
		buy(main, 1);
		// After being rebuilt, the form must still show the delivery layout; after the payment
		// screen is rebuilt, both the total and the cash to pay stay 10,000.
		recreate(main);
		assertNotNull(main.findViewById(R.id.order_nation_input));
		fillAndGo(main, "Kim", "1 Main St", "01099998888");
		recreate(main);
		assertEquals("￦10,000", text(main, R.id.purchase_total_price));
		assertEquals("￦10,000", text(main, R.id.purchase_use_cash));
	}

	@Test
	public void paymentShowsBalancesAndDepositAccount() throws Exception {
		// Bank index 3 is set on the server first, so the spinner must open at position 3 and show
		// the account the user already has.
		server(SHOPPER, SHOPPER_PW, "about/me/account/change?bank=" + URLEncoder.encode(CommonConstant.MY_BANK_NAME_ARRAY[3], "UTF-8"));
		JSONObject me = server(SHOPPER, SHOPPER_PW, "about/me");
		MainActivity main = toPayment(SHOPPER, SHOPPER_PW);
		assertEquals("￦10,000", text(main, R.id.purchase_use_cash));
		assertEquals("￦ " + FormatUtil.makeComma(me.getString("cash")), text(main, R.id.purchase_balance_cash));
		assertEquals("P " + FormatUtil.makeComma(me.getString("point")), text(main, R.id.purchase_balance_point));
		assertEquals(3, ((Spinner) main.findViewById(R.id.pinner_bank)).getSelectedItemPosition());
		// the account the user has, not a new one
		assertEquals(FormatUtil.convertAccountNumber(me.getString("account")), text(main, R.id.purchase_my_account_content));
		// Opening the payment screen must not have replaced the account on the server.
		assertEquals(me.getString("account"), server(SHOPPER, SHOPPER_PW, "about/me").getString("account"));
	}

	@Test
	public void pointsPayPartOfTheOrder() throws Exception {
		JSONObject before = server(SHOPPER, SHOPPER_PW, "about/me");
		MainActivity main = toPayment(SHOPPER, SHOPPER_PW);
		// 2,000 points leaves 10,000 - 2,000 = 8,000 to pay in cash.
		type(main, R.id.purchase_use_point, "2000");
		assertEquals("￦8,000", text(main, R.id.purchase_use_cash));
		payCash(main);
		JSONObject after = server(SHOPPER, SHOPPER_PW, "about/me"), order = orders(SHOPPER, SHOPPER_PW).getJSONObject(0);
		// The server took exactly those amounts from the point and cash balances.
		assertEquals(before.getLong("point") - 2000, after.getLong("point"));
		assertEquals(before.getLong("cash") - 8000, after.getLong("cash"));
		assertEquals(2000, order.getLong("payedPoint"));
		assertEquals("PAYED", order.getString("status"));
	}

	@Test
	public void depositBankChangeGivesANewAccount() throws Exception {
		MainActivity main = toPayment(SHOPPER, SHOPPER_PW);
		// Moves to the next bank, wrapping after 4 (position 3 becomes 0), so the selection always
		// changes and the listener runs.
		int bank = (((Spinner) main.findViewById(R.id.pinner_bank)).getSelectedItemPosition() + 1) % 4;
		select(main, R.id.pinner_bank, bank);
		JSONObject me = server(SHOPPER, SHOPPER_PW, "about/me");
		assertEquals(CommonConstant.MY_BANK_NAME_ARRAY[bank], me.getString("bank"));
		assertEquals(FormatUtil.convertAccountNumber(me.getString("account")), text(main, R.id.purchase_my_account_content));
	}

	@Test
	public void cashPaymentPaysTheOrder() throws Exception {
		long cash = server(SHOPPER, SHOPPER_PW, "about/me").getLong("cash");
		MainActivity main = toPayment(SHOPPER, SHOPPER_PW);
		payCash(main);
		assertTrue(current(main) instanceof OrderHistoryFragment);
		assertEquals(lang(R.array.payment_success_check_purchase), toast());
		// The cash balance drops by the 10,000 order total.
		assertEquals(cash - 10000, server(SHOPPER, SHOPPER_PW, "about/me").getLong("cash"));
		JSONObject order = orders(SHOPPER, SHOPPER_PW).getJSONObject(0);
		assertEquals("PAYED", order.getString("status"));
		// The stored order holds the receiver, address, phone and country code "kr" from the form.
		assertEquals("Kim 1 Main St 01099998888 kr", order.getString("receiver") + " " + order.getString("shipAddr") + " "
				+ order.getString("receiverPhone") + " " + order.getString("country"));
	}

	@Test
	public void cardPaymentOpensTheCardApp() throws Exception {
		String user = newUser();
		MainActivity main = toPayment(user, "pw");
		// With the card app missing, the pay button opens the app's market page for result and
		// shows the install toast.
		IntentForResult store = payByCard(main);	// not installed: its store page
		assertEquals("market://details?id=" + CARD_APP, store.intent.getData().toString());
		assertEquals(lang(R.array.cardpay_install_msg3), toast());
		installCardApp();
		IntentForResult card = payByCard(main);
		assertTrue(current(main) instanceof OrderHistoryFragment);
		assertEquals(CARD_APP, card.intent.getComponent().getPackageName());
		// The request code 9999 is the one cardAppAnswers sends back with the result.
		assertEquals(9999, card.requestCode);
		JSONObject order = orders(user, "pw").getJSONObject(0);
		assertEquals(order.getString("orderId"), card.intent.getStringExtra("order_id"));
		assertEquals("10000", card.intent.getStringExtra("amount"));
		// A cancelled card app leaves the order in PG_PAYING.
		cardAppAnswers(main, card, null);
		assertEquals("PG_PAYING", orders(user, "pw").getJSONObject(0).getString("status"));
	}

	@Test
	public void cardPaymentResultIsRecorded() throws Exception {
		String user = newUser();
		MainActivity main = toPayment(user, "pw");
		installCardApp();
		// Result code "0000" marks the order paid; the result is kept on the server and one row
		// goes into the local card result table.
		cardAppAnswers(main, payByCard(main), "0000");
		JSONObject order = orders(user, "pw").getJSONObject(0);
		assertEquals("PAYED", order.getString("status"));
		assertEquals("0000", order.getJSONObject("mekongPayment").getString("payResult"));
		assertEquals(1, DatabaseUtils.queryNumEntries(new DatabaseHandler(main).getReadableDatabase(), DatabaseHandler.TABLE_SHOPPING_CARD_RES));
	}

	@Test
	public void historyListsOrdersAndTheUnpaidAmount() throws Exception {
		String user = newUser();
		MainActivity main = toPayment(user, "pw");
		payCash(main);	// no cash: the order waits for a bank transfer
		assertTrue(current(main) instanceof OrderHistoryFragment);
		assertEquals(lang(R.array.payment_success_check_purchase), toast());
		assertEquals(1, ((ListView) main.findViewById(R.id.order_history_list)).getCount());
		assertEquals("￦ 10,000", text(main, R.id.order_his_needCash));
		// A new user has no cash.
		assertEquals("0", text(main, R.id.order_history_myCash));

		String cookie = session(user, "pw");	// an 8,000 order more, then 10,000 cash
		post("order", "country=kr&payPoint=0&items=" + URLEncoder.encode("[{\"itemId\":2,\"count\":1}]", "UTF-8"), cookie);
		post("about/me/account/charge", "coupon=100000000001", cookie);
		menu(main, 0, 1);	// my account > order history
		assertEquals(2, ((ListView) main.findViewById(R.id.order_history_list)).getCount());
		// The unpaid amount is 10,000 + 8,000 - 10,000 cash = 8,000.
		assertEquals("￦ 8,000", text(main, R.id.order_his_needCash));	// what the cash leaves unpaid
		assertEquals("10,000", text(main, R.id.order_history_myCash));
	}

	@Test
	public void nextUserOrdersUnderItsOwnProfile() throws Exception {
		String first = newUser(), next = newUser();
		MainActivity main = toPayment(first, "pw");	// the payment screen has loaded the first user's profile
		signIn(next, "pw");	// as from the login screen a 401 opens
		buy(main, 1);	// the form asks for the signed-in user's profile
		// The first form opened after the switch shows an empty buyer name; only when it is opened
		// again does it show the new user's email.
		assertEquals("", text(main, R.id.order_buyerName_input));
		main.onBackPressed();
		idle();
		buy(main, 1);
		assertEquals(next, text(main, R.id.order_buyerName_input));
		fillAndGo(main, "Kim", "1 Main St", "01099998888");
		payCash(main);
		// The order is recorded under the second user, not the first.
		assertEquals(next, orders(next, "pw").getJSONObject(0).getString("buyerName"));

		click(main.findViewById(R.id.btn_list));
		click(main.findViewById(R.id.btn_login));	// sign out
		menu(main, 5, 5);	// language change with no profile to send
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		// With no profile, the change is refused with a retry toast and the server keeps "USA".
		assertEquals("Please try again.", toast());
		assertEquals("USA", AccountTest.profile(next).getString("lang"));
	}

	@Test
	public void openingAnOrderShowsItsDetail() throws Exception {
		MainActivity main = unpaidOrderDetail(newUser());
		assertTrue(current(main) instanceof OrderHistoryDetailFragment);
		// The order number is digits only, and a cash order without funds shows PAYING.
		assertTrue(text(main, R.id.order_detail_content_o_num).matches("\\d+"));
		assertEquals("PAYING", text(main, R.id.order_detail_content_o_status));
		assertEquals(lang(R.array.payment_cash_pay), text(main, R.id.order_detail_content_pay_type));
		assertEquals("1", text(main, R.id.order_detail_content_o_amount));
		assertEquals("￦ 10,000", text(main, R.id.order_detail_content_o_total));
		assertEquals("1 Main St", text(main, R.id.order_detail_content_ship_info));
		assertEquals("Mekong Mart", text(main, R.id.order_detail_content_seller_info1));
	}

	@Test
	public void sellerIsCalledOrMailed() throws Exception {
		MainActivity main = unpaidOrderDetail(newUser());
		click(main.findViewById(R.id.order_detail_content_seller_info2_linear));
		Intent call = shadowOf(main).getNextStartedActivity();
		// Action and data are compared in one string, so a mismatch in either fails the assert.
		assertEquals(Intent.ACTION_CALL + " tel:021-234-5678", call.getAction() + " " + call.getData());
		click(main.findViewById(R.id.order_detail_content_seller_info3_linear));
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " mailto:mart@example.com", mail.getAction() + " " + mail.getData());
	}

	@Test
	public void detailOpensTheProductOrGoesHome() throws Exception {
		MainActivity main = unpaidOrderDetail(newUser());
		// The ok button opens the ordered item's detail; the cancel button goes home.
		click(main.findViewById(R.id.order_detail_question_ok_linear));
		assertTrue(current(main) instanceof ShoppingDetailFragment);
		assertEquals("Rice crackers", text(main, R.id.shopDetail_title));
		main.onBackPressed();
		idle();
		click(main.findViewById(R.id.order_detail_question_cancel_linear));
		assertTrue(current(main) instanceof MainMenuFragment);
	}

	@Test
	public void unpaidCashOrderIsCancelled() throws Exception {
		String user = newUser();
		MainActivity main = unpaidOrderDetail(user);
		click(main.findViewById(R.id.order_detail_order_cancel_button_linear));
		// A successful cancel goes home, and the server marks the order CANCELED.
		assertTrue(current(main) instanceof MainMenuFragment);
		assertEquals(lang(R.array.order_detail_cancel_success), toast());
		assertEquals("CANCELED", orders(user, "pw").getJSONObject(0).getString("status"));
	}

	// ---- the checks the jobs make

	@Test
	public void orderFormRefusesAnEmptyReceiverAddressOrPhoneAndNoStock() throws Exception {
		MainActivity main = signedIn(newUser(), "pw");
		buy(main, 1);
		fillAndGo(main, "", "1 Main St", "01099998888");
		assertEquals(lang(R.array.order_input_receiver_name), toast());
		fillAndGo(main, "Kim", "", "01099998888");
		assertEquals(lang(R.array.order_input_dest_info), toast());
		fillAndGo(main, "Kim", "1 Main St", "");
		assertEquals(lang(R.array.order_input_receiver_phone), toast());
		assertTrue(current(main) instanceof OrderFragment);
		buy(main, 13);	// its last box is held: nothing to buy
		// The count spinner offers only "0", and pressing ok shows the stock toast checked below
		// and stays on the form.
		assertEquals("0", ((Spinner) main.findViewById(R.id.order_itemCount_input)).getSelectedItem());
		click(main.findViewById(R.id.order_ok));
		assertEquals("재고수량이 없습니다.", toast());
		assertTrue(current(main) instanceof OrderFragment);
	}

	@Test
	public void pointsUnder1000OrOverTheBalanceAreRefused() throws Exception {
		long points = server(SHOPPER, SHOPPER_PW, "about/me").getLong("point");
		int orders = orders(SHOPPER, SHOPPER_PW).length();
		MainActivity main = toPayment(SHOPPER, SHOPPER_PW);
		// 500 is below the 1,000 minimum, so the field is cleared and no order is created.
		type(main, R.id.purchase_use_point, "500");
		payCash(main);
		assertEquals(lang(R.array.payment_use_point_minimum), toast());
		assertEquals("", text(main, R.id.purchase_use_point));
		assertEquals(orders, orders(SHOPPER, SHOPPER_PW).length());
		// Asking for 1,000 more than the balance caps the field at the balance and lowers the cash
		// part by it; with 3,000 points, the cash part shows 7,000.
		type(main, R.id.purchase_use_point, String.valueOf(points + 1000));
		assertEquals("you can use Max " + points + " P ", toast());
		assertEquals(String.valueOf(points), text(main, R.id.purchase_use_point));
		assertEquals("￦" + FormatUtil.makeComma(String.valueOf(10000 - points)), text(main, R.id.purchase_use_cash));
	}

	@Test
	public void cardCannotPayNothing() throws Exception {
		String user = newUser();
		MainActivity main = signedIn(user, "pw");
		buy(main, 5);	// the free call PIN
		type(main, R.id.order_receiverName_input, "Kim");
		type(main, R.id.order_receiverPhone_input, "01099998888");
		click(main.findViewById(R.id.order_ok));
		installCardApp();
		// The free item costs 0, so no card activity starts, the screen returns to the cash view
		// and no order is made.
		assertNull(payByCard(main));
		assertEquals("결제할 금액이 0 원이면 카드 결제를 할수 없습니다.", toast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.purchase_account_body_linear).getVisibility());	// back to cash
		assertEquals(0, orders(user, "pw").length());
	}

	@Test
	public void cardOrderOrOrderPastPayingIsNotCancelled() throws Exception {
		MainActivity main = toPayment(SHOPPER, SHOPPER_PW);
		payCash(main);
		installCardApp();
		buy(main, 1);
		fillAndGo(main, "Kim", "1 Main St", "01099998888");
		payByCard(main);
		for (int row = 0; row < 2; row++) {	// the card order, then the paid one
			openRow(main, row);
			click(main.findViewById(R.id.order_detail_order_cancel_button_linear));
			// Both the card order and the paid order are refused with the error toast, and the
			// detail screen stays open.
			assertEquals(lang(R.array.order_detail_cancel_error), toast());
			assertTrue(current(main) instanceof OrderHistoryDetailFragment);
			main.onBackPressed();
			idle();
		}
		JSONArray all = orders(SHOPPER, SHOPPER_PW);
		// Statuses are read in list order, newest first.
		assertEquals("PG_PAYING PAYED", all.getJSONObject(0).getString("status") + " " + all.getJSONObject(1).getString("status"));
	}
}
