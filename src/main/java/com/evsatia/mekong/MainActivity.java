/*
 * Hosts every screen of the app. Fragments navigate by calling the changeCurrentFragment methods
 * through the static instance(); each one builds the fragment and passes it to showFragment.
 * showFragment clears the back stack for MAIN and pushes every other screen onto it. The activity
 * also holds state shared across screens: the progress dialog, the pending my-info values and the
 * in-memory password. A sign-in broadcast resets the cached profile and the menu. The card payment
 * app is started from here, and its result is forwarded to the visible fragment.
 */
package com.evsatia.mekong;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evsatia.mekong.base.Fragments;
import com.evsatia.mekong.base.JSONParser;
import com.evsatia.mekong.base.MySyncManager;
import com.evsatia.mekong.base.SlidingMenuManager;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.fragment.BoardDetailFragment;
import com.evsatia.mekong.fragment.BoardMainFragment;
import com.evsatia.mekong.fragment.BoardWriteFragment;
import com.evsatia.mekong.fragment.CartFragment;
import com.evsatia.mekong.fragment.CashChargeFragment;
import com.evsatia.mekong.fragment.ContactFaqFragment;
import com.evsatia.mekong.fragment.ContactFragment;
import com.evsatia.mekong.fragment.ContactMailFragment;
import com.evsatia.mekong.fragment.EventBoardFragment;
import com.evsatia.mekong.fragment.InformationDetailFragment;
import com.evsatia.mekong.fragment.InformationFragment;
import com.evsatia.mekong.fragment.MyInfoChange;
import com.evsatia.mekong.fragment.MyInfoFragment;
import com.evsatia.mekong.fragment.MyInfoTermsFragment;
import com.evsatia.mekong.fragment.NoticeBoardFragment;
import com.evsatia.mekong.fragment.OrderFragment;
import com.evsatia.mekong.fragment.OrderHistoryDetailFragment;
import com.evsatia.mekong.fragment.OrderHistoryFragment;
import com.evsatia.mekong.fragment.PaymentFragment;
import com.evsatia.mekong.fragment.ShoppingDetailFragment;
import com.evsatia.mekong.fragment.ShoppingFragment;
import com.evsatia.mekong.fragment.UseageHistoryFragment;
import com.evsatia.mekong.models.Order;
import com.evsatia.mekong.util.FormatUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The host of every screen: one content container, the sliding menu, and the helpers the
 * fragments reach through instance().
 */
public class MainActivity extends FragmentActivity {
	/**
	 * startCardPayApp looks up this package's launch intent. When the package is not installed,
	 * that call does nothing.
	 */
	private static final String CARD_PAY_PACKAGE = "com.saeum.mekongpay.linkage";
	/**
	 * onActivityResult uses this code to pick out the card payment result from other results.
	 */
	private static final int CARD_PAY_REQUEST_CODE = 9999;

	/**
	 * Assigned at the start of onCreate, so the most recently created MainActivity is the one
	 * fragments reach.
	 */
	private static MainActivity instance;

	public SlidingMenu _slidingMenu;

	/**
	 * Reused between calls. settingProgressDialog builds a new dialog only when none is currently
	 * showing.
	 */
	private Dialog _progressDialog;

	// values of a my-info change waiting for the server's answer
	private String prePassWord = "";
	private String preLanguage = "";
	private int preLangTypeId = 0;

