/*
 * Shows the support contact screen, filling in phone, email and availability text from a server
 * request made while the view is built. The request uses the language saved in the local database.
 * Its results are kept in three string fields that the two click listeners read later. When the
 * request returns nothing, or its JSON lacks the expected keys, those fields stay empty and the
 * listeners fall back to fixed values in the code.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends Fragment {
	private TextView contact_call_txt, contact_email_txt, contact_box_title, contact_box_destcription;
	private DatabaseHandler mdb;
	/**
	 * These stay empty until the server reply fills them; the listeners test for empty to choose
	 * the fallback.
	 */
	private String contactPhone ="", contactEmail = "", contactAvailable = "";
	private MyToast myToast = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(CommonConstant.MY_KHMER_TYPE == null)
			FormatUtil.setKmerText(activity);
		
		// Created at attach time so the click listeners can show toasts using the activity.
		myToast = new MyToast(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_main, container, false);
		mdb = new DatabaseHandler(getActivity());
		ApplicationInformation appInfo = mdb.getApplication();
		HeaderManager Header = new HeaderManager(view, getActivity());
		
		Header.setHeaderControl("list" , FormatUtil.getLanguage(MainActivity.instance(), R.array.category_contact_us_title), "0", "call_us");
		
		JSONParser parser = new JSONParser(getActivity());
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		// The endpoint path ends with the stored language code, so each language can get its own
		// contact text.
		JSONObject contactJson = parser.makeHttpRequest(CommonConstant.SERVER_URL + "contact/"+appInfo.getLanguage(), "GET", pairs);
		try {
			// With a null reply, all three fields keep their empty defaults. A missing data object
			// or key throws and skips the remaining assignments, so, for example, a reply with
			// phone but no email sets only contactPhone.
			if (contactJson != null) {
				contactPhone = contactJson.getJSONObject("data").getString("phone");
				contactEmail = contactJson.getJSONObject("data").getString("email");
				contactAvailable = contactJson.getJSONObject("data").getString("available");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		TextView contact_avaliable_box = (TextView)view.findViewById(R.id.contact_avaliable_box);
		contact_avaliable_box.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		LinearLayout contact_call = (LinearLayout)view.findViewById(R.id.contact_call);
		LinearLayout contact_email = (LinearLayout)view.findViewById(R.id.contact_email);
		contact_call_txt = (TextView)view.findViewById(R.id.contact_call_txt);
		contact_email_txt = (TextView)view.findViewById(R.id.contact_email_txt);
		contact_box_title = (TextView)view.findViewById(R.id.contact_box_title);
		contact_box_destcription = (TextView)view.findViewById(R.id.contact_box_destcription);
		
        contact_call_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
        contact_email_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
        contact_box_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
        contact_box_destcription.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		contact_call_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.coantact_us_main_call));
        contact_email_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.coantact_us_main_email));
        contact_box_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_contact_us_lang_support));
        contact_box_destcription.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.coantact_us_main_title_description));
        
        // The availability text replaces the layout's text only when the server sent a non-empty
        // value.
        if(!FormatUtil.isNullorEmpty(contactAvailable))
        	contact_avaliable_box.setText(contactAvailable);
		
		contact_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer. The server
				// number is also stored in CommonConstant.MY_SHOPPING_CONTACT_US, which the
				// fallback branch leaves untouched.
				if(!FormatUtil.isNullorEmpty(contactPhone) ) {
					CommonConstant.MY_SHOPPING_CONTACT_US = contactPhone;
					Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactPhone));
			        startActivity(dialIntent);
			        myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.contact_us_call_to_agent));
				} else {
					// Without a server number, a fixed number is dialled and the same toast is
					// shown.
					Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0200000000"));
			        startActivity(dialIntent);
			        myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.contact_us_call_to_agent));
				}
			}
		});
		
		contact_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FormatUtil.isNullorEmpty(contactEmail)) {
					// ACTION_SENDTO with a mailto URI targets email apps, with the recipient
					// filled in.
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:"+contactEmail));
        			startActivity(emailIntent);
        			myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.contact_us_send_email));
				} else {
        			// Falls back to a fixed address when no email came from the server.
        			Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:helpdesk@support.example"));
        			startActivity(emailIntent);
        			myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.contact_us_send_email));
        		}
			}
		});
		
		return view;
	}
}
