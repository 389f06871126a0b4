/*
 * Shows a list of title and price rows built from a JSON array, one row per object. getView
 * inflates the row layout only when the recycled view is missing or was not inflated from that
 * layout. It caches both text views in a Holder tag and then writes the object's title and price
 * into them.
 */
package com.evsatia.mekong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evsatia.mekong.R;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.util.FormatUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InformationListAdapter extends ArrayAdapter<JSONObject>{
	private final Context cont;
	private ArrayList<JSONObject> item;

	public InformationListAdapter(Context context, int textViewResourceId,
			JSONArray objects) {
		// setArrayList runs twice, so the superclass and item hold separate lists of the same
		// objects; getView reads positions from item.
		super(context, textViewResourceId, setArrayList(objects));
		cont = context;
		item = setArrayList(objects);
	}

	/**
	 * Stops at the first element that is not a JSON object, prints the stack trace and keeps the
	 * rows read before it.
	 */
	private static ArrayList<JSONObject> setArrayList(JSONArray objects) {
		ArrayList<JSONObject> temp = new ArrayList<JSONObject>();
		try {
			for (int i = 0; i < objects.length(); i++) {
				temp.add(objects.getJSONObject(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Stays 0 within this class, so getView always fills in the row.
	 */
	private int flag = 0;
	
	/**
	 * Caches a row's two text views so rebinding a reused row skips findViewById.
	 */
	public class Holder {
		
		public TextView info_row_title = null;
		public TextView info_row_price = null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		JSONObject tempOb = item.get(position);
		Holder holder;
		
		// the layout id is stored as the view id to recognise reusable rows
		if(v == null || v.getId() != R.layout.row_information) {
		
			final LayoutInflater inflater = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_information, null);
			holder = new Holder();
			holder.info_row_title = (TextView)v.findViewById(R.id.info_row_title);
			holder.info_row_price = (TextView)v.findViewById(R.id.info_row_price);
			
			// The typeface is set only when a row is inflated, since a reused row keeps it.
			holder.info_row_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.info_row_price.setTypeface(CommonConstant.MY_KHMER_TYPE);
			
			v.setTag(holder);
			v.setId(R.layout.row_information);
		} else {
			holder = (Holder)v.getTag();
		}
		
		final String mTitle = FormatUtil.getJsString(tempOb, "title", "");
		// A missing price shows 0 rather than a blank.
		final String mPrice = FormatUtil.getJsString(tempOb, "price", "0");
		
		if(flag == 0){
		    
			// Empty values set empty text so a reused row drops the text of the row it showed
			// before.
			if (mTitle != null && !FormatUtil.isNullorEmpty(mTitle)) {
				holder.info_row_title.setText(mTitle);
			} else {
				holder.info_row_title.setText("");
			}
			
			if (mPrice != null && !FormatUtil.isNullorEmpty(mPrice)) {
				holder.info_row_price.setText(mPrice);
			} else {
				holder.info_row_price.setText("");
			}
			
		}
		
		return v;
	}
}
