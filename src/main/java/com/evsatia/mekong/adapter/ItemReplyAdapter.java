/*
 * Binds a list of comment JSON objects to rows showing a profile picture, name, text and edit
 * date. The constructor flattens the JSONArray into lists. getView reuses rows through a Holder
 * kept in each view's tag and refills every field on each call, so no recycled row keeps stale
 * data. Pictures load through the shared ImageLoader and fade in only on a URI's first display.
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

public class ItemReplyAdapter extends ArrayAdapter<JSONObject>{
	private final Context cont;
	/**
	 * Read by getView. It is built from the same array as the list handed to ArrayAdapter, which
	 * gives the row count, so both stay equal only while neither is changed.
	 */
	private ArrayList<JSONObject> item;
	
	private int flag = 0;
	 private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	    /**
	     * displayedImages is static to this nested class. It is separate from the other adapters'
	     * lists but shared by every ItemReplyAdapter, and it never drops a URI once its first load
	     * has faded in.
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
	public ItemReplyAdapter(Context c, int res, JSONArray val){
		
		super(c,res,setArrayList(val));
		cont = c;
		item = setArrayList(val);
		
		
	}
	
	/**
	 * Any exception is printed and stops the copy, leaving the elements read so far. That includes
	 * the one a null array raises on length(), so null yields an empty list and no rows.
	 */
	private static ArrayList<JSONObject> setArrayList(JSONArray objects){
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		
		try {
			for(int i=0; i < objects.length(); i++){
				list.add(objects.getJSONObject(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	public class Holder{
		public ImageView profileImageView = null;
		public TextView nameTextView = null;
		public TextView contentsTextView = null;
		public TextView editDtTextView = null;
	}//end class Holder
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject tempOb = this.item.get(position);
		Holder holder = null;
		
		View v = convertView;
		// Rows inflated here get the layout resource id as their view id, which tells them apart
		// from any other convertView; a view without that id is replaced by a new inflate.
		if( v != null && v.getId() == R.layout.row_board_detail){
			holder = (Holder)v.getTag();
		}else{
			LayoutInflater vi = (LayoutInflater)cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_board_detail, null);
			
			holder = new Holder();
			holder.profileImageView = (ImageView)v.findViewById(R.id.reply_prfl);
			holder.nameTextView = (TextView)v.findViewById(R.id.reply_userId);
			holder.contentsTextView = (TextView)v.findViewById(R.id.reply_content);
			holder.editDtTextView = (TextView)v.findViewById(R.id.reply_regDt);
			
			
			holder.nameTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.contentsTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.editDtTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
			
			v.setTag(holder);
			v.setId(R.layout.row_board_detail);
		}//end if
		
		if(flag == 0){
			
			String mContents, mName, mPrfUrl, mRegiDate;
			
			mContents = FormatUtil.getJsString(tempOb, "contents" , "");
			mName = FormatUtil.getJsString(tempOb, "name" , "");
			mPrfUrl = FormatUtil.getJsString(tempOb, "prflURL" , "");
			mRegiDate = FormatUtil.getJsString(tempOb, "editDt" , "");
			
			holder.profileImageView.setImageResource(R.drawable.default_pic_b);
			if( FormatUtil.isNullorEmpty(mPrfUrl)== false  ){
				mPrfUrl = mPrfUrl.replace("\\", "");  
				mPrfUrl = mPrfUrl.replace("\"", "");
				ImageLoader.getInstance().displayImage(mPrfUrl, holder.profileImageView, animateFirstListener);
			}//end if
			
			// Empty values clear a recycled row's previous text; an empty URL leaves the default
			// picture set above.
			if( FormatUtil.isNullorEmpty(mContents)== false){
					holder.contentsTextView.setText(mContents);
			}else{
				holder.contentsTextView.setText("");
			}//end if
			
			if( FormatUtil.isNullorEmpty(mName)== false){
				
					holder.nameTextView.setText(mName);
			}else{
				holder.nameTextView.setText("");
			}//end if
			
			if( FormatUtil.isNullorEmpty(mRegiDate)== false){
				
					holder.editDtTextView.setText(mRegiDate);
			}else{
				holder.editDtTextView.setText("");
			}//end if
		}//end if
		
		
		
		
		return v;
	}//end getView
	
	
}//end class ItemReplyAdapter
