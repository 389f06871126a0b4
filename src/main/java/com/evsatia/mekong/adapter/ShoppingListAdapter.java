/*
 * Feeds a list view with one row per JSON object of a product array, showing title, highlight,
 * prices, subtitle and a remotely loaded title image. The constructor copies the JSONArray into
 * two separate ArrayLists. One goes to ArrayAdapter and one is kept in item, and add appends to
 * both so that getView, which reads item, stays in step with the count the adapter reports.
 * getView reuses a recycled row only when its id marks it as this row layout, and caches the row's
 * child views in a Holder stored as its tag.
 */
package com.evsatia.mekong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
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

public class ShoppingListAdapter extends ArrayAdapter<JSONObject> {

	private final Context cont;
	/**
	 * The copy of the rows that getView indexes; it is a different list object from the one the
	 * superclass holds, so every change must go to both.
	 */
	private ArrayList<JSONObject> item;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public ShoppingListAdapter(Context context, int textViewResourceId, JSONArray items) {
		// setArrayList runs twice here, giving the superclass and item equal but distinct lists.
		super(context, textViewResourceId, setArrayList(items));
	    this.cont = context;
	    item = setArrayList(items);
	}
	
	/**
	 * Copies each object of the array in order; if an element is not a JSONObject the loop stops
	 * there and the objects copied so far are returned, and a null array yields an empty list, so
	 * bad input shortens the list instead of failing construction.
	 */
	private static ArrayList<JSONObject> setArrayList(JSONArray items) { 
        ArrayList<JSONObject> temp = new ArrayList<JSONObject>();
        try {
        	for (int i = 0; i < items.length(); i++)
        		temp.add(items.getJSONObject(i));
        } catch (Exception e) {
			e.printStackTrace();
		}
        return temp;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject tempOb = item.get(position);
	    View v = convertView;
	    Holder holder = null;
	    // The row's id is set to the layout resource id below and used as a marker; a null
	    // convertView, or one without that id, is inflated fresh.
	    if (v != null && v.getId() == R.layout.row_shopping)
	        holder = (Holder) v.getTag();
		else {
	        LayoutInflater vi = (LayoutInflater) cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.row_shopping, null);
	        holder = new Holder();
	        holder.shopping_list_row_titleImage = (ImageView) v.findViewById(R.id.shopping_list_row_titleImage);
	        holder.shopping_list_row_title = (TextView) v.findViewById(R.id.shopping_list_row_title);
	        holder.shopping_list_row_highlight = (TextView) v.findViewById(R.id.shopping_list_row_highlight);
	        holder.shopping_list_row_originalPrice = (TextView) v.findViewById(R.id.shopping_list_row_originalPrice);
	        holder.shopping_list_row_price = (TextView) v.findViewById(R.id.shopping_list_row_price);
	        holder.shopping_list_row_sub_title = (TextView) v.findViewById(R.id.shopping_list_row_sub_title);
	        holder.shopping_list_row_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
	        holder.shopping_list_row_highlight.setTypeface(CommonConstant.MY_KHMER_TYPE);
	        holder.shopping_list_row_originalPrice.setTypeface(CommonConstant.MY_KHMER_TYPE);
	        holder.shopping_list_row_price.setTypeface(CommonConstant.MY_KHMER_TYPE);
	        holder.shopping_list_row_sub_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
	        v.setTag(holder);
	        // Marks the view for the check above; without it no row would ever be recognised for
	        // reuse and each would be re-inflated.
	        v.setId(R.layout.row_shopping);
	    }
	    
