/*
 * Drives a sign-up screen. onCreate fills the form from the device's Google accounts, the SIM line
 * number and a country list, then wires the terms popup, photo picker and submit button. On
 * submit, setFormData copies the fields into the shared Account and sets the password flag; the
 * click handler then checks those values and sends a parameter table to registerToServer, which
 * closes the screen when the server answers "000" or "101". A picked photo is shrunk to fit 128 by
 * 128, shown and uploaded on its own; its returned path reaches the form only if the upload
 * answers before submit. The terms text is read from assets by mHandler, through a message posted
 * when the popup opens.
 */
package com.evsatia.mekong;

import static com.evsatia.mekong.constant.CommonConstant.MY_COUNTRY_CODE_JSONOBJECT;
import static com.evsatia.mekong.constant.CommonConstant.MY_KHMER_TYPE;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.JSONParser;
import com.evsatia.mekong.base.SpinnerCountry2;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.RegisterExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.models.Account;
import com.evsatia.mekong.models.ApplicationInformation;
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
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

/**
 * State here is shared across callbacks. user collects form values and the upload result, and
 * googleAccounts must keep the same order as the email spinner's items.
 */
public class RegisterActivity extends Activity {
	
	/**
	 * Kept so settingProgressDialog can tell whether a dialog is already showing and dismiss the
	 * current one later.
	 */
	private Dialog _progressDialog = null;
	private DatabaseHandler mdb;
	/**
	 * Tag for the log lines written while reading the terms assets.
	 */
	private static final String TAG = "AssetReader";
	private TelephonyManager telManager;
	/**
	 * Rewritten by setFormData on every submit; prflURL is set only by the upload callback, so it
	 * survives resubmits.
	 */
	Account user;
	private RelativeLayout register_main_linear;
	private MyToast myToast = null;
	
    CheckBox checkbox1, checkbox2, checkbox3;
    
	private LinearLayout register_view_terms_linear;
	private TextView register_view_terms_txt;
	
	private View termsPopupView2;
	private PopupWindow termsPopup2;
	private TextView termsPopup_terms_txt11, termsPopup_terms_txt12;
	private ImageView register_profile_img;
	private EditText register_phone_input, register_name_input;
	private Spinner register_email_input, register_nation_input;
	private EditText register_pw_input, register_pw_confirm_input;
	private TextView register_checkbox1_txt, register_checkbox2_txt, register_checkbox3_txt;
	private TextView registerButton;
	private static final int PICK_FROM_ALBUM = 1;
	private Uri mImageCaptureUri;
    private static String imagePath;
    /**
     * Set only by setFormData and read right after it by the submit handler; false means the two
     * password boxes differed.
     */
    boolean passConfirmChk = false;

    /**
     * Rebuilt on each submit that passes every check.
     */
    private Hashtable<String, String> params;
    /**
     * Position i here is item i of the email spinner, which lets setFormData map the selected
     * position back to an address.
     */
    List<String> googleAccounts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		myToast = new MyToast(this);
    	
    	// Loads the typeface once, since many views below apply MY_KHMER_TYPE.
    	if(MY_KHMER_TYPE == null) {
    		FormatUtil.setKmerText(getBaseContext());
    	}
		
		mdb = new DatabaseHandler(this);
		// Read once at creation; the submit listener later takes its language for the "lang"
		// parameter.
		ApplicationInformation appInfo = mdb.getApplication();
		
		telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		user = new Account();

		googleAccounts = new ArrayList<String>();
	    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	    // Keeps only names shaped like email addresses on accounts of type "com.google". With
	    // none, the spinner is empty, the id stays empty and submit shows the fill-in toast.
	    for (android.accounts.Account account : AccountManager.get(this).getAccounts()) {
	        if (emailPattern.matcher(account.name).matches()) {			 
	            if(account.type.equals("com.google")) {
		            String possibleEmail = account.name;
		            googleAccounts.add(possibleEmail);
	            }
	        }
	    }

