/*
 * Edits the signed-in user's profile: onCreateView fills a form from a JSON profile passed as the
 * "myInfoJson" argument, and the submit button validates the form and posts it through
 * MyInfoChangeExcuteTask. onAttach refills two static caches in CommonConstant, the country code
 * array and the profile object, whenever they are empty. Their HttpAsyncTask callbacks write the
 * caches back and, for countries, rebuild the country spinner. Picking an album image scales it to
 * 128 pixels, uploads it, and keeps the returned URL in user, which the next submit sends. The
 * terms popup text is read from assets by mHandler after viewMekongTerms queues message 800.
 */
package com.evsatia.mekong.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.base.JSONParser;
import com.evsatia.mekong.base.SpinnerCountry2;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AboutMeExcuteTask;
import com.evsatia.mekong.common.network.commontask.CountryListExcuteTask;
import com.evsatia.mekong.common.network.commontask.MyInfoChangeExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.models.Account;
import com.evsatia.mekong.models.CountryCode;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;
import com.evsatia.mekong.util.ScalingUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android calls onAttach before onCreateView, so the cache fetches started there are already
 * running while the form is built, and their callbacks may finish before or after the spinners
 * exist.
 */
public class MyInfoChange extends Fragment {
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult; any other
     * code is ignored there.
     */
    private static final int PICK_FROM_ALBUM = 1;
    /**
     * Log tag used only by the asset reading in getTerms and convertStreamToString.
     */
    private static final String TAG = "AssetReader";
    static String SAMPLEIMG = "photo.png";
    /**
     * One dialog shared by every network call; settingProgressDialog builds a new one only when
     * none is currently showing.
     */
    private Dialog _progressDialog;
    private DatabaseHandler mdb;
    /**
     * Holds the picked content URI first, then is replaced by the file URI of the scaled copy
     * returned by createSaveTmpFile.
     */
    private Uri mImageCaptureUri;
    private CheckBox my_info_edit_checkbox3;
    private CheckBox my_info_edit_checkbox2;
    private CheckBox my_info_edit_checkbox1;
    private TextView my_info_edit_checkbox3_txt;
    private TextView my_info_edit_checkbox2_txt;
    private TextView my_info_edit_checkbox1_txt;
    private LinearLayout my_info_edit_view_terms_linear;
    private TextView my_info_edit_view_terms_txt;
    private LinearLayout my_info_edit_edit_btn_linear;
    private TextView my_info_edit_edit_btn_txt;
    private Spinner my_info_edit_language_spi;
    private Spinner my_info_edit_country_spi;
    private Spinner my_info_edit_email_spi;
    private EditText my_info_edit_pw_confirm_edt;
    private EditText my_info_edit_pass_edt;
    private EditText my_info_edit_name_edt;
    private EditText my_info_edit_phone_edt;
    private RelativeLayout my_info_edit_main_linear;
    private ImageView my_info_edit_profile_img;
    /**
     * Starts empty so the length check in onCreateView leaves all m* fields at "" when no usable
     * argument arrives.
     */
    private JSONObject myInfoObj = new JSONObject();
    /**
     * Rebuilt on every valid submit and handed to getMyInfoUpdate as the request body.
     */
    private Hashtable<String, String> params;
    /**
     * Email addresses of the device's Google accounts, in AccountManager order; backs the email
     * spinner, and its indexes are spinner positions.
     */
    List<String> googleAccounts;
    /**
     * Values sent to the server as "lang"; index-for-index partner of languageOriginArrList, so
     * both resource arrays must keep the same length and order.
     */
    List<String> languageArrList;
    /**
     * Labels shown in the language spinner; a selected label is mapped to the code at the same
     * index in languageArrList.
     */
    List<String> languageOriginArrList;
    List<CountryCode> countryNames;
    List<CountryCode> countrys;
    /**
     * Created once per onCreateView and only shown or dismissed afterwards, so its content view is
     * reused between openings.
     */
    private PopupWindow termsPopup = null;
    private View termsPopupView = null;
    private TextView termsPopup_terms_txt1;
    private TextView termsPopup_terms_txt2;
    /**
     * Carries the profile image URL: the stripped initial URL from the argument, or the URL
     * returned by a successful upload, which replaces it.
     */
    private Account user;
    private MyToast myToast = null;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * These six fields default to "" so later isNullorEmpty checks skip empty profile values
     * instead of failing on null.
     */
    private String mPhoneNumber = "";
    private String mMyName = "";
    private String mMyCountry = "";
    private String mUserId = "";
    private String mMylang = "";
    private String mMyPrfURL = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used only after a successful update, to store the newly chosen application language.
        mdb = new DatabaseHandler(activity);
        // Both caches are static and shared with other screens, so they are fetched only when
        // empty; passing true clears the cache first, which forces the fetch.
        if (CommonConstant.MY_COUNTRY_CODE_JSONOBJECT == null || CommonConstant.MY_COUNTRY_CODE_JSONOBJECT.length() == 0) {
            getMyCountryCodes(true);
        }
        if (CommonConstant.MY_CASH_POINT_JSONOBJECT == null || CommonConstant.MY_CASH_POINT_JSONOBJECT.length() == 0) {
            getMyCashAndPointObj(true);
        }
        // The typeface is loaded once and reused: every text view below and in the terms popup
        // takes CommonConstant.MY_KHMER_TYPE.
        if (CommonConstant.MY_KHMER_TYPE == null) {
            FormatUtil.setKmerText(activity);
        }
        myToast = new MyToast(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_info_change, container, false);
        HeaderManager Header = new HeaderManager(view, getActivity());
        Header.setHeaderControl("back", FormatUtil.getLanguage(MainActivity.instance(), R.array.my_info_change_title_my_page), "0", "call_us");
        user = new Account();
        googleAccounts = new ArrayList<String>();
        // Only accounts whose name is an email address and whose type is "com.google" are listed;
        // userId is later matched against this list to preselect the spinner.
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        for (android.accounts.Account account : AccountManager.get(getActivity()).getAccounts()) {
            if (emailPattern.matcher(account.name).matches() && account.type.equals("com.google")) {
                String possibleEmail = account.name;
                googleAccounts.add(possibleEmail);
            }
        }

