/*
 * Log-in screen for the app. The email spinner lists the Google accounts found on the device, and
 * the password comes from a text field. The log-in button posts both to the server's signin
 * endpoint; on success it keeps the password in a static, broadcasts a signin intent, sets the
 * login flag and closes. A second button asks the server to mail the password to the selected
 * address, with a translucent progress dialog shown while that runs. Labels are localised through
 * `FormatUtil` and given the shared typeface, which `onCreate` creates first if it is still null.
 */
package com.evsatia.mekong;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsatia.mekong.base.JSONParser;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AbHttpExecuteTask;
import com.evsatia.mekong.common.network.commontask.EmailSendExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity  extends Activity{
	private LinearLayout btn_id_find_linear;
	private LinearLayout login_btn_linear;
	private LinearLayout login_register_linear;
	
	private TextView idFindButtonText;
	private TextView loginButton;
	private TextView registerButton;
	private TextView login_checkbox_txt;
	private TextView registerText;
	
	private CheckBox loginCheckbox;
	
	private EditText passwordTV;
	
	private Spinner emailSpin;
	
	/**
	 * Filled once in `onCreate` and used as the adapter's backing list, so a spinner position
	 * indexes it directly.
	 */
	List<String> googleAccounts;
	
	/**
	 * Stays null until the spinner reports a selection, and is sent in the signin request as it
	 * stands.
	 */
	String loginId;
	String password;
	
	private MyToast myToast = null;
	private static final String VIEW_NAME = "LoginActivity";
	private Dialog _progressDialog;
	/**
	 * Rebuilt on every password-mail click and passed to `sendMyPasswordToEmail`.
	 */
	private Hashtable<String, String> params;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_login);
        myToast = new MyToast(LoginActivity.this);
        // The typeface must exist before the `setTypeface` calls below read `MY_KHMER_TYPE`.
        if (CommonConstant.MY_KHMER_TYPE == null){
    		FormatUtil.setKmerText(getBaseContext());
    	}
        
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;

    	final Account[] accounts = AccountManager.get(this).getAccounts();
    	googleAccounts = new ArrayList<String>();
    	for (Account account : accounts) { 
    	    // Two filters apply: the name must match the email pattern and the type must be
    	    // "com.google". An account named "bob" of that type is skipped, and an email-named
    	    // account of another type is also skipped.
    	    if (emailPattern.matcher(account.name).matches()) 
    	    { 
    	        final String possibleEmail = account.name; 
    	        if(account.type.equals("com.google"))
    	        {
    	        	googleAccounts.add(possibleEmail); 
    	        }
    	    } 
    	} 
    	
    	login_register_linear = (LinearLayout)findViewById(R.id.login_register_linear);
    	btn_id_find_linear = (LinearLayout)findViewById(R.id.btn_id_find_linear);
    	login_btn_linear = (LinearLayout)findViewById(R.id.login_btn_linear);
    	
    	registerButton = (TextView)findViewById(R.id.login_register);
    	loginButton = (TextView)findViewById(R.id.login_btn);
    	idFindButtonText = (TextView)findViewById(R.id.btn_id_find);
    	registerText = (TextView)findViewById(R.id.login_register_text);
    	login_checkbox_txt = (TextView)findViewById(R.id.login_checkbox_txt);
    	
    	// Setting Text Type
    	registerButton.setTypeface(CommonConstant.MY_KHMER_TYPE);
    	loginButton.setTypeface(CommonConstant.MY_KHMER_TYPE);
    	idFindButtonText.setTypeface(CommonConstant.MY_KHMER_TYPE);
    	registerText.setTypeface(CommonConstant.MY_KHMER_TYPE);
    	login_checkbox_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
    	
    	loginCheckbox = (CheckBox)findViewById(R.id.login_checkbox);
    	loginCheckbox.setChecked(true);
    	
    	emailSpin = (Spinner)findViewById(R.id.login_id_input);
    	
        
    	passwordTV = (EditText)findViewById(R.id.login_pw_input);
    	passwordTV.setHint(FormatUtil.getLanguage(this, R.array.register_my_password));
    	// Set Text
    	registerButton.setText(FormatUtil.getLanguage(this, R.array.sign_up));
    	loginButton.setText(FormatUtil.getLanguage(this, R.array.category_log_in));
    	idFindButtonText.setText(FormatUtil.getLanguage(this, R.array.log_in_find_pass));
    	registerText.setText(FormatUtil.getLanguage(this, R.array.log_in_still_not_members));
    	login_checkbox_txt.setText(FormatUtil.getLanguage(this, R.array.auto_log_in));
    	
    	// Setting the spinners
    	// Synchronizing the account with google account    	
    	if(null != emailSpin)
    	{
    		ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, googleAccounts); 
    		emailAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
    		emailSpin.setAdapter(emailAdapter);
    		emailSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
						long id) {
					// Position is valid for `googleAccounts` because the adapter shows that same
					// list in the same order.
					loginId= googleAccounts.get(position); 
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
					
				}
        	});
    	}
		
    	login_register_linear.setOnClickListener(new View.OnClickListener() {

    		public void onClick(View view) {
    			Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
    			startActivity(intent);
    		}});
    	
    	login_btn_linear.setOnClickListener(new View.OnClickListener() {

    		public void onClick(View view) {
    			JSONParser parser = new JSONParser(LoginActivity.this);
    			List<NameValuePair> params = new ArrayList<NameValuePair>();
		    	params.add(new BasicNameValuePair("userId", loginId));
		    	
		    	// Reads the field at click time, so the request carries whatever is typed at that
		    	// moment.
		    	getPassword();
		    	
		    	params.add(new BasicNameValuePair("userPw", password));
		        
		    	// the request runs in the background; its answer is handled on the UI thread
		    	parser.new BackGroundTask(CommonConstant.SERVER_URL + "signin", "POST", params) {
		    		@Override
		    		protected void onPostExecute(JSONObject json) {
		    			super.onPostExecute(json);
					    	// A login succeeds only on a non-null JSON reply that
					    	// `parser.checkResult` accepts; anything else shows the failure toast.
					    	if (json !=null && parser.checkResult(json))
					    	{
		    		
					    		// kept in memory only, never written to the preferences
					    		CommonConstant.MY_PASSWORD = password;
		    		
					    		Intent intent = new Intent("com.evsatia.mekong.signin");
								intent.putExtra("signsuccess", true);
								sendBroadcast(intent);
					
								myToast.showToast(FormatUtil.getLanguage(LoginActivity.this, R.array.category_log_in));
					
								CommonConstant.MY_LOGIN_SUCCESS = true;
					
					    		LoginActivity.this.finish();
					    	}
					    	else
					    	{
					    		myToast.showToast("Log-in failed");
					    	}
		    		}
		    	}.execute();
    		}});
    	
    	btn_id_find_linear.setOnClickListener(new View.OnClickListener() {

    		public void onClick(View v) {
    			// The mail request is sent only when a selected, non-empty address exists;
    			// otherwise the cannot-send message is shown and no request starts.
    			if(emailSpin != null && emailSpin.getSelectedItem() != null && !FormatUtil.isNullorEmpty(emailSpin.getSelectedItem().toString())){
				    params = new Hashtable<String, String>();
					
					// The table was just created, so clearing it changes nothing.
					params.clear();
			        params.put("userId", emailSpin.getSelectedItem().toString());

					sendMyPasswordToEmail(params); 
				}else{
					myToast.showToast(FormatUtil.getLanguage(LoginActivity.this, R.array.my_info_can_not_send_password));
				}
		      
    		}});
		
    	
     }
    
    private void getPassword()
	{
		password = passwordTV.getText().toString();
	}
    
    private void sendMyPasswordToEmail(Hashtable<String, String> param)
	{
		// The dialog is shown before the task starts. It is hidden either by `httpPostExecute` or
		// by the fallback timer in `doInBackground`, whichever comes first.
		settingProgressDialog(true);
		
		HttpAsyncTask task = new HttpAsyncTask(this, new IHttpCallBack() {
			// Set by `httpPostExecute`, and volatile because the background loop reads it on
			// another thread to stop waiting.
			private volatile boolean isCanceled = false; 
	     	@Override
	     	public void doInBackground(Integer... arg) {
	     	// Fallback timer that sleeps 100 ms up to 50 times, about 5 seconds, then hides the
	     	// dialog on the UI thread. At i == 50 it hides the dialog and sets i to 51; the
	     	// increment makes it 52 and the loop ends. An interrupt hides the dialog and exits the
	     	// same way.
	     	int maxwork=50;
     		int i = 1;
     		while (i <= maxwork) {
			    	// Once the reply has arrived the flag is true and the loop breaks at once.
			    	if (!isCanceled) {
			         try {
			         		Thread.sleep(100);
			         		if (i == maxwork) {
			         			runOnUiThread(new Runnable() { public void run() { settingProgressDialog(false); } });
			         			i = maxwork + 1;
			         		}
			             } catch (InterruptedException e) {
			             	e.printStackTrace();
			             	runOnUiThread(new Runnable() { public void run() { settingProgressDialog(false); } });
			             	i = maxwork + 1;
			             }
			             i = i + 1;
			             continue;
					}
					break;
				}
	     	}
	     	
	     	@Override
	     	public void httpProgressUpdate(int value) {
	     	
	     	}
	     	
	     	@Override
	     	public void httpPostExecute(NetBean netBean) {
	     	
		     	this.isCanceled = true;
		     		
		     	settingProgressDialog(false);
		     	
		     	// Only a "result" object whose "code" is "000" counts as sent. A missing or empty
		     	// reply shows the cannot-send message, and an empty or absent "result" object
		     	// shows no toast at all.
		     	if (netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0)
		     	{
		     		JSONObject resultObj =  FormatUtil.getJsObject(netBean.JsonObject, "result");
		     		
		     		if (resultObj != null && resultObj.length() > 0)
		     		{
		     			String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
		     			
	     				if (!FormatUtil.isNullorEmpty(resultCodeStr) && ("000".equals(resultCodeStr)))
	     				{
	     					myToast.showToast(FormatUtil.getLanguage(LoginActivity.this, R.array.sent_pass_to_email));
	     				}
	     				else
	     				{
	     					myToast.showToast(FormatUtil.getLanguage(LoginActivity.this, R.array.my_info_can_not_send_password));
	     				}
					}
				}
		     	else
		     	{
		     		myToast.showToast(FormatUtil.getLanguage(LoginActivity.this, R.array.my_info_can_not_send_password));
		     	}
	     	
	     	} });
		
		// The `EmailSendExcuteTask` carries the userId table built by the click handler.
		task.execute(new AbHttpExecuteTask[] {new EmailSendExcuteTask(this, param)});	
	}

    /**
     * With true, a new dialog is built only when none is currently showing, so repeated calls do
     * not stack dialogs. With false, the current dialog, if any, is hidden and dismissed.
     */
    public void settingProgressDialog(boolean isView)
    {
		if (isView)
		{
			if (_progressDialog == null || !_progressDialog.isShowing()) {
				_progressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				_progressDialog.setCancelable(true);

				// Setting the Layout of the Dialog Instead of the Title Bar
				_progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				_progressDialog.setContentView(R.layout.widget_progress_bar);
				TextView text = (TextView) _progressDialog.findViewById(R.id.txtProgress);

				text.setText("wait");
				_progressDialog.show();
			}
		}
		else if (!isView)
		{
			if (_progressDialog != null){
				_progressDialog.hide();
				_progressDialog.dismiss();
			}
		}
    }
}
