/*
 * Displays a categorized FAQ read from a bundled asset, in the language stored in the app
 * database. Once the activity is created, the fragment styles and labels six category buttons,
 * registers itself as their click listener, and fills the list for the category held in sCategory,
 * which starts as USER. Each click changes sCategory and calls setDatatoAdapter again. That method
 * rereads and reparses the whole asset and installs a fresh adapter, so the list only ever shows
 * the chosen category.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.adapter.FaqAdapter;
import com.evsatia.mekong.adapter.RichListView;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.util.FormatUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFaqFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "ContactFaqFragment";
	private TextView contact_box_title;
	
	/**
	 * Values compared against each entry's "category" field in the asset; onClick copies one of
	 * them into sCategory.
	 */
	private static final String FAQ_CATEGORY_USER = "USER";
	private static final String FAQ_CATEGORY_ORDER = "ORDER";
	private static final String FAQ_CATEGORY_REFUND = "REFUND";
	private static final String FAQ_CATEGORY_CHARGE = "CHARGE";
	private static final String FAQ_CATEGORY_DELIVERY = "DELIVERY";
	private static final String FAQ_CATEGORY_ETC = "ETC";
	
	private TextView btnUser;
	private TextView btnOrder;
	private TextView btnRefund;
	private TextView btnCharge;
	private TextView btnDelivery;
	private TextView btnEtc;
	
	private ArrayList<GroupInfo> groupList = new ArrayList<GroupInfo>();
	private FaqAdapter adapter = null;
	/**
	 * Category filter read by setDatatoAdapter; it starts as USER, so the first load shows that
	 * group.
	 */
	private String sCategory = "USER";
	/**
	 * Rebuilt on every load so that it holds only the entries of the current category.
	 */
	private JSONArray dataArray = new JSONArray();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Typeface setup is skipped once the shared CommonConstant.MY_KHMER_TYPE is non-null, and
		// the views below apply that shared value.
		if(CommonConstant.MY_KHMER_TYPE == null)
			FormatUtil.setKmerText(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_faq, container, false);
		HeaderManager Header = new HeaderManager(view, getActivity());
		
		Header.setHeaderControl("list", FormatUtil.getLanguage(MainActivity.instance(), R.array.category_contact_us_faq), "0", "call_us");
		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Views are looked up through the activity rather than the inflated view. This works
        // because by onActivityCreated the fragment's layout is part of the activity's hierarchy.
        contact_box_title = (TextView) getActivity().findViewById(R.id.contact_box_title);

        btnUser = (TextView) getActivity().findViewById(R.id.contact_faq_user);
        btnOrder = (TextView) getActivity().findViewById(R.id.contact_faq_order);
        btnRefund = (TextView) getActivity().findViewById(R.id.contact_faq_refund);
        btnCharge = (TextView) getActivity().findViewById(R.id.contact_faq_charge);
        btnDelivery = (TextView) getActivity().findViewById(R.id.contact_faq_delivery);
        btnEtc = (TextView) getActivity().findViewById(R.id.contact_faq_etc);
        
        contact_box_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
        btnUser.setTypeface(CommonConstant.MY_KHMER_TYPE);
        btnOrder.setTypeface(CommonConstant.MY_KHMER_TYPE);
        btnRefund.setTypeface(CommonConstant.MY_KHMER_TYPE);
        btnCharge.setTypeface(CommonConstant.MY_KHMER_TYPE);
        btnDelivery.setTypeface(CommonConstant.MY_KHMER_TYPE);
        btnEtc.setTypeface(CommonConstant.MY_KHMER_TYPE);
        
        btnUser.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.contact_faq_user));
        btnOrder.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.contact_faq_order));
        btnRefund.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.contact_faq_refund));
        btnCharge.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.contact_faq_charge));
        btnDelivery.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.contact_faq_delivery));
        btnEtc.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.contact_faq_etc));
        
        // The fragment itself handles all six buttons, and onClick tells them apart by view id.
        btnUser.setOnClickListener(this);
        btnOrder.setOnClickListener(this);
        btnRefund.setOnClickListener(this);
        btnCharge.setOnClickListener(this);
        btnDelivery.setOnClickListener(this);
        btnEtc.setOnClickListener(this);
        
		contact_box_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.category_contact_us_faq));

		// The first list is loaded only after the buttons are wired, using the default category.
		setDatatoAdapter();
    }

	/**
	 * Rebuilds the FAQ list for sCategory by parsing the full asset, keeping the matching entries
	 * and handing them to a new adapter; it runs on every category change.
	 */
	private void setDatatoAdapter() {
		final RichListView listView = (RichListView)getActivity().findViewById(R.id.faq_list);
		// always scroll to the bottom when the content changes
		listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		
		// A new empty adapter replaces the old one on each call, so entries from the previous
		// category never remain.
		FaqAdapter adapter = new FaqAdapter(getActivity(), R.layout.screen_set_faq_row, new JSONArray());
		listView.setAdapter(adapter);

		// The asset is read and parsed again on each call, so the objects modified below are
		// always freshly parsed.
		String strFaq = getStringtoFile("faq.txt");

		DatabaseHandler db = new DatabaseHandler(getActivity());
		ApplicationInformation appInfo = db.getApplication();
		// The language code from the stored application record chooses which translated fields
		// become question and answer.
		String currLang = appInfo.getLanguage();
		try {
			JSONArray dataArrayAll = new JSONArray(strFaq);
			
			dataArray = new JSONArray();
			for(int i=0; i<dataArrayAll.length(); i++){
				JSONObject obj = (JSONObject)dataArrayAll.get(i);
				// Entries whose category differs from sCategory are dropped; for example, after a
				// REFUND click only entries with category REFUND are kept.
				if(sCategory.equals(obj.get("category"))) {
					// Copies the localized text into generic question and answer keys, so later
					// code reads one pair of keys whatever the language. With language VNM,
					// question_vnm becomes question; any code other than KOR, CHN or VNM falls
					// back to the _eng fields.
					if (currLang.equals("KOR")) {
						obj.put("question", obj.get("question_kor"));
						obj.put("answer", obj.get("answer_kor"));
					} else if (currLang.equals("CHN")) {
						obj.put("question", obj.get("question_chn"));
						obj.put("answer", obj.get("answer_chn"));
					} else if (currLang.equals("VNM")) {
						obj.put("question", obj.get("question_vnm"));
						obj.put("answer", obj.get("answer_vnm"));
					} else {
						obj.put("question", obj.get("question_eng"));
						obj.put("answer", obj.get("answer_eng"));
					}
					dataArray.put(obj);
				}
			}
			
			// All filtered entries are added in one call to the adapter just installed.
			if(dataArray != null)
				listView.getListAdapter().add(dataArray);
			
		} catch (JSONException e) {
			// A malformed asset, or a matching entry missing any field read above, stops the load
			// before the add, leaving the newly set adapter empty.
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a whole asset file as text through convertStreamToString; result starts empty and is
	 * replaced only once the file opens.
	 */
	private String getStringtoFile(String file) {
		String result = "";
		
		AssetManager am = getResources().getAssets();
		InputStream is = null;
		 
		try {
			is = am.open(file);
			result = convertStreamToString(is);
		} catch (IOException e) {
			Log.d(TAG,e.getMessage());
			e.printStackTrace();
		} finally{
			try {
				is.close();
			} catch (IOException e) {
				Log.d(TAG,e.getMessage());
				e.printStackTrace();
			}
		}
		return result;		
	}

	/**
	 * Copies the stream one byte at a time until read returns -1, then decodes the bytes with the
	 * platform default charset. If a read fails, the bytes read before the failure are still
	 * returned.
	 */
	private String convertStreamToString(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int ch;
		try {
			ch = is.read();
			while (ch != -1) {
				baos.write(ch);
				ch = is.read();
			}
		} catch (IOException e) {
			Log.d(TAG,e.getMessage());
			e.printStackTrace();
		} finally{
			try {
				baos.toString();
				is.close();
			} catch (IOException e) {
				Log.d(TAG,e.getMessage());
				e.printStackTrace();
			}
		}
		return baos.toString();
	}

	@Override
	public void onClick(View v) {
		// An id not listed here leaves sCategory unchanged, yet the list is still reloaded.
		switch (v.getId()) {
		case R.id.contact_faq_user:
			sCategory = FAQ_CATEGORY_USER;
			break;
		case R.id.contact_faq_order:
			sCategory = FAQ_CATEGORY_ORDER;
			break;
		case R.id.contact_faq_refund:
			sCategory = FAQ_CATEGORY_REFUND;
			break;
		case R.id.contact_faq_charge:
			sCategory = FAQ_CATEGORY_CHARGE;
			break;
		case R.id.contact_faq_delivery:
			sCategory = FAQ_CATEGORY_DELIVERY;
			break;
		case R.id.contact_faq_etc:
			sCategory = FAQ_CATEGORY_ETC;
			break;
		}
		
		// Reloads after each switch; for example, tapping the delivery button sets DELIVERY, and
		// the list then shows only delivery entries.
		setDatatoAdapter();
	}
	
	private class ChildInfo {
		public String name;
		public View view;
		public TextView centerTextView;
		
		public ChildInfo(String aName) {
			this.name = aName;
		}
	}

	/**
	 * Its children list is final, so its contents can change but the list itself is never
	 * replaced.
	 */
	private class GroupInfo {
		public String name;
		public View view;
		public TextView centerTextView;
		
		public final ArrayList<ChildInfo> children = new ArrayList<ChildInfo>();
		public GroupInfo(String aName) {
			this.name = aName;
		}
	}
}
