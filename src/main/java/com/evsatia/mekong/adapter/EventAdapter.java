/*
 * Binds event rows from a JSON array into rows that open and close, each row's body being plain
 * text, an image with optional text, or an HTML page in a web view. getView reads title, contents
 * and putdate from the row's object and picks the body form from the start of contents. It resets
 * the row to closed and attaches a touch listener on the head that toggles it open or closed. The
 * listener uses the web view's content description to remember whether the row holds HTML. Images
 * load through Universal Image Loader, with a listener shared by all instances that fades each URI
 * in only the first time it loads.
 */
package com.evsatia.mekong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class EventAdapter extends RichListAdapter {

	private Context ctx;
	
	int count = 0;
	int rowWid = 0;
	/**
	 * One listener serves every image this adapter loads; its record of shown URIs is static, so
	 * every EventAdapter shares it.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * The array is converted before super runs, since the superclass takes a list; rw is forwarded
	 * and also kept in rowWid.
	 */
	@SuppressWarnings("deprecation")
	
	public EventAdapter(Context context, int textViewResourceId, JSONArray objects, int rw) {
		super(context, textViewResourceId, convertArrayList(objects), rw);
		ctx = context;
		rowWid = rw;
	}

	/**
	 * Copies the elements in order into a new list. If an element is not a JSON object, the
	 * exception is swallowed and only the elements before it remain, e.g. [{a},{b},7,{c}] yields
	 * two rows. A null array also ends inside the try, giving an empty list.
	 */
	public static ArrayList<JSONObject> convertArrayList(JSONArray objects) {
		ArrayList<JSONObject> temp = new ArrayList<JSONObject>();
		try{
			for(int i = 0; i < objects.length();i++) temp.add(objects.getJSONObject(i));
		}catch(Exception ex){}
		return temp;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final JSONObject tmpObj = getItem(position);
		
		View item = getView(convertView);
		
		// Missing keys fall back to empty strings, so an event without contents takes the
		// plain-text branch with blank text.
		final String title = FormatUtil.getJsString(tmpObj, "title", "");
		final String contents = FormatUtil.getJsString(tmpObj, "contents", "");
		
		final String putDate = FormatUtil.getJsString(tmpObj, "putdate", "");
		
		final TextView titleText = (TextView)item.findViewById(R.id.event_title_tv);
		titleText.setTypeface(CommonConstant.MY_KHMER_TYPE);
		titleText.setText(title);
		
		final TextView content = (TextView)item.findViewById(R.id.event_content_tv);
		final ImageView ivContent = (ImageView)item.findViewById(R.id.event_content_iv);
		content.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		final LinearLayout event_content_webview_linear = (LinearLayout)item.findViewById(R.id.event_content_webview_linear); 
		// Every bind starts closed: the web view container, the text and the image hidden, and no
		// html mark, whatever state the row view last had.
		event_content_webview_linear.setVisibility(View.GONE);
		
		final WebView event_content_webview = (WebView)item.findViewById(R.id.event_content_webview);
		// These settings are applied on every bind; JavaScript is enabled so the loaded page's
		// scripts can run.
		event_content_webview.getSettings().setJavaScriptEnabled(true);
	    event_content_webview.setHorizontalScrollBarEnabled(false);
	    event_content_webview.setVerticalScrollBarEnabled(true);
	    event_content_webview.setBackgroundColor(Color.TRANSPARENT);
	    event_content_webview.getSettings().setDefaultTextEncodingName("UTF-8");
	    
	    ivContent.setVisibility(View.GONE);
	    content.setVisibility(View.GONE);
	    event_content_webview.setContentDescription(null);
	    
		// The prefix must match exactly, spaces included: contents starting {"image" : is parsed
		// as an object, while {"image": without the spaces falls through to the plain-text branch.
		if(contents.startsWith("{\"image\" : ")){
			
			// contents is a JSON object holding an image and optional text
			
			JSONObject imageTemp = FormatUtil.getJsObject(contents);
			
			// Both keys default to empty, so an object with no image clears the image view instead
			// of starting a load.
			String imagePath = FormatUtil.getJsString(imageTemp, "image", "");
			String contentText = FormatUtil.getJsString(imageTemp, "text", "");
			
			// text content
			if (contentText != null && !FormatUtil.isNullorEmpty(contentText)) {
				// Setting empty text in the else branch keeps text from an earlier bind off this
				// row.
				content.setText(contentText);
			}else {
				content.setText("");
			}
			
			// image
			if (imagePath != null && !FormatUtil.isNullorEmpty(imagePath)) {
				
				// Removes every backslash and double quote, so an escaped path such as a\/b.jpg
				// becomes a/b.jpg before loading.
				imagePath = imagePath.replace("\\", "").replace("\"", "");
				
				// Power-of-two sampling lets the loader decode large images at a half, a quarter
				// and so on of their size.
				DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				    .build();
				
				// Loading is asynchronous; animateFirstListener fades the bitmap in when it
				// completes for the first time.
				ImageLoader.getInstance().displayImage(imagePath,
						ivContent, displayImageOptions, animateFirstListener);
				
			}else {
				// Clearing the bitmap keeps an image from an earlier bind off a row that has none.
				ivContent.setImageBitmap(null);
			} 
			
		} else if (contents.startsWith("<!doctype html>") ) {
			
			// contents is only html
			
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				event_content_webview.loadData(contents, "text/html; charset=UTF-8", null);
			else
				event_content_webview.loadData(contents, "text/html", "UTF-8");
			
			// marks the row as html so a tap opens the web view instead of the text
			event_content_webview.setContentDescription("web-mekong");
			
		}else {
			// contents is only text
			content.setText(contents);
			ivContent.setImageBitmap(null);
		}
		
		final TextView pDate = (TextView)item.findViewById(R.id.event_registdt_tv);
		pDate.setTypeface(CommonConstant.MY_KHMER_TYPE);
		pDate.setText(putDate);
		
		final ImageView arrow = (ImageView)item.findViewById(R.id.eventArrow);
		arrow.setImageResource(R.drawable.arrow_close);

		final RelativeLayout head = (RelativeLayout)item.findViewById(R.id.head);
		head.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		if(event_content_webview != null){
			// keep the list from stealing the web view's scroll gestures until release
			event_content_webview.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// While a finger is down or moving on the page, the parent is told not to
					// intercept, so scrolling stays in the web view; on release the parent may
					// intercept again.
					if (event.getAction() == MotionEvent.ACTION_UP)
						event_content_webview.getParent().requestDisallowInterceptTouchEvent(false);
					else 
						event_content_webview.getParent().requestDisallowInterceptTouchEvent(true);
					
					// Returning false leaves the event to the web view's own handling, so the page
					// still scrolls and responds to taps.
					return false;
				}
				
			});
		}
		
		// Returning true for every event keeps the head receiving the whole gesture, which the
		// toggle on ACTION_UP depends on.
		head.setOnTouchListener(new View.OnTouchListener(){
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();
				
				switch (action) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
					{    						
						v.setBackgroundColor(Color.parseColor("#FFFFFF"));
						titleText.setTextColor(Color.parseColor("#000000"));
						break;
					}
					case MotionEvent.ACTION_UP:
							// A row counts as open when its text or its web view container is
							// visible; the image is not checked because it is shown and hidden
							// together with the text.
							if(content.getVisibility() == View.VISIBLE ||
									(event_content_webview_linear != null && event_content_webview_linear.getVisibility() == View.VISIBLE) 
								) {
								content.setVisibility(View.GONE);
								ivContent.setVisibility(View.GONE);
								event_content_webview_linear.setVisibility(View.GONE);
								v.setBackgroundColor(Color.parseColor("#FFFFFF"));
								arrow.setImageResource(R.drawable.arrow_close);
								titleText.setTextColor(Color.parseColor("#000000"));
					        } else {
					        	
					        	// String.valueOf turns a null description into the string "null",
					        	// which the next test rejects, so a row without the mark opens its
					        	// text and image.
					        	String webViewDesc = String.valueOf(event_content_webview.getContentDescription());
					        	
				        		// Only a description equal to web-mekong, ignoring case, opens the
				        		// web view container instead of the text.
				        		if ( (webViewDesc != null && !FormatUtil.isNullorEmpty(webViewDesc)) && 
				        				!"null".equals(webViewDesc.toLowerCase()) && "web-mekong".equals(webViewDesc.toLowerCase()) 
			        				) {
					        		event_content_webview_linear.setVisibility(View.VISIBLE);
				        		} else {
				        			content.setVisibility(View.VISIBLE);
				        			ivContent.setVisibility(View.VISIBLE);
				        		}
				        		
					        	// The grey background and open arrow mark the row as expanded
					        	// until the next tap closes it.
					        	v.setBackgroundColor(Color.parseColor("#D5D5D5"));
					        	arrow.setImageResource(R.drawable.arrow_open);
					        	titleText.setTextColor(Color.parseColor("#000000"));
					        }
						break;
					// On cancel both branches restore a white head and black title, whatever state
					// the row is in.
					case MotionEvent.ACTION_CANCEL:
						if(content.getVisibility() == View.VISIBLE){
							v.setBackgroundColor(Color.parseColor("#FFFFFF"));
				            titleText.setTextColor(Color.parseColor("#000000"));
				        } else {
				        	v.setBackgroundColor(Color.parseColor("#FFFFFF"));
				            titleText.setTextColor(Color.parseColor("#000000"));
				        }
				}
				return true;
			}	
		});
		
		count++;
		
		return item;
	}
	
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; later loads of
	 * the same URI appear without animation. A load that yields a null bitmap is not recorded, so
	 * the next successful load still fades.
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
