/*
 * Shows notices as collapsible rows, each with a header holding the title and date, and a body.
 * The body is plain text, or text plus a picture when the contents hold a small JSON object.
 * getView binds every row in the closed state and puts a touch listener on the header that opens
 * or closes the body on each finger lift. The open state lives only in the views' visibility, so a
 * row bound again after scrolling comes back closed. Items are handed to RichListAdapter and read
 * back with getItem.
 */
package com.evsatia.mekong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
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

public class NoticeAdapter extends RichListAdapter{
	private Context ctx;
	int count = 0;
	int rowWid = 0;
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Fades a notice image in over 500 ms the first time its URI completes. The set of shown URIs
     * is static and shared by every NoticeAdapter.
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
	
	public NoticeAdapter(Context context, int layoutResourceId , JSONArray list, int rowWidth) {
		super(context, layoutResourceId, convertArrayList(list), rowWidth);
		this.rowWid = rowWidth;
	}
	
	/**
	 * Copies the elements into a new list in order. Any exception, such as the one from a null
	 * array, is ignored and the list read so far is returned, so null gives an empty list.
	 */
	public static ArrayList<JSONObject> convertArrayList(JSONArray objects){
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		
		try {
			for(int i=0; i < objects.length(); i++){
				list.add(objects.getJSONObject(i));
			}//end for
		} catch (Exception e) {
			
		}
		
		return list;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		final JSONObject tmpObj = getItem(position);
		final View item = getView(view);
		
		String title = FormatUtil.getJsString(tmpObj, "title", "");
		String contents = FormatUtil.getJsString(tmpObj, "contents", "");
		String putDate = FormatUtil.getJsString(tmpObj, "putdate", "");
		
		//set title
		final TextView titleText = (TextView)item.findViewById(R.id.notice_title_tv);
		titleText.setTypeface(CommonConstant.MY_KHMER_TYPE);
		titleText.setText(title);
		
		//set content
		final TextView content = (TextView)item.findViewById(R.id.notice_content_tv);
		final ImageView ivContent = (ImageView) item.findViewById(R.id.notice_content_iv);
		content.setTypeface(CommonConstant.MY_KHMER_TYPE);
		// The content and the image stay hidden until the row is opened, whatever state the row
		// view last had.
		ivContent.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
		
		//check whether content is image or text.
		if(contents.startsWith("{\"image\" : ") ){
			JSONObject imageTemp = FormatUtil.getJsObject(contents);
			String imagePath = FormatUtil.getJsString(imageTemp, "image", "");
			String contentText = FormatUtil.getJsString(imageTemp, "text", "");
		
			//set content text
			if( contentText != null && FormatUtil.isNullorEmpty(contentText) == false){
				content.setText(contentText);
			}else{
				content.setText("");
			}//end if
			
			//set image
			if( imagePath != null && FormatUtil.isNullorEmpty(imagePath) == false ){
				// Backslashes and double quotes are stripped before loading. IN_SAMPLE_POWER_OF_2
				// lets the loader decode the picture downsampled by a power of two toward the
				// view's size.
				imagePath = imagePath.replace("\\", "");  
				imagePath = imagePath.replace("\"", "");
				DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
				ImageLoader.getInstance().displayImage(imagePath, ivContent, displayImageOptions, animateFirstListener);
			}else{
				// Clears a picture left from the notice this view showed before.
				ivContent.setImageBitmap(null);
			}//end if
			
		}else{
			content.setText(contents);
			ivContent.setImageBitmap(null);
		}
		
		//set date
		TextView pDate = (TextView)item.findViewById(R.id.notice_registdt_tv);
		pDate.setTypeface(CommonConstant.MY_KHMER_TYPE);
		pDate.setText(putDate);
		
		//click image set.
		final ImageView arrow = (ImageView)item.findViewById(R.id.noticeArrow);
		// The arrow and header colour are reset on every bind because an opened row's view may be
		// reused for another notice.
		arrow.setImageResource(R.drawable.arrow_close);

		//toggling between open and close
		RelativeLayout head = (RelativeLayout)item.findViewById(R.id.head);
		head.setBackgroundColor(Color.parseColor( "#FFFFFF" ));
		// Returning true consumes every event on the header, so the header's own click handling
		// never runs and all state changes happen here.
		head.setOnTouchListener(new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
				// Pressing and dragging only set a white header and black title, and nothing opens
				// until the finger lifts.
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					v.setBackgroundColor( Color.parseColor( "#FFFFFF" ) );
					titleText.setTextColor( Color.parseColor( "#000000" ) );
					break;
				case MotionEvent.ACTION_CANCEL:
					if (content.getVisibility() == View.VISIBLE) {
					    	v.setBackgroundColor( Color.parseColor( "#FFFFFF" ) );
					    	titleText.setTextColor( Color.parseColor( "#000000" ) );
					    	
					} else {
					
							v.setBackgroundColor( Color.parseColor( "#FFFFFF" ) );	
					    	titleText.setTextColor( Color.parseColor( "#000000" ) );
					}
					break;
				// Each lift toggles the body, judged by the text view alone. An open body and its
				// image are hidden with a white header and the close arrow. Otherwise both are
				// shown with a #D5D5D5 header and the open arrow.
				case MotionEvent.ACTION_UP:
					if (content.getVisibility() == View.VISIBLE) {
						content.setVisibility(View.GONE);
						ivContent.setVisibility(View.GONE);
						v.setBackgroundColor(Color.parseColor( "#FFFFFF" ));
						arrow.setImageResource(R.drawable.arrow_close);
						titleText.setTextColor( Color.parseColor( "#000000" ) );
					
					} else {
						content.setVisibility(View.VISIBLE);
						ivContent.setVisibility(View.VISIBLE);
						v.setBackgroundColor(Color.parseColor( "#D5D5D5" ));	
						arrow.setImageResource(R.drawable.arrow_open);
						titleText.setTextColor( Color.parseColor( "#000000" ) );
					}
					break;
			}
						//tells the system that you have handled the touch event
			return true;
		}	
	});
	
	return item;
	}
}//end class