	 // Set Parse Data
	    String mTitle = FormatUtil.getJsString(tempOb, "title", ""); 
	    String mHighlight = FormatUtil.getJsString(tempOb, "highlight", "");
	    String o_price = FormatUtil.getJsString(tempOb, "originalPrice", "0");
	    String p_price = FormatUtil.getJsString(tempOb, "price", "0");
	    String mSubTitle = FormatUtil.getJsString(tempOb, "subTitle", "");
	    String mTitleImg = FormatUtil.getJsString(tempOb, "titleImg", "");
	    // Rows whose item has no title image show none of the item's fields; the else clears what
	    // a recycled row still shows of an earlier item.
	    if(!FormatUtil.isNullorEmpty(mTitleImg)) {
	    	// Every field writes either its value or empty text, because a recycled row may still
	    	// show an earlier item's values.
	    	if (!FormatUtil.isNullorEmpty(mTitle)) {
	    		holder.shopping_list_row_title.setText(mTitle);
	    		holder.shopping_list_row_title.setSelected(true);
	    	}
	        else
	        	holder.shopping_list_row_title.setText("");

	        if (!FormatUtil.isNullorEmpty(mHighlight))
	        	holder.shopping_list_row_highlight.setText(mHighlight);
	        else
	        	holder.shopping_list_row_highlight.setText("");
	        
	        // The strike-through flag is OR'd onto the current paint flags so that any other flags
	        // already set survive.
	        if(!FormatUtil.isNullorEmpty(o_price)) {
	        	holder.shopping_list_row_originalPrice.setPaintFlags(holder.shopping_list_row_originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        	// Shown as a currency sign, a space, then the number as formatted by
	        	// FormatUtil.makeComma.
	        	holder.shopping_list_row_originalPrice.setText("\uFFE6"+" "+FormatUtil.makeComma(o_price));
	        }
	        else
	        	holder.shopping_list_row_originalPrice.setText("");
	        
	        if (!FormatUtil.isNullorEmpty(p_price))
	        	holder.shopping_list_row_price.setText("\uFFE6"+" "+FormatUtil.makeComma(p_price));
	        else
	        	holder.shopping_list_row_price.setText("");
	        
	        if (!FormatUtil.isNullorEmpty(mSubTitle)) {
	        	holder.shopping_list_row_sub_title.setText(mSubTitle);
	        	// VISIBLE has to be set again here because a recycled row may have hidden its
	        	// subtitle for an earlier item.
	        	holder.shopping_list_row_sub_title.setVisibility(View.VISIBLE);
	        }
	        else {
	        	holder.shopping_list_row_sub_title.setText("");
	        	// GONE removes the subtitle from layout, so an empty one takes no space in the
	        	// row.
	        	holder.shopping_list_row_sub_title.setVisibility(View.GONE);
	        }
	        
	        // The placeholder is set first so a recycled row does not keep the previous item's
	        // picture while the new one loads.
	        holder.shopping_list_row_titleImage.setImageResource(R.drawable.photo_default);
	        if (!FormatUtil.isNullorEmpty(mTitleImg)) {
	        	// Strips every backslash, so an escaped value such as a\/b.jpg becomes a/b.jpg
	        	// before it is passed to the loader.
	        	mTitleImg = mTitleImg.replace("\\", "");
	        	ImageLoader.getInstance().displayImage(mTitleImg, holder.shopping_list_row_titleImage);
	        }
	    }
	    else {
	    	holder.shopping_list_row_title.setText("");
	    	holder.shopping_list_row_highlight.setText("");
	    	holder.shopping_list_row_originalPrice.setText("");
	    	holder.shopping_list_row_price.setText("");
	    	holder.shopping_list_row_sub_title.setText("");
	    	holder.shopping_list_row_titleImage.setImageResource(R.drawable.photo_default);
	    }
	    return v;
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by all adapters and safe to touch from loader
		 * callbacks; it only grows, by one entry per distinct URI.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The image fades in over 500 ms the first time its URI finishes loading; later
				// loads of the same URI appear without animation, and a null bitmap changes
				// nothing.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Keeps item in step with the superclass list; without the second add, getView would index
	 * past the end of item for the new row.
	 */
	@Override
	public void add(JSONObject object) {
	    super.add(object);
	    item.add(object);
	}
	
	/**
	 * Child views looked up once per inflated row and stored as that row's tag.
	 */
	public class Holder {
		public ImageView shopping_list_row_titleImage = null;
		public TextView shopping_list_row_title = null;
		public TextView shopping_list_row_highlight = null;
		public TextView shopping_list_row_originalPrice = null;
		public TextView shopping_list_row_price = null;
		public TextView shopping_list_row_sub_title = null;
	}
}
