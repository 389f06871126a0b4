/*
 * Turns a JSON array of country entries into spinner rows, each showing a flag drawable and a
 * country name in the shared Khmer typeface. The constructor flattens the array into a list twice:
 * once for ArrayAdapter and once into item, which both row methods read by position. The open list
 * (getDropDownView) fills a won-prefixed price and hides the shipping-countries label and its
 * container. The closed selection (getView) hides the price and shows that label with a localized
 * title instead. Both inflate R.layout.spinner_country and refill a recycled convertView when one
 * is given.
 */
package com.evsatia.mekong.base;

import android.content.Context;
import android.util.TypedValue;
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

public class SpinnerCountry extends ArrayAdapter<JSONObject> {

	private final Context cont;
	private ArrayList<JSONObject> item;

	/**
	 * Copies elements in order until the first failure; any exception is swallowed, so a null
	 * array gives an empty list and a non-object at index 2 of 4 keeps only indexes 0 and 1.
	 */
	private static ArrayList<JSONObject> setArrayList(JSONArray jsonArray) {
		final ArrayList<JSONObject> items = new ArrayList<JSONObject>();

		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				items.add(jsonArray.getJSONObject(i));
			}
		} catch (Exception e) {
		}

		return items;
	}

	public SpinnerCountry(final Context context, final int textViewResourceId, final JSONArray jsonArray) {
		super(context, textViewResourceId, setArrayList(jsonArray));
		cont = context;
		// Rows read from item, not from the list handed to super, so any change to the rows must
		// be made here as well as in the adapter's own list.
		item = setArrayList(jsonArray);
	}

	@Override
	public View getDropDownView(int position, View convertView,ViewGroup parent) {
		// position must be below item.size(), or get throws IndexOutOfBoundsException.
		JSONObject tempOb = item.get(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(cont);
			convertView = inflater.inflate(R.layout.spinner_country, parent,false);     
		}

		LinearLayout tv_ship_countries_linear = (LinearLayout)convertView.findViewById(R.id.tv_ship_countries_linear);
		ImageView iv = (ImageView)convertView.findViewById(R.id.iv_country);
		TextView tv = (TextView)convertView.findViewById(R.id.tv_country);
		TextView tvPrice = (TextView)convertView.findViewById(R.id.tv_price);
		TextView tv_ship_countries = (TextView)convertView.findViewById(R.id.tv_ship_countries);
		// Typefaces and text are set on every bind because a recycled convertView keeps whatever
		// the last row put there.
		tv.setTypeface(CommonConstant.MY_KHMER_TYPE);
		tvPrice.setTypeface(CommonConstant.MY_KHMER_TYPE);
		tv_ship_countries.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		// The third argument of each getJsString call is the fallback passed for that key.
		String fImag = FormatUtil.getJsString(tempOb, "image", "flag_kr.png");
		String fCountry = FormatUtil.getJsString(tempOb, "country", "Korea");
		String fPrice = FormatUtil.getJsString(tempOb, "price", "4000");
		if (!FormatUtil.isNullorEmpty(fImag)) {
			// Removes every ".png" in the name, so "flag_kr.png" becomes the resource name
			// "flag_kr"; getIdentifier returns 0 when no drawable has that name in this package.
			fImag = fImag.replace(".png", "");
			int imgs = cont.getResources().getIdentifier(fImag, "drawable", cont.getPackageName());
			iv.setImageResource(imgs);
		}
		if (!FormatUtil.isNullorEmpty(fCountry)) {
			tv.setText(fCountry);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		if (!FormatUtil.isNullorEmpty(fPrice)) {
			// The price is shown as given after the won sign, e.g. "4000" becomes "￦4000".
			tvPrice.setText("￦" + fPrice);
			tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}

		// Both the label and its container are hidden in open-list rows.
		tv_ship_countries.setVisibility(View.GONE);
		tv_ship_countries_linear.setVisibility(View.GONE);
		
		return convertView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject tempOb = item.get(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(cont);
			convertView = inflater.inflate(R.layout.spinner_country, parent,false);     
		}

		LinearLayout tv_ship_countries_linear = (LinearLayout)convertView.findViewById(R.id.tv_ship_countries_linear);
		ImageView iv = (ImageView)convertView.findViewById(R.id.iv_country);
		TextView tv = (TextView)convertView.findViewById(R.id.tv_country);
		TextView tvPrice = (TextView)convertView.findViewById(R.id.tv_price);
		TextView tv_ship_countries = (TextView)convertView.findViewById(R.id.tv_ship_countries);
		tv.setTypeface(CommonConstant.MY_KHMER_TYPE);
		tvPrice.setTypeface(CommonConstant.MY_KHMER_TYPE);
		tv_ship_countries.setTypeface(CommonConstant.MY_KHMER_TYPE);

		// Same lookup and fallbacks as getDropDownView, so a row reads the same values in both
		// places.
		String fImag = FormatUtil.getJsString(tempOb, "image", "flag_kr.png");
		String fCountry = FormatUtil.getJsString(tempOb, "country", "Korea");
		String fPrice = FormatUtil.getJsString(tempOb, "price", "4000");
		if (!FormatUtil.isNullorEmpty(fImag)) {
			fImag = fImag.replace(".png", "");
			
			int imgs = cont.getResources().getIdentifier(fImag, "drawable", cont.getPackageName());
			iv.setImageResource(imgs);
		}
		if (!FormatUtil.isNullorEmpty(fCountry)) {
			tv.setText(fCountry);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		if (!FormatUtil.isNullorEmpty(fPrice)) {
			tvPrice.setText("￦" + fPrice);
			tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}

		// The label gets its text from the order_detail_title_delivery_countries array through
		// FormatUtil.getLanguage with the adapter's context.
		tv_ship_countries.setText(FormatUtil.getLanguage(cont, R.array.order_detail_title_delivery_countries));
		// In the closed view the price text is filled but then hidden, and the shipping label's
		// container is made visible.
		tvPrice.setVisibility(View.GONE);
		tv_ship_countries_linear.setVisibility(View.VISIBLE);
		
		return convertView;
	}
}
