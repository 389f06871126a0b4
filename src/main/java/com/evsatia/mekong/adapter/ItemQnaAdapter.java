/*
 * Binds a list of question JSON objects to rows showing the asker's picture, name, text and edit
 * date, plus an answer block shown only when the object holds a non-empty "reply" object. The
 * constructor flattens the JSONArray into lists. getView recycles rows through a Holder kept in
 * each view's tag and refills every field on each call, so nothing from a previous row survives.
 * Pictures load through the shared ImageLoader with a listener that fades an image in only the
 * first time its URI is shown.
 */
package com.evsatia.mekong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ItemQnaAdapter extends ArrayAdapter<JSONObject>{
	private final Context cont;
	/**
	 * Row data for getView. It is built from the same array as the list given to ArrayAdapter,
	 * which supplies the row count, so the two match only while neither is changed afterwards.
	 */
	private ArrayList<JSONObject> item;
	private int flag = 0;
	 private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	    /**
	     * Fades a loaded picture in over 500 ms the first time its URI completes, and does nothing
	     * for later loads of that URI. displayedImages is static, so every ItemQnaAdapter in the
	     * process shares it, and entries are never removed.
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
	public ItemQnaAdapter(Context c, int res, JSONArray val){

		super(c,res,setArrayList(val));
		cont = c;
		item = setArrayList(val);
	}
	
	/**
	 * Copies the elements into a new list in order. Any exception stops the copy and returns the
	 * elements read so far. That includes the one a null array throws on length(), so null gives
	 * an empty list.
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
	/**
	 * Child views looked up once per inflated row and stored as the row's tag, so a reused row
	 * skips findViewById and the typeface setup.
	 */
	public class Holder{
		public ImageView profileImageView = null;
		public TextView nameTextView = null;
		public TextView contentsTextView = null;
		public TextView editDtTextView = null;
		public TextView replyNameTextView = null;
		public TextView replyContentsTextView = null;
		public TextView replyEditDtTextView = null;
		public LinearLayout reply_reply_line_linear = null;
		public LinearLayout reply_reply_body_linear = null;
		
	}//end class Holder
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject tempOb = this.item.get(position);
		Holder holder = null;
		
		View v = convertView;
		// Inflated rows get the layout resource id as their view id (set below). This check uses
		// that id to recognise rows built here, and any other convertView is replaced by a fresh
		// inflate.
		if( v != null && v.getId() == R.layout.row_board_detail2){
			holder = (Holder)v.getTag();
		}else{
			LayoutInflater vi = (LayoutInflater)cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_board_detail2, null);
			
			holder = new Holder();
			holder.profileImageView = (ImageView)v.findViewById(R.id.reply_prfl);
			holder.nameTextView = (TextView)v.findViewById(R.id.reply_userId);
			holder.contentsTextView = (TextView)v.findViewById(R.id.reply_content);
			holder.editDtTextView = (TextView)v.findViewById(R.id.reply_regDt);
			
			holder.replyNameTextView = (TextView)v.findViewById(R.id.reply_reply_userId);
			holder.replyContentsTextView = (TextView)v.findViewById(R.id.reply_reply_content);
			holder.replyEditDtTextView = (TextView)v.findViewById(R.id.reply_reply_date);
			
			holder.nameTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.contentsTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.editDtTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);	
			holder.replyNameTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.replyContentsTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.replyEditDtTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
			
			holder.reply_reply_line_linear = (LinearLayout)v.findViewById(R.id.reply_reply_line_linear);
			holder.reply_reply_body_linear = (LinearLayout)v.findViewById(R.id.reply_reply_body_linear);
			
			v.setTag(holder);
			v.setId(R.layout.row_board_detail2);
		}//end if
		
		if(flag == 0){
			
			String mContents, mName, mPrfUrl, mRegiDate;
			
			mContents = FormatUtil.getJsString(tempOb, "contents" , "");
			mName = FormatUtil.getJsString(tempOb, "name" , "");
			mPrfUrl = FormatUtil.getJsString(tempOb, "prflURL" , "");
			mRegiDate = FormatUtil.getJsString(tempOb, "editDt" , "");
			
			//대답..
			JSONObject replyObj = FormatUtil.getJsObject(tempOb, "reply");
			
			
			
			// Reset before any load starts, so a reused row does not show the previous row's photo
			// while the new one downloads.
			holder.profileImageView.setImageResource(R.drawable.default_pic_b);
			if( FormatUtil.isNullorEmpty(mPrfUrl)== false  ){
				mPrfUrl = mPrfUrl.replace("\\", "");  
				mPrfUrl = mPrfUrl.replace("\"", "");
				ImageLoader.getInstance().displayImage(mPrfUrl, holder.profileImageView, animateFirstListener);
			}
			
			// An empty value clears its text and an empty URL leaves the default picture, so a
			// recycled row shows nothing of the previous row.
			if( FormatUtil.isNullorEmpty(mContents)== false){
				
					holder.contentsTextView.setText(mContents);
			}else{
				holder.contentsTextView.setText("");
			}
			
			if( FormatUtil.isNullorEmpty(mName)== false){
	
					holder.nameTextView.setText(mName);
			}else{
				holder.nameTextView.setText("");
			}
			
			if( FormatUtil.isNullorEmpty(mRegiDate)== false){
				
					holder.editDtTextView.setText(mRegiDate);
			}else{
				holder.editDtTextView.setText("");
			}
			
			// Both answer layouts are hidden first, so a row without an answer never keeps the
			// block of the row this view showed last.
			holder.reply_reply_line_linear.setVisibility(View.GONE);
			holder.reply_reply_body_linear.setVisibility(View.GONE);
			
			if( replyObj != null ){
				// A "reply" object with no keys, such as {}, counts as no answer and leaves the
				// block hidden. The answer text views are filled only here, so a hidden block may
				// still hold older, unseen text.
				if( replyObj.length() > 0 ){
					holder.reply_reply_line_linear.setVisibility(View.VISIBLE);
					holder.reply_reply_body_linear.setVisibility(View.VISIBLE);
					
					
					
					String replyPrflUrl = FormatUtil.getJsString(replyObj, "prflURL" , "");
					String replyDate = FormatUtil.getJsString(replyObj, "editDt" , "");
					String replyContents = FormatUtil.getJsString(replyObj, "contents" , "");
					String replyName = FormatUtil.getJsString(replyObj, "name" , "");
					
					// Like the post fields, reply fields are cleared when empty, so no previous
					// reply text survives reuse.
					if( FormatUtil.isNullorEmpty(replyDate) == false ){
						holder.replyEditDtTextView.setText(replyDate);
					}else{
						holder.replyEditDtTextView.setText("");
					}
					
					if( FormatUtil.isNullorEmpty(replyContents) == false ){

						holder.replyContentsTextView.setText(replyContents);
					}else{
						holder.replyContentsTextView.setText("");
					}
					
					if( FormatUtil.isNullorEmpty(replyName) == false ){
						holder.replyNameTextView.setText(replyName);
					}else{
						holder.replyNameTextView.setText("");
					}
				}
			}
			
		}//end if
		
		
		
		
		return v;
	}//end getView
}