        languageArrList = new ArrayList<String>();
        // Codes such as the ones stored in "lang"; matched by position against the usableArray
        // labels read next.
        String[] myLang = getActivity().getResources().getStringArray(R.array.my_language);
        for (String lang : myLang) {
            languageArrList.add(lang);
        }
        languageOriginArrList = new ArrayList<String>();
        String[] myOriginLang = getActivity().getResources().getStringArray(R.array.usableArray);
        for (String lang : myOriginLang) {
            languageOriginArrList.add(lang);
        }

        // If "myInfoJson" is missing, nothing changes; if it parses to an empty object, the cached
        // profile is used instead. The refetch is asynchronous, so the cache value read here is
        // whatever it holds at this moment.
        if (getArguments() != null) {
            Bundle bnd = getArguments();
            String bndStr = bnd.getString("myInfoJson");
            if (bndStr != null && !FormatUtil.isNullorEmpty(bndStr)) {
                myInfoObj = FormatUtil.getJsObject(bndStr);
                if (myInfoObj == null || myInfoObj.length() == 0) {
                    getMyCashAndPointObj(false);
                    myInfoObj = CommonConstant.MY_CASH_POINT_JSONOBJECT;
                }
            }
        }

        // Each getJsString falls back to "" when the key is absent, keeping the field defaults
        // intact.
        if (myInfoObj != null && myInfoObj.length() > 0) {
            mPhoneNumber = FormatUtil.getJsString(myInfoObj, "phone", "");
            mMyName = FormatUtil.getJsString(myInfoObj, "name", "");
            mMyCountry = FormatUtil.getJsString(myInfoObj, "country", "");
            mUserId = FormatUtil.getJsString(myInfoObj, "userId", "");
            mMylang = FormatUtil.getJsString(myInfoObj, "lang", "");
            mMyPrfURL = FormatUtil.getJsString(myInfoObj, "prflURL", "");
        }

        my_info_edit_main_linear = (RelativeLayout) view.findViewById(R.id.my_info_edit_main_linear);
        termsPopupView = View.inflate(MainActivity.instance(), R.layout.popup_view_terms, null);
        // The popup fills the screen, and the fourth argument makes it focusable so it takes input
        // while shown.
        termsPopup = new PopupWindow(termsPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        my_info_edit_edit_btn_linear = (LinearLayout) view.findViewById(R.id.my_info_edit_edit_btn_linear);
        my_info_edit_view_terms_linear = (LinearLayout) view.findViewById(R.id.my_info_edit_view_terms_linear);
        my_info_edit_edit_btn_txt = (TextView) view.findViewById(R.id.my_info_edit_edit_btn_txt);
        my_info_edit_checkbox1_txt = (TextView) view.findViewById(R.id.my_info_edit_checkbox1_txt);
        my_info_edit_checkbox2_txt = (TextView) view.findViewById(R.id.my_info_edit_checkbox2_txt);
        my_info_edit_checkbox3_txt = (TextView) view.findViewById(R.id.my_info_edit_checkbox3_txt);
        my_info_edit_view_terms_txt = (TextView) view.findViewById(R.id.my_info_edit_view_terms_txt);
        my_info_edit_edit_btn_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_edit_checkbox1_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_edit_checkbox2_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_edit_checkbox3_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
        my_info_edit_view_terms_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);

