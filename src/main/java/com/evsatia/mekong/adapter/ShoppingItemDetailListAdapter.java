/*
 * Turns a JSON array of item-detail entries into rows that each may show an image, a text, both or
 * neither. The constructor copies the array into an ArrayList, and getView takes the object at the
 * position, reuses or inflates a row marked with the layout id, hides both views, then shows each
 * only when its field is present. Images go through the shared ImageLoader after a default
 * drawable is set.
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

public class ShoppingItemDetailListAdapter extends ArrayAdapter<JSONObject> {
	private final Context cont;
	/**
	 * getView reads rows from this list, built separately from the same array as the base
	 * adapter's list.
	 */
	private ArrayList<JSONObject> item;
	
	public ShoppingItemDetailListAdapter(Context context, int resource, JSONArray objects) {
		super(context, resource, setArrayList(objects));
		this.cont = context;
		this.item = setArrayList(objects);
	}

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
		if(v!=null && v.getId()==R.layout.row_item_detail){
			holder = (Holder) v.getTag();
		}else{
			v = mInflater.inflate(R.layout.row_item_detail, null);
			holder = new Holder();
			holder.item_detail_row_image1 = (ImageView)v.findViewById(R.id.item_detail_row_image1);
			
			holder.item_detail_row_text1 = (TextView)v.findViewById(R.id.item_detail_row_text1);
			
			holder.item_detail_row_text1.setTypeface(CommonConstant.MY_KHMER_TYPE);
			
			v.setTag(holder);
			v.setId(R.layout.row_item_detail);
		}
		
		// Both views are hidden up front so a reused row starts blank and only the fields present
		// in this entry are revealed.
		holder.item_detail_row_image1.setVisibility(View.GONE);
		holder.item_detail_row_text1.setVisibility(View.GONE);
			
		String mImg = FormatUtil.getJsString(tempOb, "itemImage","");
		String mText = FormatUtil.getJsString(tempOb, "itemText","");
		
	
		// The placeholder replaces any picture left from the row's earlier use before the new URL
		// is requested.
		holder.item_detail_row_image1.setImageResource(R.drawable.photo_default);
		if(!FormatUtil.isNullorEmpty(mImg)){
			holder.item_detail_row_image1.setVisibility(View.VISIBLE);
			mImg = mImg.replace("\\", "");
			ImageLoader.getInstance().displayImage(mImg, holder.item_detail_row_image1);
		}else{
			holder.item_detail_row_image1.setVisibility(View.GONE);
		}
		
		if(!FormatUtil.isNullorEmpty(mText)){
			holder.item_detail_row_text1.setText(mText);
			holder.item_detail_row_text1.setVisibility(View.VISIBLE);
		}else{
			// Text is cleared as well as hidden so a reused row holds no stale text.
			holder.item_detail_row_text1.setText("");
			holder.item_detail_row_text1.setVisibility(View.GONE);
		}
		return v;
	}
	
	public class Holder{
		public ImageView item_detail_row_image1 = null;
		public TextView item_detail_row_text1 = null;
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * On a completed non-null load, fades the image in over 500 ms only for a URI not yet in the
	 * static list, then records it, so repeat loads appear at once.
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
