/*
 * Builds the order-entry screen for one Order. onCreateView inflates one of four layouts by order
 * type, prefills the buyer and receiver fields from the cached member object and the SIM phone
 * number, and shows either an item total or a shipping fee in shipCostTV. The nation, past-address
 * and item-count spinners write their choice back into the shared order and refresh that label,
 * and setMyShipCostFreeOrPay applies the order's ship type and free/pay flag last. Country codes,
 * member info and delivery history come from HttpAsyncTask requests whose callbacks fill static
 * CommonConstant caches or deliveryList; each request runs a background loop that closes a
 * progress dialog after about five seconds. The purchase button checks the fields the type
 * requires, copies them into the order through setOrderInformation and hands the order to the
 * payment fragment.
 */
package com.evsatia.mekong.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.base.JSONParser;
import com.evsatia.mekong.base.SpinnerAddress;
import com.evsatia.mekong.base.SpinnerCountry;
import com.evsatia.mekong.base.SpinnerCountry2;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AboutMeExcuteTask;
import com.evsatia.mekong.common.network.commontask.CountryListExcuteTask;
import com.evsatia.mekong.common.network.commontask.ShipAddrListExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.models.CountryCode;
import com.evsatia.mekong.models.Order;
import com.evsatia.mekong.models.SelectedItem;
import com.evsatia.mekong.models.SelectedOption;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 주문하기
 * Order는 newInstance로 넘겨주세요.
 */
@SuppressLint("NewApi")
public class OrderFragment extends Fragment {
	/**
	 * Shared, mutable order: every spinner listener and the purchase button change this same
	 * object, and it is the object the payment fragment receives.
	 */
	Order order;
	/**
	 * Count spinner, bound only for PIN, AIR, STD and PIN_FREE; on a new instance it stays null
	 * for PRE and other types, so the count block in onCreateView is skipped for them.
	 */
	Spinner itemCountSpin;
	private ApplicationInformation appInfo;
	private DatabaseHandler mdb;

	/**
	 * onCreateView dereferences order without a null check, so the fragment must be created here
	 * with a non-null Order. The order is kept in the arguments too, for a fragment the system
	 * recreates through the default constructor.
	 */
	public static OrderFragment newInstance(Order order) {
        OrderFragment f = new OrderFragment();
        f.order = order;
        Bundle args = new Bundle();
        args.putString("order", new Gson().toJson(order));
        f.setArguments(args);
        return f;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The database handler is opened against the attaching activity, and the appInfo read here
		// supplies the language segment of the contact URL in the contact-us click handler.
		mdb = new DatabaseHandler(activity);
		appInfo = mdb.getApplication();
		
		// The shared Khmer typeface is loaded only when it is not set yet, and every setTypeface
		// call in onCreateView reads CommonConstant.MY_KHMER_TYPE.
		if(CommonConstant.MY_KHMER_TYPE == null){
			FormatUtil.setKmerText(activity);
		}
		// Created at attach time, so the toast helper exists before the purchase button's checks
		// can run.
		myToast = new MyToast(activity);

	}

	/**
	 * Dialog owned by this fragment, shown and closed only through settingProgressDialog;
	 * getMyShipAddrList uses MainActivity's dialog instead.
	 */
	private Dialog _progressDialog;

	/**
	 * receiverET is bound in every layout, but shipAddrET only in the order3 layout used by AIR
	 * and STD; the null checks in the purchase handler and in setOrderInformation rely on that.
	 */
	EditText receiverET, zipcodeET, shipAddrET;
	EditText messageET;
	EditText receiverPhoneET;
	/**
	 * Price label: the item total for PIN, PIN_FREE, PRE and other types, and the shipping fee or
	 * "Free" for AIR and STD, until a count selection rewrites it.
	 */
	TextView shipCostTV;	//shipCost
	private TextView order2_sms_notice;

	static Context context;
	public void openLoginWindow() {

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// When the system recreates the fragment, order is null and is rebuilt from the Gson JSON
		// stored by newInstance; onCreate runs before onCreateView, so the order exists by the
		// time the view is built.
		if (order == null && getArguments() != null) {
			order = new Gson().fromJson(getArguments().getString("order"), Order.class);
		}

	}

	private EditText order_buyerName_input;		//구매자명
	private EditText order_buyerPhone_input;	//구매자전화번호
	static List<CountryCode> countrys;	//국가코드정보
	static List<CountryCode> countryNames;	//국가이름정보
	static List<Address> receivers;			//배송지이력정보
	static List<Address> addressList;
	/**
	 * The nation and past-address spinners exist only in the order3 layout; later code treats
	 * their being null as a sign of the other layouts.
	 */
	private Spinner order_nation_input;
	private Spinner order_past_address_input;

	private TextView order_address_input_title;
	private TextView order_fee_title;
	private TextView order_amount_count_title;
	private LinearLayout order_contact_us_call_linear;
	private TextView order_contact_us_call_txt;
	private TextView order_pre_paid_card_intro_txt;

	private MyToast myToast = null;

	// 회원정보
	private JSONObject userObj = new JSONObject();
	/**
	 * Starts empty, so the first past-address adapter shows the single "no history" row;
	 * getMyShipAddrList's callback replaces it with the server's delivery array, which may be
	 * null.
	 */
	private JSONArray deliveryList = new JSONArray();
	static JSONObject apiResult;
	
	// 지금 로그인된 회원의 정보
	String mUserId = ""; 
	/**
	 * Both are set in onCreateView and used only as default text for the buyer and receiver
	 * fields.
	 */
	String mUserPhone = "";

