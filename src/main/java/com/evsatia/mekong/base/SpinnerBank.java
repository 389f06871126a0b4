/*
 * Adapts an array of drawable names to a spinner with a logo and a name on each row. The closed
 * view uses spinner_country2 and the dropdown uses spinner_country, and both go through bindRow.
 * Names are taken from a parallel static array by position, so MY_BANK_NAME_ARRAY must be at least
 * as long as the banks array.
 */
package com.evsatia.mekong.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsatia.mekong.R;
import com.evsatia.mekong.constant.CommonConstant;

/**
 * Bank rows in CommonConstant.MY_BANK_ARRAY order: row i shows the logo drawable MY_BANK_ARRAY[i]
 * and the name MY_BANK_NAME_ARRAY[i], laid out like the country spinner's rows.
 */
public class SpinnerBank extends ArrayAdapter<String> {

	/**
	 * Used to inflate rows and to resolve drawable names.
	 */
	private final Context cont;

	public SpinnerBank(Context context, int textViewResourceId, String[] banks) {
		super(context, textViewResourceId, banks);
		cont = context;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindRow(position, convertView, parent, R.layout.spinner_country, R.id.iv_country, R.id.tv_country);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindRow(position, convertView, parent, R.layout.spinner_country2, R.id.iv_country2, R.id.tv_country2);
	}

	private View bindRow(int position, View convertView, ViewGroup parent, int layout, int imageId, int textId) {
		if (convertView == null) {
			// A recycled row is reused; a new one is inflated only when none is given. Passing
			// false lets the parent supply layout params without attaching the row.
			convertView = LayoutInflater.from(cont).inflate(layout, parent, false);
		}
		// The item string is looked up as a drawable name at run time. getIdentifier returns 0
		// when no drawable has that name.
		int logo = cont.getResources().getIdentifier(getItem(position), "drawable", cont.getPackageName());
		((ImageView) convertView.findViewById(imageId)).setImageResource(logo);
		TextView tv = (TextView) convertView.findViewById(textId);
		tv.setTypeface(CommonConstant.MY_KHMER_TYPE);
		// The same position indexes both arrays, so the logo and the name stay paired.
		tv.setText(CommonConstant.MY_BANK_NAME_ARRAY[position]);
		return convertView;
	}
}
