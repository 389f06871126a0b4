/*
 * Builds rows for a list of recharge events from a JSON array, each showing a title and a text
 * body in the shared typeface. The constructor copies the array into an ArrayList, and getView
 * fetches the object at the position, reuses or inflates a row marked with the layout id, then
 * fills both text views while flag is 0.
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

public class ReChargeEventAdapter extends ArrayAdapter<JSONObject>{

	private final Context cont;
	private ArrayList<JSONObject> item;
	/**
	 * Row text is filled only while this is 0; otherwise getView returns the row with whatever it
	 * held before.
	 */
	private int flag=0;
	
	public ReChargeEventAdapter(Context context, int resource, JSONArray objects) {
		super(context, resource, setArrayList(objects));
		this.cont = context;
		this.item = setArrayList(objects);
	}
	
	/**
	 * Elements are taken in order, and a non-object element ends the copy with what was read so
	 * far.
	 */
	private static ArrayList<JSONObject> setArrayList(JSONArray objects){
		ArrayList<JSONObject> temp = new ArrayList<JSONObject>();
		try{
			for(int i = 0;i < objects.length();i++){
				temp.add(objects.getJSONObject(i));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject tempOb = this.item.get(position);
		View v = convertView;
		LayoutInflater mInflater = (LayoutInflater)this.cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Holder holder;
		if(v!=null && v.getId()==R.layout.row_event_list2){
			holder = (Holder) v.getTag();
		}else{
			v = mInflater.inflate(R.layout.row_event_list2, null);
			holder = new Holder();
			holder.recharge_event_row_text = (TextView)v.findViewById(R.id.recharge_event_row_text);
			holder.recharge_event_row_text_content = (TextView)v.findViewById(R.id.recharge_event_row_text_content);
			
			holder.recharge_event_row_text.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.recharge_event_row_text_content.setTypeface(CommonConstant.MY_KHMER_TYPE);
				
			v.setTag(holder);
			v.setId(R.layout.row_event_list2);
		}
		String mTitle = FormatUtil.getJsString(tempOb, "title","");
		String mContents = FormatUtil.getJsString(tempOb, "contents","");
		
		if(flag == 0){
			if(!FormatUtil.isNullorEmpty(mTitle)){
				holder.recharge_event_row_text.setText(mTitle);
			}else{
				holder.recharge_event_row_text.setText("");
			}
			if(!FormatUtil.isNullorEmpty(mContents)){
				// Contents beginning with {"image" : are shown as empty text rather than raw,
				// while any other non-empty contents are shown as they are.
				if(mContents.startsWith("{\"image\" : ")){
					holder.recharge_event_row_text_content.setText("");
				}else{
					holder.recharge_event_row_text_content.setText(mContents);
				}
			}
			else{
				holder.recharge_event_row_text_content.setText("");
			}
			
		}
		return v;
	}
	
	public class Holder{
		public TextView recharge_event_row_text = null;
		public TextView recharge_event_row_text_content = null;
	}

}