	/**
	 * Bound to the looper of the thread that constructs the fragment; the wait loops post
	 * Runnables to it, and posted Runnables run directly without passing through handleMessage.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 900) {
				JSONObject object = CommonConstant.MY_CASH_POINT_JSONOBJECT;
			} else if (msg.what != 901) {
				int what = msg.what;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			View view;
			
			// The country list is requested only when the cache is empty, and the request is
			// asynchronous, so the nation adapter below is built from whatever the cache holds
			// now, on a first visit possibly null or empty.
			if(CommonConstant.MY_COUNTRY_CODE_JSONOBJECT == null
					|| CommonConstant.MY_COUNTRY_CODE_JSONOBJECT.length() == 0) {
				getMyCountryCodes(false);
		    }
			
		    // Returns the member cache as it stands at this moment; if a request had to be
		    // started, its result lands in the cache later and does not update mUserId for this
		    // view.
		    userObj = getMyCashAndPointObj(false);
			mUserId = FormatUtil.getJsString(userObj, "userId", "");
			
		    //전화번호 가져오기
			String pNumber = MainActivity.instance().getMyPhoneNumberFromSim();
			mUserPhone = FormatUtil.convertPhoneNumber(pNumber);

			long totalPrice = 0;

			
			// Layout by type: PIN uses fragment_order2, AIR and STD use fragment_order3 with
			// address, nation and history fields, PIN_FREE uses fragment_order4, and PRE and every
			// other type use fragment_order.
			switch (order.getType()) {
			
			case PIN: //order2 레이아웃 사용
				view = inflater.inflate(R.layout.fragment_order2, container, false);
				receiverET = (EditText) view.findViewById(R.id.order_receiverName_input);
				receiverET.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_order_receiver_txt));
				shipCostTV = (TextView) view
				.findViewById(R.id.order_fee);
				shipCostTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
				
				itemCountSpin =  (Spinner) view.findViewById(R.id.order_itemCount_input);
				order2_sms_notice = (TextView) view.findViewById(R.id.order2_sms_notice);
				order2_sms_notice.setTypeface(CommonConstant.MY_KHMER_TYPE);
				order2_sms_notice.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.order2_sms_notice));

				order_buyerPhone_input = (EditText) view.findViewById(R.id.order_buyerPhone_input);
				
				if(!FormatUtil.isNullorEmpty(mUserPhone)){
					order_buyerPhone_input.setText(mUserPhone);
				}
				
				// The item total is the sum of count × (unit price + option surcharges), skipping
				// null options and null surcharges; for example count 2, price 10000 and options
				// of 500 and 1000 give 2 × 11500 = 23000.
				for(SelectedItem si : order.getItems()){
					Long addedPrice = Long.valueOf(0);

					for(SelectedOption so : si.getOptions()){
						if(so != null && so.getAddPrice() != null){
							addedPrice += so.getAddPrice();
						}
					}
					totalPrice += si.getCount() * (si.getPrice()+addedPrice);
				}
				// Shown without grouping, e.g. "￦ 23000", while the count listener later shows the
				// total through makeComma.
				shipCostTV.setText("￦ " + String.valueOf(totalPrice));

				break;

			case AIR: //order3 레이아웃 사용
				view = inflater.inflate(R.layout.fragment_order3, container, false);
				// Starts the delivery-history request before the spinners are bound; its callback
				// reads order_past_address_input, which is assigned further down in this method.
				getMyShipAddrList();
				
				receiverET = (EditText) view.findViewById(R.id.order_receiverName_input);
				receiverET.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_order_receiver_txt));

				order_buyerPhone_input = (EditText) view.findViewById(R.id.order_buyerPhone_input);
				
				if(!FormatUtil.isNullorEmpty(mUserPhone)){
					order_buyerPhone_input.setText(mUserPhone);
				}

				order_past_address_input = (Spinner) view.findViewById(R.id.order_past_address_input);
				order_nation_input = (Spinner) view.findViewById(R.id.order_nation_input);
				
				itemCountSpin =  (Spinner) view.findViewById(R.id.order_itemCount_input);

				order_amount_count_title = (TextView) view.findViewById(R.id.order_amount_count_title);
				order_amount_count_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
				order_amount_count_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_detail_title_o_amount));
				
				shipAddrET = (EditText) view.findViewById(R.id.order_address_input);
				shipAddrET.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_detail_title_ship_addr));
				
				shipCostTV = (TextView) view
				.findViewById(R.id.order_fee);
				shipCostTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
				
				order_address_input_title = (TextView) view.findViewById(R.id.order_address_input_title);
				order_address_input_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
				order_address_input_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_detail_title_ship_addr));
				
				order_fee_title = (TextView) view.findViewById(R.id.order_fee_title);
				order_fee_title.setTypeface(CommonConstant.MY_KHMER_TYPE);

				order_contact_us_call_linear = (LinearLayout) view.findViewById(R.id.order_contact_us_call_linear);

				order_contact_us_call_txt = (TextView) view.findViewById(R.id.order_contact_us_call_txt);
				order_contact_us_call_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
				order_contact_us_call_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_contact_us_title));
				
				// The stored ship price is shown only when positive; otherwise the label keeps its
				// layout text until the nation listener or setMyShipCostFreeOrPay sets it.
				long totShipPrice = order.getShipPirce();
				if(totShipPrice > 0 && shipCostTV != null){
					shipCostTV.setText("￦ " + FormatUtil.makeComma(String.valueOf(totShipPrice)));
				}
				
				break;
				
			// STD builds the same screen as AIR; the two differ only in how the count listener
			// updates the label.
			case STD: //order3 레이아웃 사용
				view = inflater.inflate(R.layout.fragment_order3, container, false);
				getMyShipAddrList();
				
				receiverET = (EditText) view.findViewById(R.id.order_receiverName_input);
				receiverET.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_order_receiver_txt));

				order_buyerPhone_input = (EditText) view.findViewById(R.id.order_buyerPhone_input);
				
				if(!FormatUtil.isNullorEmpty(mUserPhone)){
					order_buyerPhone_input.setText(mUserPhone);
				}

				order_past_address_input = (Spinner) view.findViewById(R.id.order_past_address_input);
				order_nation_input = (Spinner) view.findViewById(R.id.order_nation_input);
				
				itemCountSpin =  (Spinner) view.findViewById(R.id.order_itemCount_input);

				order_amount_count_title = (TextView) view.findViewById(R.id.order_amount_count_title);
				order_amount_count_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
				order_amount_count_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_detail_title_o_amount));
				
				shipAddrET = (EditText) view.findViewById(R.id.order_address_input);
				shipAddrET.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_detail_title_ship_addr));
				
				shipCostTV = (TextView) view
				.findViewById(R.id.order_fee);
				shipCostTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
				
				order_address_input_title = (TextView) view.findViewById(R.id.order_address_input_title);
				order_address_input_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
				order_address_input_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_detail_title_ship_addr));
				
				order_fee_title = (TextView) view.findViewById(R.id.order_fee_title);
				order_fee_title.setTypeface(CommonConstant.MY_KHMER_TYPE);

				order_contact_us_call_linear = (LinearLayout) view.findViewById(R.id.order_contact_us_call_linear);

				order_contact_us_call_txt = (TextView) view.findViewById(R.id.order_contact_us_call_txt);
				order_contact_us_call_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
				order_contact_us_call_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_contact_us_title));
				
				long totShipPrice2 = order.getShipPirce();
				if(totShipPrice2 > 0 && shipCostTV != null){
					shipCostTV.setText("￦ " + FormatUtil.makeComma(String.valueOf(totShipPrice2)));
				}
				
				break;
				
			case PIN_FREE: //order4 레이아웃 사용
				view = inflater.inflate(R.layout.fragment_order4, container, false);
				receiverET = (EditText) view.findViewById(R.id.order_receiverName_input);
				// PIN_FREE takes the receiver hint from a different language array than the other
				// layouts.
				receiverET.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_order_receiver_txt2));
				
				shipCostTV = (TextView) view
				.findViewById(R.id.order_fee);
				shipCostTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
				
				itemCountSpin =  (Spinner) view.findViewById(R.id.order_itemCount_input);
				order2_sms_notice = (TextView) view.findViewById(R.id.order2_sms_notice);
				order2_sms_notice.setTypeface(CommonConstant.MY_KHMER_TYPE);
				order2_sms_notice.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.order2_sms_notice));

				order_buyerPhone_input = (EditText) view.findViewById(R.id.order_buyerPhone_input);
				
				if(!FormatUtil.isNullorEmpty(mUserPhone)){
					order_buyerPhone_input.setText(mUserPhone);
				}
				
				for(SelectedItem si : order.getItems()){
					Long addedPrice = Long.valueOf(0);

					for(SelectedOption so : si.getOptions()){
						if(so != null && so.getAddPrice() != null){
							addedPrice += so.getAddPrice();
						}
					}
					totalPrice += si.getCount() * (si.getPrice()+addedPrice);
				}
				shipCostTV.setText("￦ " + String.valueOf(totalPrice));

				break;
				
			// PRE shows the prepaid-card intro text and, unlike the default branch, also prefills
			// the buyer phone.
			case PRE: //선불 카드 결제 > order 레이아웃 사용
				view = inflater.inflate(R.layout.fragment_order, container, false);
				receiverET = (EditText) view.findViewById(R.id.order_receiverName_input);
				receiverET.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_order_receiver_txt));
				shipCostTV = (TextView) view.findViewById(R.id.order_fee);
				shipCostTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
				order_pre_paid_card_intro_txt = (TextView) view.findViewById(R.id.order_pre_paid_card_intro_txt);
				order_pre_paid_card_intro_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
				order_pre_paid_card_intro_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_pre_paid_card_intro_txt));
				
				for(SelectedItem si : order.getItems()){
					Long addedPrice = Long.valueOf(0);

					for(SelectedOption so : si.getOptions()){
						if(so != null && so.getAddPrice() != null){
							addedPrice += so.getAddPrice();
						}
					}
					totalPrice += si.getCount() * (si.getPrice()+addedPrice);
				}
				shipCostTV.setText("￦ " + String.valueOf(totalPrice));
				
				order_buyerPhone_input = (EditText) view.findViewById(R.id.order_buyerPhone_input);
				if(!FormatUtil.isNullorEmpty(mUserPhone)){
					order_buyerPhone_input.setText(mUserPhone);
				}

				break;
			
			default: //order 레이아웃 사용
				view = inflater.inflate(R.layout.fragment_order, container, false);
				receiverET = (EditText) view.findViewById(R.id.order_receiverName_input);
				receiverET.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_order_receiver_txt));
				shipCostTV = (TextView) view.findViewById(R.id.order_fee);
				shipCostTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
				order_pre_paid_card_intro_txt = (TextView) view.findViewById(R.id.order_pre_paid_card_intro_txt);
				order_pre_paid_card_intro_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
				order_pre_paid_card_intro_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_pre_paid_card_intro_txt));
				
				for(SelectedItem si : order.getItems()){
					Long addedPrice = Long.valueOf(0);

					for(SelectedOption so : si.getOptions()){
						if(so != null && so.getAddPrice() != null){
							addedPrice += so.getAddPrice();
						}
					}
					totalPrice += si.getCount() * (si.getPrice()+addedPrice);
				}
				shipCostTV.setText("￦ " + String.valueOf(totalPrice));
				
				break;
		}
		
		//공통
		order_buyerName_input = (EditText) view.findViewById(R.id.order_buyerName_input);
		
		receiverPhoneET = (EditText) view.findViewById(R.id.order_receiverPhone_input);
		
		order_buyerName_input.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_order_buyer_txt));
		receiverPhoneET.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_order_to_recharge_txt2));
		
		// PRE replaces the receiver phone hint, and setOrderInformation stores the hint text as
		// the receiver phone when that field is left empty.
		switch (order.getType()) {
			case PRE:
				receiverPhoneET.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_order_to_recharge_txt));
				break;
	
			default:
				break;
		}
		
		if(!FormatUtil.isNullorEmpty(mUserId)){
			order_buyerName_input.setText(mUserId);
		}
		
		if(!FormatUtil.isNullorEmpty(mUserPhone)){
			receiverPhoneET.setText(mUserPhone);
		}
		
		// The fee title exists only in the order3 layout.
		if(order_fee_title != null){
			order_fee_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_detail_title_ship_info_pay));
		}
		
		// Nation spinner present, that is AIR and STD: positions index straight into
		// CommonConstant.MY_COUNTRY_CODE_JSONOBJECT, the same array the adapter shows.
		if (order_nation_input != null){
			SpinnerCountry nationAdapter = new SpinnerCountry(getActivity(),
	                android.R.layout.simple_spinner_item,
	                CommonConstant.MY_COUNTRY_CODE_JSONOBJECT);

			// Specify the layout to use when the list of choices appears
			nationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			order_nation_input.setAdapter(nationAdapter);
	        
			order_nation_input.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
							int position, long id) {
						JSONObject tempObj = FormatUtil.getJsObject(CommonConstant.MY_COUNTRY_CODE_JSONOBJECT, position);
						
						String tempPrice = FormatUtil.getJsString(tempObj, "price", "");
						// Long.parseLong below needs each country entry to carry a decimal price;
						// the "" default for a missing key throws NumberFormatException inside
						// this listener.
						String tempCode = FormatUtil.getJsString(tempObj, "code", "");
						
						// Each selection sets the order's country and replaces its ship price with
						// that entry's price.
						order.setCountry(tempCode);
						
						// ship price 설정
						order.setShipPirce(Long.parseLong(tempPrice));
						long totShipPrice = order.getShipPirce();
						if(totShipPrice > 0 && shipCostTV != null){
							shipCostTV.setText("￦ " + FormatUtil.makeComma(String.valueOf(totShipPrice)));
						}
						
						// This second setText replaces the formatted one, so a price of 5000 ends
						// as "￦5000" with no space or grouping, and a price of 0 is shown as well.
						shipCostTV.setText("￦" + String.valueOf(totShipPrice));
					
						// For FREE the zero is stored after the label was written, so the label
						// shows the entry price until setMyShipCostFreeOrPay rewrites it for ALL,
						// KOR or NO.
						String sFree = order.getShipFree();
						if("FREE".equals(sFree)){
							order.setShipPirce(0L);
						}
						
						setMyShipCostFreeOrPay(tempCode);
					
					}
				
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
	
				});
			
			// 나라 기본 셋팅
			
			setMyShipCostFreeOrPay("kr");
			
		} else {
			// Without a nation spinner the order's country is fixed to "kr" and
			// setMyShipCostFreeOrPay is not called.
			order.setCountry("kr");
		}
		
		if (order_past_address_input != null){
			// Built from deliveryList as it is now, normally still empty; getMyShipAddrList's
			// callback later installs its own adapter and listener on this spinner.
			SpinnerAddress addressAdapter = new SpinnerAddress(getActivity(),
	                android.R.layout.simple_spinner_item,
	                deliveryList);
			
			order_past_address_input.setAdapter(addressAdapter);
			
			addressAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			// An empty history gets a one-row placeholder adapter; that row's position 0 lies past
			// the end of deliveryList, which the listener's guard catches.
			if(deliveryList == null || deliveryList.length() == 0){
				order_past_address_input.setClickable(false);
				ArrayList<String> countList = new ArrayList<String>();
				countList.add(" " + FormatUtil.getLanguage(MainActivity.instance(), R.array.order_delivery_history_none));
			    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.my_simple_spinner_item, countList);
				order_past_address_input.setAdapter(adapter);
			}
				
			order_past_address_input.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
								int position, long id) {
							if (deliveryList == null || position >= deliveryList.length()) { setMyShipCostFreeOrPay(order.getCountry()); return; } // the "no history" row: only the fee label
							JSONObject tempObj = FormatUtil.getJsObject(deliveryList, position);
							
							String recieverName = FormatUtil.getJsString(tempObj, "receiver", "");
							String recieverPhone = FormatUtil.getJsString(tempObj, "receiverPhone", "");
							String recievercountry = FormatUtil.getJsString(tempObj, "country", "");
							String recieverAddr = FormatUtil.getJsString(tempObj, "shipAddr", "");
							
							// The chosen entry overwrites the order's receiver, phone, country and
							// address and the matching fields on screen; all three fields exist in
							// the order3 layout this listener is attached to.
							order.setReciver(recieverName);
							order.setReceiverPhone(recieverPhone);
							order.setCountry(recievercountry);
							order.setShipAddr(recieverAddr);
							
							receiverET.setText(recieverName);
							receiverPhoneET.setText(recieverPhone);
							shipAddrET.setText(recieverAddr);
							
							// After the loop, tempCode holds the matching code. With no match it
							// holds the last entry's code, or "" for an empty or missing country list, and
							// that value is what setMyShipCostFreeOrPay receives.
							String tempCode = "";
							for(int i=0; CommonConstant.MY_COUNTRY_CODE_JSONOBJECT != null && i<CommonConstant.MY_COUNTRY_CODE_JSONOBJECT.length(); i++){
								JSONObject tempcountryObj = FormatUtil.getJsObject(CommonConstant.MY_COUNTRY_CODE_JSONOBJECT, i);
								
								tempCode = FormatUtil.getJsString(tempcountryObj, "code", "");

								if(recievercountry.equals(tempCode)){
									// Selecting the nation row fires the nation listener, which
									// resets the order's ship price from that country entry.
									order_nation_input.setSelection(i);
									break;
								}
							}
							
							setMyShipCostFreeOrPay(tempCode);
						
						}
					
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
		
					});
			}
			
			// The contact row exists only in the order3 layout.
			if(order_contact_us_call_linear != null){
				order_contact_us_call_linear.setOnClickListener(new View.OnClickListener() {

		            public void onClick(View v) {
		            	// The shop phone number is fetched on the first click and kept in
		            	// CommonConstant.MY_SHOPPING_CONTACT_US; later clicks open the dialer with
		            	// it at once.
		            	if(FormatUtil.isNullorEmpty(CommonConstant.MY_SHOPPING_CONTACT_US)){
		            		JSONParser parser = new JSONParser(getActivity());
							List<NameValuePair> pairs = new ArrayList<NameValuePair>();
							// asked in the background; the answer is handled on the UI thread
							parser.new BackGroundTask(CommonConstant.SERVER_URL + "contact/" + appInfo.getLanguage(), "GET", pairs) {
								@Override
								protected void onPostExecute(JSONObject object) {
									super.onPostExecute(object);
									try {
											// Expects a response shaped as {"data":{"phone":...}};
											// a missing key throws JSONException, which is caught
											// below, and no dialer opens.
											JSONObject dataObject = object.getJSONObject("data");
											String contactPhone = dataObject.getString("phone");
									
											if(!FormatUtil.isNullorEmpty(contactPhone)){
												CommonConstant.MY_SHOPPING_CONTACT_US = contactPhone;
										
												// ACTION_DIAL opens the dialer with the number
												// filled in; it does not place the call.
												Intent dialIntent = new Intent(Intent.ACTION_DIAL,
														  Uri.fromParts("tel", contactPhone, null));
										        startActivity(dialIntent);
											}
									
									} catch (Exception e) { // a JSON error, or no answer (null)
										e.printStackTrace();
									}
								}
							}.execute();
		            	} else {
		            		Intent dialIntent = new Intent(Intent.ACTION_DIAL,
									  Uri.fromParts("tel", CommonConstant.MY_SHOPPING_CONTACT_US, null));
					        startActivity(dialIntent);
		            	}
		            }
		        });
			}
			
			int itemOrderCountVal = 0;
			// The order's item count is reset to 1 each time the view is built, before any spinner
			// selection.
			order.setItemCount(1L);
			if(itemCountSpin != null){
				// getOrderCnt gives the highest selectable count: "5" yields the labels "1" to
				// "5", while a null or non-numeric value leaves 0 and an empty list.
				String itemOrderCount = order.getOrderCnt();
				
				try {
					itemOrderCountVal = Integer.parseInt(itemOrderCount);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				ArrayList<String> countList = new ArrayList<String>();
				for (int i = 0; i < itemOrderCountVal; i++) {
				    countList.add(""+(i+1));
				}
				
				//Creating adapter for spinner
			    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.my_simple_spinner_item, countList);
			    itemCountSpin.setAdapter(adapter);
			    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    
			    int countV = 1;
				int myICounty = 1;
				// myICounty ends as the last item's count, and the row whose label equals it is
				// preselected; a count of 3 selects position 2, and with no match the spinner
				// keeps position 0.
				for(SelectedItem temp : order.getItems()){
					myICounty = temp.getCount();
				}
				
			    for(int i=0; i<countList.size(); i++){
			    	countV = 1;
					try {
						countV = Integer.parseInt(countList.get(i));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if(countV == myICounty){
						itemCountSpin.setSelection(i);
				    }
			    }
			    
			    // buyCnt "1" replaces the list with one fixed "1" row, and "0" with one "0" row;
			    // both are disabled and unclickable, and the purchase button refuses the "0" case.
			    if("1".equals(order.getBuyCnt())){
			    	countList.clear();
			    	countList.add("1");
			    	
			    	//Creating adapter for spinner
					ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.my_simple_spinner_item, countList);
				    itemCountSpin.setAdapter(adapter2);
				    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					itemCountSpin.setSelection(0);
					itemCountSpin.setEnabled(false);
					itemCountSpin.setClickable(false);
				} else if("0".equals(order.getBuyCnt())){
					countList.clear();
					countList.add("0");
			    	
			    	//Creating adapter for spinner
					ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.my_simple_spinner_item, countList);
				    itemCountSpin.setAdapter(adapter2);
				    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					itemCountSpin.setSelection(0);
					itemCountSpin.setEnabled(false);
					itemCountSpin.setClickable(false);
				}
			    
			    // The count spinner labels start at "1", so the zero-based position plus FIRST_COUNT is the
			    // count. For example, position 0 gives 1 and position 4 gives 5.
			    final int FIRST_COUNT = 1;
			    
			    // Spinner reports its selected row once laid out, so this runs for the preselected
			    // row too; the "0" row of the buyCnt "0" case still passes position 0, which sets
			    // every count to 1.
			    itemCountSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						long totalPR;
						long totalShipPR;

						// Every type sets the order's item count and each item's count to the
						// chosen count; all types except STD then recompute the item total the
						// same way as onCreateView.
						switch (order.getType()) {
						case PRE:
							order.setItemCount(position+FIRST_COUNT);
							
							for(SelectedItem item : order.getItems()){
								item.setCount(position+FIRST_COUNT);
							}

							totalPR = 0;
							totalShipPR = 0;
							
							for(SelectedItem item : order.getItems()){
								Long addedPrice = Long.valueOf(0);
								for(SelectedOption so : item.getOptions()){
									if(so != null && so.getAddPrice() != null){
										addedPrice += so.getAddPrice();
									}
								}
								totalPR += item.getCount() * (item.getPrice()+addedPrice);
								totalShipPR += item.getCount() * addedPrice;
							}
							// The label is rewritten only when it already holds text, and this
							// time through makeComma, unlike the first display.
							if(null != shipCostTV && shipCostTV.getText() != null && !FormatUtil.isNullorEmpty(shipCostTV.getText().toString())){
								shipCostTV.setText("￦ " + FormatUtil.makeComma(String.valueOf(totalPR)));
							}
							break;
							
						// STD leaves the label on the shipping fee and refreshes it only when the
						// stored ship price is positive.
						case STD:
							
							order.setItemCount(position+FIRST_COUNT);
							
							for(SelectedItem item : order.getItems()){
								item.setCount(position+FIRST_COUNT);
							}

							long totShipPrice = order.getShipPirce();
							if(totShipPrice > 0 && shipCostTV != null){
								shipCostTV.setText("￦ " + FormatUtil.makeComma(String.valueOf(totShipPrice)));
							}
							
							break;
							
						// AIR replaces the shipping fee shown at start with the item total once a
						// count is reported, the initial selection included, as long as the label
						// has text.
						case AIR:
							
							order.setItemCount(position+FIRST_COUNT);
							
							for(SelectedItem item : order.getItems()){
								item.setCount(position+FIRST_COUNT);
							}

							totalPR = 0;
							totalShipPR = 0;
							
							for(SelectedItem item : order.getItems()){
								Long addedPrice = Long.valueOf(0);
								for(SelectedOption so : item.getOptions()){
									if(so != null && so.getAddPrice() != null){
										addedPrice += so.getAddPrice();
									}
								}
								totalPR += item.getCount() * (item.getPrice()+addedPrice);
								totalShipPR += item.getCount() * addedPrice;
							}
							if(null != shipCostTV && shipCostTV.getText() != null && !FormatUtil.isNullorEmpty(shipCostTV.getText().toString())){
								shipCostTV.setText("￦ " + FormatUtil.makeComma(String.valueOf(totalPR)));
							}
							break;
							
						// PIN falls through into PIN_FREE.
						case PIN:
							
						case PIN_FREE:
							
							order.setItemCount(position+FIRST_COUNT);
							
							for(SelectedItem item : order.getItems()){
								item.setCount(position+FIRST_COUNT);
							}

							totalPR = 0;
							totalShipPR = 0;
							
							for(SelectedItem item : order.getItems()){
								Long addedPrice = Long.valueOf(0);
								for(SelectedOption so : item.getOptions()){
									if(so != null && so.getAddPrice() != null){
										addedPrice += so.getAddPrice();
									}
								}
								totalPR += item.getCount() * (item.getPrice()+addedPrice);
								totalShipPR += item.getCount() * addedPrice;
							}
							if(null != shipCostTV && shipCostTV.getText() != null && !FormatUtil.isNullorEmpty(shipCostTV.getText().toString())){
								shipCostTV.setText("￦ " + FormatUtil.makeComma(String.valueOf(totalPR)));
							}
							break;
							
						default:
							order.setItemCount(position+FIRST_COUNT);
							
							for(SelectedItem item : order.getItems()){
								item.setCount(position+FIRST_COUNT);
							}

							totalPR = 0;
							totalShipPR = 0;
							
							for(SelectedItem item : order.getItems()){
								Long addedPrice = Long.valueOf(0);
								for(SelectedOption so : item.getOptions()){
									if(so != null && so.getAddPrice() != null){
										addedPrice += so.getAddPrice();
									}
								}
								totalPR += item.getCount() * (item.getPrice()+addedPrice);
								totalShipPR += item.getCount() * addedPrice;
							}
							if(null != shipCostTV && shipCostTV.getText() != null && !FormatUtil.isNullorEmpty(shipCostTV.getText().toString())){
								shipCostTV.setText("￦ " + FormatUtil.makeComma(String.valueOf(totalPR)));
							}
							break;
						}
					
						
					}
				
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
					
			    });
			}
			
        // HeaderMgr
        HeaderManager Header = new HeaderManager(view, getActivity());
		// The header is bound to this view with a back control and the localized order title.
		Header.setHeaderControl("back",
				FormatUtil.getLanguage(MainActivity.instance(), R.array.my_order_order_title),
				"0", "call_us");

		// 결제하기
		TextView purchaseButton = (TextView) view.findViewById(R.id.order_ok);
		purchaseButton.setTypeface(CommonConstant.MY_KHMER_TYPE);
		purchaseButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_order_payment_ok));
		purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// buyCnt "0" means nothing can be bought; this message is a fixed Korean string,
				// not taken from the language arrays.
				if ("0".equals(order.getBuyCnt())) {
					myToast.showToast("재고수량이 없습니다.");
					return;
				} else {
					// Required fields by type: STD and AIR need a receiver name and, when the
					// address field exists, an address; PIN_FREE needs a receiver name; other
					// types go straight to the phone check.
					switch (order.getType()) {
					case STD:
						// 받는사람 확인
						if(receiverET == null || receiverET.getText() == null || FormatUtil.isNullorEmpty(receiverET.getText().toString())){
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_input_receiver_name));
							return;
						}
					
						// 배송지 확인			
						if(shipAddrET != null && (shipAddrET.getText() == null || FormatUtil.isNullorEmpty(shipAddrET.getText().toString()))){
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_input_dest_info));
							return;
						}
						
						break;
					
					case AIR:
						// 받는사람 확인
						if(receiverET == null || receiverET.getText() == null || FormatUtil.isNullorEmpty(receiverET.getText().toString())){
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_input_receiver_name));
							return;
						}
					
						// 배송지 확인			
						if(shipAddrET != null && (shipAddrET.getText() == null || FormatUtil.isNullorEmpty(shipAddrET.getText().toString()))){
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_input_dest_info));
							return;
						}
						
						break;
						
					case PIN_FREE:
						// 받는사람 확인
						if(receiverET == null || receiverET.getText() == null || FormatUtil.isNullorEmpty(receiverET.getText().toString())){
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_input_receiver_name));
							return;
						}
						break;

					default:
						break;
					}
					
					// 전화번호 확인
					if(receiverPhoneET == null 
							|| (receiverPhoneET.getText() == null || FormatUtil.isNullorEmpty(receiverPhoneET.getText().toString()))
							){
						myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_input_receiver_phone));
						return;
					}
					
					// Fields are copied into the order before navigation, so the payment fragment
					// gets the values on screen at the moment of the click.
					setOrderInformation(order);
					MainActivity.instance().changeCurrentFragmentWithInstanceOrder(FragmentsAvailable.PAYMENT, null, order);
					
					myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_move_payment));
				}
			}
		});
		
		return view;
	}
	
	/**
	 * Buyer name and phone overwrite the order only when non-empty, and the phone goes through
	 * removeSimbolToNumber first; receiver and address are copied even when empty. Each field is
	 * skipped when its view is null, so the method fits every layout.
	 */
	public void setOrderInformation(Order order) {
		// 구매자 정보		
		
		if(order_buyerName_input != null){
			if(!(order_buyerName_input.getText() == null || FormatUtil.isNullorEmpty(order_buyerName_input.getText().toString()))){
				order.setBuyerName(order_buyerName_input.getText().toString());
			}
		}
		
		if(order_buyerPhone_input != null){
			if(!(order_buyerPhone_input.getText() == null || FormatUtil.isNullorEmpty(order_buyerPhone_input.getText().toString()))){
				String pNum = FormatUtil.removeSimbolToNumber(order_buyerPhone_input.getText().toString());
				order.setBuyerPhone(pNum);
			}
		}
		
		if(receiverET != null){
			order.setReciver(receiverET.getText().toString());
		}
		if(receiverPhoneET != null){
			if(!receiverPhoneET.getText().toString().isEmpty()){
				order.setReceiverPhone(receiverPhoneET.getText().toString());
			} else {
				// An empty receiver phone falls back to the field's hint, the localized prompt set
				// in onCreateView.
				order.setReceiverPhone(receiverPhoneET.getHint().toString());
			}
			
		}
		if(shipAddrET != null){
			order.setShipAddr(shipAddrET.getText().toString());
		}
		if(zipcodeET != null){
			order.setZipcode(zipcodeET.getText().toString());
		}
		if(messageET != null){
			order.setMessage(messageET.getText().toString());
		}
	}
	
