/*
 * Base ArrayAdapter over JSONObject rows that remembers a layout id, inflates it for rows that
 * have no view to reuse, and can append a whole JSON array.
 */
package com.evsatia.mekong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichListAdapter extends ArrayAdapter<JSONObject> {
	protected int _layoutId;
	
	public RichListAdapter(Context context, int resource) {
		super(context, resource);
	}
	
	public RichListAdapter(Context context, int layoutId, ArrayList<JSONObject> list, @SuppressWarnings("unused") int width) {
		super(context, layoutId, list);
		
		_layoutId = layoutId;
	}
	
	public RichListAdapter(Context context, int layoutId, ArrayList<JSONObject> list) {
		super(context, layoutId, list);
		
		_layoutId = layoutId;
	}
	
	protected View getView(View convertView) {
		if(convertView == null) {
			convertView = View.inflate(getContext(), _layoutId, null);
		}
		
		return convertView;
	}
	
	/**
	 * Each element goes through ArrayAdapter.add one at a time; at a non-object element the loop
	 * stops and the elements before it stay added.
	 */
	public void add(JSONArray list) {
		try {
			for(int i = 0 ; i < list.length() ; i++)
				add(list.getJSONObject(i));
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
}
