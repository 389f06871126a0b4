/*
 * Shows a language picker dialog built from the usable-language string array. Tapping an entry
 * maps that name to its index in the full language array and stores the index in the shared
 * `CommonConstant.LANGUAGE_TYPE_ID`. It then refreshes the shared typeface, saves the matching
 * `my_language` value to the database, closes this screen and opens `IntroActivity`. The dialog is
 * kept in a field so that the click handler can dismiss it.
 */
package com.evsatia.mekong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.evsatia.mekong.adapter.SpinnerAdapterList;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.util.FormatUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguaageSelectActvity extends Activity {
	private DatabaseHandler mdb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_lang);
		
		if (CommonConstant.MY_KHMER_TYPE == null){
    		FormatUtil.setKmerText(getBaseContext());
    	}
		
		mdb = new DatabaseHandler(this);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		   
		String[] usables = getResources().getStringArray(R.array.usableArray);
		String[] total = getResources().getStringArray(R.array.langageArray);
		
		JSONArray langArray = new JSONArray();
		
		for (int i = 0; i < usables.length; i++) {
			try {
				JSONObject langTempObj = new JSONObject();
				// Flag names are "flag_0" followed by the row index, so rows 0 and 3 give
				// "flag_00" and "flag_03", while a tenth usable language would give "flag_09".
				langTempObj.put("flag", "flag_0"+i);
				langTempObj.put("sort", i+"");
				langTempObj.put("name", usables[i]);
				
				langArray.put(i, langTempObj);

			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			if (usables[i].equals(total[CommonConstant.LANGUAGE_TYPE_ID]))
			{
			}
		}
		
		SpinnerAdapterList spinnerAdapterList = new SpinnerAdapterList(this, R.layout.spinner_adapter, langArray);
		
		alert.setAdapter(spinnerAdapterList,  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				_alertDialog.dismiss();
				
				String[] _usables = getResources().getStringArray(R.array.usableArray);
				String[] _total = getResources().getStringArray(R.array.langageArray);
				
				// The chosen usable name is matched by string equality against every entry of the
				// full array, and the last matching index is the one kept.
				for (int i = 0; i < _total.length; i++) {
					if (_total[i].equals(_usables[which]))
					{
			    		CommonConstant.LANGUAGE_TYPE_ID = i;
			    		
			    		FormatUtil.setKmerText(getBaseContext());
					}
				}
				
				final String[] myLanguages = getResources().getStringArray(R.array.my_language);
				
				// `my_language` is indexed by the position in the full language array, so it must
				// list its entries in the same order as `langageArray`.
				mdb.updateApplicationLanguage(myLanguages[CommonConstant.LANGUAGE_TYPE_ID]);
				
				LanguaageSelectActvity.this.finish();
				
				 Intent nIntent = new Intent(LanguaageSelectActvity.this,IntroActivity.class);
				 LanguaageSelectActvity.this.startActivity(nIntent);
			}
		});
		
		 
		  // Showing Alert Message
		  _alertDialog = alert.show();
	}

	 /**
	  * Assigned from `alert.show()` at the end of `onCreate`, and read later only inside the click
	  * handler.
	  */
	 private AlertDialog _alertDialog;
	 
	 
}