	/**
	 * Fetches the delivery history under MainActivity's progress dialog. On result code "000" with
	 * non-empty data, the delivery array replaces deliveryList and the past-address spinner gets a
	 * new adapter and listener; any other response leaves the spinner as built.
	 */
	private void getMyShipAddrList() {
		MainActivity.instance().settingProgressDialog(true);
		
    	HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {
			private boolean isCanceled = false;

			@Override
			public void doInBackground(Integer... arg) {
				// 최대 5초 기다린 뒤 진행창을 닫는다
				int sec;
				// Fallback timer of 50 steps of 100 ms, about 5 seconds, after which the dialog is
				// closed even if no response came; the callback's isCanceled stops it sooner.
				for (sec = 1; sec <= 50; sec++) {
					if (isCanceled) {
						break;
					}

					try {
						Thread.sleep(100);

						if ((sec == 50)) {
							// Dialog calls must run on the UI thread, so the background loop posts
							// them to mHandler.
							mHandler.post(new Runnable() { public void run() { MainActivity.instance().settingProgressDialog(false); } });
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						mHandler.post(new Runnable() { public void run() { MainActivity.instance().settingProgressDialog(false); } });
						break;
					}
				}
			}

			@Override
			public void httpProgressUpdate(int arg) {
			}

			@Override
			public void httpPostExecute(NetBean netBean) {
				// Stops the wait loop at its next check, at most about 100 ms later.
				isCanceled = true;
				MainActivity.instance().settingProgressDialog(false);
				if (netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0) {
					JSONObject tempObj = netBean.JsonObject;
					JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
					JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");
					
					if(resultObj != null && resultObj.length() > 0 && dataObj != null && dataObj.length() > 0){
						String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
						if(!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)){
							// getJsArray can yield null; the placeholder branch below handles both
							// null and empty.
							deliveryList = FormatUtil.getJsArray(dataObj, "delivery");
							
							SpinnerAddress addressAdapter = new SpinnerAddress(getActivity(),
						                android.R.layout.simple_spinner_item,
						                deliveryList);
						    order_past_address_input.setAdapter(addressAdapter);
						    // Made clickable again in case an earlier empty state disabled it; the
						    // empty branch below disables it once more.
						    order_past_address_input.setClickable(true);
							
							if(deliveryList == null || deliveryList.length() == 0){
								order_past_address_input.setClickable(false);
								ArrayList<String> countList = new ArrayList<String>();
								countList.add(" " + FormatUtil.getLanguage(MainActivity.instance(), R.array.order_delivery_history_none));
							    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.my_simple_spinner_item, countList);
								order_past_address_input.setAdapter(adapter);
							}
								
							// Replaces the listener set in onCreateView with one that reads the
							// new deliveryList; the behaviour is the same.
							order_past_address_input.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
												int position, long id) {
											if (deliveryList == null || position >= deliveryList.length()) { setMyShipCostFreeOrPay(order.getCountry()); return; } // the "no history" row: only the fee label
											JSONObject tempObj = FormatUtil.getJsObject(deliveryList, position);
											
											String recieverName = FormatUtil.getJsString(tempObj, "receiver", "");
											String recieverPhone = FormatUtil.getJsString(tempObj, "receiverPhone", "");
											String recievercountry = FormatUtil.getJsString(tempObj, "country", "");
											String recieverAddr = FormatUtil.getJsString(tempObj, "shipAddr", "");
											
											order.setReciver(recieverName);
											order.setReceiverPhone(recieverPhone);
											order.setCountry(recievercountry);
											order.setShipAddr(recieverAddr);
											
											receiverET.setText(recieverName);
											receiverPhoneET.setText(recieverPhone);
											shipAddrET.setText(recieverAddr);
											
											String tempCode = "";
											for(int i=0; CommonConstant.MY_COUNTRY_CODE_JSONOBJECT != null && i<CommonConstant.MY_COUNTRY_CODE_JSONOBJECT.length(); i++){
												JSONObject tempcountryObj = FormatUtil.getJsObject(CommonConstant.MY_COUNTRY_CODE_JSONOBJECT, i);
												tempCode = FormatUtil.getJsString(tempcountryObj, "code", "");
												
												if(recievercountry.equals(tempCode)){
													order_nation_input.setSelection(i);
													break;
												}
											}
											
											setMyShipCostFreeOrPay(tempCode);
										
										}
									
										@Override
										public void onNothingSelected(AdapterView<?> arg0) {
										}
						
									});
						}
					}
				}
			}
		});
    	
    	// The callback above receives the NetBean produced by ShipAddrListExcuteTask.
    	task.execute(new ShipAddrListExcuteTask(getActivity()));
    	
	}
	
	/**
	 * Applies the order's ship type and free flag to the fee label and the nation spinner. Its
	 * callers are all inside the nation-spinner branch of onCreateView, where shipCostTV and
	 * order_nation_input both exist. ALL with any flag other than FREE changes nothing.
	 */
	private void setMyShipCostFreeOrPay(String countryCode) {
		String sFree = order.getShipFree();
		String sType = order.getShipType();
	
		// For ALL with FREE, the label reads "Free" and the ship price is 0. The spinner is
		// rebuilt once with SpinnerCountry2 and then reselected to countryCode. With no match, the
		// selection is left to the new adapter.
		if("ALL".equals(sType)){
			
			if("FREE".equals(sFree)){
				
				shipCostTV.setText("Free");
				order.setShipPirce(0L);
				
				SpinnerCountry2 nationAdapter = new SpinnerCountry2(getActivity(),
		                android.R.layout.simple_spinner_item,
		                CommonConstant.MY_COUNTRY_CODE_JSONOBJECT);

				// Specify the layout to use when the list of choices appears
				nationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Apply the adapter to the spinner
				if(!(order_nation_input.getAdapter() instanceof SpinnerCountry2)){ // a new adapter fires the nation listener, which calls this again
					order_nation_input.setAdapter(null);
					order_nation_input.setAdapter(nationAdapter);
				}
				for(int i=0; CommonConstant.MY_COUNTRY_CODE_JSONOBJECT != null && i<CommonConstant.MY_COUNTRY_CODE_JSONOBJECT.length(); i++){
					JSONObject tempcountryObj = FormatUtil.getJsObject(CommonConstant.MY_COUNTRY_CODE_JSONOBJECT, i);
					String tempCode = FormatUtil.getJsString(tempcountryObj, "code", "");
					if(countryCode.equals(tempCode)){
						order_nation_input.setSelection(i);
						break;
					}
				}
				
			}
		} else if("KOR".equals(sType)){
			// KOR selects the "kr" row and locks the spinner; after the loop entryPrice is the
			// "kr" entry's price, the last entry's price if no code matches, or "" for an empty
			// list.
			String entryCode = "";
			String entryPrice = "";
			// kr 선택
			for(int i=0; CommonConstant.MY_COUNTRY_CODE_JSONOBJECT != null && i<CommonConstant.MY_COUNTRY_CODE_JSONOBJECT.length(); i++){
				JSONObject tempcountryObj = FormatUtil.getJsObject(CommonConstant.MY_COUNTRY_CODE_JSONOBJECT, i);
				entryCode = FormatUtil.getJsString(tempcountryObj, "code", "");
				entryPrice = FormatUtil.getJsString(tempcountryObj, "price", "");
				if("kr".equals(entryCode)){
					// Selecting the row fires the nation listener, which stores that entry's price
					// in the order.
					order_nation_input.setSelection(i);
					break;
				}
			}
			
			order_nation_input.setClickable(false);

			if("FREE".equals(sFree)){
				shipCostTV.setText("Free");
				order.setShipPirce(0L);
			} else if("PAY".equals(sFree)){
				long totShipPrice = 0L;
				
				try {
					// A non-numeric price is caught and leaves 0, so the label is not changed.
					totShipPrice = Long.parseLong(entryPrice);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// For PAY only the label changes; the order's ship price keeps the value the
				// nation listener stored.
				if(totShipPrice > 0 && shipCostTV != null){
					shipCostTV.setText("￦ " + FormatUtil.makeComma(String.valueOf(totShipPrice)));
				}
			}
		} else if("NO".equals(sType)){
			// NO with FREE shows "Free" and zeroes the price, while NO with any other flag leaves
			// both as they are.
			if("FREE".equals(sFree)){
				shipCostTV.setText("Free");
				order.setShipPirce(0L);
			}
			
		}
	}
	
	/**
	 * deleteObj forces a refetch by clearing the cache. The return value is the cache as it stands
	 * now, possibly null, because the request fills it only when its response arrives.
	 */
	private JSONObject getMyCashAndPointObj(boolean deleteObj) {
	    	
	    	if(deleteObj){
	    		CommonConstant.MY_CASH_POINT_JSONOBJECT = null;
	    	}
	    	
	    	if(CommonConstant.MY_CASH_POINT_JSONOBJECT == null
	    			|| CommonConstant.MY_CASH_POINT_JSONOBJECT.length() == 0) {
	    		getMyInformationAndCash();
	    	} 
	    	
	    	return CommonConstant.MY_CASH_POINT_JSONOBJECT;
	    }
		
	/**
	 * Any non-empty result code but 401 with a non-empty data object is stored. A 401, an empty
	 * or a failed response leaves the cache unchanged.
	 */
	private void getMyInformationAndCash() {
		// Uses this fragment's own dialog, shared with the country-list request, so whichever
		// response comes first closes it for both.
		settingProgressDialog(true);
		
    	HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {
			private boolean isCanceled = false;

			@Override
			public void doInBackground(Integer... arg) {
				// 최대 5초 기다린 뒤 진행창을 닫는다
				int sec;
				// Same 5-second fallback as in getMyShipAddrList, but it closes this fragment's
				// dialog.
				for (sec = 1; sec <= 50; sec++) {
					if (isCanceled) {
						break;
					}

					try {
						Thread.sleep(100);

						if ((sec == 50)) {
							mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
						break;
					}
				}
			}

			@Override
			public void httpProgressUpdate(int arg) {
			}

			@Override
			public void httpPostExecute(NetBean netBean) {
				isCanceled = true;
				// The dialog is closed before the response is checked, so an empty or failed
				// response clears it too.
				settingProgressDialog(false);
				if (netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0) {
					JSONObject tempObj = netBean.JsonObject;
					JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
					JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");
					
					if(resultObj != null && resultObj.length() > 0 && dataObj != null && dataObj.length() > 0){
						String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
						if(!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)){
							CommonConstant.MY_CASH_POINT_JSONOBJECT = dataObj;
						} else if(!FormatUtil.isNullorEmpty(resultCodeStr) && "401".equals(resultCodeStr)){
						} else if(!FormatUtil.isNullorEmpty(resultCodeStr) && !"401".equals(resultCodeStr)){
							CommonConstant.MY_CASH_POINT_JSONOBJECT = dataObj;
						}
					}
				}
			}
		});
    	
    	task.execute(new AboutMeExcuteTask(getActivity()));
    	
	}
	
	/**
	 * Shows at most one dialog: a new one is built only when none exists or the current one is not
	 * showing. Closing hides and dismisses the current dialog but keeps the reference, so a later
	 * show builds a fresh dialog.
	 */
	private void settingProgressDialog(boolean isView){
		if(isView){
			if ( _progressDialog == null || !_progressDialog.isShowing() ){
				// Translucent, title-less full-screen dialog; cancelable, so the back key closes
				// it early.
				_progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
				_progressDialog.setCancelable(true);
				// requestFeature must come before setContentView; Android throws when a window
				// feature is requested after content is added.
				_progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar);
				
				TextView progressTitle = (TextView) _progressDialog.findViewById(R.id.txtProgress);
				progressTitle.setText("wait");
				_progressDialog.show();
			}
		} else {
			if(!isView && _progressDialog != null){
				_progressDialog.hide();
				_progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Same pattern as getMyCashAndPointObj: an empty cache starts getMyCountryCodeList, and the
	 * current value, possibly null, is returned at once.
	 */
	private JSONArray getMyCountryCodes(boolean deleteObj) {
    	if(deleteObj){
    		CommonConstant.MY_COUNTRY_CODE_JSONOBJECT = null;
    	}
    	if(CommonConstant.MY_COUNTRY_CODE_JSONOBJECT == null
    			|| CommonConstant.MY_COUNTRY_CODE_JSONOBJECT.length() == 0) {
    		getMyCountryCodeList();
    	} 
    	
    	return CommonConstant.MY_COUNTRY_CODE_JSONOBJECT;
    }
	
	private void getMyCountryCodeList() {
		settingProgressDialog(true);
		
    	HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {
			private boolean isCanceled = false;

			@Override
			public void doInBackground(Integer... arg) {
				// 최대 5초 기다린 뒤 진행창을 닫는다
				int sec;
				for (sec = 1; sec <= 50; sec++) {
					if (isCanceled) {
						break;
					}

					try {
						Thread.sleep(100);

						if ((sec == 50)) {
							mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
						break;
					}
				}
			}

			@Override
			public void httpProgressUpdate(int arg) {
			}

			@Override
			public void httpPostExecute(NetBean netBean) {
				isCanceled = true;
				settingProgressDialog(false);
				if (netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0) {
					// The response is serialized, every backslash-quote pair is removed, and the
					// text is parsed again; for example a value written as a\"b in the text
					// becomes ab.
					JSONObject tempObj = FormatUtil.getJsObject(netBean.JsonObject.toString().replace("\\\"", ""));
					JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
					// Here data must be a JSON array of country entries, each later read for its
					// "code" and "price".
					JSONArray dataObj = FormatUtil.getJsArray(tempObj, "data");
					
					if(resultObj != null && resultObj.length() > 0 && dataObj != null && dataObj.length() > 0){
						String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
						if(!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)){
							// Only result code "000" with a non-empty array fills the cache; any
							// other outcome leaves it unchanged.
							CommonConstant.MY_COUNTRY_CODE_JSONOBJECT = dataObj;
						}
					}
				}
			}
		});
    	
    	task.execute(new CountryListExcuteTask(getActivity()));
    	
	}
	
	/**
	 * Plain holder whose field names match the keys the past-address listeners read from
	 * delivery-history entries.
	 */
	public static class Address{
		public String receiver;	//이름
		public String country;		//국가코드
		public String receiverPhone;	//수신자 핸드폰
		public String shipAddr;		//주소
		public String zipcode;		//우편번호
	}
}
