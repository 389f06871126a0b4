/*
 * Shows a JSON array of shopping categories as rows that hold only the category title in the
 * shared typeface. The constructor copies the array into an ArrayList, and getView takes the
 * object at the position, reuses a row whose id matches the layout marker or inflates a new one
 * with a Holder tag, then writes the title when it is non-empty.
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

public class ShoppingCategoryAdapter extends ArrayAdapter<JSONObject> {

	private final Context cont;
	private ArrayList<JSONObject> item;

	/**
	 * Elements are copied in order; the first non-object element stops the copy and the rows read
	 * before it are kept.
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

	public ShoppingCategoryAdapter(Context context, int resource, JSONArray objects) {
		super(context, resource, setArrayList(objects));
		this.cont = context;
		this.item = setArrayList(objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject tempOb = this.item.get(position);
		View v = convertView;
		LayoutInflater mInflater = (LayoutInflater) this.cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Holder holder;
		// Only views marked with this layout's id are reused, since their tag holds this adapter's
		// Holder.
		if (v != null && v.getId() == R.layout.row_categories) {
			holder = (Holder) v.getTag();
		} else {
			v = mInflater.inflate(R.layout.row_categories, null);
			holder = new Holder();
			holder.category_adt_title = (TextView) v.findViewById(R.id.category_adt_title);
			holder.category_adt_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
			

			v.setTag(holder);
			v.setId(R.layout.row_categories);
		}

		String cateTitle = FormatUtil.getJsString(tempOb, "title", "");
		if (!FormatUtil.isNullorEmpty(cateTitle)) {
			holder.category_adt_title.setText(cateTitle);
		}
		
		
		return v;
	}

	public class Holder {
		public TextView category_adt_title = null;
	
	}

}
