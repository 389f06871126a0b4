/*
 * Builds and drives the app's top bar from an inflated header view. The constructor looks up every
 * control, sets the Khmer typeface and wires clicks to the main activity: sidebar, back and cart.
 * setHeaderControl hides all controls and then shows only those chosen for the current screen. The
 * contact button dials a phone number, fetching it from the server on first use and caching it in
 * CommonConstant.MY_SHOPPING_CONTACT_US so later taps dial at once. The application record read
 * from the local database supplies the language suffix of that request.
 */
package com.evsatia.mekong.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class HeaderManager {
	/**
	 * Taken once when this manager is built, so the click handlers act on whatever MainActivity
	 * instance existed at that moment.
	 */
	MainActivity mActivity = MainActivity.instance();
	private ImageButton leftList;
	private ImageButton leftBack;
	private TextView centerTitle;
	private ImageView centerLogo;
	private ImageButton rightSearch;
	private ImageButton rightWrite;
	private ImageButton rightCart;
	private TextView rightCoinIcon;
	private LinearLayout icon_coin_linear;
	private TextView rightPointIcon;
	private ImageButton rightContact;
	/**
	 * The activity that owns the header; calls and toasts are started from it rather than from
	 * mActivity.
	 */
	private final Activity hActivity;
	private DatabaseHandler mdb;

	private ApplicationInformation appInfo;

	public HeaderManager(View header, Activity _activity) {
		this.hActivity = _activity;
		mdb = new DatabaseHandler(_activity);
		// Read once in the constructor; its language is appended to the contact request, as
		// CONTACT_US_URI + getLanguage().
		appInfo = mdb.getApplication();
		leftList = (ImageButton) header.findViewById(R.id.btn_list);
		leftList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.showSidebar();
			}
		});

		leftBack = (ImageButton) header.findViewById(R.id.btn_back);
		leftBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});

		centerTitle = (TextView) header.findViewById(R.id.header_title);
		centerLogo = (ImageView) header.findViewById(R.id.header_logo);
		
		centerTitle.setTypeface(CommonConstant.MY_KHMER_TYPE);
		

		rightSearch = (ImageButton) header.findViewById(R.id.btn_search);
		rightWrite = (ImageButton) header.findViewById(R.id.btn_write);

		rightCart = (ImageButton) header.findViewById(R.id.btn_cart);
		rightCart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.changeCurrentFragment(FragmentsAvailable.CART, null);
			}
		});

		rightCoinIcon = (TextView) header.findViewById(R.id.icon_coin);
		icon_coin_linear = (LinearLayout) header
				.findViewById(R.id.icon_coin_linear);
		rightPointIcon = (TextView) header.findViewById(R.id.icon_point);
		
		rightCoinIcon.setTypeface(CommonConstant.MY_KHMER_TYPE);
		rightPointIcon.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		
		rightContact = (ImageButton) header.findViewById(R.id.btn_contact_us);
		rightContact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// An empty cached number means the server has not been asked yet, so the request
				// runs; otherwise the else branch dials straight away.
				if (FormatUtil.isNullorEmpty(CommonConstant.MY_SHOPPING_CONTACT_US)) {

					JSONParser mJSONParser = new JSONParser(mActivity);
					List<NameValuePair> nvp = new ArrayList<NameValuePair>();

					// getting JSON string from URL, in the background; the answer is handled on the UI thread
					mJSONParser.new BackGroundTask(JSONParser.CONTACT_US_URI+appInfo.getLanguage(),"GET", nvp) {
						@Override
						protected void onPostExecute(JSONObject result) {
							// The super call dismisses the loading dialog shown when the task
							// started, before the answer is examined.
							super.onPostExecute(result);
							try {
								// Expects an answer shaped like {"data":{"phone":...}}; a missing
								// key throws into the catch, so nothing is dialled and nothing is
								// cached.
								String contact_phone = result.getJSONObject("data").getString("phone");

								if (!FormatUtil.isNullorEmpty(contact_phone)) {
									// Caching the number here makes the next tap take the else
									// branch and skip the network.
									CommonConstant.MY_SHOPPING_CONTACT_US = contact_phone;

									// ACTION_CALL places the call directly instead of opening the
									// dialer with the number filled in.
									Intent callIntent = new Intent(
											Intent.ACTION_CALL, Uri.parse("tel:"
													+ contact_phone));
									hActivity.startActivity(callIntent);
									MyToast toast = new MyToast(hActivity);
									toast.showToast(FormatUtil.getLanguage(
											MainActivity.instance(),
											R.array.contact_us_call_to_agent));
								}
							} catch (Exception e) { // a JSON error, or no answer (null)
								e.printStackTrace();
							}
						}
					}.execute();


				} else {
					Intent callIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:"
									+ CommonConstant.MY_SHOPPING_CONTACT_US));
					hActivity.startActivity(callIntent);
					MyToast toast = new MyToast(hActivity);
					toast.showToast(FormatUtil.getLanguage(
							MainActivity.instance(),
							R.array.contact_us_call_to_agent));
				}
				
			}
		});
	}

	public void setHeaderControl(String left_top, String center_top,
			String right_top1, String right_top2) {

		// Every control is hidden first so controls from the previous screen do not stay visible;
		// the checks below re-show only the requested ones.
		leftList.setVisibility(View.GONE);
		leftBack.setVisibility(View.GONE);
		centerTitle.setVisibility(View.GONE);
		centerLogo.setVisibility(View.GONE);
		rightSearch.setVisibility(View.GONE);
		rightWrite.setVisibility(View.GONE);
		rightContact.setVisibility(View.GONE);
		rightCart.setVisibility(View.GONE);
		rightCoinIcon.setVisibility(View.GONE);
		rightPointIcon.setVisibility(View.GONE);
		icon_coin_linear.setVisibility(View.GONE);

		if (left_top == "list") {
			leftList.setVisibility(View.VISIBLE);
		} else if (left_top == "back") {
			leftBack.setVisibility(View.VISIBLE);
		}

		if (center_top == "logo") {
			centerLogo.setVisibility(View.VISIBLE);
		} else {
			// Anything that does not match the logo check is shown as title text, so a null
			// center_top throws at length() below.
			centerTitle.setVisibility(View.VISIBLE);
			
			// A title of 10 or more characters, for example one of 12, is set to 17 sp; shorter
			// titles keep whatever size the view already has.
			if(center_top.length() >= 10) {
					centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17F);
			}
			
			
			centerTitle.setText(center_top);
			centerTitle.setSelected(true);
		}

		// Each right-side control is shown if either slot names it, so the two slots can show two
		// different controls in any order.
		if (right_top1 == "search" || right_top2 == "search") {
			rightSearch.setVisibility(View.VISIBLE);
		}

		if (right_top1 == "write" || right_top2 == "write") {
			rightWrite.setVisibility(View.VISIBLE);
		}
		if (right_top1 == "cart" || right_top2 == "cart") {
			rightCart.setVisibility(View.VISIBLE);
		}
		if (right_top1 == "call_us" || right_top2 == "call_us") {
			rightContact.setVisibility(View.VISIBLE);
		}
		// The coin text and its container were both hidden above, so both are shown together.
		if (right_top1 == "coin" || right_top2 == "coin") {
			rightCoinIcon.setVisibility(View.VISIBLE);
			icon_coin_linear.setVisibility(View.VISIBLE);
		}

		if (right_top1 == "point" || right_top2 == "point") {
			rightPointIcon.setVisibility(View.VISIBLE);
		}

	}
}
