/*
 * Shows the account's profile page: name, user id, country with its flag, language, cash and point
 * balances, and the installed and latest app versions, with links to the edit, recharge and terms
 * screens and to the store. onCreateView empties the shared profile cache and requests the profile
 * again, requests the country list only when the shared list is empty, then fills the views with
 * placeholders and local defaults. When the profile answer has code "000", httpPostExecute stores
 * it in CommonConstant.MY_CASH_POINT_JSONOBJECT and sends 900 to mHandler, which reads that static
 * object and fills the views; a "401" answer sends 904, which routes to sign-in. Both requests
 * share one progress dialog. The broadcast receiver is registered only between onResume and
 * onPause.
 */
package com.evsatia.mekong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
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
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AboutMeExcuteTask;
import com.evsatia.mekong.common.network.commontask.CountryListExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.models.ApplicationInformation;
import com.evsatia.mekong.models.CountryCode;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile and country data live in static CommonConstant fields, so they outlive this fragment
 * instance; MainActivity's changeCurrentFragment replaces this screen when a link row is tapped.
 */
public class MyInfoFragment extends Fragment {
	
	/**
	 * Set in onCreateView from MainActivity.instance(); the click listeners call
	 * changeCurrentFragment on it, so they rely on onCreateView having run first.
	 */
	MainActivity mActivity;
    private LinearLayout my_info_edit_page_linear;
    private LinearLayout my_info_cash_charge_linear;
    private LinearLayout my_info_read_terms_linear;

    private TextView my_info_name_title;
    private TextView my_info_email_title;
    private TextView my_info_country_title;
    private TextView my_info_lang_title;
    private TextView my_info_cash_title;
    private TextView my_info_point_title;
    private TextView my_info_curr_version_title;
    private TextView my_info_last_version_title;
    
    /**
     * Value views that onCreateView fills with placeholders and defaults, and that mHandler
     * overwrites when a 900 message arrives.
     */
    private TextView my_info_name_content;
    private TextView my_info_email_content;
    private TextView my_info_country_content;
    private ImageView my_info_country_content_img;
    private TextView my_info_lang_content;
    private TextView my_info_cash_content;
    private TextView my_info_point_content;
    private TextView my_info_curr_version_content;
    private TextView my_info_last_version_content;
    
    private ImageView myinfo_avatar;
    
    private TextView my_info_push_noti_txt;
    private TextView my_info_read_terms_txt;
    private TextView my_info_cash_charge_txt;
    private TextView my_info_edit_page_txt;
    
    /**
     * Created in each onCreateView; only its getApplication result is read, for the stored
     * language when no profile language is known yet.
     */
    private DatabaseHandler mdb;
    
    private MyToast myToast = null;
    
    /**
     * Copied from the last 900 message; because they are fields, a view recreated for the same
     * fragment instance reuses myLanguage and myCountry instead of the database language and the
     * "kr" default.
     */
    public String myName = "";
    public String myEmail = "";
    public String myCountry = "";
    public String myLanguage = "";
    public String cashRemain = "";
    public String pointRemain = "";
    
    private String myAvatarUI = "";
    
    /**
     * The latest profile, starting as an empty object; it becomes null if the static cache was
     * cleared before a 900 message was handled, which is why the listeners check for null before
     * passing it on.
     */
    private JSONObject aboutMe = new JSONObject();
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The check keeps setKmerText from running again once CommonConstant.MY_KHMER_TYPE holds a
        // value; onCreateView applies that typeface to every text view.
        if (CommonConstant.MY_KHMER_TYPE == null) {
            FormatUtil.setKmerText(activity);
        }
        
