/*
 * Builds a form for sending an inquiry. When the view is created, it fetches the contact record
 * (phone, email, code) for the app's stored language from the server. It then fills the form with
 * localized hints and the SIM phone number. Tapping the send area checks both inputs and posts
 * them, together with the fetched contact fields, to "contact/write", reporting the outcome by
 * toast. onAttach must run before onCreateView, because it loads appInfo, which supplies the
 * lookup language, and creates myToast, which every click handler uses.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.base.JSONParser;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 온라인 메일 전송
 */
public class ContactMailFragment extends Fragment{

	/**
	 * Opened in onAttach only to read the stored application record into appInfo, whose language
	 * picks which contact record is fetched.
	 */
	private DatabaseHandler mdb;
	private ApplicationInformation appInfo;
	private EditText contact_us_online_number;
	private EditText contact_us_online_content;
	private TextView contact_email_btn;
	private LinearLayout contact_email_btn_linear;
	private LinearLayout contact_us_online_content_bg_linear;
	/**
	 * Filled from the "data" object of the contact lookup. Each stays null if the request returns
	 * nothing or the JSON is incomplete, and the send handler then sends a fixed default in its
	 * place.
	 */
	private String contactPhone;
	private String contactEmail;
	private String contactCode;
	private LinearLayout contact_us_online_body;
	
	private MyToast myToast = null;
	
	/**
	 * The typeface is loaded only while CommonConstant.MY_KHMER_TYPE is still null, so it is
	 * shared by all screens and later applied to the send button.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mdb = new DatabaseHandler(activity);
		appInfo = mdb.getApplication();
		if(CommonConstant.MY_KHMER_TYPE == null)
			FormatUtil.setKmerText(activity);
		
		myToast = new MyToast(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_mail, container, false);
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// 연락처 정보 조회
		JSONParser jParser = new JSONParser(getActivity());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// makeHttpRequest returns the parsed response directly, so view creation waits for this
		// lookup. With language "KOR" the URL is SERVER_URL + "contact/KOR".
		JSONObject json 	= jParser.makeHttpRequest(CommonConstant.SERVER_URL + "contact/"+appInfo.getLanguage(), "GET", params);
		try {
			if (json != null) {
				// If "data" or a key is missing, JSONException skips the remaining assignments.
				// For example, phone present but email missing leaves contactPhone set, while
				// contactEmail and contactCode stay null.
				contactPhone = json.getJSONObject("data").getString("phone");
				contactEmail = json.getJSONObject("data").getString("email");
				contactCode = json.getJSONObject("data").getString("code");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Header
		HeaderManager Header = new HeaderManager(view, getActivity());
		Header.setHeaderControl("list",FormatUtil.getLanguage(MainActivity.instance(), R.array.category_contact_us_online), "0", "call_us");
		
		contact_us_online_number = (EditText)view.findViewById(R.id.contact_us_online_number);
		contact_us_online_content = (EditText)view.findViewById(R.id.contact_us_online_content);
		contact_us_online_number.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.coantact_us_email_my_phone));
		contact_us_online_content.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.coantact_us_email_ask_us));
		contact_email_btn = (TextView)view.findViewById(R.id.contact_email_btn);
		// Uses the typeface prepared in onAttach, so it is null only if that loading failed.
		contact_email_btn.setTypeface(CommonConstant.MY_KHMER_TYPE);
		contact_email_btn.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.coantact_us_email_send_btn));
		
		contact_email_btn_linear = (LinearLayout)view.findViewById(R.id.contact_email_btn_linear);
		contact_us_online_content_bg_linear = (LinearLayout)view.findViewById(R.id.contact_us_online_content_bg_linear);
		contact_us_online_body = (LinearLayout)view.findViewById(R.id.contact_us_online_body);
		// SIM 전화번호가 있으면 미리 입력
		String phoneNumber = MainActivity.instance().getMyPhoneNumberFromSim();
		// Prefills only when the SIM yields a non-empty number, formatted by convertPhoneNumber;
		// the user can still edit it.
		if(!FormatUtil.isNullorEmpty(phoneNumber))
			contact_us_online_number.setText(FormatUtil.convertPhoneNumber(phoneNumber));
	
		// Makes the whole content background act as the input target by moving focus into the
		// content field when it is tapped.
		contact_us_online_content_bg_linear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!contact_us_online_content.isFocused())
					contact_us_online_content.requestFocus();
			}
			
		});
		
		// 메일전송
		contact_email_btn_linear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 입력값 오류 확인. 번호나 문의 내역을 입력하지 않았을때 메시지 노출 후 처리 중지
				if(contact_us_online_number == null || contact_us_online_number.getText() == null || FormatUtil.isNullorEmpty(contact_us_online_number.getText().toString())){
					myToast.showToast( FormatUtil.getLanguage(MainActivity.instance(), R.array.contact_us_online_input_info));
				}else if(contact_us_online_content == null || contact_us_online_content.getText() == null || FormatUtil.isNullorEmpty(contact_us_online_content.getText().toString())){
					myToast.showToast( FormatUtil.getLanguage(MainActivity.instance(), R.array.contact_us_online_input_info));
				}else {
					JSONParser jParser = new JSONParser(getActivity());
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Each of code, phone and email falls back to a fixed value when the lookup
					// left it null or empty, so the POST always carries all three keys.
					if(!FormatUtil.isNullorEmpty(contactCode))
						params.add(new BasicNameValuePair("code", contactCode));// --> 필수값 임시
					else
						params.add(new BasicNameValuePair("code", "1"));
					if(!FormatUtil.isNullorEmpty(contactPhone))
						params.add(new BasicNameValuePair("phone", contactPhone));// --> 필수값 임시
					else
						params.add(new BasicNameValuePair("phone", "02-0000-0000"));
					if(!FormatUtil.isNullorEmpty(contactEmail))
						params.add(new BasicNameValuePair("email", contactEmail));// --> 필수값 임시
					else
						params.add(new BasicNameValuePair("email", "contact@mail.example"));
					// The typed number goes out as "contact" and the inquiry text as "contents".
					params.add(new BasicNameValuePair("contact", contact_us_online_number.getText().toString()));
					params.add(new BasicNameValuePair("contents", contact_us_online_content.getText().toString()));
					JSONObject json 	= jParser.makeHttpRequest(CommonConstant.SERVER_URL + "contact/write", "POST", params);
					try{
						// Success needs a non-null response that passes checkResult. Only then is
						// the content cleared; the number stays for the next inquiry.
						if(json != null && jParser.checkResult(json)){
							// 성공
							myToast.showToast( FormatUtil.getLanguage(MainActivity.instance(), R.array.contact_us_online_msg_send));
							contact_us_online_content.setText("");
						}else{
							myToast.showToast( FormatUtil.getLanguage(MainActivity.instance(), R.array.contact_us_online_msg_not_send));
						}    
					}catch(Exception e){
						e.printStackTrace();
						myToast.showToast( FormatUtil.getLanguage(MainActivity.instance(), R.array.contact_us_online_msg_not_send));
					}
				} 
			}
		});
		
		contact_us_online_body.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Besides focusing the content field, asks the input method through imm, captured
				// when the view was created, to show the keyboard for it.
				contact_us_online_content.requestFocus();
				imm.showSoftInput(contact_us_online_content, 0);
			}
			
		});
		return view;
	}
	
	
	
}
