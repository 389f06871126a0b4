/*
 * Binds a JSONArray of cart entries to list rows, each with an image, title, subtitle, price, an
 * amount field, an amount spinner, a checkbox and a delete button. Rows are built and recycled as
 * in the board list: the layout id doubles as the view id and a Holder is kept in the tag. Edits
 * made on a row are written into that row's JSONObject and stored at the same position in
 * CommonConstant.MY_CART_JSONOBJECT, so that shared array has to line up index for index with the
 * array this adapter was built from. Deleting goes through DatabaseHandler and then reloads the
 * main fragment, and every checkbox change sends the com.evsatia.mekong.cart broadcast.
 */
package com.evsatia.mekong.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartListAdapter extends ArrayAdapter<JSONObject> {
	private final Context	 					cont;
	private	ArrayList<JSONObject>				item;
	private ImageLoadingListener				animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Rows are filled only while this is 0; any other value returns the view with just its holder
	 * set up.
	 */
	private int 								flag = 0;
	
	public CartListAdapter(Context context, int textViewResourceId, JSONArray setArray) {
		// Both lists come from separate setArrayList calls and hold the same JSONObject
		// references, so writes to tempOb are seen through either list.
		super(context, textViewResourceId, setArrayList(setArray));
		this.cont = context;
		this.item = setArrayList(setArray);
	}

	/**
	 * Copies elements in order; it stops at the first element that is not an object and gives an
	 * empty list for a null array.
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
	 * Fades in each URI once. Its static list is separate from the board adapter's, because each
	 * adapter declares its own nested class.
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
	/**
	 * cart_amount_watcher keeps the TextWatcher added to cart_amount so the next bind of a
	 * recycled row can remove it.
	 */
	public class	Holder
	{
		public ImageView							cart_img 			= null;
		public CheckBox								card_detail_check  	= null;
		public ImageView							btn_delete  		= null;
		public EditText								cart_amount			= null;	
		public TextView								cart_title			= null;
		public TextView								cart_sub_title		= null;
		public TextView								cart_amount_value	= null;
		public TextView								cart_price			= null;
		public Spinner								cart_amount_spinner	= null;
		public TextWatcher							cart_amount_watcher	= null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Final so the listeners below can capture it; each listener writes to this object and to
		// this position in the shared cart array, whatever the view shows later.
		final 	JSONObject 							tempOb 				= item.get(position);
		
		Holder										holder;
		View										v					= convertView;
		
		// A view without the row_cart id is inflated anew rather than read for a Holder.
		if(v == null || v.getId() != R.layout.row_cart)
		{
			LayoutInflater vi = (LayoutInflater)cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_cart, null);

			holder = new Holder();
			
			holder.cart_img					= (ImageView)v.findViewById(R.id.cart_img);
			holder.card_detail_check		= (CheckBox)v.findViewById(R.id.card_detail_check);
			holder.btn_delete				= (ImageView)v.findViewById(R.id.btn_delete);
			holder.cart_amount				= (EditText)v.findViewById(R.id.cart_amount);
			
			holder.cart_title				= (TextView)v.findViewById(R.id.cart_title);
			holder.cart_sub_title			= (TextView)v.findViewById(R.id.cart_sub_title);
			holder.cart_amount_value		= (TextView)v.findViewById(R.id.cart_amount_value);
			holder.cart_price				= (TextView)v.findViewById(R.id.cart_price);
			
			holder.cart_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.cart_sub_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.cart_amount_value.setTypeface(CommonConstant.MY_KHMER_TYPE);
			holder.cart_price.setTypeface(CommonConstant.MY_KHMER_TYPE);

			holder.cart_amount_spinner		= (Spinner)v.findViewById(R.id.cart_amount_spinner);
			
			v.setTag(holder);
			v.setId(R.layout.row_cart);
		}
		else
		{
			holder = (Holder) v.getTag();
		}
		
		if(flag == 0)
		{
			// itemId defaults to "0" and cartAmount to "1" when absent; isCheck is read as a
			// boolean.
			String		mItemId		= FormatUtil.getJsString(tempOb, "itemId", "0");
			String		mTitle		= FormatUtil.getJsString(tempOb, "title", "");
			String		mSubTitle	= FormatUtil.getJsString(tempOb, "subTitle", "");
			String		mTitleImage	= FormatUtil.getJsString(tempOb, "titleImg", "");
			String		mPrice		= FormatUtil.getJsString(tempOb, "price", "");
			String 		mAmount		= FormatUtil.getJsString(tempOb, "cartAmount", "1");
			boolean		isCheckBoxCheck = FormatUtil.getJsboolean(tempOb, "isCheck");
		
			if(!FormatUtil.isNullorEmpty(mTitle))
			{
				holder.cart_title.setText(mTitle);
			}
			else
			{
				holder.cart_title.setText("");
			}
			
			if(!FormatUtil.isNullorEmpty(mSubTitle))
			{
				holder.cart_sub_title.setText(mSubTitle);
			}
			else
			{
				holder.cart_sub_title.setText("");
			}
			
			if(!FormatUtil.isNullorEmpty(mPrice))
			{
				// Price shows as "￦ " followed by FormatUtil.makeComma's rendering of the raw
				// string.
				holder.cart_price.setText("￦ "+FormatUtil.makeComma(mPrice));
			}
			else
			{
				holder.cart_price.setText("");
			}
			
			// The placeholder is set first so a recycled row does not show the previous entry's
			// image while the new one loads.
			holder.cart_img.setImageResource(R.drawable.photo_default);
			if(!FormatUtil.isNullorEmpty(mTitleImage))
			{
				mTitleImage = mTitleImage.replace("\\", "");
				ImageLoader.getInstance().displayImage(mTitleImage, holder.cart_img);
			}

			// The watcher of the row this view showed before is taken off first, or setText would
			// write this row's amount into that row's cart entry.
			holder.cart_amount.removeTextChangedListener(holder.cart_amount_watcher);
			// The amount is shown while no watcher is attached, so displaying it does not store it
			// back; an empty value is shown as 1.
			if(!FormatUtil.isNullorEmpty(mAmount))
			{
				holder.cart_amount.setText(mAmount);
			}
			else
			{
				holder.cart_amount.setText("1");
			}
			
			// The click handler reads the id back from the content description, which every bind
			// overwrites.
			holder.btn_delete.setContentDescription(mItemId);
			holder.btn_delete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String	itemId = v.getContentDescription().toString();
					if(!FormatUtil.isNullorEmpty(itemId))
					{
		    	    	DatabaseHandler db = new DatabaseHandler(cont);
		    	    	// Long.parseLong throws NumberFormatException for an id that is not a
		    	    	// whole number, e.g. "12a"; the default "0" parses.
		    	    	db.removeShoppingCart(Long.parseLong(itemId));
						
						// After removal the MAIN fragment is requested with null arguments; this
						// list is not updated in place.
						MainActivity.instance().changeCurrentFragment(FragmentsAvailable.MAIN,  null);
					}
				}
			});

			// The checked state comes from isCheck and is applied with no listener attached, neither
			// this row's nor that of the row this view showed before.
			holder.card_detail_check.setOnCheckedChangeListener(null);
			if(isCheckBoxCheck)
			{
				holder.card_detail_check.setChecked(true);
			}
			else
			{
				holder.card_detail_check.setChecked(false);	
			}
			
			// When checked, isCheck is set false on each object read from MY_CART_JSONOBJECT and
			// each is put at this row's position, then tempOb, marked true, is put there last.
			// Unchecking clears only this row. Either way the cart broadcast follows.
			holder.card_detail_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if(isChecked)
					{
						try
						{
							for( int i=0;i<CommonConstant.MY_CART_JSONOBJECT.length(); i++)
							{
								JSONObject conObj = FormatUtil.getJsObject(CommonConstant.MY_CART_JSONOBJECT, i);
								conObj.put("isCheck", false);
								CommonConstant.MY_CART_JSONOBJECT.put(position, conObj);
							}
							tempOb.put("isCheck", true);
							CommonConstant.MY_CART_JSONOBJECT.put(position, tempOb);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						try
						{
							tempOb.put("isCheck", false);
							CommonConstant.MY_CART_JSONOBJECT.put(position, tempOb);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					Intent intent = new Intent("com.evsatia.mekong.cart");
			        cont.sendBroadcast(intent);
				}
			});
	
		    // The spinner offers amounts 1 to 10 as strings, so an amount above 10 or not numeric
		    // matches no entry and no setSelection is made.
		    final ArrayList<String> countList = new ArrayList<String>();
		    countList.add("1");
		    countList.add("2");
		    countList.add("3");
		    countList.add("4");
		    countList.add("5");
		    countList.add("6");
		    countList.add("7");
		    countList.add("8");
		    countList.add("9");
		    countList.add("10");
		    
		    ArrayAdapter<String> adapter = new ArrayAdapter<String>(cont, android.R.layout.simple_spinner_item, countList);
		    holder.cart_amount_spinner.setAdapter(adapter);
		    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
		    // Every selection, including the one the code makes below, stores the chosen string as
		    // cartAmount at this position.
		    holder.cart_amount_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int arrPos, long id)
				{
					try
					{
						tempOb.put("cartAmount", countList.get(arrPos));
						CommonConstant.MY_CART_JSONOBJECT.put(position, tempOb);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			   
				@Override
				public void onNothingSelected(AdapterView<?> parentView)
				{
				}
			});
	
		    // Selects the entry equal to mAmount, e.g. "3" selects index 2; the loop stops at the
		    // first match.
		    for(int i=0;i < countList.size(); i++)
		    {
		    	if(!FormatUtil.isNullorEmpty(mAmount))
		    	{
			    	if(mAmount.equals(countList.get(i)))
			    	{
			    		holder.cart_amount_spinner.setSelection(i);
			    		break;
			    	}
		    	}
		    }
	
		    // A new watcher is made on every bind and kept in the holder for removal on the next
		    // one. Each change stores the CharSequence passed in, not a String copy, so clearing
		    // the field stores an empty value.
		    holder.cart_amount_watcher = new TextWatcher()
		    {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					try
					{
						tempOb.put("cartAmount", s);
						CommonConstant.MY_CART_JSONOBJECT.put(position, tempOb);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
	            }
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{}
				
				@Override
				public void afterTextChanged(Editable s)
				{}
			};
		    // Added only after the amount text is set above, so the initial setText is not
		    // recorded.
		    holder.cart_amount.addTextChangedListener(holder.cart_amount_watcher);
		    
		    // The label comes from the order_detail_title_o_amount array resource through
		    // FormatUtil.getLanguage.
		    holder.cart_amount_value.setText(FormatUtil.getLanguage(cont, R.array.order_detail_title_o_amount));
		}
	    
	    return v;
	}
}