        // Created here, before any network answer can arrive, because the 904 branch and the click
        // listeners show toasts through it.
        myToast = new MyToast(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built the fragment; the network callbacks and the dialog watchdog go through it for their
     * view changes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // the screen was left before the answer came: there is nothing to show it on
            if (!isAdded()) {
                return;
            }
            if (msg.what == 900) { // success
			 	// The message carries no payload: the profile is read from the static cache that
			 	// httpPostExecute filled just before sending 900.
			 	JSONObject broadObj = CommonConstant.MY_CASH_POINT_JSONOBJECT;
			 	
			 	aboutMe = broadObj;
			 	
			 	// A missing key falls back to the third argument; for example, a profile without
			 	// "cash" shows the same zero balance as the onCreateView placeholder.
			 	myName = FormatUtil.getJsString(broadObj, "name", "");
			 	myEmail = FormatUtil.getJsString(broadObj, "userId", "");
			 	myCountry = FormatUtil.getJsString(broadObj, "country", "kr");
			 	myLanguage = FormatUtil.getJsString(broadObj, "lang", "KOR");
			 	cashRemain = FormatUtil.getJsString(broadObj, "cash", "0");
			 	pointRemain = FormatUtil.getJsString(broadObj, "point", "0");
			 	
			 	if (!FormatUtil.isNullorEmpty(myName)) {
			 		my_info_name_content.setText(myName);
			 	}
			 	
			 	if (!FormatUtil.isNullorEmpty(myEmail)) {
			 		my_info_email_content.setText(myEmail);
			 	}
			 	
			 	if (!FormatUtil.isNullorEmpty(cashRemain)) {
			 		my_info_cash_content.setText("\uFFE6 " + FormatUtil.makeComma(cashRemain));
			 	}
			 	
			 	if (!FormatUtil.isNullorEmpty(pointRemain)) {
			 		my_info_point_content.setText("P " + FormatUtil.makeComma(pointRemain));
			 	}
			 	
			 	int i = 0;
			 	
			 	// my_language and usableArray are parallel arrays: if myLanguage equals the third
			 	// entry of my_language, the third entry of usableArray is shown. usableArray must
			 	// be at least as long as my_language, and with no match the language view keeps
			 	// its earlier text.
			 	if (!FormatUtil.isNullorEmpty(myLanguage)) {
			 		String [] myLang = getActivity().getResources().getStringArray(R.array.my_language);
			 		String [] myOriginLang = getActivity().getResources().getStringArray(R.array.usableArray);
			 		
			 		for (i = 0; i < myLang.length; i++) {
			 			if (myLanguage != null && !FormatUtil.isNullorEmpty(myLanguage) && myLanguage.equals(myLang[i])) {
			 				String orgLang = myOriginLang[i];
			 				if (!FormatUtil.isNullorEmpty(orgLang)) {
			 					my_info_lang_content.setText(orgLang);
			 				}
			 				
			 				break;
			 			}
			 		}
			 	}
			 	
			 	// Matches the profile's country code against each entry's "code" and shows that
			 	// entry's "country" name; with no match, or no list loaded yet, the name view
			 	// keeps its earlier text.
			 	if (!FormatUtil.isNullorEmpty(myCountry)) {
			 		
			 		String alphaCode = "";
			 		
			 		// the country list is loaded asynchronously and may not be there yet
			 		for (i = 0; CommonConstant.MY_COUNTRY_CODE_JSONOBJECT != null && i < CommonConstant.MY_COUNTRY_CODE_JSONOBJECT.length(); i++) {
	                    JSONObject tempObj = FormatUtil.getJsObject(CommonConstant.MY_COUNTRY_CODE_JSONOBJECT, i);
	                    alphaCode = FormatUtil.getJsString(tempObj, "code", "");
	                    String countryName = FormatUtil.getJsString(tempObj, "country", "");
	                    if (!FormatUtil.isNullorEmpty(alphaCode) && alphaCode.equals(myCountry)) {
	                    	my_info_country_content.setText(countryName);
	                    	break;
	                    }
	                }
			 		
			 		// The drawable name is built from the code, so "kr" looks up flag_kr;
			 		// getIdentifier returns 0 when no drawable has that name.
			 		int flagResId = getResources().getIdentifier("flag_"+myCountry, "drawable", getActivity().getPackageName());
			 		my_info_country_content_img.setImageResource(flagResId);
			 	}
            	
            } else if (msg.what == 904) { // 401
            	// Sent when the profile answer's result code is "401": the app moves to sign-in
            	// and a toast explains why.
            	MainActivity.instance().goSigningActivity();
            	myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.usable_logined));
            }
        }
    };
    
    private ImageView myinfo_btn_update;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        
        // Passing true empties the shared profile cache first, so every view creation asks the
        // server again; the return value is ignored because the answer arrives later through
        // mHandler.
        getMyCashAndPointObj(true);
        
        // Passing false keeps an already loaded country list, so the list is requested only while
        // the static cache is null or empty.
        getMyCountryCodes(false);
        
        
        mdb = new DatabaseHandler(getActivity());
        
        view = inflater.inflate(R.layout.fragment_my_info, container, false);

        mActivity = MainActivity.instance(); 
        
        HeaderManager Header  = new HeaderManager(view, getActivity());
        Header.setHeaderControl("list", FormatUtil.getLanguage(MainActivity.instance(), R.array.my_info_title_my_page), "0", "call_us");
        
        my_info_name_title      = (TextView) view.findViewById(R.id.my_info_name_title);
        my_info_email_title     = (TextView) view.findViewById(R.id.my_info_email_title);
        my_info_country_title   = (TextView) view.findViewById(R.id.my_info_country_title);
        my_info_lang_title      = (TextView) view.findViewById(R.id.my_info_lang_title);
        my_info_cash_title      = (TextView) view.findViewById(R.id.my_info_cash_title);
        my_info_point_title     = (TextView) view.findViewById(R.id.my_info_point_title);
        my_info_curr_version_title = (TextView) view.findViewById(R.id.my_info_curr_version_title);
        my_info_last_version_title = (TextView) view.findViewById(R.id.my_info_last_version_title);
        
        // Each title, value and link label gets the shared typeface prepared in onAttach.
        my_info_name_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_email_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_country_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_lang_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_cash_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_point_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_curr_version_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_last_version_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
        
        my_info_name_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.register_my_name));
        my_info_email_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.register_my_email));
        my_info_country_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.register_my_country));
        my_info_lang_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_info_language));
        my_info_cash_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_cash));
        my_info_point_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.main_title_point));
        my_info_curr_version_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_info_curr_version));
        my_info_last_version_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_info_last_version));
        
        
        my_info_name_content     = (TextView) view.findViewById(R.id.my_info_name_content);
        my_info_email_content    = (TextView) view.findViewById(R.id.my_info_email_content);
        my_info_country_content  = (TextView) view.findViewById(R.id.my_info_country_content);
        my_info_lang_content     = (TextView) view.findViewById(R.id.my_info_lang_content);
        my_info_cash_content     = (TextView) view.findViewById(R.id.my_info_cash_content);
        my_info_point_content    = (TextView) view.findViewById(R.id.my_info_point_content);
        my_info_curr_version_content = (TextView) view.findViewById(R.id.my_info_curr_version_content);
        my_info_last_version_content = (TextView) view.findViewById(R.id.my_info_last_version_content);
        
        my_info_name_content.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_email_content.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_country_content.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_lang_content.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_cash_content.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_point_content.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_curr_version_content.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_last_version_content.setTypeface(CommonConstant.MY_KHMER_TYPE);
        
        my_info_push_noti_txt = (TextView) view.findViewById(R.id.my_info_push_noti_txt);
        my_info_read_terms_txt = (TextView) view.findViewById(R.id.my_info_read_terms_txt);
        my_info_cash_charge_txt = (TextView) view.findViewById(R.id.my_info_cash_charge_txt);
        my_info_edit_page_txt = (TextView) view.findViewById(R.id.my_info_edit_page_txt);
        
        my_info_push_noti_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_read_terms_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_cash_charge_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_edit_page_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
        
        my_info_push_noti_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_info_push_noti));
        my_info_read_terms_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_info_read_terms));
        my_info_cash_charge_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_info_recharge_page));
        my_info_edit_page_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_info_edit_page));
        
        myinfo_avatar            = (ImageView) view.findViewById(R.id.myinfo_avatar);
        
        my_info_country_content_img = (ImageView) view.findViewById(R.id.my_info_country_content_img);
        
        my_info_read_terms_linear = (LinearLayout) view.findViewById(R.id.my_info_read_terms_linear);
        my_info_cash_charge_linear   = (LinearLayout) view.findViewById(R.id.my_info_cash_charge_linear);
        my_info_edit_page_linear     = (LinearLayout) view.findViewById(R.id.my_info_edit_page_linear);
        
        // The edit screen gets the profile as JSON text under "myInfoJson" only when aboutMe has
        // at least one key; otherwise it receives an empty bundle.
        my_info_edit_page_linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Bundle bnd = new Bundle();
				
				if (aboutMe != null && aboutMe.length() > 0) {
					
					bnd.putString("myInfoJson", aboutMe.toString());
				}
				
				myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_info_move_info_change));
				mActivity.changeCurrentFragment(FragmentsAvailable.MY_INFO_CHANGE, bnd);
			}
		});
        
        // The recharge screen needs no profile data and is opened with a null bundle.
        my_info_cash_charge_linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_info_move_recharge_page));
				mActivity.changeCurrentFragment(FragmentsAvailable.CASH_CHARGE, null);
			}
		});
        
        // Passes the same "myInfoJson" bundle as the edit link, but without a toast.
        my_info_read_terms_linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Bundle bnd = new Bundle();
				
				if (aboutMe != null && aboutMe.length() > 0) {
					bnd.putString("myInfoJson", aboutMe.toString());
				}
				
				mActivity.changeCurrentFragment(FragmentsAvailable.MY_INFO_TERMS, bnd);
			}
		});
        
        // Opens the store page for the app's own package through a market: URI and ACTION_VIEW.
        ImageView myinfo_btn_update = (ImageView) view.findViewById(R.id.myinfo_btn_update);
        myinfo_btn_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = "market://details?id="
                        + "com.evsatia.mekong";

				Uri installUri = Uri.parse(str);

				Intent returnIt = new Intent(Intent.ACTION_VIEW, installUri);

				startActivity(returnIt);
            }
        });
        
        // Placeholders shown until a 900 message replaces them; the balances use the same prefixes
        // that the handler adds.
        my_info_name_content.setText("");
        my_info_email_content.setText("");
        my_info_cash_content.setText("\uFFE6 0");
        my_info_point_content.setText("P 0");
        
        ApplicationInformation appInfo = mdb.getApplication();
        
        // A language from an earlier 900 message is kept; only an empty one falls back to the
        // language stored in the local database.
        if (FormatUtil.isNullorEmpty(myLanguage)) {
        	myLanguage = appInfo.getLanguage();
		}
        
        String [] myLang = getActivity().getResources().getStringArray(R.array.my_language);
 		String [] myOriginLang = getActivity().getResources().getStringArray(R.array.usableArray);
 		
 		// Same parallel-array lookup as in mHandler, here run on the stored or cached language so
 		// the row is filled before the network answers.
 		for (int i = 0; i < myLang.length; i++) {
 			
 			if (myLanguage != null && !FormatUtil.isNullorEmpty(myLanguage) && myLanguage.equals(myLang[i])) {
 				String orgLang = myOriginLang[i];
 				if (!FormatUtil.isNullorEmpty(orgLang)) {
 					my_info_lang_content.setText(orgLang);
 				}
 				
 				break;
 			}
 		}
 		
 		// Uses the same "kr" fallback that mHandler uses when the profile has no country.
 		if (FormatUtil.isNullorEmpty(myCountry)) {
 			myCountry = "kr";
 		}
 		
 		// the country list is loaded asynchronously and may not be there yet
 		for (int i = 0; CommonConstant.MY_COUNTRY_CODE_JSONOBJECT != null && i < CommonConstant.MY_COUNTRY_CODE_JSONOBJECT.length(); i++) {
            JSONObject tempObj = FormatUtil.getJsObject(CommonConstant.MY_COUNTRY_CODE_JSONOBJECT, i);
            String alphaCode = FormatUtil.getJsString(tempObj, "code", "");
            String countryName = FormatUtil.getJsString(tempObj, "country", "");
            if (!FormatUtil.isNullorEmpty(alphaCode) && alphaCode.equals(myCountry)) {
            	my_info_country_content.setText(countryName);
            	break;
            }
        }
 		
 		// Installed version from the package manager; the latest version is whatever value
 		// CommonConstant.APP_LAST_VERSION holds at this moment.
 		my_info_curr_version_content.setText(getAppCurrentVersion());
        my_info_last_version_content.setText(CommonConstant.APP_LAST_VERSION);
        
        int flagResId = getResources().getIdentifier("flag_"+myCountry, "drawable", getActivity().getPackageName());
		my_info_country_content_img.setImageResource(flagResId);
        
        return view;
    }
	
	@Override
    public void onResume() {
        super.onResume();
        // Registration and removal are paired across onResume and onPause, so the receiver is
        // active only while the screen is in the foreground and is never unregistered twice.
        IntentFilter filter = new IntentFilter("com.evsatia.mekong.aboutme");
        getActivity().registerReceiver(mBroad, filter);
    }
	
	@Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mBroad);
    }
	
	/**
	 * Returns the installed versionName, or an empty string when the package manager cannot find
	 * this package.
	 */
	private String getAppCurrentVersion() {

		String version = "";

		PackageManager packageManager = getActivity().getPackageManager();

		try {
			PackageInfo infor = packageManager.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);

			version = infor.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}
	
	/**
	 * With deleteObj true the static cache is cleared, which always forces a new request; the
	 * returned object is the cache at call time, which is null right after a forced request
	 * because the answer arrives later.
	 */
	private JSONObject getMyCashAndPointObj(boolean deleteObj) {
		
		if (deleteObj == true) {
			CommonConstant.MY_CASH_POINT_JSONOBJECT = null;
		}
		
		if (CommonConstant.MY_CASH_POINT_JSONOBJECT == null || CommonConstant.MY_CASH_POINT_JSONOBJECT.length() == 0) {
			getMyInformationAndCash();
		}
		
		return CommonConstant.MY_CASH_POINT_JSONOBJECT;
	}
	
	/**
	 * Shows the progress dialog, then runs AboutMeExcuteTask; the callback turns the answer into a
	 * cache update and a message for mHandler.
	 */
	private void getMyInformationAndCash() {
		
		settingProgressDialog(true);
		
		   HttpAsyncTask task = null;

	        task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {
	            // Volatile because httpPostExecute writes it and the doInBackground loop reads it,
	            // and the two can run on different threads.
	            private volatile boolean isCanceled = false;

	            @Override
	            public void doInBackground(Integer... arg) {
	               // hides the progress dialog after about 5 seconds unless the response came first
	               for ( int i = 1; i <= 50 ; i ++ ) {
	                    // Checked once every 100 ms, so the watchdog ends within about one sleep
	                    // after the answer arrives; 50 sleeps of 100 ms give the 5 second limit.
	                    if ( isCanceled )
	                        break;

	                    try {
	                        Thread.sleep(100);
	                        if (i == 50)
	                            mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
	                    } catch (InterruptedException e) {
	                        // An interrupted wait hides the dialog at once and ends the loop.
	                        e.printStackTrace();
	                        mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
	                        break;

	                    }
	                }
	            }

	            @Override
	            public void httpProgressUpdate(int value) {
	            }

	            @Override
	            public void httpPostExecute(NetBean netBean) {
	                // Stops the watchdog first, then hides the dialog even when the answer is
	                // missing or malformed.
	                isCanceled = true;
	                settingProgressDialog(false);
	                
	                // The answer is used only when it has both a non-empty "result" object and a
	                // non-empty "data" object; anything else leaves the cache empty and sends no
	                // message.
	                if (netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0) {
		                
		                JSONObject tempObj = netBean.JsonObject;
		                JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
		                JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");
		                
		                if (resultObj != null && resultObj.length() > 0 && dataObj != null && dataObj.length() > 0) {
		                    
		                    String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
		                    
		                    if (!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {
		                    	// The cache must be set before sending 900, because handleMessage
		                    	// reads the profile from it and not from the message.
		                    	CommonConstant.MY_CASH_POINT_JSONOBJECT = dataObj;
		                    	
		                    	Message msg = new Message();
		                		msg.what = 900;
		                		msg.arg1 = 1;
		                		mHandler.sendMessage(msg);
		                    } else if (!FormatUtil.isNullorEmpty(resultCodeStr) && "401".equals(resultCodeStr)) { // 401
		                    	// A 401 answer's data is no profile: the cache stays cleared.
		                    	
		                    	Message msg = new Message();
		                		msg.what = 904;
		                		msg.arg1 = 1;
		                		mHandler.sendMessage(msg);
		                    	
		                    } else if (!FormatUtil.isNullorEmpty(resultCodeStr) && !"401".equals(resultCodeStr)) {
		                    	
		                    	// Any other non-empty code also caches the data; handleMessage
		                    	// acts only on 900 and 904, so this message changes nothing on
		                    	// screen.
		                    	CommonConstant.MY_CASH_POINT_JSONOBJECT = dataObj;
			                    
			                    Message msg = new Message();
			            		msg.what = 905;
			            		msg.arg1 = 1;
			            		mHandler.sendMessage(msg);
		                    	
		                    }
	                	}
	                }
	            }
	        });

	        task.execute(new AboutMeExcuteTask(getActivity()));
	}
	
	/**
	 * Reads the string extras "getAboutMe" and "getAboutMe401"; getStringExtra returns null for a
	 * missing extra, which the checks below allow for.
	 */
	BroadcastReceiver mBroad = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String getAboutMeStr = "";
            String getAboutMe401Str = "";

            if (intent != null) {
                getAboutMeStr = intent.getStringExtra("getAboutMe");
                getAboutMe401Str = intent.getStringExtra("getAboutMe401");
            }
    
            // The 401 branch needs an exact match with "401 Received..."; any other text falls
            // through to the profile branch.
            if (getAboutMe401Str != null && !FormatUtil.isNullorEmpty(getAboutMe401Str) && "401 Received...".equals(getAboutMe401Str)) {

                Bundle aBundle = new Bundle();
                aBundle.putString("gotoLogin", "Y");
            } else if (getAboutMeStr != null && !FormatUtil.isNullorEmpty(getAboutMeStr)) {

                JSONObject broadObj = FormatUtil.getJsObject(getAboutMeStr);

            }
        }
    };
	
	
	private Dialog _progressDialog = null;
    
    /**
     * Shared by both requests: if a dialog is already showing, a second request adds none, so the
     * first answer to arrive hides the one dialog for both.
     */
    private void settingProgressDialog(boolean isView) {
        if (isView) {
            if (_progressDialog == null) {
                _progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                _progressDialog.setCancelable(true);
                // requestFeature has to come before setContentView, because Android rejects window
                // features once content has been added.
                _progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                _progressDialog.setContentView(R.layout.widget_progress_bar);
                TextView tv = (TextView) _progressDialog.findViewById(R.id.txtProgress);
                tv.setText("wait");
                _progressDialog.show();
            } else if (_progressDialog.isShowing() == false) {
                // A dialog that was hidden or dismissed is replaced by a new one instead of being
                // shown again.
                _progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                _progressDialog.setCancelable(true);
                _progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                _progressDialog.setContentView(R.layout.widget_progress_bar);
                TextView tv = (TextView) _progressDialog.findViewById(R.id.txtProgress);
                tv.setText("wait");
                _progressDialog.show();
            }
        } else if (isView == false) {
            if (_progressDialog != null) {
                // The field keeps the dismissed dialog, so the next show request sees isShowing
                // false and builds a fresh one.
                _progressDialog.hide();
                _progressDialog.dismiss();
            }
        }
    }
    
    List<CountryCode> countryNames;
    List<CountryCode> countrys;
    
    /**
     * With deleteObj false an existing non-empty list is returned as is; otherwise a request
     * starts and the return value is whatever the cache holds at that moment.
     */
    private JSONArray getMyCountryCodes(boolean deleteObj) {
		
		if (deleteObj == true) {
			CommonConstant.MY_COUNTRY_CODE_JSONOBJECT = null;
		}
		
		if (CommonConstant.MY_COUNTRY_CODE_JSONOBJECT == null || CommonConstant.MY_COUNTRY_CODE_JSONOBJECT.length() == 0) {
			getMyCountryCodeList();
		}
		
		return CommonConstant.MY_COUNTRY_CODE_JSONOBJECT;
	}
    
    /**
     * Runs CountryListExcuteTask under the shared progress dialog; only a successful answer
     * changes CommonConstant.MY_COUNTRY_CODE_JSONOBJECT.
     */
    private void getMyCountryCodeList() {
		
		settingProgressDialog(true);
		
		   HttpAsyncTask task = null;

	        task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {
	            private volatile boolean isCanceled = false;

	            @Override
	            public void doInBackground(Integer... arg) {
	               // hides the progress dialog after about 5 seconds unless the response came first
	               for ( int i = 1; i <= 50 ; i ++ ) {
	                    if ( isCanceled )
	                        break;

	                    try {
	                        Thread.sleep(100);
	                        if (i == 50)
	                            mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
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
	                settingProgressDialog(false);
	                
	                if (netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0) {
		                
		                // Removes every backslash-and-quote pair from the serialized answer before
		                // parsing it again, so a value written as a\"b becomes ab.
		                JSONObject tempObj = FormatUtil.getJsObject(netBean.JsonObject.toString().replace("\\\"", ""));
		                
		                JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
		                
		                // Here "data" is read as an array, and it must be non-empty; an empty list
		                // leaves the cache unset, so the next getMyCountryCodes(false) asks again.
		                JSONArray dataObj = FormatUtil.getJsArray(tempObj, "data");
		                
		                if (resultObj != null && resultObj.length() > 0 && dataObj != null && dataObj.length() > 0) {
		                    
		                    String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
		                    
		                    // Only code "000" replaces the cached list; other codes keep any
		                    // earlier list.
		                    if (!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {
		                    	CommonConstant.MY_COUNTRY_CODE_JSONOBJECT = dataObj;
	                    	}
		                }
	                }
	            }
	        });

	        task.execute(new CountryListExcuteTask(getActivity()));
	}
}