		register_main_linear = (RelativeLayout)findViewById(R.id.register_main_linear);
		termsPopupView2 = View.inflate(MainActivity.instance(), R.layout.popup_view_terms, null);
		termsPopup2 = new PopupWindow(termsPopupView2, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		termsPopup2.setAnimationStyle(-1);

        register_view_terms_linear = (LinearLayout)findViewById(R.id.register_view_terms_linear);
        register_view_terms_txt = (TextView) findViewById(R.id.register_view_terms_txt);
        register_view_terms_txt.setTypeface(MY_KHMER_TYPE);
        register_view_terms_txt.setText(FormatUtil.getLanguage(this, R.array.register_view_terms));
        register_view_terms_linear.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				viewMekongTerms();
			}
		});
		
		register_profile_img = (ImageView) findViewById(R.id.register_profile_img);
		register_phone_input = (EditText) findViewById(R.id.register_phone_input);
		register_name_input = (EditText) findViewById(R.id.register_name_input);
		register_email_input = (Spinner) findViewById(R.id.register_email_input);
		register_pw_input = (EditText) findViewById(R.id.register_pw_input);
        register_pw_confirm_input = (EditText) findViewById(R.id.register_pw_confirm_input);
        register_nation_input = (Spinner) findViewById(R.id.register_nation_input);

		registerButton = (TextView)findViewById(R.id.register_ok);
        checkbox1 = (CheckBox)findViewById(R.id.register_checkbox1);
        checkbox2 = (CheckBox)findViewById(R.id.register_checkbox2);
        checkbox3 = (CheckBox)findViewById(R.id.register_checkbox3);
        registerButton.setTypeface(MY_KHMER_TYPE);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, googleAccounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        register_email_input.setAdapter(adapter);
        SpinnerCountry2 countryAdapter = new SpinnerCountry2(this, android.R.layout.simple_spinner_item, MY_COUNTRY_CODE_JSONOBJECT);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        register_nation_input.setAdapter(countryAdapter);
        // Selects the entry whose code is "kr"; if several match, the last wins, and with no match
        // the spinner keeps its first item.
        for(int i = 0; i < MY_COUNTRY_CODE_JSONOBJECT.length(); i++) {
	        String tempCountryCode = FormatUtil.getJsString(FormatUtil.getJsObject(MY_COUNTRY_CODE_JSONOBJECT, i), "code", "");
	        if(!FormatUtil.isNullorEmpty(tempCountryCode)) {
	        	if(tempCountryCode.equals("kr")) {
			        register_nation_input.setSelection(i);
	        	}
	        }
        }

		register_profile_img.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				getPhotoGallery();
			}
		});

		registerButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				
				// Must run before the checks, since they read user and passConfirmChk as it just
				// set them.
				setFormData();
				// A password mismatch is reported first, even when other fields are empty. An
				// empty phone box never trips the next check, because setFormData fills in a
				// placeholder.
				if(!passConfirmChk) {
					myToast.showToast("Password different 1st and 2nd blank.");
				}
				else if (user.getUserId().isEmpty() || 
					user.getUserPw().isEmpty() ||
					user.getPhone().isEmpty() || 
					user.getName().isEmpty() || 
					user.getCountry().isEmpty() ) {
					myToast.showToast("Please fill in all blank.");
				}
				else {
					if(checkbox1.isChecked() && checkbox2.isChecked() && checkbox3.isChecked()) {

		                params = new Hashtable<String, String>();
		                params.clear();
		                params.put("userId", user.getUserId());
		                params.put("userPw", user.getUserPw());
		                params.put("phone", user.getPhone());
		                params.put("name", user.getName());
		                params.put("country", user.getCountry());
		                // The key is always sent: as an empty string when no upload has stored a
		                // profile URL.
		                if(!FormatUtil.isNullorEmpty(user.getPrflURL()))
		                	params.put("prflURL", user.getPrflURL());
		                else 
			                params.put("prflURL", "");
		                params.put("lang", appInfo.getLanguage());
		                params.put("push", "N");
						
						registerToServer(params);
					}
					else {

						// Shown when any of the three checkboxes is unchecked; nothing is sent.
						myToast.showToast(FormatUtil.getLanguage(RegisterActivity.this, R.array.my_info_check_all_to_register));
					}
				}
			}
		});
		
		register_checkbox1_txt = (TextView) findViewById(R.id.register_checkbox1_txt);
        register_checkbox2_txt = (TextView) findViewById(R.id.register_checkbox2_txt);
        register_checkbox3_txt = (TextView) findViewById(R.id.register_checkbox3_txt);
        register_checkbox1_txt.setTypeface(MY_KHMER_TYPE);
        register_checkbox2_txt.setTypeface(MY_KHMER_TYPE);
        register_checkbox3_txt.setTypeface(MY_KHMER_TYPE);
        register_checkbox1_txt.setText(FormatUtil.getLanguage(this, R.array.register_check_txt1));
        register_checkbox2_txt.setText(FormatUtil.getLanguage(this, R.array.register_check_txt2));
        register_checkbox3_txt.setText(FormatUtil.getLanguage(this, R.array.register_check_txt3));
        
        // Empty when the SIM reports no number, so the box starts blank and only shows its hint.
        String pNum = getMyPhoneNumberFromSim();
        register_phone_input.setText(FormatUtil.convertPhoneNumber(pNum));
        register_phone_input.setHint(FormatUtil.getLanguage(this, R.array.register_my_phone));
        register_name_input.setHint(FormatUtil.getLanguage(this, R.array.register_my_name));
        register_pw_input.setHint(FormatUtil.getLanguage(this, R.array.register_my_password));
        register_pw_confirm_input.setHint(FormatUtil.getLanguage(this, R.array.register_my_pass_confirm));
        registerButton.setText(FormatUtil.getLanguage(this, R.array.sign_up));
	}

	/**
	 * Shows the popup, then looks up its views; the message with what 800 is handled later by
	 * mHandler, which fills the two terms views. The close listener is replaced on every open.
	 */
	private void viewMekongTerms() {
		termsPopup2.showAtLocation(register_main_linear, Gravity.CENTER, 0, 0);

		termsPopup_terms_txt11 = (TextView) termsPopupView2.findViewById(R.id.poup_view_terms_terms1);
		termsPopup_terms_txt12 = (TextView) termsPopupView2.findViewById(R.id.poup_view_terms_terms2);
		termsPopup_terms_txt11.setTypeface(MY_KHMER_TYPE);
		termsPopup_terms_txt12.setTypeface(MY_KHMER_TYPE);
		
		TextView poup_view_terms_close_txt = (TextView)termsPopupView2.findViewById(R.id.poup_view_terms_close_txt);
		poup_view_terms_close_txt.setTypeface(MY_KHMER_TYPE);
		
		LinearLayout poup_view_terms_close_linear = (LinearLayout)termsPopupView2.findViewById(R.id.poup_view_terms_close_linear);
		
        // Posted after the two text views are assigned, so the handler's null checks pass by the
        // time it runs.
        Message msg = new Message();
        msg.what = 800;
        msg.arg1 = 1;
        mHandler.sendMessage(msg);
		poup_view_terms_close_txt.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_recharge_cash_recharge_close));
		poup_view_terms_close_linear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				termsPopup2.dismiss();
			}
		});
	}
	
    /**
     * Returns "" when the asset can't be opened, because result keeps its starting value.
     */
    private String getTerms(String file){  
        String result = "";  

        InputStream is = null;  
        AssetManager am = getResources().getAssets();  

        try {
        	is = am.open(file);  
            result = convertStreamToString(is);  
        } catch (IOException e) {  
            Log.d(TAG, e.getMessage());  
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {  
                Log.d(TAG, e.getMessage());  
                e.printStackTrace();
            }
        }
        
        return result;  
    }  

    /**
     * Copies the stream byte by byte into memory and decodes it with the platform default charset.
     * If a read fails part-way, the bytes read so far are returned.
     */
    private String convertStreamToString(InputStream is) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        int buff = 0;  

        try {
            while ((buff = is.read()) != -1) {  
                baos.write(buff);  
            }  
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());  
            e.printStackTrace();
        } finally {
            try {
            	baos.toString();  
                is.close();
            } catch (IOException e) {  
                Log.d(TAG, e.getMessage());  
                e.printStackTrace();
            }
        }  

        return baos.toString();  
    }  
    
	/**
	 * The chosen image comes back to onActivityResult under PICK_FROM_ALBUM.
	 */
	void getPhotoGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("vnd.android.cursor.dir/image");
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick is ignored, and only the PICK_FROM_ALBUM request is handled.
		if(resultCode != RESULT_OK) {
			return;
		}
		switch(requestCode) {
			case PICK_FROM_ALBUM: {
				mImageCaptureUri = data.getData();
				String mPath = getImagePath(mImageCaptureUri);

				// Stops without changing the profile when the picker's URI has no file path, or
				// when the file stays unreadable.
				mImageCaptureUri = mPath == null ? null : createSaveTmpFile(mPath);
				if (mImageCaptureUri == null) {
					return; // the picked image can't be read
				}
	            register_profile_img.setImageURI(mImageCaptureUri);
                // Either the original picture, when it already fit, or the resized copy made by
                // myDecodeFile.
                File copy_file = new File(mImageCaptureUri.getPath());

                // The upload runs now, apart from submit; only its server path is kept, in user.
                uploadImg(copy_file);
			}
		}

	}

	/**
	 * Polls readability at most ten times, 100 ms apart. wait counts 0 to 9 with a sleep each, and
	 * at 10 null is returned, so the limit is about one second. An interrupt ends the wait and
	 * decoding goes ahead anyway.
	 */
	private Uri createSaveTmpFile(String path) {
		Uri uri = null;
		File file= new File(path);

		try	{
			for (int wait = 0; !file.canRead(); wait++) {
				if (wait == 10) {
					return null; // still unreadable after a second
				}
				Thread.sleep(100);
				file= new File(path);
			}
		}
		catch(InterruptedException e) {
			e.printStackTrace();
		}

		// Bounds the stored picture to 128 by 128 pixels.
		String tempPath = myDecodeFile(path, 128, 128);

		file= new File(tempPath);
		uri = Uri.fromFile(file);
		return uri;
	}

    /**
     * Returns the original path when the decoded image already fits within the bounds, or when any
     * step throws, since Throwable is caught silently. Otherwise it returns a new file under
     * TMMFOLDER on external storage. Example: a 300x200 decode exceeds 128 and is scaled with FIT,
     * while a 100x80 decode returns path unchanged.
     */
    public  String myDecodeFile(String path,int DESIREDWIDTH, int DESIREDHEIGHT){
        String strMyImagePath = null;
        Bitmap scaledBitmap = null;
        try {
            // Part 1: Decode image
            Bitmap unscaledBitmap = ScalingUtilities.decodeFile(path, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);

            if (!(unscaledBitmap.getWidth() <= DESIREDWIDTH && unscaledBitmap.getHeight() <= DESIREDHEIGHT)) {
                // Part 2: Scale image
                scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);
            } else {
                // Nothing new is written in this case, so the decoded bitmap is freed and the
                // caller reuses the source file.
                unscaledBitmap.recycle();
                return path;
            }

            // Store to tmp file

            String extr = Environment.getExternalStorageDirectory().toString();
            File mFolder = new File(extr + "/TMMFOLDER");
            if (!mFolder.exists()) {
                mFolder.mkdir();
            }

            // A millisecond timestamp name gives each resized pick its own file.
            String s = System.currentTimeMillis() + ".png";

            File f = new File(mFolder.getAbsolutePath(), s);
            strMyImagePath = f.getAbsolutePath();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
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
     * Looks up the file path behind a content URI through the DATA column of the media provider.
     */
    public String getImagePath(Uri uri) {
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

        if (cursor == null || !cursor.moveToFirst()) {
            return null; // no row for this uri
        }
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        return columnIndex < 0 ? null : cursor.getString(columnIndex); // null: no data column (cloud or document providers)
    }

    /**
     * Sends the file as the "picture" part to SERVER_URL + "about/uploadProfileImage". Every
     * exception is only printed, so a failed upload leaves the profile URL as it was.
     */
    private void uploadImg(File img_file) {
        try{
            JSONParser jsonParser = new JSONParser(this);

            MultipartEntity mpEntity = new MultipartEntity();
            ContentBody cbFile = new FileBody(img_file, "images/png");

            mpEntity.addPart("picture", cbFile);

            // uploads in the background; the answer is read on the UI thread
            jsonParser.new BackGroundTask(CommonConstant.SERVER_URL + "about/uploadProfileImage", "UPLOAD", mpEntity) {
                @Override
                protected void onPostExecute(JSONObject jObject) {
                    super.onPostExecute(jObject);
                    try{
                        // On code "000", the returned relative path is joined to SERVER_URL: a
                        // path of "upload/a.png" becomes SERVER_URL + "upload/a.png".
                        if(jObject.getJSONObject("result").getString("code").equals("000")) {
                            user.setPrflURL(CommonConstant.SERVER_URL + jObject.getJSONObject("data").getString("path"));
                        }
                    }
                    catch (Exception e) { // a JSON error, or no answer (null)
                        e.printStackTrace();
                    }
                }
            }.execute();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
	/**
	 * Fills user from the views on each submit. The phone number passes through
	 * FormatUtil.removeSimbolToNumber, or becomes a placeholder when the box is empty. The country
	 * comes from the selected index, with "kr" when that entry lacks a code.
	 */
	private void setFormData() {
		if(register_phone_input != null && register_phone_input.getText() != null && !FormatUtil.isNullorEmpty(register_phone_input.getText().toString())) {
			String pNum = register_phone_input.getText().toString();
			pNum = FormatUtil.removeSimbolToNumber(pNum);
			user.setPhone(pNum);
		}
		else {
			user.setPhone("000-0000-0000");
		}
		user.setName(register_name_input.getText().toString());
		// An empty spinner reports a negative position, so the bounds check below keeps the get
		// call in range.
		int emailPosition = register_email_input.getSelectedItemPosition();
		// No Google account selected leaves the id empty
		if(emailPosition >= 0 && emailPosition < googleAccounts.size()) {
			user.setUserId(googleAccounts.get(emailPosition));
		}
		else {
			user.setUserId("");
		}
		// On a mismatch userPw keeps any earlier value, but the false flag stops the submit before
		// it is used.
		if(register_pw_input.getText().toString().equals(register_pw_confirm_input.getText().toString())) {
			user.setUserPw(register_pw_input.getText().toString());
			passConfirmChk = true;
		}
		else {
			passConfirmChk = false;
		}
		
		int selPostion = register_nation_input.getSelectedItemPosition();
		String countryCode = FormatUtil.getJsString(FormatUtil.getJsObject(MY_COUNTRY_CODE_JSONOBJECT, selPostion), "code", "kr");
		user.setCountry(countryCode);
	}
	
    /**
     * Keeps only the digits, drops a leading "82" and then prefixes "0" to a leading "10".
     * Example: "+82 10-1234-5678" gives "821012345678", then "1012345678", then "01012345678". A
     * null line number gives "".
     */
    private String getMyPhoneNumberFromSim() {
    	String reNumber = "";
    	String prePNumber = telManager.getLine1Number();
    	if(prePNumber == null) {
    		return reNumber;
    	}
    	
    	for(int i=0 ; i < prePNumber.length(); i++) {
    		String character = String.valueOf(prePNumber.charAt(i));
    		if(character.matches("[0-9]")) {
    			reNumber += character;
    		}
    	}
    	
    	if(reNumber.startsWith("82")) {
    		reNumber = reNumber.substring(2);
    	}
    	if(reNumber.startsWith("10")) {
    		reNumber = "0"+reNumber;
    	}
    	
    	return reNumber;
    }

    /**
     * true creates and shows a dialog only when none is showing, so repeated calls don't stack
     * dialogs; false dismisses the current one if it exists.
     */
    public void settingProgressDialog(boolean isView) {
        if (isView) {
            // 통신을 시작
            if (_progressDialog == null || !_progressDialog.isShowing()) {
                _progressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
                _progressDialog.setCancelable(true);
                _progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                _progressDialog.setContentView(R.layout.widget_progress_bar);
                ((TextView) _progressDialog.findViewById(R.id.txtProgress)).setText("wait");
                _progressDialog.show();
            }
        } else if (!isView) {
            // 통신을 종료
            if (_progressDialog != null) {
                _progressDialog.hide();
                _progressDialog.dismiss();
            }
        }
    }

    /**
     * Shows the progress dialog, then runs RegisterExcuteTask with the given table through
     * HttpAsyncTask; the callback below handles the server answer.
     */
    public void registerToServer(Hashtable<String, String> paramss) {

        settingProgressDialog(true);
        HttpAsyncTask asyncTask = new HttpAsyncTask(this, new IHttpCallBack() {

            // Set when the answer arrives, so the wait loop stops and does not hide the dialog a
            // second time.
            private boolean isCanceled = false;

            @Override
            public void doInBackground(Integer... arg) {
                // Waits up to 50 × 100 ms, about five seconds. If no answer has set isCanceled by
                // the 50th step, the dialog is hidden, and an interrupt hides it early.
                for (int i = 1; i <= 50; ++i) {
                    if (isCanceled == true) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        settingProgressDialog(false);
                        break;
                    }
                    if (i == 50) {
                        settingProgressDialog(false);
                    }
                }

            }

            @Override
            public void httpProgressUpdate(int p) {
            }

            @Override
            public void httpPostExecute(NetBean netBean) {
                isCanceled = true;
                settingProgressDialog(false);

                // A null bean, an empty JSON body or a missing "result" shows nothing; the dialog
                // is already gone.
                if (netBean != null) {
                    if (netBean.JsonObject != null &&
                            netBean.JsonObject.length() > 0) {
                        JSONObject result = FormatUtil.getJsObject(netBean.JsonObject, "result");
                        if (result != null && result.length() > 0) {
                            String resultCodeStr = FormatUtil.getJsString(result, "code", "");
                            String resultMessege = FormatUtil.getJsString(result, "message", "");
                            // "000" and "101" both show the server message, keep the password and
                            // close the screen. Any other code shows the message and leaves the
                            // form open for another try.
                            if (!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {

                                myToast.showToast(resultMessege);
                                CommonConstant.MY_PASSWORD = user.getUserPw(); // in memory only

                                finish();
                            } else if (!FormatUtil.isNullorEmpty(resultCodeStr) && "101".equals(resultCodeStr)) {

                                myToast.showToast(resultMessege);
                                CommonConstant.MY_PASSWORD = user.getUserPw(); // in memory only

                                finish();
                            } else {
                                myToast.showToast(resultMessege);
                            }
                        }

                    }
                }
            }
        });

        asyncTask.execute(new RegisterExcuteTask(this, paramss));		
    }
    
	/**
	 * Created with the default constructor on the thread that builds the activity, so message 800
	 * is handled on that thread's looper. It reads both terms assets and caps each view at 50000
	 * characters.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 800: {
					String termsRead1 = getTerms("terms1.txt");
					String termsRead2 = getTerms("terms2.txt");

					int maxLength = 50000;
					InputFilter[] fArray = new InputFilter[1];
					fArray[0] = new InputFilter.LengthFilter(maxLength);
					
					// Both views stay null until viewMekongTerms has run, which is why each is
					// checked first.
					if(termsPopup_terms_txt11 != null) {
						termsPopup_terms_txt11.setFilters(fArray);
						termsPopup_terms_txt11.setText(termsRead1);
					}
					if(termsPopup_terms_txt12 != null) {
						termsPopup_terms_txt12.setFilters(fArray);
						termsPopup_terms_txt12.setText(termsRead2);
					}
				}break;
			}
		}
	};
}
