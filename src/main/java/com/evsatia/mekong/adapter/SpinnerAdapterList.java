/*
 * Renders one spinner row per JSON object, each with a flag drawable chosen by name, a display
 * name and a combo button image. Construction and row recycling follow the same pattern as
 * ShoppingListAdapter. The array is copied twice into separate lists, and a convertView is reused
 * only when its id equals the spinner layout resource id.
 */
package com.evsatia.mekong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsatia.mekong.R;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.util.FormatUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpinnerAdapterList extends ArrayAdapter<JSONObject> {

	private final Context cont;
	private ArrayList<JSONObject> item;
	
	/**
	 * Returns the objects read before the first failure, or an empty list when items is null.
	 */
	private static ArrayList<JSONObject> setArrayList(JSONArray items) { 
        ArrayList<JSONObject> temp = new ArrayList<JSONObject>();
        
        try {
        	for (int i = 0; i < items.length(); i++)
        		temp.add(items.getJSONObject(i));
        } catch (Exception e) {
			e.printStackTrace();
		}
        
        return temp;
    } 
	
	public SpinnerAdapterList(Context context, int textViewResourceId, JSONArray items) {
		super(context, textViewResourceId, setArrayList(items));
	    this.cont = context;
	    // A second, separate copy that getView reads; nothing in this class updates it after
	    // construction.
	    item = setArrayList(items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject tempOb = item.get(position);
	    View v = convertView;
	    Holder holder = null;
	    if (v != null && v.getId() == R.layout.spinner_adapter)
	        holder = (Holder) v.getTag();
		else {
	        LayoutInflater inflater =  (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = inflater.inflate(R.layout.spinner_adapter, null);
	        holder = new Holder();
	        holder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
	        holder.linearTitle = (LinearLayout) v.findViewById(R.id.linear_title);
	        holder.iv_flag  = (ImageView) v.findViewById(R.id.iv_flag);
	        holder.iv_button = (ImageView) v.findViewById(R.id.iv_button);
	        v.setTag(holder);
	        v.setId(R.layout.spinner_adapter);
	    }
	    
	  //Set Image
		holder.iv_button.setImageResource(R.drawable.combo);
		// The row whose index equals CommonConstant.LANGUAGE_TYPE_ID gets the highlighted button
		// image and every other row the plain one, so the array order must match the values that
		// constant takes.
		if (position == CommonConstant.LANGUAGE_TYPE_ID)
			holder.iv_button.setImageResource(R.drawable.combo_over);
		else
			holder.iv_button.setImageResource(R.drawable.combo);
		String flagStr 	= FormatUtil.getJsString(tempOb, "flag", "");
		String nameStr 	= FormatUtil.getJsString(tempOb, "name", "");
		if (flagStr != null && !FormatUtil.isNullorEmpty(flagStr)) {
			// Looks up a drawable whose resource name equals the flag string; getIdentifier
			// returns 0 when none exists, and the background is then left as it was.
			int img = cont.getResources().getIdentifier(flagStr, "drawable", cont.getPackageName());
			if (img>0)
				holder.iv_flag.setBackgroundResource(img);
		}
		//Set Name
		if(nameStr != null && !FormatUtil.isNullorEmpty(nameStr))
			holder.tvTitle.setText(nameStr);
	    return v;
	}
	/**
	 * Child views looked up once per inflated row and stored as that row's tag.
	 */
	public class Holder {
		public TextView tvTitle 				= null;
		public LinearLayout linearTitle 		= null;
		public ImageView iv_flag				= null;
		public ImageView iv_button				= null;
	}
}
