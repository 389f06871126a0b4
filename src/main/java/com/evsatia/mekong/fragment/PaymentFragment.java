/*
 * Shows the checkout screen for one order and submits it, letting the user split the total between
 * stored points and cash and choose cash or card payment. newInstance sums the order total and
 * stores the order in the arguments, so onCreate can restore it after the system recreates the
 * fragment. onCreateView builds the views and starts a balance fetch whose result reaches
 * mHandler. It also wires the point field, bank spinner, method buttons and submit button. The
 * point watcher keeps mPayCash and mPayPoint in step, the submit handler reads them, and the
 * static paymentMethod picks which submit path runs.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evsatia.mekong.LoginActivity;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.base.JSONParser;
import com.evsatia.mekong.base.SpinnerBank;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AbHttpExecuteTask;
import com.evsatia.mekong.common.network.commontask.AboutMeExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.models.Order;
import com.evsatia.mekong.models.SelectedItem;
import com.evsatia.mekong.models.SelectedOption;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PaymentFragment extends Fragment {
	
	private TextView purchase_total_price_title;
	private TextView purchase_balance_cas_title;
	private TextView purchase_balance_point_title;
	private TextView purchase_use_point_title;
	private TextView purchase_use_cash_title;
	private TextView purchase_account_spinner_title;
	private TextView purchase_my_account_content;
	private TextView purchase_my_account_content2;
	private TextView purchase_description_txt;
	private TextView purchase_description_card_txt;
	private TextView purchase_btn_ok;
	private TextView use_point_amount_1000;
	
	private LinearLayout purchase_account_body_linear;
	private LinearLayout purchase_btn_method_cash_linear;
	private LinearLayout purchase_btn_method_credit_linear;
	private LinearLayout purchase_btn_bottom_linear;
	
	private TextView purchase_btn_method_cash_txt;
	private TextView purchase_btn_method_credit_txt;
	
	private Dialog _progressDialog;
	private Spinner sp_bank;
	
	private ApplicationInformation appInfo;
	private DatabaseHandler mdb;

	private TextView cashBalanceTV;
	private TextView pointBalanceTV;
	private EditText payPointET;
	/**
	 * Point balance parsed by mHandler from the fetched cash/point data. It stays 0 until that
	 * message arrives, so until then the watcher compares point entries against 0.
	 */
	private Long mPointBalance = 0L;

	private MyToast myToast = null;
	
	Long mItemCounts;
	/**
	 * Order total in whole currency units, computed by newInstance or restored from the arguments.
	 * Every point/cash split is measured against it.
	 */
	Long mOrderPrice;
	String account;
	String bank;
	
	private boolean isFirstCreateView = true;
	private int shownBank = -1; // spinner position of the bank the account shown was given for
	/**
	 * Being static, the choice is shared by every instance and outlives the fragment, which is why
	 * onResume re-applies it to the views.
	 */
	private static int paymentMethod = 0; // 0: cash 1: card
	
	/**
	 * Cash and point parts of the payment. Every watcher branch that changes them recomputes both,
	 * so mPayCash + mPayPoint equals mOrderPrice.
	 */
	Long mPayCash;
	Long mPayPoint;
	
	Account mAccount;
	String mAccountNum;
	
	Long mCashBalance;
	
	Order order;
	
	 /**
	  * Computes the total as the sum over items of count times (unit price plus all option
	  * surcharges), plus shipping once per order. Null options and null surcharges are skipped.
	  * Example: one item with count 2, price 5000 and options of 500 and 300 gives 2 * 5800 =
	  * 11600, and shipping of 2500 makes 14100. The order is serialized with Gson into the
	  * arguments together with the total, because the fields set here are lost when the system
	  * recreates the fragment through the empty constructor.
	  */
	 public static PaymentFragment newInstance(Order order)
     {
		 PaymentFragment fragment = new PaymentFragment();
		 fragment.order = order;

		 fragment.mOrderPrice = 0L;
		 fragment.mItemCounts = order.getItemCount();
		 
		 for(SelectedItem item : order.getItems()) {
			 Long addedPrice = 0L;
			 for (SelectedOption option : item.getOptions()) {
				 if (null != option && null != option.getAddPrice()) {
					 addedPrice += option.getAddPrice();
				 }
			 }
			 fragment.mOrderPrice += item.getCount() * (item.getPrice() + addedPrice);
		 }
		 fragment.mOrderPrice += order.getShipPirce();
		 Bundle args = new Bundle();
		 args.putString("order", new Gson().toJson(order));
		 args.putLong("orderPrice", fragment.mOrderPrice);
		 fragment.setArguments(args);
         return fragment;
     }
	/**
	 * Strips existing commas, parses the rest as a long and regroups it in thousands. Both
	 * "1234567" and "1,234,567" give "1,234,567". Empty input returns empty, and non-numeric text
	 * makes parseLong throw NumberFormatException.
	 */
	protected String makeComma(String str) {
		
		String result = "";
		String showMoney = str.replace(",", "");
		
		if (showMoney.length() == 0) { 
			result = "";

		} else {

			long value = Long.parseLong(showMoney);

			DecimalFormat format = new DecimalFormat("###,###");

			result = format.format(value);		

		} 
		
		return result;
	}
	
	public PaymentFragment() {
		
	}

	/**
	 * Runs before onCreateView, so the toast helper and database handler that the listeners use
	 * already exist when the views are wired. The shared typeface is loaded only while it is still
	 * null.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(CommonConstant.MY_KHMER_TYPE == null) {
			FormatUtil.setKmerText(activity);
		}
		myToast = new MyToast(activity);
		mdb = new DatabaseHandler(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (order == null && getArguments() != null) { // recreated by the system through the empty constructor
			order = new Gson().fromJson(getArguments().getString("order"), Order.class);
			// The total is read back from the arguments rather than recomputed from the restored
			// order.
			mOrderPrice = getArguments().getLong("orderPrice");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_purchase2, container, false);

		HeaderManager Header = new HeaderManager(view, getActivity());
		Header.setHeaderControl("back",FormatUtil.getLanguage(MainActivity.instance(),R.array.my_payment_payment_title), "0", "call_us");
		
		// Passing true clears the shared cash/point cache, so a fresh request always runs. The
		// balances, saved account and saved bank arrive later through mHandler.
		getMyCashAndPointObj(true);
		
		sp_bank = (Spinner) view.findViewById(R.id.pinner_bank);
		SpinnerBank bankAdapter = new SpinnerBank(getActivity(),	android.R.layout.simple_spinner_item,CommonConstant.MY_BANK_ARRAY);
		
		sp_bank.setAdapter(bankAdapter);
		// A bank change posts the selected bank's name to the server and shows the account the
		// response returns, or blanks both account lines when none comes back. Until mHandler has
		// matched and preselected the saved bank, isFirstCreateView stays true and every selection
		// is ignored, so the initial layout pass sends nothing.
		sp_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				
				if (!isFirstCreateView && arg2 != shownBank){ // the spinner reports the preselected bank once it is laid out
					shownBank = arg2;

					// The name is taken from MY_BANK_NAME_ARRAY at the adapter position, so that
					// array must line up index for index with MY_BANK_ARRAY shown in the spinner.
					int position = sp_bank.getSelectedItemPosition();
					
					JSONParser parser = new JSONParser(getActivity());
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
										
					pairs.clear();
					pairs.add(new BasicNameValuePair("bank", CommonConstant.MY_BANK_NAME_ARRAY[position] ));
				
					String url = CommonConstant.SERVER_URL + "about/me/account/change";

					// change the bank
					parser.new BackGroundTask(url,"POST", pairs) {
						@Override
						protected void onPostExecute(JSONObject resultObj) {
							super.onPostExecute(resultObj);
							// A null or empty response leaves the account lines as they were.
							if(resultObj!=null && resultObj.length()>0){	

								JSONObject tempObj = FormatUtil.getJsObject(resultObj, "data");
								String reAccount = FormatUtil.getJsString(tempObj,"account", "");
														
								if(!FormatUtil.isNullorEmpty(reAccount)){
									purchase_my_account_content.setText(FormatUtil.convertAccountNumber(reAccount));
									purchase_my_account_content2.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_account_content2));
								}else{
									purchase_my_account_content.setText("");
									purchase_my_account_content2.setText("");
								}
							}
						}
					}.execute();
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
		
		
		TextView totalPriceTV = (TextView)view.findViewById(R.id.purchase_total_price);
		totalPriceTV.setTypeface(CommonConstant.MY_KHMER_TYPE);

		// The total is shown with thousands separators after a currency-sign prefix. The same
		// prefix and makeComma formatting are used for the payable cash amount below.
		totalPriceTV.setText("\uffe6"+makeComma((mOrderPrice).toString())); // total amount
		
		cashBalanceTV   = (TextView)view.findViewById(R.id.purchase_balance_cash);
		pointBalanceTV  = (TextView)view.findViewById(R.id.purchase_balance_point);
		
		cashBalanceTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
		pointBalanceTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		purchase_total_price_title          = (TextView)view.findViewById(R.id.purchase_total_price_title);
		purchase_total_price_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
		purchase_total_price_title.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_total_amount));
		
		purchase_balance_cas_title          = (TextView)view.findViewById(R.id.purchase_balance_cas_title);
		purchase_balance_cas_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
		purchase_balance_cas_title.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_current_cash));
		
		purchase_balance_point_title        = (TextView)view.findViewById(R.id.purchase_balance_point_title);
		purchase_balance_point_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
		purchase_balance_point_title.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_current_point));
		
		
		purchase_use_point_title            = (TextView)view.findViewById(R.id.purchase_use_point_title);
		purchase_use_point_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
		purchase_use_point_title.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_point_use));
		
		use_point_amount_1000		 		= (TextView)view.findViewById(R.id.use_point_amount_1000);
		use_point_amount_1000.setTypeface(CommonConstant.MY_KHMER_TYPE);
		use_point_amount_1000.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_point_1000));
		
		purchase_use_cash_title             = (TextView)view.findViewById(R.id.purchase_use_cash_title);
		purchase_use_cash_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
		purchase_use_cash_title.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_payable_amount));
		
		purchase_account_spinner_title      = (TextView)view.findViewById(R.id.purchase_account_spinner_title);
		purchase_account_spinner_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
		purchase_account_spinner_title.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_account_title));
		
	    purchase_my_account_content         = (TextView)view.findViewById(R.id.purchase_my_account_content);
	    purchase_my_account_content.setTypeface(CommonConstant.MY_KHMER_TYPE);
	    purchase_my_account_content.setText("");
	    
	    purchase_my_account_content2        = (TextView)view.findViewById(R.id.purchase_my_account_content2);
	    purchase_my_account_content2.setTypeface(CommonConstant.MY_KHMER_TYPE);
	    purchase_my_account_content2.setText("");
		
		purchase_description_txt            = (TextView)view.findViewById(R.id.purchase_description_txt);
		purchase_description_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		purchase_description_txt.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_description));

		purchase_btn_ok						= (TextView)view.findViewById(R.id.purchase_btn_ok);
		purchase_btn_ok.setTypeface(CommonConstant.MY_KHMER_TYPE);
		purchase_btn_ok.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_payment_button_title2));
		
		
		final TextView payCashTV = (TextView)view.findViewById(R.id.purchase_use_cash);
		payCashTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
		payPointET = (EditText)view.findViewById(R.id.purchase_use_point);
		
		// Starts with the whole total payable in cash and no points. The balance is reset to 0
		// until mHandler fills it in.
		mPointBalance = 0L;
		mPayCash = mOrderPrice;
		mPayPoint = mOrderPrice - mPayCash;

		payCashTV.setText("\uffe6"+makeComma(mPayCash.toString())); // giving payment cash
		
		mAccount = new Account();
		mAccount.getAccount();
		
		// Recomputes the split on every edit. Entries below 1000, including empty or unparsable
		// text (which counts as 0), put the whole total in cash. Larger entries are capped at the
		// smaller of the point balance and the total. Rewriting the field to the cap re-enters
		// this watcher with the capped value. Example: with total 5000 and balance 3000, an entry
		// of 4000 is above the balance but not the total, so the field becomes 3000 and cash
		// becomes 2000.
		payPointET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Long input =0L;
				
				if(s!=null && !FormatUtil.isNullorEmpty(s.toString())){
					if(s.length()>0 && !"0".equals(s)){
						try{
							input = Long.parseLong(s.toString());
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}		
				// Below the 1000-point minimum no points are used, and the cash check runs on the
				// full total.
				if(input < 1000){
					payCashTV.setText("\uffe6"+makeComma(mOrderPrice.toString()));
					if (input.toString().length() > 3){
						myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.payment_use_point_minimum));
					}
					mPayCash = mOrderPrice;
					mPayPoint = mOrderPrice - mPayCash;
					mCashCheck(mPayCash);
				}else if(mOrderPrice < 1000){
					payCashTV.setText("\uffe6"+makeComma(mOrderPrice.toString()));
					if (input.toString().length() > 3){
						myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.payment_use_point_minimum));
					}
					payPointET.setText("");
					mPayCash = mOrderPrice;
					mPayPoint = mOrderPrice - mPayCash;
					mCashCheck(mPayCash);

				}else{
					// Entry above both the balance and the total, with both at least 1000: it is
					// capped at whichever is smaller. Example: with balance 8000 and total 6000,
					// an entry of 9000 sets the field to 6000, points to 6000 and cash to 0, and
					// mCashCheck then forces cash payment.
					if (input > mPointBalance && input > mOrderPrice && (mPointBalance >=1000 && mOrderPrice >= 1000) ){
						if (mPointBalance > mOrderPrice){
								payPointET.setText(""+mOrderPrice);
								myToast.showToast("you can use Max "+mOrderPrice+" P");
								mPayPoint = mOrderPrice;
								mPayCash = mOrderPrice - mPayPoint;
								payCashTV.setText("\uffe6"+makeComma(mPayCash.toString()));
								mCashCheck(mPayCash);
						}else {if (mPointBalance <= mOrderPrice){
								payPointET.setText(""+ String.valueOf(mPointBalance));
								myToast.showToast("you can use Max "+ String.valueOf(mPointBalance)+" P");
								mPayPoint = mPointBalance;
								mPayCash = mOrderPrice - mPayPoint;
								payCashTV.setText("\uffe6"+makeComma(mPayCash.toString()));
								mCashCheck(mPayCash);
						}
						}
					}else{	if ( input > mPointBalance && input <= mOrderPrice){
							payPointET.setText(""+String.valueOf(mPointBalance));
							myToast.showToast("you can use Max " + String.valueOf(mPointBalance) + " P ");
							mPayPoint = mPointBalance;
							mPayCash =mOrderPrice -  mPayPoint;
							payCashTV.setText("\uffe6"+makeComma(mPayCash.toString()));
							mCashCheck(mPayCash);								
					}else {if (input <= mPointBalance && input > mOrderPrice && mOrderPrice >= 1000){
								payPointET.setText(""+mOrderPrice);
								myToast.showToast("you can use Max "+mOrderPrice+" P");
								mPayPoint = mOrderPrice;
								mPayCash = mOrderPrice - mPayPoint;
								payCashTV.setText("\uffe6"+makeComma(mPayCash.toString()));
								mCashCheck(mPayCash);
					}else{
					// Entry within both limits is used as typed, without rewriting the field.
					if (input <= mPointBalance && input <= mOrderPrice && mOrderPrice >= 1000) {
								mPayPoint = input;
								mPayCash = mOrderPrice - mPayPoint;
								payCashTV.setText("\uffe6"+makeComma(mPayCash.toString()));
								mCashCheck(mPayCash);
							}
						}
					}
				}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		purchase_account_body_linear        = (LinearLayout)view.findViewById(R.id.purchase_account_body_linear);
		purchase_account_body_linear.setVisibility(View.VISIBLE);
		
		purchase_btn_bottom_linear          = (LinearLayout)view.findViewById(R.id.purchase_btn_bottom_linear);
		
		purchase_btn_bottom_linear.setOnClickListener(new View.OnClickListener() {
			
			// Rejects a point entry below 1000 and clears the field. Otherwise it copies the
			// current split and the user language into the order, then submits by the method held
			// in paymentMethod.
			@Override
			public void onClick(View v) {
				// Validating Point
				if(payPointET!=null && payPointET.getText()!=null){
					if(!FormatUtil.isNullorEmpty(payPointET.getText().toString())){		
						
						String s = payPointET.getText().toString();

						// Unparsable text stays 0 and is therefore rejected by the minimum check
						// below.
						Long input =0L;
						try{
							input = Long.parseLong(s);
						}catch(Exception e){
							e.printStackTrace();
						}
						
						if(input < 1000){
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.payment_use_point_minimum));
							payPointET.setText("");	
							return;
						}
					}
				}	
			
				MainActivity activity = MainActivity.instance();
				
				order.setPayCash(mPayCash);
				order.setPayPoint(mPayPoint);
				
				// The language comes from the stored application record and defaults to "KOR" when
				// the record or its language is missing.
				appInfo = mdb.getApplication();
				
				
				if(appInfo != null && appInfo.getLanguage() != null){
					order.setUserLang(appInfo.getLanguage());	
				}else{
					order.setUserLang("KOR");
				}
				
				// Checked before either submit path, so a card order with 0 left in cash is never
				// sent. The screen is reset to the same state the cash button produces.
				if (paymentMethod == 1 && order != null && order.getPayCash() == 0){
					myToast.showToast("결제할 금액이 0 원이면 카드 결제를 할수 없습니다.");

					paymentMethod = 0;
					purchase_btn_method_cash_linear.setBackgroundColor(Color.parseColor("#d23e42"));
					purchase_btn_method_credit_linear.setBackgroundColor(Color.parseColor("#282828"));
					purchase_description_txt.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_description));
					purchase_account_body_linear.setVisibility(View.VISIBLE);
					purchase_description_card_txt.setVisibility(View.GONE);
					purchase_use_cash_title.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_payable_amount));
				}
				// payment
				else 	if (paymentMethod == 0)
				{
					// order.sendOrder returns the server JSON, and a missing or empty result
					// object ends with a fixed failure toast. Codes "000" and "100" both count as
					// success and switch to MAIN, then ORDER_HISTORY. "101" reports the buy limit
					// and "401" opens the login screen. A missing code falls back to
					// "resultError", and any other code is shown with its message.
					order.setOrderPayType(0);
					JSONObject object = order.sendOrder(activity);
					try
					{
						JSONObject resultObj = FormatUtil.getJsObject(object, "result");
						if(null == resultObj || 0 == resultObj.length())
						{
							myToast.showToast("결재실패");
							return;
						}
						String reCode = FormatUtil.getJsString(resultObj, "code", "resultError");
						String reMsg = FormatUtil.getJsString(resultObj, "message", "ETC message");
						
						if("000".equals(reCode)){ // 000 정상 코드
							
							activity.changeCurrentFragment(FragmentsAvailable.MAIN, null);
							activity.changeCurrentFragment(FragmentsAvailable.ORDER_HISTORY, null);
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.payment_success_check_purchase));
												
						}else if("100".equals(reCode) ){
							
							new MainMenuFragment();
							activity.changeCurrentFragment(FragmentsAvailable.MAIN, null);
							activity.changeCurrentFragment(FragmentsAvailable.ORDER_HISTORY, null);
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.payment_success_check_purchase));
							
						}else if("101".equals(reCode) ){
							
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.buy_limit_msg));
							
						}else if("401".equals(reCode) ){
							
							Intent myIntent = new Intent(activity, LoginActivity.class);
							startActivity(myIntent);
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.usable_logined));
							
						}else if("resultError".equals(reCode) ){	
							
							myToast.showToast("resultError:"+ reMsg );	
							
						}else{
							
							myToast.showToast(reCode+ ":" + reMsg );
						}
					}
					catch(Exception ex)
					{
						// Any exception while reading the result gets the same failure toast as an
						// empty result.
						ex.printStackTrace();
						myToast.showToast("결재실패");
					}
				} 
				else 	if (paymentMethod == 1)	// If payment method is CardPay(account)-execute mekong pay app.
				{
					// When the external pay app's package is missing, the store listing for it is
					// opened instead of submitting. Otherwise the order is sent with pay type 1.
					// Success here is "0000" rather than the cash path's "000", plus "100". On
					// success the mekongPayment object from the response is passed to
					// activity.startCardPayApp after the screens are switched.
					if(!isAppInstalled("com.saeum.mekongpay.linkage") ){
                        Uri url = Uri.parse("market://details?id=com.saeum.mekongpay.linkage");
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,url);
                        startActivity(marketIntent);
                        myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.cardpay_install_msg3));
					}else{

						order.setOrderPayType(1);
						JSONObject apiResult = order.sendOrderToCard(activity);
						
						JSONObject resultObj = FormatUtil.getJsObject(apiResult, "result");
						JSONObject paymentInfoObj = FormatUtil.getJsObject(apiResult,"mekongPayment");
						
						String reCode = FormatUtil.getJsString(resultObj, "code", "resultError");
						String reMsg = FormatUtil.getJsString(resultObj, "message", "ETC message");
						
						if("0000".equals(reCode)){ // 0000 정상 코드
							activity.changeCurrentFragment(FragmentsAvailable.MAIN, null);
							activity.changeCurrentFragment(FragmentsAvailable.ORDER_HISTORY, null);
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.payment_success_check_purchase));
							activity.startCardPayApp(paymentInfoObj);
						}else if("100".equals(reCode) ){
							activity.changeCurrentFragment(FragmentsAvailable.MAIN, null);
							activity.changeCurrentFragment(FragmentsAvailable.ORDER_HISTORY, null);
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.payment_success_check_purchase));
							activity.startCardPayApp(paymentInfoObj);
						}else if("101".equals(reCode) ){
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.buy_limit_msg));
						}else if("401".equals(reCode) ){
							Intent myIntent = new Intent(activity, LoginActivity.class);
							startActivity(myIntent);
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),R.array.usable_logined));
						}else if("resultError".equals(reCode) ){
							myToast.showToast("resultError:"+ reMsg );
						}else{
							myToast.showToast(reCode + ":" + reMsg);
						}
					}
				}
			}
		});

		purchase_btn_method_cash_linear     = (LinearLayout)view.findViewById(R.id.purchase_btn_method_cash_linear);
		purchase_btn_method_credit_linear   = (LinearLayout)view.findViewById(R.id.purchase_btn_method_credit_linear);
		
		// Cash is highlighted first, and onResume then re-applies whichever method paymentMethod
		// holds.
		purchase_btn_method_cash_linear.setBackgroundColor(Color.parseColor("#d23e42"));
		purchase_btn_method_credit_linear.setBackgroundColor(Color.parseColor("#282828"));
		
		purchase_btn_method_cash_txt        = (TextView)view.findViewById(R.id.purchase_btn_method_cash_txt);
		purchase_btn_method_credit_txt      = (TextView)view.findViewById(R.id.purchase_btn_method_credit_txt);
		
		purchase_btn_method_cash_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		purchase_btn_method_credit_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		purchase_btn_method_cash_txt.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.payment_cash_pay));
		purchase_btn_method_credit_txt.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.payment_credit_pay));
		
		purchase_description_card_txt       = (TextView)view.findViewById(R.id.purchase_description_card_txt);
		purchase_description_card_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		purchase_description_card_txt.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_description_credit_warning));
		
		// Selecting cash highlights its button, shows the account body and the cash description,
		// and hides the card warning.
		purchase_btn_method_cash_linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				paymentMethod = 0;
				
				purchase_btn_method_cash_linear.setBackgroundColor(Color.parseColor("#d23e42"));
				purchase_btn_method_credit_linear.setBackgroundColor(Color.parseColor("#282828"));
				
				purchase_description_txt.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_description));
				purchase_account_body_linear.setVisibility(View.VISIBLE);
				purchase_description_card_txt.setVisibility(View.GONE);

				purchase_use_cash_title.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_payable_amount));

			}
		});
		
		// Selecting card hides the account body, shows the card warning and switches the payable
		// title. It does not check the cash amount; mCashCheck and the submit handler do that.
		purchase_btn_method_credit_linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				paymentMethod = 1;
				purchase_btn_method_cash_linear.setBackgroundColor(Color.parseColor("#282828"));
				purchase_btn_method_credit_linear.setBackgroundColor(Color.parseColor("#d23e42"));
				
				purchase_description_txt.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_description_credit));
				purchase_account_body_linear.setVisibility(View.GONE);
				purchase_description_card_txt.setVisibility(View.VISIBLE);
				
				purchase_use_cash_title.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_payable_amount2));
			}
		});

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (paymentMethod == 0){
			
			purchase_btn_method_cash_linear.setBackgroundColor(Color.parseColor("#d23e42"));
			purchase_btn_method_credit_linear.setBackgroundColor(Color.parseColor("#282828"));
			
			purchase_description_txt.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_description));
			purchase_account_body_linear.setVisibility(View.VISIBLE);
			purchase_description_card_txt.setVisibility(View.GONE);

			purchase_use_cash_title.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_payable_amount));

		}else if (paymentMethod == 1){	
			purchase_btn_method_cash_linear.setBackgroundColor(Color.parseColor("#282828"));
			purchase_btn_method_credit_linear.setBackgroundColor(Color.parseColor("#d23e42"));
			
			purchase_description_txt.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_description_credit));
			purchase_account_body_linear.setVisibility(View.GONE);
			purchase_description_card_txt.setVisibility(View.VISIBLE);
			
			purchase_use_cash_title.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_payable_amount2));

		}else{
			paymentMethod = 0;
			
			purchase_btn_method_cash_linear.setBackgroundColor(Color.parseColor("#d23e42"));
			purchase_btn_method_credit_linear.setBackgroundColor(Color.parseColor("#282828"));
			
			purchase_description_txt.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_description));
			purchase_account_body_linear.setVisibility(View.VISIBLE);
			purchase_description_card_txt.setVisibility(View.GONE);

			purchase_use_cash_title.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_payable_amount));

		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Holds a bank and account pair and sends both with a GET to the account info endpoint. The ""
	 * + concatenation turns a null field into the text "null".
	 */
	public class Account{
		String bank;
		String account;
		
		public void getAccount(){
			JSONParser parser = new JSONParser(getActivity());
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();

			pairs.add(new BasicNameValuePair("bank","" + bank));
			pairs.add(new BasicNameValuePair("account","" + account));

			String url = CommonConstant.SERVER_URL + "about/me/account/info";
			
			parser.new BackGroundTask(url,"GET", pairs).execute();
		}
	}
	
	/**
	 * With deleteObj true the shared cache is cleared, so a fetch always starts. The return value
	 * is whatever the cache holds when the call returns. A fetch started here fills the cache only
	 * later, in httpPostExecute, so right after such a call the result is still null.
	 */
	private JSONObject getMyCashAndPointObj(boolean deleteObj){
		
		if(deleteObj)CommonConstant.MY_CASH_POINT_JSONOBJECT = null;
		
		if(CommonConstant.MY_CASH_POINT_JSONOBJECT == null 
		   || CommonConstant.MY_CASH_POINT_JSONOBJECT.length()==0){
			
			getMyInformationAndCash();
			
		}
		
		return CommonConstant.MY_CASH_POINT_JSONOBJECT;
	}

	/**
	 * Shows the progress dialog, then runs AboutMeExcuteTask through HttpAsyncTask. Code "000"
	 * caches the data and sends message 900, and "401" sends 904. Any other non-empty code also
	 * caches the data and sends 905. A response without both a non-empty result object and a
	 * non-empty data object only hides the dialog.
	 */
	private void getMyInformationAndCash(){
		settingProgressDialog(true);
		HttpAsyncTask task = new HttpAsyncTask(getActivity(),new IHttpCallBack() {	
			boolean isCanceled = false;
				@Override
				public void httpProgressUpdate(int progress) {}

				@Override
				public void httpPostExecute(NetBean netBean) {
					// Setting the flag ends the polling loop in doInBackground, so it does not
					// dismiss the dialog a second time.
					isCanceled = true;
					settingProgressDialog(false);
					
					if(netBean != null && netBean.JsonObject !=null && netBean.JsonObject.length()>0){
						
						JSONObject tempObj = netBean.JsonObject;
						
						JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
						JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");

						if(resultObj!=null && resultObj.length()>0 && dataObj!=null && dataObj.length()>0){	
							
							String resultCodeStr =  FormatUtil.getJsString(resultObj, "code", "");
							
							if(!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)){
								CommonConstant.MY_CASH_POINT_JSONOBJECT = dataObj;
									
								Message msg = new Message();
								msg.what = 900; // getMyCash
								msg.arg1 = 1;
								
								mHandler.sendMessage(msg);			
								
							}else if(!FormatUtil.isNullorEmpty(resultCodeStr) && "401".equals(resultCodeStr)){
								
								Message msg = new Message();
								msg.what = 904;
								msg.arg1 = 1;
								mHandler.sendMessage(msg);	
								
							}else if(!FormatUtil.isNullorEmpty(resultCodeStr) && !"401".equals(resultCodeStr)){
								CommonConstant.MY_CASH_POINT_JSONOBJECT = dataObj;
								
								Message msg = new Message();
								msg.what = 905;
								msg.arg1 = 1;
								mHandler.sendMessage(msg);	
														
							}	
						}
					}
				}
				// Checks isCanceled every 100 ms for 50 rounds. If no response has set it by the
				// last round, or the sleep is interrupted, the dismissal is posted through
				// mHandler rather than called directly.
				@Override
				public void doInBackground(Integer... progress) {
					// hides the progress dialog after about five seconds if no response arrived
					for(int i=1; i<=50; i++) {
						if(isCanceled) {
							break;
						} else {
							try {Thread.sleep(100);
								if(i == 50) {
									mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
								break;
							}
						}
					}
				}
		});
		
		task.execute(new AbHttpExecuteTask[]{ new AboutMeExcuteTask( getActivity()) });
	}
	
	/**
	 * A new dialog is built only when none exists or the current one is not showing, so repeated
	 * show calls do not stack dialogs. Hiding calls hide then dismiss on the last dialog created,
	 * and does nothing before any dialog exists.
	 */
	private void settingProgressDialog(boolean isView) {
		if(isView) {
			if(_progressDialog == null || !_progressDialog.isShowing()) {
				_progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
				_progressDialog.setCancelable(true);
				_progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar);
				((TextView)_progressDialog.findViewById(R.id.txtProgress)).setText("wait");

				_progressDialog.show();
			}
			
		} else if(!isView && _progressDialog != null) {
			_progressDialog.hide();
			_progressDialog.dismiss();
		}
	}
	/**
	 * Treats the package as installed when PackageManager returns its info. NameNotFoundException
	 * and any other exception both mean not installed.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = getActivity().getPackageManager();
		
		boolean installed = false;
		
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		} catch (Exception e){
			installed = false;
		}
		
		return installed;
	}
	/**
	 * Runs on the thread whose looper created it and acts on message 900. It fills the cash and
	 * point balances and enables point entry only for a balance of at least 1000. It also shows
	 * the saved account and preselects the saved bank in the spinner.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 900){ // getMyCash success
				JSONObject broadObj = CommonConstant.MY_CASH_POINT_JSONOBJECT;
				
				// Show current cash and point
				String mCash = FormatUtil.getJsString(broadObj, "cash","0");
				String mPoint = FormatUtil.getJsString(broadObj, "point", "0");
				
				// Account information
		    	String myAccount = FormatUtil.getJsString(broadObj, "account", "");
		    	String myBank = FormatUtil.getJsString(broadObj, "bank", "");

		    	if(!FormatUtil.isNullorEmpty(mCash)){
		    		cashBalanceTV.setText("\uffe6 "+FormatUtil.makeComma(mCash));
				}else{
					cashBalanceTV.setText("\uffe6 "+"0");
				}
				
				if(!FormatUtil.isNullorEmpty(mPoint)){
					payPointET.setEnabled(true);
					pointBalanceTV.setText("P "+ FormatUtil.makeComma(mPoint));
					// Reset before parsing, so an unparsable point value leaves 0, which also
					// disables point entry below.
					mPointBalance = 0L;
					try{
						mPointBalance = Long.parseLong(mPoint);
					}catch(Exception e){
						e.printStackTrace();
					}
					if(mPointBalance < 1000){
						payPointET.setEnabled(false);
					}
				}else{
					mPointBalance = 0L;
					pointBalanceTV.setText("P "+"0");
					payPointET.setEnabled(false);
				}
				// Account information
				if(!FormatUtil.isNullorEmpty(myAccount)){
					purchase_my_account_content.setText(FormatUtil.convertAccountNumber(myAccount));
					purchase_my_account_content2.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_account_content2));
				}else{
					purchase_my_account_content.setText("");
					purchase_my_account_content2.setText("");
				}
				
				
				// Preselecting the matching bank sets shownBank to that position and clears
				// isFirstCreateView. The spinner callback that the selection triggers is then
				// skipped by its position check, and only later user changes post to the server.
				// If no name matches, isFirstCreateView stays true and bank changes are never
				// sent.
				if(!FormatUtil.isNullorEmpty(myBank)){
					// Bank information
					for(int i=0;i<CommonConstant.MY_BANK_NAME_ARRAY.length;i++){
						String arrBankName = CommonConstant.MY_BANK_NAME_ARRAY[i];
						
						if(!FormatUtil.isNullorEmpty(arrBankName) && arrBankName.equals(myBank)){
							sp_bank.setSelection(i);
							shownBank = i;
							isFirstCreateView = false;
							break;
						}
					}
				}
			}
		}
	};
	
	/**
	 * Called after every split change. When the cash part is 0 the card method is not allowed, so
	 * it shows a fixed toast and switches the screen back to cash. Any other amount leaves the
	 * method as it is.
	 */
	private void mCashCheck(long mycash){
		if (mycash == 0){
			myToast.showToast("결제할 금액이 0 원이면 카드 결제를 할수 없습니다.");
			paymentMethod = 0;
			purchase_btn_method_cash_linear.setBackgroundColor(Color.parseColor("#d23e42"));
			purchase_btn_method_credit_linear.setBackgroundColor(Color.parseColor("#282828"));
			purchase_description_txt.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_description));
			purchase_account_body_linear.setVisibility(View.VISIBLE);
			purchase_description_card_txt.setVisibility(View.GONE);
			purchase_use_cash_title.setText(FormatUtil.getLanguage(MainActivity.instance(),R.array.purchase_payable_amount));
		}
	}
}
