/*
 * Turns a JSON array of orders into list rows showing date, title, total price, status, an amount
 * still to pay and a thumbnail. The constructor copies the array into an ArrayList, and getView
 * takes the object at the position, reuses a row view that carries this layout's marker id or
 * inflates a new one with a Holder tag, then fills the held views from the object's fields. A
 * row's picture starts as a default drawable, and the shared ImageLoader is asked for it when a
 * URL is present.
 */
package com.evsatia.mekong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.evsatia.mekong.R;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistoryAdapter extends ArrayAdapter<JSONObject>{
	private final Context cont;
	/**
	 * getView reads rows from this list, not from the one given to the base adapter; both are
	 * separate ArrayLists built from the same array, so they must describe the same rows for
	 * positions to match.
	 */
	private ArrayList<JSONObject> item;
	
	public OrderHistoryAdapter(Context context, int resource, JSONArray objects) {
		super(context, resource, setArrayList(objects));
		this.cont = context;
		this.item = setArrayList(objects);
	}
	
	/**
	 * Copies the elements in order; a non-object element throws, ending the copy with the objects
	 * read so far, and a null array yields an empty list because the exception is caught as well.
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
		// The layout resource id is stored as the view's id to mark rows built here, so a
		// convertView from any other layout is dropped and a new row is inflated, while a marked
		// one reuses its Holder from the tag.
		if(v!=null && v.getId()==R.layout.row_order_history){
			holder = (Holder) v.getTag();
		}else{
			v = mInflater.inflate(R.layout.row_order_history, null);
			holder = new Holder();
			holder.order_history_row_img = (ImageView)v.findViewById(R.id.order_history_row_img);
			holder.order_history_row_date = (TextView)v.findViewById(R.id.order_history_row_date);
			holder.order_history_row_title = (TextView)v.findViewById(R.id.order_history_row_title);
			holder.order_history_row_money_topay = (TextView)v.findViewById(R.id.order_history_row_money_topay);
			holder.order_history_waiting_pay_title = (TextView)v.findViewById(R.id.order_history_waiting_pay_title);
			holder.order_history_waiting_pay_content = (TextView)v.findViewById(R.id.order_history_waiting_pay_content);
			
			holder.order_history_row_date.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.order_history_row_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.order_history_row_money_topay.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.order_history_waiting_pay_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.order_history_waiting_pay_content.setTypeface(CommonConstant.MY_KHMER_TYPE);
				
			v.setTag(holder);
			v.setId(R.layout.row_order_history);
		}
		
		String mPrice = FormatUtil.getJsString(tempOb, "price","0");
		String mRemain = FormatUtil.getJsString(tempOb, "remain","0");
		String mTitleImg = FormatUtil.getJsString(tempOb, "titleImg","");
		String mOrderDt = FormatUtil.getJsString(tempOb, "orderDt","");
		String mTitle = FormatUtil.getJsString(tempOb, "title","");
		String mStatus = FormatUtil.getJsString(tempOb, "status","");
		String mPayType = FormatUtil.getJsString(tempOb, "payType","0");
		
		//----------Order Date
		if(!FormatUtil.isNullorEmpty(mOrderDt)){
			holder.order_history_row_date.setText(mOrderDt);
		}else{
			holder.order_history_row_date.setText("");
		}
		
		//-----------Order Title 
		if(!FormatUtil.isNullorEmpty(mTitle)){
			holder.order_history_row_title.setText(mTitle);
		}else{
			holder.order_history_row_title.setText("");
		}
		
		//------------Order Price(Total)
		if(!FormatUtil.isNullorEmpty(mPrice)){
			holder.order_history_row_money_topay.setText("\uffe6 " + FormatUtil.makeComma(mPrice));
		}else{
			holder.order_history_row_money_topay.setText("");
		}
		//-----------Order Status
		if(!FormatUtil.isNullorEmpty(mStatus)){
			holder.order_history_waiting_pay_title.setText(mStatus);
		}else{
			holder.order_history_waiting_pay_title.setText("");
		}
		
		//------------Order Price Remain
		//If Remain's value is over 0, the remaining price is displayed
		//if remain value is 0, negative or not a number, nothing is displayed
		
		if(!FormatUtil.isNullorEmpty(mRemain)){
			// A remain that is not a plain integer, such as "1.5", "abc" or a value beyond the int
			// range, throws NumberFormatException and leaves iRemain at 0, which hides the amount.
			int iRemain=0;
			try{
				iRemain = Integer.parseInt(mRemain);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			// For example remain "15000" parses to 15000, so the text becomes the prefix plus
			// makeComma("15000") and is shown, while "0" or "-200" clear and hide it.
			if(iRemain > 0){
				holder.order_history_waiting_pay_content.setText("\uffe6 " + FormatUtil.makeComma(mRemain));
				holder.order_history_waiting_pay_content.setVisibility(View.VISIBLE);
			}else{
				holder.order_history_waiting_pay_content.setText("");
				holder.order_history_waiting_pay_content.setVisibility(View.GONE);
			}	
			//PayType 1 never displays the remaining price
			if(mPayType!=null && "1".equals(mPayType)) 
				holder.order_history_waiting_pay_content.setVisibility(View.GONE);
		}else{
			holder.order_history_waiting_pay_content.setText("");
			holder.order_history_waiting_pay_content.setVisibility(View.GONE);
		}
		// The default drawable is set first so a reused row does not keep the previous order's
		// picture while the new image loads or when there is no URL.
		holder.order_history_row_img.setImageResource(R.drawable.photo_default);
		if(!FormatUtil.isNullorEmpty(mTitleImg)){
			mTitleImg = mTitleImg.replace("\\", "");
			ImageLoader.getInstance().displayImage(mTitleImg, holder.order_history_row_img);
		}
		return v;
	}
	
	
	public class Holder{
		public ImageView order_history_row_img = null;
		public TextView order_history_row_date = null;
		public TextView order_history_row_title = null;
		public TextView order_history_row_money_topay = null;
		public TextView order_history_waiting_pay_title = null;
		public TextView order_history_waiting_pay_content = null;
	}
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Fades an image in over 500 ms the first time a URI finishes loading with a non-null bitmap;
	 * URIs are kept in a static list that only grows and is shared by every instance, so later
	 * loads of the same URI show without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
