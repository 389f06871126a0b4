/*
 * Shows the signed-in user's ID, cash and point balances above three recharge panels: a bank panel
 * whose spinner posts an account change, a coupon panel that checks a 12-digit number split over
 * three fields and posts it, and a 010pay panel that only shows text. onAttach prepares the
 * database handle, app info, typeface and toast before onCreateView uses them. onCreateView starts
 * two asynchronous requests. The balance object is stored in
 * CommonConstant.MY_CASH_POINT_JSONOBJECT and signalled to mHandler as message 900. The recharge
 * event list is passed as message 100. Handling message 900 fills the views and preselects the
 * user's bank, which also arms the spinner listener through isFirstCreateView and shownBank.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.adapter.ReChargeEventAdapter;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.base.JSONParser;
import com.evsatia.mekong.base.MySyncManager;
import com.evsatia.mekong.base.SpinnerBank;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AbHttpExecuteTask;
import com.evsatia.mekong.common.network.commontask.AboutMeExcuteTask;
import com.evsatia.mekong.common.network.commontask.EventExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.spinner.AccountSpinnerAdapter;
import com.evsatia.mekong.spinner.AccountSpinnerModel;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CashChargeFragment extends Fragment{

	/**
	 * Owned by settingProgressDialog; a new dialog replaces this reference whenever a show is
	 * requested while none is showing, and a hide leaves the dismissed dialog in place.
	 */
	private Dialog _progressDialog;

	AccountSpinnerAdapter adapter;
	
	private LinearLayout charge_bank, charge_coupon, charge_010;
	private TextView charge_bank_txt, charge_coupon_txt, charge_010_txt;
	
	private LinearLayout cach_charge_method_account;
	private TextView cach_charge_method_account_title, cach_charge_method_account_name, cach_charge_method_account_number, cach_charge_method_account_number_content;
	private Spinner cach_charge_method_account_spi;
	private LinearLayout cach_charge_method_account_close;
	private TextView cach_charge_method_account_close_txt;
	
	private LinearLayout cach_charge_method_coupon;
	private TextView cach_charge_method_coupon_title, cach_charge_method_coupon_number_txt, cach_charge_method_coupon_submit_txt, cach_charge_method_coupon_close_txt;
	private EditText cach_charge_method_coupon_number_edt1, cach_charge_method_coupon_number_edt2, cach_charge_method_coupon_number_edt3;
	private LinearLayout cach_charge_method_coupon_submit, cach_charge_method_coupon_close;
	
	private LinearLayout cach_charge_method_010pay;
	private TextView cach_charge_method_010pay_title, cach_charge_method_010pay_intro, cach_charge_method_010pay_contact, cach_charge_method_010pay_close_txt;
	private LinearLayout cach_charge_method_010pay_close;
	
	private String myId = ""; // userId
	private String myCash = ""; // cash
	private String myPoint = ""; // point
	private String myPhone = ""; // phoneNumber
	private TextView cach_charge_id_title, cach_charge_cash_title, cach_charge_point_title, cach_charge_id_content, cach_charge_cash_content, cach_charge_point_content;
	private MyToast myToast = null;
	
	private ListView cach_charge_listView;
	
	private Activity myActivity;
	private boolean viewMyAccountChange = false;

	private ApplicationInformation appInfo;
	private DatabaseHandler mdb;
	
	private ReChargeEventAdapter eventAdapter;
	
	public ArrayList<AccountSpinnerModel> CustomListViewValuesArr = new ArrayList<AccountSpinnerModel>();
	
	TextView output = null;
	
	/**
	 * Stays true until message 900 finds the user's bank in CommonConstant.MY_BANK_NAME_ARRAY.
	 * While it is true the spinner listener sends no change request, so selections made while the
	 * view is set up do nothing. If the bank name is never matched, it stays true and the spinner
	 * never sends a request.
	 */
	private boolean isFirstCreateView = true;
	private int shownBank = -1; // spinner position of the bank the account was given for
	
	private Hashtable<String, String> params;

	@Override
	public void onAttach(Activity activity) {
		// Fragment에서 제일 먼저 호출
		super.onAttach(activity);
		// Kept first because the database handle and the toast below are both built from this
		// activity.
		myActivity = activity; // 1. activity 객체 만들기
		mdb = new DatabaseHandler(myActivity);
		// onCreateView reads the language from appInfo, so it must be loaded here before the view
		// is created.
		appInfo = mdb.getApplication(); // 2. appInfo 객체 만들기
		// The typeface is shared through CommonConstant and built only once; every setTypeface
		// call in onCreateView passes this shared value.
		if(CommonConstant.MY_KHMER_TYPE==null){ // 3. type 객체 만들기
			FormatUtil.setKmerText(activity);
		}
		myToast = new MyToast(myActivity); // 4. toast 객체 만들기
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_cash_charge, container, false);

		HeaderManager Header = new HeaderManager(view, getActivity());
		Header.setHeaderControl("back", FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge), "0", "call_us");

		MySyncManager.isSignin();
		
		// Passing true drops the cached balance object, so a fresh request always starts. The
		// views are filled later, when the response arrives as message 900, not from this call's
		// return value.
		getMyCashAndPointObj(true); // 사용자 CaSH/Point 정보 가져오기
		
		String myLang = appInfo.getLanguage();
		// 언어 값이 없으면 KOR 사용
		if(FormatUtil.isNullorEmpty(myLang)) myLang = "KOR";
		// Runs asynchronously; the event list reaches cach_charge_listView later through
		// setListView and message 100.
		callApi(myLang, "RECHARGE_EVENT"); // Api 호출 event.listItem
		
		cach_charge_id_title = (TextView) view.findViewById(R.id.cach_charge_id_title);
		cach_charge_cash_title = (TextView) view.findViewById(R.id.cach_charge_cash_title);
		cach_charge_point_title = (TextView) view.findViewById(R.id.cach_charge_point_title);
		cach_charge_id_content = (TextView) view.findViewById(R.id.cach_charge_id_content);
		cach_charge_cash_content = (TextView) view.findViewById(R.id.cach_charge_cash_content);
		cach_charge_point_content = (TextView) view.findViewById(R.id.cach_charge_point_content);
		cach_charge_id_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
		cach_charge_cash_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
		cach_charge_point_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
		cach_charge_id_content.setTypeface(CommonConstant.MY_KHMER_TYPE);
		cach_charge_cash_content.setTypeface(CommonConstant.MY_KHMER_TYPE);
		cach_charge_point_content.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		cach_charge_id_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_id));
		cach_charge_cash_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_cash));
		cach_charge_point_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_point));
		
		charge_bank_txt = (TextView) view.findViewById(R.id.charge_bank_txt);
		charge_coupon_txt = (TextView) view.findViewById(R.id.charge_coupon_txt);
		charge_010_txt = (TextView) view.findViewById(R.id.charge_010_txt);
		charge_bank_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		charge_coupon_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		charge_010_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		charge_bank_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_method_bank));
		charge_coupon_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_method_coupon));
		charge_010_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_method_010pay));
		
		cach_charge_listView = (ListView) view.findViewById(R.id.cach_charge_listView);
		
		cach_charge_method_account_title = (TextView) view.findViewById(R.id.cach_charge_method_account_title);
		cach_charge_method_account_name = (TextView) view.findViewById(R.id.cach_charge_method_account_name);
		cach_charge_method_account_number = (TextView) view.findViewById(R.id.cach_charge_method_account_number);
		cach_charge_method_account_number_content = (TextView) view.findViewById(R.id.cach_charge_method_account_number_content);
		cach_charge_method_account_close_txt = (TextView) view.findViewById(R.id.cach_charge_method_account_close_txt);
		cach_charge_method_account_spi = (Spinner) view.findViewById(R.id.cach_charge_method_account_spi);
		
		cach_charge_method_account_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
		cach_charge_method_account_name.setTypeface(CommonConstant.MY_KHMER_TYPE);
		cach_charge_method_account_number.setTypeface(CommonConstant.MY_KHMER_TYPE);
		cach_charge_method_account_number_content.setTypeface(CommonConstant.MY_KHMER_TYPE);
		cach_charge_method_account_close_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		cach_charge_method_account_title.setSelected(true);
		cach_charge_method_account_name.setSelected(true);
		cach_charge_method_account_number.setSelected(true);
		cach_charge_method_account_number_content.setSelected(true);
		cach_charge_method_account_close_txt.setSelected(true);
		
		cach_charge_method_account_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_method_bank));
		cach_charge_method_account_name.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_method_bank_change_bank));
		cach_charge_method_account_number.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_method_bank_account));
		cach_charge_method_account_close_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_close));
		
		// Bank list adapter
		SpinnerBank bankAdapter = new SpinnerBank(getActivity(), android.R.layout.simple_spinner_item, CommonConstant.MY_BANK_ARRAY);

		// Set adapter to spinner
		cach_charge_method_account_spi.setAdapter(bankAdapter);
		
		// Listener called when spinner item selected
		cach_charge_method_account_spi.setOnItemSelectedListener(    new AdapterView.OnItemSelectedListener()
        {   

            // arg2 is the position just selected. Example: message 900 finds the bank at index 2,
            // selects it and sets shownBank to 2, so the callback the spinner raises for 2 is
            // ignored. A later user pick of 3 passes the guard and posts the bank name at index 3.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
            {
            	if(!isFirstCreateView && arg2 != shownBank) { // the spinner reports the preselected bank once it is laid out
            		// Recorded before the request and whatever its result, so a callback for the
            		// same position is skipped until another bank is chosen.
            		shownBank = arg2;
            		// 계좌 변경 하기
				     int position = cach_charge_method_account_spi.getSelectedItemPosition();
					 JSONParser parser = new JSONParser(getActivity());
					 List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					 pairs.clear();
					 pairs.add(new BasicNameValuePair("bank", CommonConstant.MY_BANK_NAME_ARRAY[position]));
					 // makeHttpRequest returns the parsed response directly, so the code below
					 // runs only after the server has replied. A null or empty object takes the
					 // failure toast.
					 JSONObject resultObj = parser.makeHttpRequest(CommonConstant.SERVER_URL + "about/me/account/change", "POST", pairs);
					 if (resultObj != null && resultObj.length() > 0) {
						 JSONObject dataObj = FormatUtil.getJsObject(resultObj, "data");
						 // An empty or absent account in data counts as failure: the shown number
						 // is cleared and the failure toast appears even though the response
						 // itself arrived.
						 String reAccount = FormatUtil.getJsString(dataObj, "account", "");
						 if(!FormatUtil.isNullorEmpty(reAccount)) {
							// set 
							 cach_charge_method_account_number_content.setText(FormatUtil.convertAccountNumber(reAccount));
							 
							 myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_new_bank_account));
						 } else {
							// in case of fail
							 cach_charge_method_account_number_content.setText("");
							 myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_new_bank_account_failed));
						 }
					 } else {
						// bank account change failed
						 myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_new_bank_account_failed));
					 }
            	}
			}

            @Override
            public void onNothingSelected(AdapterView<?> arg0) 
            {
            } 



        }); 
		
		cach_charge_method_coupon_title = (TextView) view.findViewById(R.id.cach_charge_method_coupon_title);
		cach_charge_method_coupon_number_txt = (TextView) view.findViewById(R.id.cach_charge_method_coupon_number_txt);
		cach_charge_method_coupon_submit_txt = (TextView) view.findViewById(R.id.cach_charge_method_coupon_submit_txt);
		cach_charge_method_coupon_close_txt = (TextView) view.findViewById(R.id.cach_charge_method_coupon_close_txt);
		cach_charge_method_coupon_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
		cach_charge_method_coupon_number_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		cach_charge_method_coupon_submit_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		cach_charge_method_coupon_close_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		cach_charge_method_coupon_title.setSelected(true);
		cach_charge_method_coupon_number_txt.setSelected(true);
		cach_charge_method_coupon_submit_txt.setSelected(true);
		cach_charge_method_coupon_close_txt.setSelected(true);
		
		cach_charge_method_coupon_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_method_coupon));
		cach_charge_method_coupon_submit_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_method_coupon_submit));
		cach_charge_method_coupon_close_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_close));
		
		cach_charge_method_coupon_number_edt1 = (EditText) view.findViewById(R.id.cach_charge_method_coupon_number_edt1);
		cach_charge_method_coupon_number_edt2 = (EditText) view.findViewById(R.id.cach_charge_method_coupon_number_edt2);
		cach_charge_method_coupon_number_edt3 = (EditText) view.findViewById(R.id.cach_charge_method_coupon_number_edt3);
		
		// Limit each coupon field to 4 characters
		cach_charge_method_coupon_number_edt1.addTextChangedListener(textInput);
		cach_charge_method_coupon_number_edt2.addTextChangedListener(textInput);
		cach_charge_method_coupon_number_edt3.addTextChangedListener(textInput);
		
		// Set event 
		cach_charge_method_coupon_submit = (LinearLayout) view.findViewById(R.id.cach_charge_method_coupon_submit);
		// Checks run in this order: each field non-empty (else recharge_exact_coupon_number),
		// combined length 12, every character a digit, then a shown user ID. When the ID text view
		// is still empty, which happens until message 900 fills it, nothing is sent and no toast
		// appears.
		cach_charge_method_coupon_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 쿠폰 충전 하기
				if(cach_charge_method_coupon_number_edt1!=null&&cach_charge_method_coupon_number_edt1.getText()!=null&&!FormatUtil.isNullorEmpty(cach_charge_method_coupon_number_edt1.getText().toString())) {
					if(cach_charge_method_coupon_number_edt2!=null&&cach_charge_method_coupon_number_edt2.getText()!=null&&!FormatUtil.isNullorEmpty(cach_charge_method_coupon_number_edt2.getText().toString())) {
						if(cach_charge_method_coupon_number_edt3!=null&&cach_charge_method_coupon_number_edt3.getText()!=null&&!FormatUtil.isNullorEmpty(cach_charge_method_coupon_number_edt3.getText().toString())) {
							// Example: fields "1234", "5678" and "9012" join to "123456789012",
							// which passes the length and digit checks.
							String counponNumMerge = cach_charge_method_coupon_number_edt1.getText().toString()+cach_charge_method_coupon_number_edt2.getText().toString()+cach_charge_method_coupon_number_edt3.getText().toString();
							// textInput caps each field at four characters, so a total of 12 can
							// only come from three full fields.
							if(counponNumMerge.length()==12) {
								
								// 번호가 숫자인지 확인
								for(int i = 0; i < counponNumMerge.length(); i++) {
								    char ci = counponNumMerge.charAt(i);
								    String j = String.valueOf(ci);
								    // One character at a time is matched against a single digit;
								    // the first non-digit shows the length toast and ends the
								    // click without sending anything.
								    if(!j.matches("[0-9]")) {
								    	myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_coupon_length));
								    	return;
									}
								}
								
								if(cach_charge_id_content!=null&&cach_charge_id_content.getText()!=null&&!FormatUtil.isNullorEmpty(cach_charge_id_content.getText().toString())) {
									
									// 쿠폰 충전 호출
									JSONParser jParser = new JSONParser(getActivity());
									List<NameValuePair> pairs = new ArrayList<NameValuePair>();
									// The ID is taken from the text shown on screen, which message
									// 900 fills from the balance response.
									pairs.add(new BasicNameValuePair("userId", cach_charge_id_content.getText().toString()));
									pairs.add(new BasicNameValuePair("coupon", counponNumMerge));
									try {
										 // Synchronous request; the response must contain both a
										 // non-empty result object and a non-empty data object
										 // before its code is read.
										 JSONObject reader = jParser.makeHttpRequest(CommonConstant.SERVER_URL + "about/me/account/charge", "POST", pairs);
										 JSONObject resultObj = FormatUtil.getJsObject(reader, "result");
										 JSONObject dataObj = FormatUtil.getJsObject(reader, "data");
										 if (resultObj != null && resultObj.length() > 0&&dataObj != null && dataObj.length() > 0) {
											 String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
											 // On code "000" the three fields are cleared and
											 // balances are fetched again with the cache dropped,
											 // so a new message 900 refreshes cash, point and the
											 // bank account. Clearing the fields also triggers
											 // textInput, which finds nothing over four characters
											 // and does nothing.
											 if(!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {
												 // 충전 성공, method reload
												 myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_success_coupon));
												 // Empty number
												 cach_charge_method_coupon_number_edt1.setText("");
												 cach_charge_method_coupon_number_edt2.setText("");
												 cach_charge_method_coupon_number_edt3.setText("");
												 getMyCashAndPointObj(true); // 사용자 CaSH/Point 정보 가져오기
											 } else if(!FormatUtil.isNullorEmpty(resultCodeStr) && "102".equals(resultCodeStr)) {
												 // 번호 판독에 오류
												 myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_wrong_coupon_number));
												 
											 } else {
												 // Any code other than "000" or "102", including an
												 // empty one, gets the generic failure toast.
												 myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_failed_coupon));
											 }
										 } else {
											 myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_failed_coupon));
										 }
									} catch(Exception e) {
										// Exceptions raised while sending or reading the response
										// are only logged; no toast is shown.
										e.printStackTrace();
									}
									
									
									
								}
								
								
							} else {
								myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_coupon_length));
							}
						
						} else {
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_exact_coupon_number));
						}
					} else {
						myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_exact_coupon_number));
					}
				} else {
					myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_exact_coupon_number));
				}
				
			}
		});
		
		
		cach_charge_method_010pay_title = (TextView) view.findViewById(R.id.cach_charge_method_010pay_title);
		cach_charge_method_010pay_intro = (TextView) view.findViewById(R.id.cach_charge_method_010pay_intro);
		cach_charge_method_010pay_contact = (TextView) view.findViewById(R.id.cach_charge_method_010pay_contact);
		cach_charge_method_010pay_close_txt = (TextView) view.findViewById(R.id.cach_charge_method_010pay_close_txt);
		cach_charge_method_010pay_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
		cach_charge_method_010pay_intro.setTypeface(CommonConstant.MY_KHMER_TYPE);
		cach_charge_method_010pay_contact.setTypeface(CommonConstant.MY_KHMER_TYPE);
		cach_charge_method_010pay_close_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		cach_charge_method_010pay_title.setSelected(true);
		cach_charge_method_010pay_intro.setSelected(true);
		cach_charge_method_010pay_contact.setSelected(true);
		cach_charge_method_010pay_close_txt.setSelected(true);
		
		cach_charge_method_010pay_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_method_010pay));
		cach_charge_method_010pay_intro.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_method_010pay_intro));
		cach_charge_method_010pay_contact.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_method_010pay_contact));
		cach_charge_method_010pay_close_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_close));
		
		
		
		if(!FormatUtil.isNullorEmpty(myId))
			cach_charge_id_content.setText(myId); 
		if(!FormatUtil.isNullorEmpty(myCash))
			cach_charge_cash_content.setText("\uffe6 "+myCash); // won symbol
		if(!FormatUtil.isNullorEmpty(myPoint))
			cach_charge_point_content.setText("P "+myPoint); // P symbol
		
		
		charge_bank = (LinearLayout) view.findViewById(R.id.charge_bank);
		cach_charge_method_account = (LinearLayout) view.findViewById(R.id.cach_charge_method_account);
		cach_charge_method_account_close = (LinearLayout) view.findViewById(R.id.cach_charge_method_account_close);
		
		charge_bank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three panels are separate views; opening one does not hide the others, and
				// only its own close button hides it again.
				cach_charge_method_account.setVisibility(View.VISIBLE);
				myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_account_page));
			}
		});
		
		cach_charge_method_account_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cach_charge_method_account.setVisibility(View.GONE);
			}
		});
		
		charge_coupon = (LinearLayout) view.findViewById(R.id.charge_coupon);
		cach_charge_method_coupon = (LinearLayout) view.findViewById(R.id.cach_charge_method_coupon);
		cach_charge_method_coupon_close = (LinearLayout) view.findViewById(R.id.cach_charge_method_coupon_close);
		
		charge_coupon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cach_charge_method_coupon.setVisibility(View.VISIBLE);
						myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_coupon_page));
					}
				});
		
         cach_charge_method_coupon_close.setOnClickListener(new View.OnClickListener() {
        	@Override 
        	public void onClick(View v) {
        		cach_charge_method_coupon.setVisibility(View.GONE);
        	}
         });
         
         charge_010 = (LinearLayout) view.findViewById(R.id.charge_010);
 		cach_charge_method_010pay = (LinearLayout) view.findViewById(R.id.cach_charge_method_010pay);
 		cach_charge_method_010pay_close = (LinearLayout) view.findViewById(R.id.cach_charge_method_010pay_close);
 		
 		charge_010.setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {
 						cach_charge_method_010pay.setVisibility(View.VISIBLE);
 						// Only makes the 010pay panel visible with its text; no request is sent
 						// for this method.
 						myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_preparing_for_service));
 					}
 				});
 		
          cach_charge_method_010pay_close.setOnClickListener(new View.OnClickListener() {
         	@Override 
         	public void onClick(View v) {
         		cach_charge_method_010pay.setVisibility(View.GONE);
         	}
          });
         
         
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	// Limit each coupon field to 4 characters
	private TextWatcher textInput = new TextWatcher() {
		 
        // Every field over four characters is cut to its first four, the cursor is moved to the
        // end and a toast appears. Example: typing a fifth digit in field two turns "12345" into
        // "1234". The setText call raises this callback again; on that pass the field has four
        // characters, so nothing changes and the repetition ends.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	String inputStr = s.toString();
        	
        	String inputStr1 = "";
        	if(cach_charge_method_coupon_number_edt1!=null&&cach_charge_method_coupon_number_edt1.getText()!=null&&!FormatUtil.isNullorEmpty(cach_charge_method_coupon_number_edt1.getText().toString())) {
        		inputStr1 = cach_charge_method_coupon_number_edt1.getText().toString();
        		if(inputStr1.length()>4) {
        			inputStr1 = inputStr1.substring(0, 4); // init length
        			cach_charge_method_coupon_number_edt1.setText(inputStr1);
        			// setText puts the cursor back at the start, so it is moved to the end to let
        			// typing continue where it was.
        			cach_charge_method_coupon_number_edt1.setSelection(inputStr1.length());
        			
        			myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_coupon_length4));
        			
        		}
        	}
        	
        	String inputStr2 = "";
        	
        	if(cach_charge_method_coupon_number_edt2!=null&&cach_charge_method_coupon_number_edt2.getText()!=null&&!FormatUtil.isNullorEmpty(cach_charge_method_coupon_number_edt2.getText().toString())) {
        		inputStr2 = cach_charge_method_coupon_number_edt2.getText().toString();
        		if(inputStr2.length()>4) {
        			inputStr2 = inputStr2.substring(0, 4); // init length
        			cach_charge_method_coupon_number_edt2.setText(inputStr2);
        			cach_charge_method_coupon_number_edt2.setSelection(inputStr2.length());
        			
        			myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_coupon_length4));
        		}
        	}
        	
        	String inputStr3 = "";
        	
        	if(cach_charge_method_coupon_number_edt3!=null&&cach_charge_method_coupon_number_edt3.getText()!=null&&!FormatUtil.isNullorEmpty(cach_charge_method_coupon_number_edt3.getText().toString())) {
        		inputStr3 = cach_charge_method_coupon_number_edt3.getText().toString();
        		if(inputStr3.length()>4) {
        			inputStr3 = inputStr3.substring(0, 4); // init length
        			cach_charge_method_coupon_number_edt3.setText(inputStr3);
        			cach_charge_method_coupon_number_edt3.setSelection(inputStr3.length());
        			
        			myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.recharge_coupon_length4));
        		}
        	}

        }

        public void beforeTextChanged(CharSequence s, int start,
            int count, int after) {
        }

        public void afterTextChanged(Editable s) {

        }
    };
	

	/**
	 * Call api in EventExcuteTask
	 * @param lang
	 * @param type
	 */
	private void callApi(String lang, String type) {
		// Uses MainActivity's shared progress dialog, not this fragment's _progressDialog.
		MainActivity.instance().settingProgressDialog(true);
		HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {

			private boolean isCanceled = false;

			@Override
			public void doInBackground(Integer... arg) {
				// Acts as a five-second timeout: 50 sleeps of 100 ms. If no response has set
				// isCanceled by the 50th pass, the dialog is hidden anyway; an interrupt also
				// hides it and stops the loop.
				for (int i = 1; i <= 50; i++) {
					if (isCanceled)
						break;
					try {
						Thread.sleep(100);
						if (i == 50) {
							MainActivity.instance().settingProgressDialog(false);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						MainActivity.instance().settingProgressDialog(false);
						break;
					}
				}
			}

			@Override
			public void httpProgressUpdate(int value) {
			}

			@Override
			public void httpPostExecute(NetBean netBean) {
				// Stops the timeout loop early once the response has arrived.
				isCanceled = true;
				if (netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0) {
					JSONObject tempObj = netBean.JsonObject;
					JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
					JSONArray dataArr = FormatUtil.getJsArray(tempObj, "data");
					if (resultObj != null && resultObj.length() > 0) {
						String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
						// Only result code "000" with a non-empty data array rebuilds the list;
						// any other outcome leaves the list as it was.
						if(!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {
							if(dataArr != null && dataArr.length() > 0) {
								setListView(dataArr); // network make list
							}
						}
					}
				}

				// Hides the dialog for every outcome, including a null or empty response.
				MainActivity.instance().settingProgressDialog(false);
			}
		});
		// lang and type go to EventExcuteTask, which builds the request this callback receives.
		task.execute(new AbHttpExecuteTask[] { new EventExcuteTask(getActivity(), lang, type) }); // 이벤트 등록 API - callEvent
		
	}
	
	
	/**
	 * The array travels to mHandler as its string form under what 100 and is parsed again there;
	 * an empty or null array sends nothing.
	 */
	private void setListView(JSONArray dataArray) {
		if (dataArray != null && dataArray.length() > 0) {
			// Hand the event list to the handler
			Message msg = new Message();
			msg.what = 100;
			msg.obj = dataArray.toString();
			msg.arg1 = 1;
			mHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Created with the no-argument constructor, so it runs messages on the looper of the thread
	 * that creates the fragment. Messages: 100 builds the event list, 900 fills balances and bank
	 * details, 904 sends the user to sign-in.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (100 == msg.what) { // event list
				  if(msg!=null&&msg.obj!=null&&!FormatUtil.isNullorEmpty(msg.obj.toString())) {
						String reStr = msg.obj.toString();
						
						// Rebuilds the JSONArray from the string carried in msg.obj by
						// setListView.
						JSONArray arr = FormatUtil.getJsArray(reStr);
						eventAdapter = new ReChargeEventAdapter(getActivity(), R.layout.row_event_list2, arr);
						// Detaching first makes the list drop its old adapter before the new event
						// adapter is set.
						cach_charge_listView.setAdapter(null);
						cach_charge_listView.setAdapter(eventAdapter);
				  }
			
			} else if (900 == msg.what) {// 사용자 CaSH/Point 정보 가져오기
				// Reads the cached object rather than the message, so getMyInformationAndCash must
				// store the data before it posts 900. Absent cash or point fields default to "0";
				// absent ID, account or bank default to empty.
				JSONObject broadObj = CommonConstant.MY_CASH_POINT_JSONOBJECT;
				String mCash = FormatUtil.getJsString(broadObj, "cash", "0");
				String mPoint = FormatUtil.getJsString(broadObj, "point", "0");
				String mUserId = FormatUtil.getJsString(broadObj, "userId", ""); // 지금 값이 ID 값이다...
				String mBankAccount = FormatUtil.getJsString(broadObj, "account", "");
				String mBankName = FormatUtil.getJsString(broadObj, "bank", "");
				
				// put component
				if(!FormatUtil.isNullorEmpty(mCash)) {
					// Example: a cash value of "15000" is shown with grouping commas from
					// makeComma after the currency sign.
					cach_charge_cash_content.setText("\uffe6"+" "+FormatUtil.makeComma(mCash)); // won symbol
				} else {
					cach_charge_cash_content.setText("");
				}
					
				if(!FormatUtil.isNullorEmpty(mPoint)) {
					cach_charge_point_content.setText("P"+" "+FormatUtil.makeComma(mPoint)); // P symbol
				} else {
					cach_charge_point_content.setText("");
				}
				
				if(!FormatUtil.isNullorEmpty(mUserId)) {
					cach_charge_id_content.setText(mUserId); 
				} else {
					cach_charge_id_content.setText("");
				}
				
				if(!FormatUtil.isNullorEmpty(mBankAccount)) {
					// The raw account is reformatted by FormatUtil.convertAccountNumber before
					// display, the same way as after a bank change.
					cach_charge_method_account_number_content.setText(FormatUtil.convertAccountNumber(mBankAccount));
				} else {
					cach_charge_method_account_number_content.setText("");
				}
				
				if(!FormatUtil.isNullorEmpty(mBankName)) {
					// set 
					for(int i = 0; i < CommonConstant.MY_BANK_NAME_ARRAY.length; i++) {
						String arrBankName = CommonConstant.MY_BANK_NAME_ARRAY[i];
						if(!FormatUtil.isNullorEmpty(arrBankName)&&arrBankName.equals(mBankName)) {
							
							cach_charge_method_account_spi.setSelection(i); // selected bank name
							shownBank = i;
							
							isFirstCreateView = false; // 이후 선택부터 계좌 변경 요청
							
							return;
						}
					}
				}
				
			} else if (901 == msg.what) {
				
				
			} else if (904 == msg.what) {
				// Message 904 is posted only for result code "401" with a non-empty data object;
				// it opens sign-in and shows a toast.
				MainActivity.instance().goSigningActivity();
				myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.usable_logined));
				
			}
		}
	};
	
	
	/**
	 * Returns the cached cash/point info, requesting it again when it is cleared or empty.
	 */
	private JSONObject getMyCashAndPointObj(boolean deleteObj) {
		
		// With deleteObj true the cache is always cleared, so a request always starts and the
		// method returns null, because the response only arrives later.
		if(deleteObj)
			CommonConstant.MY_CASH_POINT_JSONOBJECT = null;
		
		// An empty cached object counts the same as a missing one and triggers a new request.
		if(CommonConstant.MY_CASH_POINT_JSONOBJECT==null||CommonConstant.MY_CASH_POINT_JSONOBJECT.length()==0) {
		
			getMyInformationAndCash(); // 값가져오기
			
		}
		return CommonConstant.MY_CASH_POINT_JSONOBJECT;
		
	}

	
	
	
	
	
	/**
	 * Fetches the user's balance data and, on success, caches it for the whole app and tells
	 * mHandler to refresh the views.
	 */
	private void getMyInformationAndCash() {
		
		// Uses this fragment's own dialog, unlike callApi.
		settingProgressDialog(true);
		HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {
			private boolean isCanceled = false;

			@Override
			public void doInBackground(Integer... arg) {
				// Same five-second timeout as callApi: 50 sleeps of 100 ms, after which the dialog
				// is hidden if no response has stopped the loop.
				for (int i = 1; i <= 50; i++) {
					if (isCanceled)
						break;

					try {
						Thread.sleep(100);
						if (i == 50)
							settingProgressDialog(false);
					} catch (InterruptedException e) {
						e.printStackTrace();
						settingProgressDialog(false);
						break;
					}
				}
			}

			@Override
			public void httpProgressUpdate(int value) {
			}

			@Override
			public void httpPostExecute(NetBean netBean) {
				isCanceled = true;
				// The dialog is hidden as soon as any response arrives, before the response is
				// checked.
				settingProgressDialog(false);
				
				if (netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0) {
					JSONObject tempObj = netBean.JsonObject;
					JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
					JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");
					if (resultObj != null && resultObj.length() > 0) {
						String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
						// On "000" with non-empty data, the object is stored first and the message
						// sent second, because the 900 handler reads the stored object rather than
						// the message.
						if(!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {
							 
							 if(dataObj != null && dataObj.length() > 0) {
								 CommonConstant.MY_CASH_POINT_JSONOBJECT = dataObj;
								 
								 Message msg = new Message();
								 msg.what = 900;
								 msg.arg1 = 1;
								 mHandler.sendMessage(msg);
							 }
							 
						} else if(!FormatUtil.isNullorEmpty(resultCodeStr) && "401".equals(resultCodeStr)) {
							
							
							// A "401" code posts 904 only when data is non-empty. Any other code,
							// or a missing result object, does nothing and leaves the views as
							// they are.
							if(dataObj != null && dataObj.length() > 0) {
								 
								 Message msg = new Message();
								 msg.what = 904;
								 msg.arg1 = 1;
								 mHandler.sendMessage(msg);
							 }
						}
					}
				}  
			}
		});
		// AboutMeExcuteTask performs the request whose response httpPostExecute receives.
		task.execute(new AbHttpExecuteTask[] { new AboutMeExcuteTask(getActivity())}); //CallMyCashAndPointBalance
	}

	/**
	 * Shows or hides this fragment's own progress dialog.
	 * 
	 * @param isView
	 */
	private void settingProgressDialog(boolean isView) {
		// A show request builds a new dialog only when none is showing, so repeated calls do not
		// stack dialogs. A hide request hides and dismisses the current one and does nothing when
		// none was ever created.
		if (isView) {
			// If not, create a dialog and pop it.
			if (_progressDialog == null || !_progressDialog.isShowing()) {
				_progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
				// Cancelable, so the user can close the dialog with back before either the
				// response or the timeout hides it.
				_progressDialog.setCancelable(true);
				_progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar);
				TextView txtProgress = (TextView) _progressDialog.findViewById(R.id.txtProgress);
				txtProgress.setText("wait");
				_progressDialog.show();
			}
		} else if (!isView) {
			if (_progressDialog != null) {
				_progressDialog.hide();
				_progressDialog.dismiss();
			}
		}
	}

	
}
