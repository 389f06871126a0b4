/*
 * Shows a JSON array of country entries as spinner rows, each with a flag drawable and a country
 * name in the Khmer typeface and no price. Open-list rows use R.layout.spinner_country with
 * iv_country and tv_country. The closed selection uses R.layout.spinner_country2 with iv_country2
 * and tv_country2, so the view IDs each method looks up must match the layout it inflates. The
 * constructor builds the list twice, once for ArrayAdapter and once into item, which both row
 * methods read by position.
 */
package com.evsatia.mekong.base;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsatia.mekong.R;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.util.FormatUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpinnerCountry2 extends ArrayAdapter<JSONObject> {

	private final Context cont;
	private ArrayList<JSONObject> item;

	/**
	 * On the first failing element the stack trace is printed and the elements read so far are
	 * returned; a null array yields an empty list.
	 */
	private static ArrayList<JSONObject> setArrayList(JSONArray jsonArray) {
		final ArrayList<JSONObject> items = new ArrayList<JSONObject>();

		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				items.add(jsonArray.getJSONObject(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return items;
	}

	public SpinnerCountry2(final Context context, final int textViewResourceId,
			final JSONArray jsonArray) {
		super(context, textViewResourceId, setArrayList(jsonArray));
		cont = context;
		// item is a separate list from the adapter's own, and it is the one the row methods read.
		item = setArrayList(jsonArray);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		JSONObject tempOb = item.get(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(cont);
			convertView = inflater.inflate(R.layout.spinner_country,parent, false);
		}

		String fImag = FormatUtil.getJsString(tempOb, "image", "flag_kr.png");
		String fCountry = FormatUtil.getJsString(tempOb, "country", "Korea");
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_country);
		if (!FormatUtil.isNullorEmpty(fImag)) {
			// Every ".png" is stripped to form a drawable name, e.g. "flag_kr.png" becomes
			// "flag_kr"; getIdentifier gives 0 if no such drawable exists.
			fImag = fImag.replace(".png", "");
			int imgs = cont.getResources().getIdentifier(fImag, "drawable",cont.getPackageName());
			iv.setImageResource(imgs);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.tv_country);
		tv.setTypeface(CommonConstant.MY_KHMER_TYPE);
		if (!FormatUtil.isNullorEmpty(fCountry)) {
			tv.setText(fCountry);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}

		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject tempOb = item.get(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(cont);
			// This layout differs from the one used by getDropDownView; the lookups below use the
			// ...2 IDs that belong to it.
			convertView = inflater.inflate(R.layout.spinner_country2,parent, false);
		}

		String fImag = FormatUtil.getJsString(tempOb, "image", "flag_kr.png");
		String fCountry = FormatUtil.getJsString(tempOb, "country", "Korea");
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_country2);
		if (!FormatUtil.isNullorEmpty(fImag)) {
			fImag = fImag.replace(".png", "");
			int imgs = cont.getResources().getIdentifier(fImag, "drawable",cont.getPackageName());
			iv.setImageResource(imgs);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.tv_country2);
		// Typeface is set on each bind, since a recycled row may come back here.
		tv.setTypeface(CommonConstant.MY_KHMER_TYPE);
		if (!FormatUtil.isNullorEmpty(fCountry)) {
			tv.setText(fCountry);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		
		return convertView;
	}
}
