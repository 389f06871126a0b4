/*
 * Lists detail entries from a JSON array, each row showing an image, a text, both or neither,
 * depending on which of the image and text keys are non-empty. Rows are inflated only when needed,
 * recognised by the layout id stored as the view id, and their views are cached in a Holder tag.
 * Images load through Universal Image Loader with a listener that fades each URI in only on its
 * first load.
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

public class ItemDetailAdapter extends ArrayAdapter<JSONObject>{
	
	private final Context cont;
	private ArrayList<JSONObject> item;

	public ItemDetailAdapter(Context context, int textViewResourceId,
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
	 * Stays 0 within this class, so getView always binds the row.
	 */
	private int flag = 0;
	
	/**
	 * Caches a row's image and text views so rebinding a reused row skips findViewById.
	 */
	public class Holder {
		
		public ImageView shopping_detail_row_img = null;
		public TextView shopping_detail_row_txt = null;
	}
	
	/**
	 * One listener serves every image this adapter loads, sharing a static record of URIs already
	 * faded in.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		JSONObject tempOb = item.get(position);
		Holder holder;
		
		// the layout id is stored as the view id to recognise reusable rows
		if(v == null || v.getId() != R.layout.row_shopping_detail) {
		
			final LayoutInflater inflater = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_shopping_detail, null);
			holder = new Holder();
			holder.shopping_detail_row_img = (ImageView)v.findViewById(R.id.shopping_detail_row_img);
			holder.shopping_detail_row_txt = (TextView)v.findViewById(R.id.shopping_detail_row_txt);
			holder.shopping_detail_row_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
			v.setTag(holder);
			v.setId(R.layout.row_shopping_detail);
		} else {
			holder = (Holder)v.getTag();
		}
		
		if(flag == 0){
			
			String detailImage = FormatUtil.getJsString(tempOb, "image", "");
			String detailText = FormatUtil.getJsString(tempOb, "text", "");
			
			// Both views start hidden on each bind, so a reused row shows only what the current
			// entry has.
			holder.shopping_detail_row_img.setVisibility(View.GONE);
			holder.shopping_detail_row_txt.setVisibility(View.GONE);
			
			// image
			if (detailImage != null && !FormatUtil.isNullorEmpty(detailImage)) {
				
				// Removes every backslash and double quote, so an escaped path such as a\/b.jpg
				// becomes a/b.jpg.
				detailImage = detailImage.replace("\\", "").replace("\"", "");
				// No DisplayImageOptions are passed, so the loader's configured defaults apply;
				// the view is made visible at once, before the bitmap may have loaded.
				ImageLoader.getInstance().displayImage(detailImage, holder.shopping_detail_row_img, animateFirstListener);
				holder.shopping_detail_row_img.setVisibility(View.VISIBLE);
				
			} else {
				holder.shopping_detail_row_img.setVisibility(View.GONE);
			}
			
			// text
			if (detailText != null && !FormatUtil.isNullorEmpty(detailText)) {
				holder.shopping_detail_row_txt.setText(detailText);
				holder.shopping_detail_row_txt.setVisibility(View.VISIBLE);
			} else {
				holder.shopping_detail_row_txt.setVisibility(View.GONE);
			}
						
		}
		
		return v;
	}
	
	
	/**
	 * Separate from EventAdapter's listener and with its own static record, so a URI shown in both
	 * lists fades in once in each.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    /**
	     * Static, so all instances share one record; the synchronizedList wrapper synchronizes
	     * each single call on it.
	     */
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
