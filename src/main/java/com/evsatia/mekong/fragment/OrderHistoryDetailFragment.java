/*
 * Shows one past order from a JSON string passed in the fragment arguments, and lets the user call
 * or email the seller, open the product, return to the main screen, or ask to cancel the order.
 * onAttach prepares the database handler, the shared Khmer typeface and the toast helper.
 * onCreateView then calls init to bind views, set localized titles and attach click listeners, and
 * afterwards copies each order field into both a String field and its TextView. The click
 * listeners read payType, o_status, o_orderId and mItemId from those fields when tapped, so they
 * see the values onCreateView stored after init returned. A cash order in PAYING status is
 * cancelled with a POST to the server, and the reply's result code picks the toast;
 * requestOrderCancel is a second cancel path, run through HttpAsyncTask behind a progress dialog
 * that closes on a timer.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.base.JSONParser;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AbHttpExecuteTask;
import com.evsatia.mekong.common.network.commontask.OrderCancelExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Order values are kept in fields rather than locals because the anonymous listeners built in init
 * run later and read them at click time.
 */
public class OrderHistoryDetailFragment extends Fragment   {


	private DatabaseHandler mdb;
	private Dialog _progressDialog;

	/**
	 * Starts as an empty object so the getJsString lookups in onCreateView have something to read
	 * even when no order argument was supplied.
	 */
	private JSONObject orderObj = new JSONObject();
	/**
	 * Holds the order's "mekongPayment" sub-object; it is reset to an empty object when that
	 * lookup yields null or throws, so the later reads of cancel_result and payResult never
	 * receive null.
	 */
	private JSONObject cardPayObj = new JSONObject();
	/**
	 * Replaced in onCreateView by the order's "options" array; the code there checks it for null
	 * and length before building rows.
	 */
	private JSONArray optionsArr = new JSONArray(); 
	
	private TextView order_detail_title_o_num, order_detail_title_b_date,
			order_detail_title_p_date, order_detail_title_p_price,
			order_detail_title_add_cost, order_detail_title_o_amount,
			order_detail_title_used_cash, order_detail_title_used_point,
			order_detail_title_ship_info, order_detail_title_ship_info_pay,
			order_detail_title_seller_info, order_detail_title_o_status,order_detail_title_o_total,order_detail_title_pay_type,
			order_detail_question, order_detail_question_ok,order_detail_question_cancel,order_detail_cancel_title,order_detail_cancel_button_txt;
	
	private TextView order_detail_content_o_num, order_detail_content_b_date,
			order_detail_content_p_date, order_detail_content_p_price,
			order_detail_content_add_cost, order_detail_content_o_amount,
			order_detail_content_used_cash, order_detail_content_used_point,
			order_detail_content_ship_info, order_detail_content_ship_info_pay,
			order_detail_content_seller_info1, order_detail_content_seller_info2,order_detail_content_seller_info3,
			order_detail_content_o_status,order_detail_content_o_total,order_detail_content_pay_type,order_detail_content_cancel_status;

	/**
	 * The seller phone and email rows start a call or an email, the two question rows navigate
	 * away, and the cancel button row runs the cancellation logic.
	 */
	private LinearLayout order_detail_content_seller_info2_linear,order_detail_content_seller_info3_linear,order_detail_question_ok_linear,order_detail_question_cancel_linear,order_detail_order_cancel_button_linear;
	
	private ImageView add_options_rows_line;
	private LinearLayout add_options_rows;
	

	/**
	 * Parsed from the order's "itemId" and handed to the shopping detail screen when the product
	 * button is tapped; the listener reads it at click time, not when init builds it.
	 */
	private long mItemId = 0;
	/**
	 * "1" shows the credit label and "0" the cash label, and the cancel listener branches on the
	 * same two values.
	 */
	private String payType;
	/**
	 * o_status is shared with the cancel listener, which may overwrite it with the displayed
	 * status text when it is empty.
	 */
	private String o_orderId,o_orderDt,o_payDt,o_shipAddr,o_shipCost,o_seller,o_name,o_phone,o_email,o_status,o_orderPrice,o_add_cost,o_count;
	private String o_payedCash,o_payedPoint,o_remain,o_p_price,o_pay_result,o_cancel_result;
	
	private Hashtable<String, String> params;
	