        my_info_edit_checkbox1 = (CheckBox) view.findViewById(R.id.my_info_edit_checkbox1);
        my_info_edit_checkbox2 = (CheckBox) view.findViewById(R.id.my_info_edit_checkbox2);
        my_info_edit_checkbox3 = (CheckBox) view.findViewById(R.id.my_info_edit_checkbox3);
        my_info_edit_email_spi = (Spinner) view.findViewById(R.id.my_info_edit_email_spi);
        my_info_edit_country_spi = (Spinner) view.findViewById(R.id.my_info_edit_country_spi);
        my_info_edit_language_spi = (Spinner) view.findViewById(R.id.my_info_edit_language_spi);

        // The adapter wraps the googleAccounts list itself, so spinner positions equal list
        // indexes.
        ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, googleAccounts);
        emailAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        my_info_edit_email_spi.setAdapter(emailAdapter);

        // Built from the cached country array; if that cache is still empty, getMyCountryCodeList
        // later swaps in a new adapter over the fetched array.
        SpinnerCountry2 countryAdapter = new SpinnerCountry2(getActivity(), android.R.layout.simple_spinner_item, CommonConstant.MY_COUNTRY_CODE_JSONOBJECT);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        my_info_edit_country_spi.setAdapter(countryAdapter);

        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, languageOriginArrList);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        my_info_edit_language_spi.setAdapter(languageAdapter);

        my_info_edit_phone_edt = (EditText) view.findViewById(R.id.my_info_edit_phone_edt);
        my_info_edit_name_edt = (EditText) view.findViewById(R.id.my_info_edit_name_edt);
        my_info_edit_pass_edt = (EditText) view.findViewById(R.id.my_info_edit_pass_edt);
        my_info_edit_pw_confirm_edt = (EditText) view.findViewById(R.id.my_info_edit_pw_confirm_edt);
        my_info_edit_profile_img = (ImageView) view.findViewById(R.id.my_info_edit_profile_img);

        if (!FormatUtil.isNullorEmpty(mMyPrfURL)) {
            String removeSimbolUrl = mMyPrfURL.replace("\\", "");
            ImageLoader.getInstance().displayImage(removeSimbolUrl, my_info_edit_profile_img);
            user.setPrflURL(removeSimbolUrl);
        }

        // Opens the image picker; the chosen image comes back through onActivityResult with
        // PICK_FROM_ALBUM.
        my_info_edit_profile_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_FROM_ALBUM);
            }
        });

        // Checks run in a fixed order: password filled, confirmation filled, both equal, then all
        // three checkboxes ticked. The first failure shows its toast and returns without sending
        // anything.
        my_info_edit_edit_btn_linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (my_info_edit_pass_edt != null && my_info_edit_pass_edt.getText() != null && !FormatUtil.isNullorEmpty(my_info_edit_pass_edt.getText().toString())) {
                    if (my_info_edit_pw_confirm_edt != null && my_info_edit_pw_confirm_edt.getText() != null && !FormatUtil.isNullorEmpty(my_info_edit_pw_confirm_edt.getText().toString())) {

                         // 패스워드가 일치하고 하위 3개가 전부 체크되어 있을 경우에 정보를 수정한다.
                        String edtPass = my_info_edit_pass_edt.getText().toString();
                        String edtPassConfirm = my_info_edit_pw_confirm_edt.getText().toString();
                        if (!edtPass.equals(edtPassConfirm)) {
                            myToast.showToast("Password different 1st and 2nd blank.");
                        } else if ( my_info_edit_checkbox1.isChecked() && my_info_edit_checkbox2.isChecked() && my_info_edit_checkbox3.isChecked() ) {
                            // A new table for each submit, so values from an earlier attempt are
                            // never resent; the clear call acts on an already empty table.
                            params = new Hashtable<String, String>();
                            params.clear();
                            // userId comes from the loaded profile, not from the email spinner;
                            // optional fields are put only when non-empty, so an empty phone or
                            // name is left out of the request.
                            if (!FormatUtil.isNullorEmpty(mUserId)) {
                                params.put("userId", mUserId);
                            }
                            if (my_info_edit_pass_edt != null && my_info_edit_pass_edt.getText() != null && !FormatUtil.isNullorEmpty(my_info_edit_pass_edt.getText().toString())) {
                                params.put("userPw", my_info_edit_pass_edt.getText().toString());
                            }
                            if (my_info_edit_phone_edt != null && my_info_edit_phone_edt.getText() != null && !FormatUtil.isNullorEmpty(my_info_edit_phone_edt.getText().toString())) {
                                String pNumber = my_info_edit_phone_edt.getText().toString();
                                // Undoes the display formatting that convertPhoneNumber applied
                                // when the form was filled, so only the number is sent.
                                pNumber = FormatUtil.removeSimbolToNumber(pNumber);
                                params.put("phone", pNumber);
                            }
                            if (my_info_edit_name_edt != null && my_info_edit_name_edt.getText() != null && !FormatUtil.isNullorEmpty(my_info_edit_name_edt.getText().toString())) {
                                params.put("name", my_info_edit_name_edt.getText().toString());
                            }
                            // The selected spinner position indexes the cached country array
                            // directly, e.g. position 3 sends the "code" of element 3; with no
                            // cache the code stays "kr".
                            int spinnerCountryPositon = 0;
                            String spinnerCountryAlpha2Code = "kr";
                            try {
                                if (my_info_edit_country_spi != null && my_info_edit_country_spi.getSelectedItemPosition() >= 0) {
                                    spinnerCountryPositon = my_info_edit_country_spi.getSelectedItemPosition();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                spinnerCountryPositon = 0;
                            }
                            if (CommonConstant.MY_COUNTRY_CODE_JSONOBJECT != null && CommonConstant.MY_COUNTRY_CODE_JSONOBJECT.length() > 0) {
                                spinnerCountryAlpha2Code = FormatUtil.getJsString(
                                        FormatUtil.getJsObject(CommonConstant.MY_COUNTRY_CODE_JSONOBJECT, spinnerCountryPositon), "code", "kr");
                            }
                            params.put("country", spinnerCountryAlpha2Code);

                            /************* prflURL ***************/
                            String removeAvatarUrl = mMyPrfURL.replace("\\", "");
                            // A URL from the initial profile or from a finished upload, both held
                            // in user, is sent; an upload still running when submit is pressed has
                            // not replaced it yet.
                            if (!FormatUtil.isNullorEmpty(user.getPrflURL())) {
                                params.put("prflURL", user.getPrflURL());
                            } else if(!FormatUtil.isNullorEmpty(removeAvatarUrl)){
                                params.put("prflURL", user.getPrflURL());
                            } else {
                                params.put("prflURL", "");
                            }

                            // Finds the selected label's index in languageOriginArrList and sends
                            // the code at that index; e.g. a label at index 2 sends
                            // languageArrList.get(2). With no match "KOR" is sent and
                            // selectLangIndex ends equal to the list size.
                            String selectSpinnerLanguage = "KOR";
                            int selectLangIndex = 0;
                            for (String selang : languageOriginArrList) {
                                if (!FormatUtil.isNullorEmpty(selang) && selang.equals(my_info_edit_language_spi.getSelectedItem().toString())) {
                                    selectSpinnerLanguage = String.valueOf(languageArrList.get(selectLangIndex));
                                    break;
                                }
                                selectLangIndex++;
                            }

                            params.put("lang", selectSpinnerLanguage);
                            // This form always sends "N" for push.
                            params.put("push", "N");
                            // The pending password, language and index are stored in MainActivity
                            // before the request because the success callback reads them back and
                            // then clears them; this call must precede getMyInfoUpdate.
                            MainActivity.instance().setPreMyInfoChangeValue(my_info_edit_pass_edt.getText().toString(), selectSpinnerLanguage, selectLangIndex);
                            getMyInfoUpdate(params);
                        } else {
                            myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_info_check_all_to_change));
                        }
                    } else {
                        myToast.showToast("Check the Password-Confirm");
                    }
                } else {
                    myToast.showToast("Check the Password");
                }
            }
        });

        my_info_edit_edit_btn_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_info_change_edit_page));
        my_info_edit_checkbox1_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.register_check_txt1));
        my_info_edit_checkbox2_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.register_check_txt2));
        my_info_edit_checkbox3_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.register_check_txt3));
        my_info_edit_view_terms_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.register_view_terms));

        my_info_edit_phone_edt.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.register_my_phone));
        my_info_edit_name_edt.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.register_my_name));
        my_info_edit_pass_edt.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.register_my_password));
        my_info_edit_pw_confirm_edt.setHint(FormatUtil.getLanguage(MainActivity.instance(), R.array.register_my_pass_confirm));

        // Shown formatted; the submit path strips symbols again before sending.
        if (!FormatUtil.isNullorEmpty(mPhoneNumber)) {
            String convertNumber = FormatUtil.convertPhoneNumber(mPhoneNumber);
            my_info_edit_phone_edt.setText(convertNumber);
        }

        if (!FormatUtil.isNullorEmpty(mMyName)) {
            my_info_edit_name_edt.setText(mMyName);
        }

        // The counter is shared by three selection loops; it is reset before the language loop,
        // and the country loop reinitialises it.
        int i = 0;
        // Selects the account equal to userId; with no match the spinner stays on its first item.
        if (!FormatUtil.isNullorEmpty(mUserId)) {
            for (String mAccount : googleAccounts) {
                if (!FormatUtil.isNullorEmpty(mAccount)) {
                    if (mUserId.equals(mAccount)) {
                        my_info_edit_email_spi.setSelection(i);
                        break;
                    }
                }
                i++;
            }
        }

        // The email spinner is not clickable, so the account shown cannot be changed here, and its
        // listener does nothing.
        my_info_edit_email_spi.setClickable(false);
        my_info_edit_email_spi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The loop does not break, so if several entries share the code the last matching index is
        // selected.
        JSONObject tempObj;
        if (!FormatUtil.isNullorEmpty(mMyCountry) && CommonConstant.MY_COUNTRY_CODE_JSONOBJECT != null) {
            for ( i = 0; i < CommonConstant.MY_COUNTRY_CODE_JSONOBJECT.length(); i++) {
                tempObj = FormatUtil.getJsObject(CommonConstant.MY_COUNTRY_CODE_JSONOBJECT, i);
                String tempCountryCode = FormatUtil.getJsString(tempObj, "code", "");
                if ( !FormatUtil.isNullorEmpty(tempCountryCode) ) {
                    if ( tempCountryCode.equals(mMyCountry) ) {
                        my_info_edit_country_spi.setSelection(i);
                    }
                }
            }
        }

        // Matches the stored code against languageArrList but selects that index in the label
        // spinner, which relies on both arrays being parallel.
        if (!FormatUtil.isNullorEmpty(mMylang)) {
            i = 0;
            for (String lang : languageArrList) {
                if (!FormatUtil.isNullorEmpty(lang)) {
                    if (mMylang.equals(lang)) {
                        my_info_edit_language_spi.setSelection(i);
                        break;
                    }
                }
                i++;
            }
        }

        // The progress dialog shown through MainActivity here is hidden by mHandler once the terms
        // text has been loaded.
        my_info_edit_view_terms_linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /***************Pop-up view terms page***************************/
                MainActivity.instance().settingProgressDialog(true);
                viewMekongTerms();
            }
        });
        return view;
    }

    /**
     * Shows the popup, finds its text views, then queues message 800. Since sendMessage only
     * queues, the handler runs after this method returns and finds termsPopup_terms_txt1 and
     * termsPopup_terms_txt2 already assigned.
     */
    private void viewMekongTerms() {
        termsPopup.showAtLocation(my_info_edit_main_linear, Gravity.CENTER, 0, 0);

        // 팝업윈도우 세팅
        termsPopup_terms_txt1 = (TextView) termsPopupView.findViewById(R.id.poup_view_terms_terms1);
        termsPopup_terms_txt2 = (TextView) termsPopupView.findViewById(R.id.poup_view_terms_terms2);
        termsPopup_terms_txt1.setTypeface(CommonConstant.MY_KHMER_TYPE);
        termsPopup_terms_txt2.setTypeface(CommonConstant.MY_KHMER_TYPE);

        TextView poup_view_terms_close_txt = (TextView) termsPopupView.findViewById(R.id.poup_view_terms_close_txt);
        poup_view_terms_close_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
        LinearLayout poup_view_terms_close_linear = (LinearLayout) termsPopupView.findViewById(R.id.poup_view_terms_close_linear);

        // mHandler checks only what == 800 for this work; arg1 is not read.
        Message msg = new Message();
        msg.what = 800;
        msg.arg1 = 1;
        mHandler.sendMessage(msg);
        poup_view_terms_close_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_close));
        poup_view_terms_close_linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing keeps termsPopup and its view, so the next opening reuses them and
                // reloads the text.
                termsPopup.dismiss();
            }
        });
    }

    /**
     * Reads an asset file fully into a string; on an IOException while opening or reading, the
     * error is logged and "" is returned.
     */
    private String getTerms(String file) {
        String result = "";
        AssetManager am = getResources().getAssets();
        InputStream is = null;

        try {
            is = am.open(file);
            result = convertStreamToString(is);

        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();

        } finally {
            try {
                is.close(); // 이걸 빼먹지 말자
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Copies the stream one byte at a time into memory, then decodes the whole buffer with the
     * platform default charset through toString.
     */
    private String convertStreamToString(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            int i = is.read();
            while (i != -1) {
                baos.write(i);
                i = is.read();
            }
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                baos.toString();
                is.close(); // 이걸 빼먹지 말자
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
        return baos.toString();
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the fragment. It also receives Runnables posted from background loops to hide the
     * dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 800) {
                String termsRead1 = getTerms("terms1.txt");
                String termsRead2 = getTerms("terms2.txt");

                // The length filter is set before setText, so TextView truncates anything longer
                // than 50000 characters when the text is applied.
                int maxLength = 50000;
                InputFilter[] fArray = new InputFilter[1];// 글자수 제한
                fArray[0] = new InputFilter.LengthFilter(maxLength);

                // The null checks let this handler run safely even if the views were never looked
                // up; viewMekongTerms assigns them before queuing the message.
                if (termsPopup_terms_txt1 != null) {
                    termsPopup_terms_txt1.setFilters(fArray);
                    termsPopup_terms_txt1.setText(termsRead1);
                }
                if (termsPopup_terms_txt2 != null) {
                    termsPopup_terms_txt2.setFilters(fArray);
                    termsPopup_terms_txt2.setText(termsRead2);
                }

                // Closes the MainActivity dialog opened by the terms click, after both files are
                // read on this thread.
                MainActivity.instance().settingProgressDialog(false);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks return here, so the existing image and user URL are kept.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case PICK_FROM_ALBUM: {
                // The content URI is turned into a file path through the MediaStore DATA column,
                // then a readable scaled copy is made, shown and uploaded.
                mImageCaptureUri = data.getData();
                String mPath = getImagePath(mImageCaptureUri);

                mImageCaptureUri = createSaveTmpFile(mPath);
                // createSaveTmpFile returns null when the file never became readable; the pick is
                // abandoned without showing or uploading anything.
                if (mImageCaptureUri == null) {
                    return;
                }

                my_info_edit_profile_img.setImageURI(mImageCaptureUri);

                File copy_file = new File(mImageCaptureUri.getPath());
                // The upload is asynchronous; user is updated only when the server answers with
                // code "000".
                uploadImg(copy_file);
                
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Polls up to ten times, 100 ms apart, for the file to become readable: with i from 0 to 9 it
     * sleeps each time, and at i == 10 it returns null, so the wait is about one second. An
     * interruption ends the wait early and carries on.
     */
    private Uri createSaveTmpFile(String path) {
        File file = new File(path);
        try {
            for (int i = 0; !file.canRead(); i++) {
                if (i == 10) {
                    return null;
                }
                Thread.sleep(100);
                file = new File(path);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 128 x 128 is the bounding box for the profile image copy.
        String strMyImagePath = myDecodeFile(path, 128, 128);
        File uFile = new File(strMyImagePath);
        Uri uri = Uri.fromFile(uFile);
        return uri;
    }

    /**
     * Returns the original path when the decoded image already fits, when any Throwable is thrown
     * before the new file's path is known, or otherwise the path of a newly written copy.
     */
    public String myDecodeFile(String path, int DESIREDWIDTH, int DESIREDHEIGHT) {
        String strMyImagePath = null;
        Bitmap scaledBitmap = null;
        try {
            Bitmap unscaledBitmap = ScalingUtilities.decodeFile(path, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);
            // Only images wider or taller than the box are scaled, e.g. 300 x 100 is scaled while
            // 120 x 90 is kept and its path returned as is.
            if (!(unscaledBitmap.getWidth() <= DESIREDWIDTH && unscaledBitmap.getHeight() <= DESIREDHEIGHT)) {
                scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT,
                        ScalingUtilities.ScalingLogic.FIT);
            } else {
                unscaledBitmap.recycle();
                return path;
            }

            // Copies go into the TMMFOLDER directory at the root of external storage, created on
            // first use.
            String extr = Environment.getExternalStorageDirectory().toString();
            File mFolder = new File(extr + "/TMMFOLDER");
            if (!mFolder.exists()) {
                mFolder.mkdir();
            }

            // A millisecond timestamp names each copy, so every pick writes a new file instead of
            // overwriting the previous one.
            Long tsLong = System.currentTimeMillis();
            String s = tsLong.toString() + ".png";
            File f = new File(mFolder.getAbsolutePath(), s);
            strMyImagePath = f.getAbsolutePath();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                // The bitmap is compressed as JPEG at quality 90 regardless of the file's
                // extension; write errors are only printed, and the path is still returned.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {

                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
            scaledBitmap.recycle();
        } catch (Throwable e) {
        }

        if (strMyImagePath == null) {
            return path;
        }
        return strMyImagePath;

    }

    /**
     * Reads the DATA column of the first row the resolver returns for the picked URI, which is the
     * image's file path.
     */
    public String getImagePath(Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        return cursor.getString(columnIndex);
    }

    /**
     * Sends the file as the multipart part "picture" to SERVER_URL + "about/uploadProfileImage"
     * through a JSONParser background task.
     */
    private void uploadImg(File img_file) {
        try {
            JSONParser parser = new JSONParser(getActivity());

            MultipartEntity mpEntity = new MultipartEntity();
            ContentBody cbFile = new FileBody(img_file, "images/png");
            mpEntity.addPart("picture", cbFile);

            parser.new BackGroundTask(CommonConstant.SERVER_URL + "about/uploadProfileImage", "UPLOAD", mpEntity) {
                @Override
                protected void onPostExecute(JSONObject result) {
                    super.onPostExecute(result);
                    try {
                        // Code "000" is the only result this callback acts on; then the server's
                        // relative "path" is prefixed with SERVER_URL and stored for the next
                        // submit. Other codes or malformed JSON leave user unchanged.
                        if (result.getJSONObject("result").getString("code").equals("000")) {
                            user.setPrflURL(CommonConstant.SERVER_URL + result.getJSONObject("data").getString("path"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File getImageFile(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};

        if (uri == null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        Cursor mCursor = getActivity().getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (mCursor == null || mCursor.getCount() < 1) {
            return null;
        }

        int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        mCursor.moveToFirst();

        String path = mCursor.getString(column_index);

        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }

        return new File(path);
    }

    /**
     * Passing true clears the cache to force a refetch. The fetch is asynchronous, so the value
     * returned is the cache as it stands at the call, which is null right after a forced refetch.
     */
    private JSONObject getMyCashAndPointObj(boolean deleteObj) {
        if (deleteObj) {
            CommonConstant.MY_CASH_POINT_JSONOBJECT = null;
        }
        if (CommonConstant.MY_CASH_POINT_JSONOBJECT == null || CommonConstant.MY_CASH_POINT_JSONOBJECT.length() == 0) {
            getMyInformationAndCash();
        }
        return CommonConstant.MY_CASH_POINT_JSONOBJECT;
    }

    /**
     * Shows the dialog, then requests the profile. The background loop sleeps up to 50 times 100
     * ms, about five seconds, and then hides the dialog, unless httpPostExecute sets isCanceled
     * first.
     */
    private void getMyInformationAndCash() {
        settingProgressDialog(true);
        HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {
            private boolean isCanceled = false;

            public void doInBackground(Integer... values) {
                int i = 1;
                while (i <= 50 && isCanceled == false) {
                    try {
                        Thread.sleep(100);
                        if (i == 50) {
                            mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
                            break;
                        }
                        i++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
                        break;
                    }
                }
            }

            public void httpPostExecute(NetBean netBean) {
                isCanceled = true;
                settingProgressDialog(false);
                // Requires a non-empty response with non-empty "result" and "data" objects;
                // otherwise the cache is left as it was.
                if (netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0) {
                    JSONObject tempObj = netBean.JsonObject;
                    JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
                    JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");
                    if (resultObj != null && resultObj.length() > 0 && dataObj != null && dataObj.length() > 0) {

                        String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
                        // On "000" the data object becomes the shared profile cache and message
                        // 900 is sent; on "401" message 904 is sent. Any other code changes
                        // nothing.
                        if (!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {
                            CommonConstant.MY_CASH_POINT_JSONOBJECT = dataObj;
                            Message msg = new Message();
                            msg.what = 900;
                            msg.arg1 = 1;
                            mHandler.sendMessage(msg);
                        } else if (!FormatUtil.isNullorEmpty(resultCodeStr) && "401".equals(resultCodeStr)) {
                            Message msg = new Message();
                            msg.what = 904;
                            msg.arg1 = 1;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }
            @Override
            public void httpProgressUpdate(int value) {

            }
        });
        task.execute(new AboutMeExcuteTask(getActivity()));
    }

    /**
     * true shows the dialog only if none is showing, so nested calls do not stack dialogs; false
     * hides and dismisses whatever instance is held.
     */
    private void settingProgressDialog(boolean isView) {
        if (isView) {
            if (_progressDialog == null || !_progressDialog.isShowing()) {

                _progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                _progressDialog.setCancelable(true);
                // The window feature must be requested before setContentView, or Android throws an
                // exception, so this order is required.
                _progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                _progressDialog.setContentView(R.layout.widget_progress_bar);

                TextView txtProgress = (TextView) _progressDialog.findViewById(R.id.txtProgress);
                txtProgress.setText("wait");

                _progressDialog.show();
            }
        } else {
            if (!isView) {
                if (_progressDialog != null) {
                    _progressDialog.hide();
                    _progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * The current language type id is captured before the request so it can be restored when the
     * server gives no usable response.
     */
    private void getMyInfoUpdate(Hashtable<String, String> updateParams) {
        final int oldLangTypeId = CommonConstant.LANGUAGE_TYPE_ID;
        settingProgressDialog(true);
        HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {
            private boolean isCanceled = false;

            public void doInBackground(Integer... values) {
                int i = 1;
                while (i <= 50 && isCanceled == false) {
                    try {
                        Thread.sleep(100);
                        if (i == 50) {
                            mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
                            break;
                        }
                        i++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
                        break;
                    }
                }
            }

            public void httpPostExecute(NetBean netBean) {
                isCanceled = true;
                settingProgressDialog(false);
                // A non-empty response with a code other than "000" only hides the dialog; the
                // pending values in MainActivity are left in place.
                if (netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0) {
                    JSONObject tempObj = netBean.JsonObject;
                    JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");
                    JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");
                    if (resultObj != null && resultObj.length() > 0) {

                        String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
                        // On "000" the pending language is saved to the database, the language
                        // type id is updated, the pending password is saved, the pending values
                        // are cleared, the main screen is shown and the typeface is reloaded.
                        if (!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {

                            myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),
                                    R.array.my_info_changed_my_lang_info));
                            mdb.updateApplicationLanguage(MainActivity.instance().getPreLanguage());
                            CommonConstant.LANGUAGE_TYPE_ID = MainActivity.instance().getPreLangTypeId(); // 프리퍼런스 타입 설정
                            MainActivity.instance().setMyPassWordSharedPref(MainActivity.instance().getPrePassWord());
                            MainActivity.instance().setPreMyInfoChangeValue("", "", 0);
                            MainActivity.instance().changeFragmentSlide(FragmentsAvailable.MAIN);
                            FormatUtil.setKmerText(MainActivity.instance());
                        }
                    }
                } else {
                    // With a null or empty response the old language type id is restored and a
                    // failure message is toasted.
                    CommonConstant.LANGUAGE_TYPE_ID = oldLangTypeId;
                    FormatUtil.setKmerText(MainActivity.instance());
                    myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),
                            R.array.my_info_changed_my_lang));
                }
            }

            @Override
            public void httpProgressUpdate(int value) {

            }
        });

        task.execute(new MyInfoChangeExcuteTask(getActivity(), updateParams));
    }

    /**
     * Same cache pattern as getMyCashAndPointObj: true clears the cache, an empty cache starts a
     * fetch, and the return value is the cache at call time.
     */
    private JSONArray getMyCountryCodes(boolean deleteObj) {
        if (deleteObj) {
            CommonConstant.MY_COUNTRY_CODE_JSONOBJECT = null;
        }
        if (CommonConstant.MY_COUNTRY_CODE_JSONOBJECT == null
                || CommonConstant.MY_COUNTRY_CODE_JSONOBJECT.length() == 0) {
            getMyCountryCodeList();
        }
        return CommonConstant.MY_COUNTRY_CODE_JSONOBJECT;
    }

    private void getMyCountryCodeList() {
        settingProgressDialog(true);
        HttpAsyncTask task = new HttpAsyncTask(getActivity(), new IHttpCallBack() {
            private boolean isCanceled = false;

            public void doInBackground(Integer... values) {
                int i = 1;
                while (i <= 50 && isCanceled == false) {
                    try {
                        Thread.sleep(100);
                        if (i == 50) {
                            mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
                            break;
                        }
                        i++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        mHandler.post(new Runnable() { public void run() { settingProgressDialog(false); } });
                        break;
                    }
                }
            }

            public void httpPostExecute(NetBean netBean) {
                isCanceled = true;
                settingProgressDialog(false);
                if (netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0) {
                    JSONObject tempObj = netBean.JsonObject;
                    // Every backslash-quote pair is removed from the raw response text before it
                    // is parsed again, so escaped quotes inside values disappear rather than
                    // staying escaped.
                    tempObj = FormatUtil.getJsObject(tempObj.toString().replace("\\\"", ""));

                    JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");

                    JSONArray dataObj = FormatUtil.getJsArray(tempObj, "data");
                    if (resultObj != null && resultObj.length() > 0 && dataObj != null && dataObj.length() > 0) {

                        String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
                        // On "000" the array becomes the shared country cache; the spinner is
                        // rebuilt only while the fragment is attached, since getActivity is null
                        // otherwise.
                        if (!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {
                            CommonConstant.MY_COUNTRY_CODE_JSONOBJECT = dataObj;
                            if (getActivity() != null) {
                                my_info_edit_country_spi.setAdapter(new SpinnerCountry2(getActivity(), android.R.layout.simple_spinner_item, dataObj));
                                // Reselects the profile's country in the new adapter; with no
                                // break, the last matching index wins, as in onCreateView.
                                for (int i = 0; i < dataObj.length(); i++) {
                                    if (mMyCountry.equals(FormatUtil.getJsString(FormatUtil.getJsObject(dataObj, i), "code", ""))) {
                                        my_info_edit_country_spi.setSelection(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void httpProgressUpdate(int value) {

            }
        });
        task.execute(new CountryListExcuteTask(getActivity()));
    }

    /**
     * Fades an image in over 500 ms the first time a given URI finishes loading. The list is
     * static and synchronized, so that URI is not animated again by any instance in the process.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
