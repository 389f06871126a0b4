/*
 * Turns a JSONArray of board posts into list rows. The constructor copies each element into an
 * ArrayList that is held both by the ArrayAdapter base and by item, and getView reads item by
 * position. getView reuses a recycled row only when its id was set to R.layout.row_board and its
 * tag holds a Holder; otherwise it inflates row_board and caches its child views. Each row then
 * gets the writer's name and picture, the date, the reply count and the contents, plus either one
 * large image or a grid of up to four, chosen by the size of the attach array. Images load through
 * the shared ImageLoader singleton, and AnimateFirstDisplayListener fades each URL in only the
 * first time it finishes loading.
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

public class BoardListAdapter  extends ArrayAdapter<JSONObject>
{
	private final Context						cont;
	/**
	 * A second list built from the same array as the base adapter's list; getView reads rows only
	 * from this one.
	 */
	private	ArrayList<JSONObject>				item;
	private ImageLoadingListener				animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Rows are filled only while this is 0; any other value returns the view with just its holder
	 * set up.
	 */
	private int 								flag = 0;
	
	public BoardListAdapter(Context context, int textViewResourceId, JSONArray setArray)
	{
		// setArrayList runs twice, once for the base adapter and once for item, so both lists hold
		// the same JSONObject references but are separate ArrayList instances.
		super(context, textViewResourceId, setArrayList(setArray));
		this.cont = context;
		this.item = setArrayList(setArray);
	}

	/**
	 * Copies elements in order. If an element is not a JSONObject, getJSONObject throws, the
	 * exception is printed and only the elements before it are returned, e.g. [obj, obj, 5, obj]
	 * gives a list of two. A null array also lands in the catch and gives an empty list.
	 */
	private static ArrayList<JSONObject> setArrayList(JSONArray setArray)
	{
		ArrayList<JSONObject> temp = new ArrayList<JSONObject>();
		try
		{
			for(int i=0;i<setArray.length();i++)
			{
				temp.add(setArray.getJSONObject(i));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return temp;
	}
	
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. displayedImages
	 * is static, so the record is shared by every BoardListAdapter and later loads of the same URI
	 * show without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A load that ends with a null bitmap is neither animated nor recorded, so a later
			// successful load of that URI still fades in.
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
	
	/**
	 * Holds the row's child views so a recycled row skips findViewById; it is stored as the row
	 * view's tag.
	 */
	public class Holder
	{
		public ImageView 		board_row_prfl_img 				= null;
		public ImageView 		board_row_content_img1 			= null;
		public ImageView 		board_row_content_img2_1 		= null;
		public ImageView 		board_row_content_img2_2 		= null;
		public ImageView 		board_row_content_img2_3 		= null;
		public ImageView 		board_row_content_img2_4 		= null;
		public LinearLayout 	board_row_content_linear 		= null;
		public LinearLayout 	board_row_content_img1_linear 	= null;
		public LinearLayout 	board_row_content_img2_linear 	= null;
		public TextView 		board_row_userId_txt 			= null;
		public TextView 		board_row_regDt_txt 			= null;
		public TextView 		board_row_reply_count_txt 		= null;
		public TextView 		board_row_content_txt 			= null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// position indexes item directly, so an index outside item throws.
		JSONObject tempOb = item.get(position);

		Holder holder;

		View v = convertView;
		
		// The id check marks a view as built by this adapter. A convertView without
		// R.layout.row_board as its id is not assumed to carry a Holder tag and is replaced by a
		// fresh inflation.
		if(v == null || v.getId() != R.layout.row_board)
		{
			LayoutInflater vi = (LayoutInflater)cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the inflater does not apply the root's layout params
			// from the XML.
			v = vi.inflate(R.layout.row_board, null);

			holder = new Holder();

			holder.board_row_prfl_img 					= (ImageView)v.findViewById(R.id.board_row_prfl_img);
			holder.board_row_content_img1 				= (ImageView)v.findViewById(R.id.board_row_content_img1);
			holder.board_row_content_img2_1				= (ImageView)v.findViewById(R.id.board_row_content_img2_1);
			holder.board_row_content_img2_2 			= (ImageView)v.findViewById(R.id.board_row_content_img2_2);
			holder.board_row_content_img2_3 			= (ImageView)v.findViewById(R.id.board_row_content_img2_3);
			holder.board_row_content_img2_4 			= (ImageView)v.findViewById(R.id.board_row_content_img2_4);
			
			holder.board_row_content_linear				= (LinearLayout)v.findViewById(R.id.board_row_content_linear);
			holder.board_row_content_img1_linear		= (LinearLayout)v.findViewById(R.id.board_row_content_img1_linear);
			holder.board_row_content_img2_linear		= (LinearLayout)v.findViewById(R.id.board_row_content_img2_linear);

			holder.board_row_userId_txt					= (TextView)v.findViewById(R.id.board_row_userId_txt);
			holder.board_row_regDt_txt					= (TextView)v.findViewById(R.id.board_row_regDt_txt);
			holder.board_row_reply_count_txt			= (TextView)v.findViewById(R.id.board_row_reply_count_txt);
			holder.board_row_content_txt				= (TextView)v.findViewById(R.id.board_row_content_txt);

			holder.board_row_userId_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.board_row_regDt_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.board_row_reply_count_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.board_row_content_txt.setTypeface(CommonConstant.MY_KHMER_TYPE);
	
			v.setTag(holder);
			// The layout resource id is reused as the view id so the check above can recognise
			// this row when it comes back for recycling.
			v.setId(R.layout.row_board);
		}
		else
		{
			holder = (Holder) v.getTag();
		}
	
		// The attach array picks the image layout: absent or empty hides both image areas, one
		// element shows the single large image, and two or more show the grid.
		JSONArray	attachArr				= FormatUtil.getJsArray(tempOb, "attach");

		String		attachs					= FormatUtil.getJsString(tempOb, "attach");
		// Name and profile URL come from the nested writer object; contents, date and reply count
		// come from the post itself.
		JSONObject	writerObj				= FormatUtil.getJsObject(tempOb, "writer");
		String		mContents				= FormatUtil.getJsString(tempOb, "contents", "");
		String		mName					= FormatUtil.getJsString(writerObj, "name", "");
		String		mPrfUrl					= FormatUtil.getJsString(writerObj, "prflURL", "");
		String		mRegiDate				= FormatUtil.getJsString(tempOb, "regDT", "");
		String		mReCount				= FormatUtil.getJsString(tempOb, "replyCnt", "");
		
		if(flag == 0)
		{
			// All four grid cells start hidden on every bind, so cells a recycled row showed for
			// an earlier post do not carry over.
			holder.board_row_content_img2_1.setVisibility(View.GONE);
			holder.board_row_content_img2_2.setVisibility(View.GONE);
			holder.board_row_content_img2_3.setVisibility(View.GONE);
			holder.board_row_content_img2_4.setVisibility(View.GONE);
			
			if(attachArr != null)
			{
		    	if(attachArr.length() == 0)
		    	{
		    		holder.board_row_content_img1_linear.setVisibility(View.GONE);
		    		holder.board_row_content_img2_linear.setVisibility(View.GONE);
		    	}
		    	else if(attachArr.length() == 1)
		    	{
					// With a single attachment the loop runs once. The placeholder is set before
					// loading so a recycled view does not keep the previous post's picture while
					// the new one loads.
					holder.board_row_content_img1_linear.setVisibility(View.VISIBLE);
					holder.board_row_content_img2_linear.setVisibility(View.GONE);
					for(int i=0;i<attachArr.length(); i++)
					{
						JSONObject	attachObj	= FormatUtil.getJsObject(attachArr, i);
						String		mUrls		= FormatUtil.getJsString(attachObj, "url", "");
						holder.board_row_content_img1.setImageResource(R.drawable.photo_default);
						if(!FormatUtil.isNullorEmpty(mUrls))
						{
							mUrls = mUrls.replace("\\", "");
							mUrls = mUrls.replace("\"", "");

							ImageLoader.getInstance().displayImage(mUrls, holder.board_row_content_img1, animateFirstListener);
						}
					}
		    	}
		    	else if(attachArr.length() > 1)
		    	{
					// In the grid each attachment goes to the cell named by its displayOrder, not
					// by its index. Entries without a url or an order, or with an order other than
					// 1 to 4, are skipped.
					holder.board_row_content_img1_linear.setVisibility(View.GONE);
					holder.board_row_content_img2_linear.setVisibility(View.VISIBLE);
					for(int i=0;i<attachArr.length(); i++)
					{
						JSONObject	attachObj	= FormatUtil.getJsObject(attachArr, i);
						String		mUrls		= FormatUtil.getJsString(attachObj, "url", "");
						String		mOrder		= FormatUtil.getJsString(attachObj, "displayOrder", "");
						
						if(!FormatUtil.isNullorEmpty(mOrder) && !FormatUtil.isNullorEmpty(mUrls))
						{
							mUrls = mUrls.replace("\\", "");
							mUrls = mUrls.replace("\"", "");

							// Each order shows its own cell and every lower one and hides the
							// higher ones, so the visible count is set by the last attachment the
							// loop handles; orders 1, 2, 3 arriving in that sequence leave three
							// cells visible.
							if("1".equals(mOrder))
							{
								holder.board_row_content_img2_1.setVisibility(View.VISIBLE);
								holder.board_row_content_img2_2.setVisibility(View.GONE);
								holder.board_row_content_img2_3.setVisibility(View.GONE);
								holder.board_row_content_img2_4.setVisibility(View.GONE);
								holder.board_row_content_img2_1.setImageResource(R.drawable.photo_default);
								if(!FormatUtil.isNullorEmpty(mUrls))
								{
									ImageLoader.getInstance().displayImage(mUrls, holder.board_row_content_img2_1, animateFirstListener);
								}
							}
							else if("2".equals(mOrder))
							{
								holder.board_row_content_img2_1.setVisibility(View.VISIBLE);
								holder.board_row_content_img2_2.setVisibility(View.VISIBLE);
								holder.board_row_content_img2_3.setVisibility(View.GONE);
								holder.board_row_content_img2_4.setVisibility(View.GONE);
								holder.board_row_content_img2_2.setImageResource(R.drawable.photo_default);
								if(!FormatUtil.isNullorEmpty(mUrls))
								{
									ImageLoader.getInstance().displayImage(mUrls, holder.board_row_content_img2_2, animateFirstListener);
								}
							}
							else if("3".equals(mOrder))
							{
								holder.board_row_content_img2_1.setVisibility(View.VISIBLE);
								holder.board_row_content_img2_2.setVisibility(View.VISIBLE);
								holder.board_row_content_img2_3.setVisibility(View.VISIBLE);
								holder.board_row_content_img2_4.setVisibility(View.GONE);
								holder.board_row_content_img2_3.setImageResource(R.drawable.photo_default);
								if(!FormatUtil.isNullorEmpty(mUrls))
								{
									ImageLoader.getInstance().displayImage(mUrls, holder.board_row_content_img2_3, animateFirstListener);
								}
							}
							else if("4".equals(mOrder))
							{
								holder.board_row_content_img2_1.setVisibility(View.VISIBLE);
								holder.board_row_content_img2_2.setVisibility(View.VISIBLE);
								holder.board_row_content_img2_3.setVisibility(View.VISIBLE);
								holder.board_row_content_img2_4.setVisibility(View.VISIBLE);
								holder.board_row_content_img2_4.setImageResource(R.drawable.photo_default);
								if(!FormatUtil.isNullorEmpty(mUrls))
								{
									ImageLoader.getInstance().displayImage(mUrls, holder.board_row_content_img2_4, animateFirstListener);
								}
							}
						}
					}
		    	}
			}
			else
			{
				// No attach array shows no image area, as an empty one does.
				holder.board_row_content_img1_linear.setVisibility(View.GONE);
				holder.board_row_content_img2_linear.setVisibility(View.GONE);
			}
			
			// Missing or empty contents hide the whole text block instead of leaving a blank line.
			if(!FormatUtil.isNullorEmpty(mContents))
			{
				holder.board_row_content_txt.setText(mContents);
				holder.board_row_content_linear.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.board_row_content_txt.setText("");
				holder.board_row_content_linear.setVisibility(View.GONE);
			}
			
			// Every text field is set on both branches so a recycled row never keeps the previous
			// post's text.
			if(!FormatUtil.isNullorEmpty(mName))
			{
				holder.board_row_userId_txt.setText(mName);
			}
			else
			{
				holder.board_row_userId_txt.setText("");
			}
	
			if(!FormatUtil.isNullorEmpty(mRegiDate))
			{
				holder.board_row_regDt_txt.setText(mRegiDate);
			}
			else
			{
				holder.board_row_regDt_txt.setText("");
			}
	
			if(!FormatUtil.isNullorEmpty(mReCount))
			{
				holder.board_row_reply_count_txt.setText(mReCount);
			}
			else
			{
				holder.board_row_reply_count_txt.setText("");
			}
			// The profile picture resets to default_pic_b before loading. This load passes no
			// listener, so it never fades in, and only backslashes are stripped from this URL,
			// while attachment URLs also lose double quotes.
			holder.board_row_prfl_img.setImageResource(R.drawable.default_pic_b);
			if(!FormatUtil.isNullorEmpty(mPrfUrl))
			{
				mPrfUrl = mPrfUrl.replace("\\", "");
				ImageLoader.getInstance().displayImage(mPrfUrl, holder.board_row_prfl_img);
			}
			else
			{
				holder.board_row_prfl_img.setImageResource(R.drawable.default_pic_b);
			}
		}
		return v;
	}

}