	private MyToast myToast = null;

	/**
	 * Used by the timer in requestOrderCancel to post dialog-closing runnables, so the dialog is
	 * changed on the thread that created the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};
	
	/**
	 * Runs before onCreateView, so myToast and the shared typeface are in place before init
	 * applies typefaces and before any listener shows a toast.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
		mdb = new DatabaseHandler(activity);
		// The typeface setup is skipped once CommonConstant.MY_KHMER_TYPE already holds a value.
		if (CommonConstant.MY_KHMER_TYPE == null)
			FormatUtil.setKmerText(activity);
		
		myToast = new MyToast(activity);
	}
	
	/**
	 * Builds the screen in a fixed order: inflate the layout, set the header, parse the argument,
	 * bind views in init, then fill each field from orderObj.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order_history_detail,
				container, false);

		HeaderManager Header = new HeaderManager(v, this.getActivity());
		// Sets a back button, the localized order-detail title, "0" and "call_us" in the shared
		// header.
		Header.setHeaderControl("back", FormatUtil.getLanguage(MainActivity.instance(),R.array.my_order_detail_order_title), "0", "call_us");

		if (this.getArguments() != null) {
			Bundle bnd = this.getArguments();
			
			// string type으로 받아야 한다.
			String bndOrderStr = bnd.getString("selectedOrder");
			// With no usable argument, orderObj stays an empty object and every field below falls
			// back to its default.
			if(bndOrderStr != null && !FormatUtil.isNullorEmpty(bndOrderStr)) {
				orderObj = FormatUtil.getJsObject(bndOrderStr);
			}
		} 

		// init must run before everything below: every TextView used here is null until it is
		// bound, and add_options_rows and add_options_rows_line are assigned only at the very end
		// of init.
		init(v);
		@SuppressWarnings("unused")
		SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd hh:mm", Locale.KOREA);
			
        mItemId = 0;
        // parseLong receives "0" when getJsString falls back to its default; an itemId such as
        // "12a" makes it throw NumberFormatException, and no view is returned.
        mItemId = Long.parseLong(FormatUtil.getJsString(orderObj, "itemId", "0"));
        
		o_orderId = FormatUtil.getJsString(orderObj, "orderId", "");
		if(!FormatUtil.isNullorEmpty(o_orderId) ) {
			order_detail_content_o_num.setText(o_orderId);
		} else {
			order_detail_content_o_num.setText("");
		}
		
		o_orderDt = FormatUtil.getJsString(orderObj, "orderDt", "");
		if(!FormatUtil.isNullorEmpty(o_orderDt)) {
			order_detail_content_b_date.setText(o_orderDt);
		} else {
			order_detail_content_b_date.setText("");
		}

		// With the "0" default, an order without payType is labelled as cash here and goes down
		// the cash branch in the cancel listener.
		payType = FormatUtil.getJsString(orderObj, "payType", "0");
		if(payType != null && "1".equals(payType)) {
			order_detail_content_pay_type.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.payment_credit_pay));
		} else if(payType != null && "0".equals(payType)) {
			order_detail_content_pay_type.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.payment_cash_pay));
		} else {
			order_detail_content_pay_type.setText("");
		}
		
		o_payDt = FormatUtil.getJsString(orderObj, "payDt", "");
		if(!FormatUtil.isNullorEmpty(o_payDt)) {
			order_detail_content_p_date.setText(o_payDt);
		} else {
			order_detail_content_p_date.setText("");
		}

		
		
		o_p_price = FormatUtil.getJsString(orderObj, "price", "");
		if(!FormatUtil.isNullorEmpty(o_p_price)) {
			// Amounts are shown with a won sign prefix and the raw string passed through
			// FormatUtil.makeComma; an empty value leaves the field blank.
			order_detail_content_p_price.setText("￦ " + FormatUtil.makeComma(o_p_price));
		} else {
			order_detail_content_p_price.setText("");
		}
		
		o_add_cost = FormatUtil.getJsString(orderObj, "addCost", "");

		if(!FormatUtil.isNullorEmpty(o_add_cost)) {
			order_detail_content_add_cost.setText("￦ " + FormatUtil.makeComma(o_add_cost));
		} else {
			order_detail_content_add_cost.setText("");
		}	
		
		// Option rows are rebuilt from scratch: removeAllViews clears earlier rows, then one
		// row_add_cost row is inflated for each array entry.
		optionsArr = FormatUtil.getJsArray(orderObj, "options");
		
		if(optionsArr != null && optionsArr.length() > 0) {
			add_options_rows.setVisibility(View.VISIBLE);
			add_options_rows_line.setVisibility(View.VISIBLE);
			add_options_rows.removeAllViews();
			
			
			for (int i = 0; i < optionsArr.length(); i++) {
				JSONObject optionObj = FormatUtil.getJsObject(optionsArr, i);
				// Because the row is inflated with a null parent, the root layout parameters from
				// row_add_cost are not applied, and addView gives the row the container's default
				// parameters.
				LinearLayout optionRow = (LinearLayout)inflater.inflate(R.layout.row_add_cost, null);
				
				TextView titleTxt = (TextView) optionRow.findViewById(R.id.row_add_cost_title_txt);
				TextView contentTxt = (TextView) optionRow.findViewById(R.id.row_add_cost_content_txt);
				
				// Only the first row gets the "Options" title, so later rows show content with an
				// empty title column, which lines them up under a single heading.
				if(i == 0) {
					titleTxt.setText("Options");
				}
				
				// The Korean strings are placeholder defaults. The three values are joined
				// unformatted, for example name "Size", value "L", addPrice "500" gives "Size - L
				// ( ￦ 500 )"; addPrice does not go through makeComma, unlike the other amounts.
				String optionObjName = FormatUtil.getJsString(optionObj, "name", "항목");
				String optionObjVal = FormatUtil.getJsString(optionObj, "value", "옵션");
				String optionObjCost = FormatUtil.getJsString(optionObj, "addPrice", "0");
				
				String contenTxtStr = optionObjName + " - " + optionObjVal + " ( ￦ " + optionObjCost + " )";
				
				contentTxt.setText(contenTxtStr);
		
				add_options_rows.addView(optionRow);
			}
			
		} else {
			// With no options, both the row container and its divider line are hidden so that no
			// empty section is left.
			if(add_options_rows != null) add_options_rows.setVisibility(View.GONE);
			if(add_options_rows_line != null) add_options_rows_line.setVisibility(View.GONE);
		}
		
		o_count = FormatUtil.getJsString(orderObj, "count", "");

		if(!FormatUtil.isNullorEmpty(o_count)) {
			order_detail_content_o_amount.setText(o_count);
		} else {
			order_detail_content_o_amount.setText("");
		}
		
		// The "0" default means a missing payedCash value is still formatted and shown, rather
		// than left blank.
		o_payedCash = FormatUtil.getJsString(orderObj, "payedCash", "0");
	
		if(!FormatUtil.isNullorEmpty(o_payedCash)) {
			order_detail_content_used_cash.setText("￦ " + FormatUtil.makeComma(o_payedCash));
		} else {
			order_detail_content_used_cash.setText("");
		}
		
		o_payedPoint = FormatUtil.getJsString(orderObj, "payedPoint", "0");
		
		if(!FormatUtil.isNullorEmpty(o_payedPoint)) {
			// Points use a "P " prefix in place of the currency sign.
			order_detail_content_used_point.setText("P " + FormatUtil.makeComma(o_payedPoint));
		} else {
			order_detail_content_used_point.setText("");
		}
		order_detail_content_ship_info.setText("");
		
		o_shipAddr = FormatUtil.getJsString(orderObj, "shipAddr", "");
		
		if(!FormatUtil.isNullorEmpty(o_shipAddr)) {
			order_detail_content_ship_info.setText(o_shipAddr);
		} else {
			order_detail_content_ship_info.setText("");
		}
		
		o_shipCost = FormatUtil.getJsString(orderObj, "shipCost", "0");
		
		if(!FormatUtil.isNullorEmpty(o_shipCost)) {
			order_detail_content_ship_info_pay.setText("￦ " + FormatUtil.makeComma(o_shipCost));
		} else {
			order_detail_content_ship_info_pay.setText("");
		}
		
		// The seller is stored as a nested JSON string and parsed a second time. If it is missing
		// or parses to an empty object, the three seller views keep the text they were inflated
		// with.
		o_seller = FormatUtil.getJsString(orderObj, "seller", "");
		
		if(!FormatUtil.isNullorEmpty(o_seller)) {
			JSONObject sellObj = FormatUtil.getJsObject(o_seller);
			if(sellObj != null && sellObj.length() > 0) {
				o_name = FormatUtil.getJsString(sellObj, "name", "");
				o_phone = FormatUtil.getJsString(sellObj, "phone", "");
				o_email = FormatUtil.getJsString(sellObj, "email", "");
				
				if(!FormatUtil.isNullorEmpty(o_name)) {
					order_detail_content_seller_info1.setText(o_name);	
				} else {
					order_detail_content_seller_info1.setText("");
				}
				
				if(!FormatUtil.isNullorEmpty(o_phone)) {
					// The phone number goes through convertPhoneNumber before display, and the
					// call listener dials the displayed text, so the converted form is what ends
					// up in the tel: URI.
					order_detail_content_seller_info2.setText(FormatUtil.convertPhoneNumber(o_phone));
				} else {
					order_detail_content_seller_info2.setText("");
				}
				
				if(!FormatUtil.isNullorEmpty(o_email)) {
					order_detail_content_seller_info3.setText(o_email);
				} else {
					order_detail_content_seller_info3.setText("");
				}
			}
		}
		
		// The raw status string is displayed as it is, and it also drives the cancel-status text
		// below and the cancel listener in init.
		o_status = FormatUtil.getJsString(orderObj, "status", "");
		if(!FormatUtil.isNullorEmpty(o_status)) {
			order_detail_content_o_status.setText(o_status);
		}  else {
			order_detail_content_o_status.setText("");
		}
		
		// Unlike the other amount fields, an empty total shows "￦ 0" instead of a blank.
		o_orderPrice = FormatUtil.getJsString(orderObj, "orderPrice", "0");
		if(!FormatUtil.isNullorEmpty(o_orderPrice)) {
			order_detail_content_o_total.setText("￦ " + FormatUtil.makeComma(o_orderPrice));
		} else
			order_detail_content_o_total.setText("￦ 0");
		
		// ACTION_CALL places the call directly, without a dialer confirmation step, and requires
		// the CALL_PHONE permission.
		order_detail_content_seller_info2_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is read back from the TextView, not from o_phone, so an empty or
				// missing seller phone makes a tap do nothing.
				if(order_detail_content_seller_info2 != null && order_detail_content_seller_info2.getText() != null ) {
					
					if(!FormatUtil.isNullorEmpty(order_detail_content_seller_info2.getText().toString())) {
						String sellInfo2Str = order_detail_content_seller_info2.getText().toString();
					
						Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+sellInfo2Str));
						startActivity(dialIntent);
					}
				}
				
			}
		});

		order_detail_content_seller_info3_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (order_detail_content_seller_info3 != null
						&& order_detail_content_seller_info3.getText() != null) {

					if (!FormatUtil.isNullorEmpty(order_detail_content_seller_info3
							.getText().toString())) {
						String sellInfo3Str = order_detail_content_seller_info3
								.getText().toString();
						// ACTION_SENDTO with a mailto: URI addresses the seller's email; if no
						// installed app handles it, startActivity throws
						// ActivityNotFoundException.
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+sellInfo3Str));
						startActivity(emailIntent);
						

					}
				}

			}
		});
		
		
		
		// Any exception while reading "mekongPayment" is logged and replaced with an empty object,
		// so the two lookups that follow still run.
		try {
			cardPayObj = FormatUtil.getJsObject(orderObj, "mekongPayment");
			if(cardPayObj == null) cardPayObj = new JSONObject();
		} catch (Exception e1) {
			e1.printStackTrace();
			cardPayObj = new JSONObject();
		}
		
		// Both keys are read from the payment sub-object; note that one uses snake_case and the
		// other camelCase.
		o_cancel_result = FormatUtil.getJsString(cardPayObj, "cancel_result", "");
		o_pay_result = FormatUtil.getJsString(cardPayObj, "payResult", "");
		
		
		// A non-empty cancel_result takes priority over the status. "0000" shows the success text;
		// any other code is shown before the failure text, for example "1234" gives "1234 : "
		// followed by the purchase_cancel_failed string.
		if(!FormatUtil.isNullorEmpty(o_cancel_result)) {
			if("0000".equals(o_cancel_result)) {
				order_detail_content_cancel_status.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_cancel_success));
			} else {
				order_detail_content_cancel_status.setTypeface(CommonConstant.MY_KHMER_TYPE);
				order_detail_content_cancel_status.setText(o_cancel_result + " : " + FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_cancel_failed));
			}
		} else {
			// With no cancel result, the exact, case-sensitive status picks the label: PG_PAYING
			// and PAYED get their own strings, PAYING and unknown statuses leave it blank, and
			// both CANCELED and CANCEL show the cancel text, prefixed by payResult when present.
			if("PG_PAYING".equals(o_status)) {
				order_detail_content_cancel_status.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchasing_now));
			} else if("PAYED".equals(o_status)) {
				order_detail_content_cancel_status.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_payment_button_title));
			} else if("PAYING".equals(o_status)) {
				order_detail_content_cancel_status.setText("");
			} else if("CANCELED".equals(o_status)) {
				if(o_pay_result !=null && !FormatUtil.isNullorEmpty(o_pay_result)) {
					order_detail_content_cancel_status.setText(o_pay_result + " : " + FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_btn1_title));
				} else {
					order_detail_content_cancel_status.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_btn1_title));
				}
				
			} else if("CANCEL".equals(o_status)) {
				if(o_pay_result !=null && !FormatUtil.isNullorEmpty(o_pay_result)) {
					order_detail_content_cancel_status.setText(o_pay_result + " : " + FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_btn1_title));
				} else {
					order_detail_content_cancel_status.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_btn1_title));
				}
			}else {
				order_detail_content_cancel_status.setText("");
			}
		}		
		
		return v;
	}

	/**
	 * Binds every view, applies the shared Khmer typeface, sets localized titles and attaches the
	 * navigation and cancel listeners; the listeners read fields that onCreateView fills only
	 * after this method returns.
	 */
	private void init(View v) {
		order_detail_title_o_num = (TextView) v.findViewById(R.id.order_detail_title_o_num);
		order_detail_title_b_date = (TextView) v.findViewById(R.id.order_detail_title_b_date);
		order_detail_title_p_date = (TextView) v.findViewById(R.id.order_detail_title_p_date);
		order_detail_title_p_price = (TextView) v.findViewById(R.id.order_detail_title_p_price);
		order_detail_title_add_cost = (TextView) v.findViewById(R.id.order_detail_title_add_cost);
		order_detail_title_o_amount = (TextView) v.findViewById(R.id.order_detail_title_o_amount);
		order_detail_title_used_cash = (TextView) v.findViewById(R.id.order_detail_title_used_cash);
		order_detail_title_used_point = (TextView) v.findViewById(R.id.order_detail_title_used_point);
		order_detail_title_ship_info = (TextView) v.findViewById(R.id.order_detail_title_ship_info);
		order_detail_title_ship_info_pay = (TextView) v.findViewById(R.id.order_detail_title_ship_info_pay);
		order_detail_title_seller_info = (TextView) v.findViewById(R.id.order_detail_title_seller_info);
		order_detail_title_o_status = (TextView) v.findViewById(R.id.order_detail_title_o_status);
		order_detail_title_o_total = (TextView) v.findViewById(R.id.order_detail_title_o_total);
		order_detail_title_pay_type = (TextView) v.findViewById(R.id.order_detail_title_pay_type);
		
		
		order_detail_title_o_num.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_title_b_date.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_title_p_date.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_title_p_price.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_title_add_cost.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_title_o_amount.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_title_used_cash.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_title_used_point.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_title_ship_info.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_title_ship_info_pay.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_title_seller_info.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_title_o_status.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_title_o_total.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_title_pay_type.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		// Selecting a TextView lets marquee ellipsizing, when the layout enables it, scroll long
		// localized titles.
		order_detail_title_o_num.setSelected(true);
		order_detail_title_b_date.setSelected(true);
		order_detail_title_p_date.setSelected(true);
		order_detail_title_p_price.setSelected(true);
		order_detail_title_add_cost.setSelected(true);
		order_detail_title_o_amount.setSelected(true);
		order_detail_title_used_cash.setSelected(true);
		order_detail_title_used_point.setSelected(true);
		order_detail_title_ship_info.setSelected(true);
		order_detail_title_ship_info_pay.setSelected(true);
		order_detail_title_seller_info.setSelected(true);
		order_detail_title_o_status.setSelected(true);
		order_detail_title_o_total.setSelected(true);
		order_detail_title_pay_type.setSelected(true);
		
		order_detail_question = (TextView) v.findViewById(R.id.order_detail_question);
		order_detail_question_ok = (TextView) v.findViewById(R.id.order_detail_question_ok);
		order_detail_question_cancel = (TextView) v.findViewById(R.id.order_detail_question_cancel);
		
		order_detail_question.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_question_ok.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_question_cancel.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		order_detail_question.setSelected(true);
		order_detail_question_ok.setSelected(true);
		order_detail_question_cancel.setSelected(true);
		
		
		order_detail_cancel_title = (TextView) v.findViewById(R.id.order_detail_cancel_title);
		order_detail_cancel_button_txt = (TextView) v.findViewById(R.id.order_detail_cancel_button_txt);

		order_detail_cancel_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_cancel_button_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		order_detail_cancel_title.setSelected(true);
		order_detail_cancel_button_txt.setSelected(true);
		
		order_detail_content_o_num = (TextView) v.findViewById(R.id.order_detail_content_o_num);
		order_detail_content_b_date = (TextView) v.findViewById(R.id.order_detail_content_b_date);
		order_detail_content_p_date = (TextView) v.findViewById(R.id.order_detail_content_p_date);
		order_detail_content_p_price = (TextView) v.findViewById(R.id.order_detail_content_p_price);
		order_detail_content_add_cost = (TextView) v.findViewById(R.id.order_detail_content_add_cost);
		order_detail_content_o_amount = (TextView) v.findViewById(R.id.order_detail_content_o_amount);
		order_detail_content_used_cash = (TextView) v.findViewById(R.id.order_detail_content_used_cash);
		order_detail_content_used_point = (TextView) v.findViewById(R.id.order_detail_content_used_point);
		order_detail_content_ship_info = (TextView) v.findViewById(R.id.order_detail_content_ship_info);
		order_detail_content_ship_info_pay = (TextView) v.findViewById(R.id.order_detail_content_ship_info_pay);
		order_detail_content_seller_info1 = (TextView) v.findViewById(R.id.order_detail_content_seller_info1);
		order_detail_content_seller_info2 = (TextView) v.findViewById(R.id.order_detail_content_seller_info2);
		order_detail_content_seller_info3 = (TextView) v.findViewById(R.id.order_detail_content_seller_info3);
		order_detail_content_o_status = (TextView) v.findViewById(R.id.order_detail_content_o_status);
		order_detail_content_o_total = (TextView) v.findViewById(R.id.order_detail_content_o_total);
		order_detail_content_pay_type = (TextView) v.findViewById(R.id.order_detail_content_pay_type);
		order_detail_content_cancel_status = (TextView) v.findViewById(R.id.order_detail_content_cancel_status);
		
		order_detail_content_o_num.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_content_b_date.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_content_p_date.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_content_p_price.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_content_add_cost.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_content_o_amount.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_content_used_cash.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_content_used_point.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_content_ship_info.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_content_ship_info_pay.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_content_seller_info1.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_content_seller_info2.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_content_seller_info3.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_content_o_status.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_content_o_total.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_content_pay_type.setTypeface(CommonConstant.MY_KHMER_TYPE);
		order_detail_content_cancel_status.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		order_detail_content_seller_info2_linear = (LinearLayout) v.findViewById(R.id.order_detail_content_seller_info2_linear);
		order_detail_content_seller_info3_linear = (LinearLayout) v.findViewById(R.id.order_detail_content_seller_info3_linear);
		
		order_detail_question_ok_linear = (LinearLayout) v.findViewById(R.id.order_detail_question_ok_linear);
		order_detail_question_cancel_linear = (LinearLayout) v.findViewById(R.id.order_detail_question_cancel_linear);
		order_detail_order_cancel_button_linear = (LinearLayout) v.findViewById(R.id.order_detail_order_cancel_button_linear);
		
		// Every label comes from FormatUtil.getLanguage, which takes a string-array resource and
		// MainActivity.instance() as the context, not this fragment's activity.
		order_detail_title_o_num.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_title_o_num));
		order_detail_title_b_date.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_title_b_date));
		order_detail_title_p_date.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_title_p_date));
		order_detail_title_p_price.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_title_p_price));
		order_detail_title_add_cost.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_title_add_cost));
		order_detail_title_o_amount.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_title_o_amount));
		order_detail_title_used_cash.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_title_used_cash));
		order_detail_title_used_point.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_title_used_point));
		order_detail_title_ship_info.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_title_ship_info));
		order_detail_title_ship_info_pay.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_title_ship_info_pay));
		order_detail_title_seller_info.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_title_seller_info));
		order_detail_title_o_status.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_title_o_status));
		order_detail_title_o_total.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_title_o_total));
		order_detail_title_pay_type.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.pay_type_method));
				
		order_detail_question.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_question));
		order_detail_question_ok.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_btn2_title));
		order_detail_question_cancel.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_btn3_title));
		
		order_detail_cancel_title.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_cancel_title));
		order_detail_cancel_button_txt.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_btn1_title));
		
		// 상품 보기
		order_detail_question_ok_linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the shopping detail screen for the order's item, using the mItemId parsed
				// in onCreateView.
				MainActivity.instance().changeCurrentFragmentWithInstancelong(FragmentsAvailable.SHOPPING_DETAIL, null, mItemId);				
			}
		});
		
		// 메인 보기
		order_detail_question_cancel_linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to the main screen without passing any arguments.
				MainActivity.instance().changeCurrentFragment(FragmentsAvailable.MAIN, null);
			}
		});
		
		// 주문 취소 요청
		order_detail_order_cancel_button_linear.setOnClickListener(new View.OnClickListener() {
			
			// Resolves the status first: if o_status is empty, the displayed status text is copied
			// into it, and if that is empty too, an error toast is shown and nothing else happens.
			@Override
			public void onClick(View v) {
				final JSONParser parser;
				
				// 카드 결제인 경우
				if(payType != null && "1".equals(payType) ) {
					if(o_status == null || FormatUtil.isNullorEmpty(o_status)) {
						
						if(order_detail_content_o_status == null || order_detail_content_o_status.getText() == null || FormatUtil.isNullorEmpty(order_detail_content_o_status.getText().toString())) {
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_cancel_error));
							return;
						}
						
							o_status = order_detail_content_o_status.getText().toString();
					}
					
					myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_cancel_error));
				
				} 
				// 캐쉬결제 
				else if(payType == null || "0".equals(payType) ) {
						
						if(o_status == null || FormatUtil.isNullorEmpty(o_status)) {
							
							if(order_detail_content_o_status == null || order_detail_content_o_status.getText() == null || FormatUtil.isNullorEmpty(order_detail_content_o_status.getText().toString())) {
								myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_cancel_error));
								return;
							}
							
								o_status = order_detail_content_o_status.getText().toString();
						}
						
						// Only an order whose status is exactly PAYING can be cancelled here; any
						// other status, such as PAYED, gets the error toast.
						if("PAYING".equals(o_status)){
							if(o_orderId != null && !FormatUtil.isNullorEmpty(o_orderId)) {
								parser = new JSONParser(getActivity());
								List<NameValuePair> pairs = new ArrayList<NameValuePair>();
								// Sends a POST with an empty parameter list to SERVER_URL plus
								// "cancel/" plus the order id. Uri.encode escapes reserved
								// characters, so an id like "A/1" becomes "A%2F1" and stays a
								// single path segment.
								parser.new BackGroundTask(CommonConstant.SERVER_URL + "cancel/" + Uri.encode(o_orderId), "POST", pairs) {
									@Override
									protected void onPostExecute(JSONObject json) {
										super.onPostExecute(json);
										// The order data loaded in onCreateView is left unchanged.
										JSONObject tempObj = null;
										String reCode = "";
								
										// Success needs all of these: a non-null reply that passes
										// checkResult, a non-empty "result" object, and a code of
										// exactly "000" (three zeros, unlike the "0000" checked on
										// cancel_result). Any other outcome shows the failure
										// toast.
										if(json != null && parser.checkResult(json)) {
									
											tempObj = FormatUtil.getJsObject(json, "result");
									
											if(tempObj != null && tempObj.length() > 0) {
										
												reCode = FormatUtil.getJsString(tempObj, "code", "");
										
												if(reCode != null && !FormatUtil.isNullorEmpty(reCode) && "000".equals(reCode)) {
													// Navigates to the main screen before the toast. The
													// toast helper was built from the attached activity,
													// so it can still show after this fragment is
													// replaced.
													MainActivity.instance().changeCurrentFragment(FragmentsAvailable.MAIN, null);
													myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_cancel_success));
												} else {
													myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_cancel_fail));
												}
									
											} else {
												myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_cancel_fail));
											}
										}
										else {
											myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_cancel_fail));
										}
									}
								}.execute();

							} else {
								myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_cancel_error));
							}
							
							
							

						} else if(!"PAYING".equals(o_status)){
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_cancel_error));
						}
						
						
					}
			}
		});
		
		
		// These two are bound last in init, and the options block in onCreateView depends on that
		// having happened.
		add_options_rows = (LinearLayout)v.findViewById(R.id.add_options_rows);
		add_options_rows_line = (ImageView)v.findViewById(R.id.add_options_rows_line);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * true creates and shows a new translucent, untitled dialog reading "wait" unless one is
	 * already showing; false hides and dismisses it but keeps the reference, so the next true call
	 * builds a fresh dialog.
	 */
	private void settingProgressDialog(boolean isView) {

		if(isView) {
			if(_progressDialog == null || !_progressDialog.isShowing()) {
				_progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
				// Being cancelable, the dialog can be closed with the back button while a request
				// is still running.
				_progressDialog.setCancelable(true);
				// requestFeature has to be called before setContentView; calling it afterwards
				// throws an AndroidRuntimeException.
				_progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar);
				((TextView)_progressDialog.findViewById(R.id.txtProgress)).setText("wait");
				_progressDialog.show();
			}
		} else {
			if(_progressDialog != null) {
				_progressDialog.hide();
				_progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Shows the progress dialog, wraps an OrderCancelExcuteTask built from the given parameters in
	 * a one-element task array, and runs it through HttpAsyncTask with a callback that closes the
	 * dialog.
	 */
	private void requestOrderCancel(Hashtable<String, String> orderParams) {
		settingProgressDialog(true);

		AbHttpExecuteTask[] mAbHttpExecuteTask = new AbHttpExecuteTask[1];

		mAbHttpExecuteTask[0] = new OrderCancelExcuteTask(getActivity(),
				orderParams);

		HttpAsyncTask mHttpAsyncTask = new HttpAsyncTask(getActivity(),
				new IHttpCallBack() {

					// Set by httpPostExecute and polled by the timer loop in doInBackground, so a
					// reply stops the countdown.
					private boolean isCanceled = false;

					@Override
					public void httpProgressUpdate(int progress) {

					}

					@Override
					public void httpPostExecute(NetBean netBeans) {
						// The flag is set before the dialog closes, so the timer loop ends on its
						// next check and does not post a second dismissal.
						isCanceled = true;
						settingProgressDialog(false);

						// A null reply, a reply with no JSON object, or an empty JSON object shows
						// the cancel-failure toast.
						if (netBeans != null && netBeans.JsonObject != null
								&& netBeans.JsonObject.length() > 0) {
							JSONObject jSONObj = netBeans.JsonObject;
						} else {
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.order_detail_cancel_fail));
						}

					}

					// Closes the progress dialog after about five seconds if no response arrived
					@Override
					public void doInBackground(Integer... params) {
						// At most 50 iterations of 100 ms each; the dismissal is posted on the
						// fiftieth, or straight away if the sleep is interrupted.
						int FAKE_PROGRESS_MAX = 50;
						int fakeProgress = 1;
						while (fakeProgress <= FAKE_PROGRESS_MAX
								&& !isCanceled) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
								mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
								break;
							}

							if (fakeProgress == FAKE_PROGRESS_MAX)
								mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
							fakeProgress ++;
						}

					}
				});

		// Starts the request with the single cancel task built above.
		mHttpAsyncTask.execute(mAbHttpExecuteTask);
		
	}


	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent; that case and any
	 * other exception both give false, and only a successful lookup gives true.
	 */
	private boolean isAppInstalled(String packageName) {
	    PackageManager pm = getActivity().getPackageManager();
	    boolean installed = false;
	    try {
	       pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	       installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    } catch (Exception e) {
	    	installed = false;
	    }

	    return installed;
	}
	
}
