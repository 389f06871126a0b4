/*
 * Adapts a JSON array of delivery addresses for a Spinner. The array is copied into a list of
 * JSONObjects. The closed spinner shows only a localized label, while each drop-down row shows the
 * entry's receiver name and shipping address. Both views inflate spinner_address and reuse
 * convertView through a Holder kept in the view's tag.
 */
package com.evsatia.mekong.base;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsatia.mekong.R;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.util.FormatUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpinnerAddress extends ArrayAdapter<JSONObject> {

	private final Context cont; // context.
	/**
	 * A second list built from the same array as the one given to the superclass; rows are read
	 * from this copy, so the two must stay in step.
	 */
	private ArrayList<JSONObject> item;

	public class Holder {
		public TextView tvName = null;
		public TextView tvAddress = null;
		/**
		 * Filled only by getView.
		 */
		public LinearLayout linear_address = null;
	}

	/**
	 * Copies the array's objects into a new list; a failure part way returns the objects read so
	 * far, and a null array throws inside the try, so an empty list comes back.
	 */
	private static ArrayList<JSONObject> setArrayList(JSONArray jArray) {
		ArrayList<JSONObject> temp = new ArrayList<JSONObject>();
		try {
			for (int i = 0; i < jArray.length(); i++) {
				temp.add(jArray.getJSONObject(i));
			}

			return temp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public SpinnerAddress(Context context, int textViewResourceId,
			JSONArray jArray) {
		// setArrayList is static so it can run before super; it runs again below to fill item.
		super(context, textViewResourceId, setArrayList(jArray));
		this.cont = context;
		item = setArrayList(jArray);
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		JSONObject tempOb = item.get(position);

		View v = convertView;
		Holder holder;
		String mReceiver, mAddress;

		// Recycling view
		if (v == null || v.getId() != R.layout.spinner_address) {
			LayoutInflater inflater = (LayoutInflater) cont
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.spinner_address, null);

			holder = new Holder();

			holder.tvName = (TextView) v.findViewById(R.id.tv_name);
			holder.tvAddress = (TextView) v.findViewById(R.id.tv_address);

			holder.tvName.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.tvAddress.setTypeface(CommonConstant.MY_KHMER_TYPE);
			v.setTag(holder);
			v.setId(R.layout.spinner_address);
		} else
			holder = (Holder) v.getTag();

		// Sizes are applied on every bind, not only at inflation, so recycled views get them too.
		holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
		holder.tvAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);

		holder.tvName.setText(FormatUtil.getLanguage(cont,
				R.array.order_delivery_history));

		holder.tvAddress.setVisibility(View.GONE);

		// Missing keys give "" as the default, so an entry without "receiver" shows a blank name
		// in place of the label.
		mReceiver = FormatUtil.getJsString(tempOb, "receiver", "");
		mAddress = FormatUtil.getJsString(tempOb, "shipAddr", "");

		if (!FormatUtil.isNullorEmpty(mReceiver)) {

			holder.tvName.setText(mReceiver);
			
		} else {
			holder.tvName.setText("");
		}
		if (!FormatUtil.isNullorEmpty(mAddress)) {
			
			holder.tvAddress.setText(mAddress);
		} else {
			holder.tvAddress.setText("");
		}

		// The address line is shown again after being hidden above, so every drop-down row has
		// one, blank when "shipAddr" is absent.
		holder.tvAddress.setVisibility(View.VISIBLE);

		return v;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject tempOb = item.get(position);

		View v = convertView;
		Holder holder;

		// Recycling view
		if (v == null || v.getId() != R.layout.spinner_address) {
			LayoutInflater inflater = (LayoutInflater) cont
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.spinner_address, null);

			holder = new Holder();
			holder.tvName = (TextView) v.findViewById(R.id.tv_name);
			holder.tvAddress = (TextView) v.findViewById(R.id.tv_address);
			holder.linear_address = (LinearLayout) v
					.findViewById(R.id.linear_address);
			holder.tvName.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.tvAddress.setTypeface(CommonConstant.MY_KHMER_TYPE);
			v.setTag(holder);
			v.setId(R.layout.spinner_address);

		} else
			holder = (Holder) v.getTag();

		holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
		holder.tvAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);

		holder.tvName.setText(FormatUtil.getLanguage(cont,
				R.array.order_delivery_history));

		holder.tvAddress.setVisibility(View.GONE);
		// The closed spinner shows only the label; the address fields stay hidden whichever entry
		// is selected.
		holder.linear_address.setVisibility(View.GONE);

		if (item.size() == 0) {
			holder.tvName.setText("없음");
		}

		return v;

	}

}