	// LoginActivity broadcasts a successful sign-in: drop the previous user's cached profile and
	// rebuild the menu so it shows "log out"
	private final BroadcastReceiver signinReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("signsuccess", false)) {
				CommonConstant.MY_CASH_POINT_JSONOBJECT = null;
				replaceMenu();
			}
		}
	};

	public static MainActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so fragments restored inside super.onCreate already find
		// this activity through instance().
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		_slidingMenu = SlidingMenuManager.create(this);

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(signinReceiver, new IntentFilter("com.evsatia.mekong.signin"));

		// On recreation the fragment manager restores the menu and the content itself. Replacing
		// them again would throw away the restored screens.
		if (savedInstanceState == null) {
			replaceMenu();
			changeCurrentFragment(FragmentsAvailable.MAIN, null);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(signinReceiver);
		super.onDestroy();
	}

	private void replaceMenu() {
		// commitAllowingStateLoss lets the broadcast receiver call this even after the state has
		// been saved. The change may then be lost if the activity is restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, Fragments.getMenuFragment()).commitAllowingStateLoss();
	}

	/**
	 * Every call builds a fresh fragment, except MAIN, which comes from
	 * Fragments.getMainMenuFragment.
	 */
	public void changeCurrentFragment(FragmentsAvailable f, Bundle args) {
		Fragment fragment;
		switch (f) {
		case BOARD: fragment = new BoardMainFragment(); break;
		case CART: fragment = new CartFragment(); break;
		case CASH_CHARGE: fragment = new CashChargeFragment(); break;
		case CONTACT: fragment = new ContactFragment(); break;
		case CONTACT_FAQ: fragment = new ContactFaqFragment(); break;
		case CONTACT_MAIL: fragment = new ContactMailFragment(); break;
		case EVENT: fragment = new EventBoardFragment(); break;
		case INFORMATION: fragment = new InformationFragment(); break;
		case MAIN: fragment = Fragments.getMainMenuFragment(); break;
		case MY_INFO: fragment = new MyInfoFragment(); break;
		case MY_INFO_CHANGE: fragment = new MyInfoChange(); break;
		case MY_INFO_TERMS: fragment = new MyInfoTermsFragment(); break;
		case NOTICE: fragment = new NoticeBoardFragment(); break;
		case ORDER_HISTORY: fragment = new OrderHistoryFragment(); break;
		case ORDER_HISTORY_DETAIL: fragment = new OrderHistoryDetailFragment(); break;
		case SHOPPING: fragment = new ShoppingFragment(); break;
		case USEAGE: fragment = new UseageHistoryFragment(); break;
		default: return;	// UNKNOW; detail screens come through the WithInstance forms
		}
		showFragment(f, fragment, args);
	}

	/**
	 * For SHOPPING_DETAIL the session value travels with the item id. Any value not listed falls
	 * back to changeCurrentFragment, and the id is dropped.
	 */
	public void changeCurrentFragmentWithInstancelong(FragmentsAvailable f, Bundle args, long id) {
		Fragment fragment;
		switch (f) {
		case SHOPPING_DETAIL: fragment = ShoppingDetailFragment.newInstance(id, sessionId()); break;
		case BOARD_DETAIL: fragment = BoardDetailFragment.newInstance(id); break;
		case INFORMATION_DETAIL: fragment = InformationDetailFragment.newInstance(id); break;
		default: changeCurrentFragment(f, args); return;
		}
		showFragment(f, fragment, args);
	}

	/**
	 * Only ORDER and PAYMENT use the order; other values fall back to changeCurrentFragment and
	 * ignore it.
	 */
	public void changeCurrentFragmentWithInstanceOrder(FragmentsAvailable f, Bundle args, Order order) {
		Fragment fragment;
		switch (f) {
		case ORDER: fragment = OrderFragment.newInstance(order); break;
		case PAYMENT: fragment = PaymentFragment.newInstance(order); break;
		default: changeCurrentFragment(f, args); return;
		}
		showFragment(f, fragment, args);
	}

	/**
	 * Only BOARD_WRITE uses s; every other value falls back to changeCurrentFragment.
	 */
	public void changeCurrentFragmentWithInstanceStr(FragmentsAvailable f, Bundle args, String s) {
		if (f == FragmentsAvailable.BOARD_WRITE)
			showFragment(f, BoardWriteFragment.newInstance(s), args);
		else
			changeCurrentFragment(f, args);
	}

	/**
	 * MAIN is the root: going there drops the back history. Every other screen goes on the back
	 * stack, so Back returns to the screen it was opened from.
	 */
	private void showFragment(FragmentsAvailable f, Fragment fragment, Bundle args) {
		if (args != null) {
			// args are merged into any arguments that newInstance already set. putAll overwrites
			// keys with the same name, so the caller's values win.
			if (fragment.getArguments() != null)
				fragment.getArguments().putAll(args);
			else
				fragment.setArguments(args);
		}

		FragmentManager fm = getSupportFragmentManager();
		if (f == FragmentsAvailable.MAIN) {
			// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so Back from MAIN leaves
			// the activity.
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			fm.beginTransaction().replace(R.id.main_content, fragment).commitAllowingStateLoss();
		} else {
			// Each back-stack entry is named after its enum constant, for example "CART".
			fm.beginTransaction().replace(R.id.main_content, fragment).addToBackStack(f.name()).commitAllowingStateLoss();
		}
		// Every screen change closes the sliding menu, including changes started from the menu
		// itself.
		_slidingMenu.showContent();
	}

	/** After a language or profile change: a menu in the new language, then the screen. */
	public void changeFragmentSlide(FragmentsAvailable f) {
		replaceMenu();
		changeCurrentFragment(f, null);
	}

	public void showSidebar() {
		_slidingMenu.showMenu();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu. Only a second press pops the back stack or leaves the
		// activity.
		if (_slidingMenu.isMenuShowing())
			_slidingMenu.showContent();
		else
			super.onBackPressed();
	}

	public void settingProgressDialog(boolean isView) {
		if (isView) {
			// While a dialog is already showing, a second call does nothing, so at most one
			// progress dialog is shown at a time.
			if (_progressDialog == null || !_progressDialog.isShowing()) {
				_progressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				// Being cancelable lets the user dismiss the dialog with Back, even while a
				// request is still running.
				_progressDialog.setCancelable(true);
				_progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar);
				((TextView) _progressDialog.findViewById(R.id.txtProgress)).setText("wait");
				_progressDialog.show();
			}
		} else if (_progressDialog != null) {
			// The field keeps the dismissed dialog. Its isShowing() is then false, which lets the
			// next call build a new one.
			_progressDialog.hide();
			_progressDialog.dismiss();
		}
	}

	/** The signed-in user's password, kept in memory only (CommonConstant.MY_PASSWORD), never in the preferences. */
	public String getMyPassWordSharedPref() {
		return CommonConstant.MY_PASSWORD;
	}

	public void setMyPassWordSharedPref(String pw) {
		CommonConstant.MY_PASSWORD = pw;
	}

	/**
	 * The three values stay until the next call; nothing in this class clears them.
	 */
	public void setPreMyInfoChangeValue(String pass, String langCode, int langTypeId) {
		prePassWord = pass;
		preLanguage = langCode;
		preLangTypeId = langTypeId;
	}

	public String getPrePassWord() {
		return prePassWord;
	}

	public String getPreLanguage() {
		return preLanguage;
	}

	public int getPreLangTypeId() {
		return preLangTypeId;
	}

	/** The SIM's number, digits only, in the domestic form (see FormatUtil.removeSimbolToNumber). */
	public String getMyPhoneNumberFromSim() {
		String prePNumber = null;
		try {
			// Reading the number without phone permission throws SecurityException, which is
			// caught and treated as no number. A null number also gives "".
			prePNumber = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return prePNumber == null ? "" : FormatUtil.removeSimbolToNumber(prePNumber);
	}

	public void goSigningActivity() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	/** Buys a paid information article on the server, then opens it. */
	public void buyInformationItem(String infoId, int price) {
		JSONParser parser = new JSONParser(this);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", infoId));

		// The article opens only when a reply came back and checkResult accepts it. Otherwise the
		// call does nothing.
		JSONObject json = parser.makeHttpRequest(JSONParser.PAYMENT_REQUEST_URI, "POST", params);
		if (json != null && parser.checkResult(json))
			changeCurrentFragmentWithInstancelong(FragmentsAvailable.INFORMATION_DETAIL, null, Long.parseLong(infoId));
	}

	/** Opens the card-payment app with the order's payment values; its answer comes back as 9999. */
	public void startCardPayApp(JSONObject paymentInfo) {
		Intent intent = getPackageManager().getLaunchIntentForPackage(CARD_PAY_PACKAGE);
		if (intent == null)
			return;
		intent.setFlags(0);	// in a new task the result would come back at once, cancelled
		if (paymentInfo != null) {
			// Every key of paymentInfo becomes a string extra, because optString turns other
			// values into text. Example: 12 becomes "12".
			for (Iterator<String> keys = paymentInfo.keys(); keys.hasNext();) {
				String key = keys.next();
				intent.putExtra(key, paymentInfo.optString(key));
			}
		}
		startActivityForResult(intent, CARD_PAY_REQUEST_CODE);
	}

	/**
	 * FragmentActivity hands a fragment's own requests back to it; the card payment is started
	 * here, so its result goes to the screen shown, the order history.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are handled only by super, which sends results of fragment-started
		// requests back to the fragment that started them.
		if (requestCode == CARD_PAY_REQUEST_CODE) {
			Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_content);
			if (current != null)
				current.onActivityResult(requestCode, resultCode, data);
		}
	}

	// the session cookie's value, which the item detail request carries in its path
	private String sessionId() {
		// When no session cookie is stored the value is "0", so the argument passed to newInstance
		// is never empty.
		String session = MySyncManager.session();
		return session.length() > 0 ? session : "0";
	}
}
