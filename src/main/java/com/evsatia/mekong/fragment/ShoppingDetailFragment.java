/*
 * Shows one shop item's detail screen. onCreateView inflates the layout, fetches the item named by
 * the static itemId and sessionId, and wires the purchase button. The fetch callback parses the
 * reply with Gson into the static item and posts a message to mHandler. Message 100 fills the
 * header views, rebuilds the three tabs and enables purchasing; messages 101 to 103 show a toast
 * and switch to the main fragment. Purchasing opens an option popup whose controls write into the
 * static selectedOptions map, then builds either an Order for the order fragment or a Cart row for
 * the cart fragment. The nested tab fragments read the same static item when their views are
 * created.
 */
package com.evsatia.mekong.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.evsatia.mekong.LoginActivity;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.adapter.ItemDetailAdapter;
import com.evsatia.mekong.adapter.ItemQnaAdapter;
import com.evsatia.mekong.adapter.ItemReplyAdapter;
import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.base.HeaderManager;
import com.evsatia.mekong.base.JSONParser;
import com.evsatia.mekong.base.MySyncManager;
import com.evsatia.mekong.common.network.HttpAsyncTask;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.common.network.commontask.AbHttpExecuteTask;
import com.evsatia.mekong.common.network.commontask.QnaListExcuteTask;
import com.evsatia.mekong.common.network.commontask.QnaListWriteExcuteTask;
import com.evsatia.mekong.common.network.commontask.ReplyListExcuteTask;
import com.evsatia.mekong.common.network.commontask.ShoppingItemDetailExcuteTask;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.constant.FragmentsAvailable;
import com.evsatia.mekong.models.Cart;
import com.evsatia.mekong.models.Order;
import com.evsatia.mekong.models.SelectedItem;
import com.evsatia.mekong.models.SelectedOption;
import com.evsatia.mekong.util.FormatUtil;
import com.evsatia.mekong.util.MyToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item state sits in static fields so the static nested tab fragments, which FragmentTabHost
 * builds without arguments, can read it. Creating a second instance overwrites that state for
 * every instance.
 */
public class ShoppingDetailFragment extends Fragment {

	/**
	 * Written by newInstance, not by an arguments bundle. onCreateView uses both values to request
	 * the item.
	 */
	static Long itemId;
	static String sessionId;

	/**
	 * Reset to null on each onCreateView and set by the fetch callback before message 100 is
	 * posted. While it is null, the header views stay blank and the tab fragments add no item
	 * content.
	 */
	static Item item;

	View shopDetailView;
	private FragmentTabHost mTabHost;
	private Uri mImageCaptureUri;
	/**
	 * Becomes the value of an IMG option. It holds its initial text until an upload succeeds, then
	 * the path the server returned.
	 */
	private String UploadedImg = "test";
	Button addImgBtn;
	
	private static ScrollView shopping_detail_sv;

	/**
	 * Set whenever an arguments bundle exists. Message 100 then opens the option popup on its own
	 * with bndConut as the count, and the popup hides its add-to-cart button. It is cleared after
	 * that first automatic opening.
	 */
	private boolean isGetAgument = false;

	/**
	 * Maps option name to the chosen value, so choosing again for the same option replaces the
	 * entry instead of adding one. The values are copied into a SelectedItem or a Cart when the
	 * user buys.
	 */
	static Map<String, SelectedOption> selectedOptions = new HashMap<String, SelectedOption>();
	
	private PopupWindow shopOptionPopup;
	private View shopOptionPopupview;
	
	private RelativeLayout shopping_detail_linear;

	/**
	 * Created in onAttach and shared by every handler, listener and callback in this class.
	 */
	static MyToast myToast = null;

	/**
	 * Clearing the reference makes message 100 look the tab host up again from shopDetailView
	 * instead of reusing the old one.
	 */
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    mTabHost = null;
	}
	
	/**
	 * FormatUtil.setKmerText is called only while CommonConstant.MY_KHMER_TYPE is still null. That
	 * typeface is what every setTypeface call in this class passes.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if( CommonConstant.MY_KHMER_TYPE == null) {
			FormatUtil.setKmerText(activity);
		}
		
		myToast = new MyToast(activity);
	}

	/**
	 * No arguments bundle is set here, so getArguments() stays null unless the caller adds one.
	 * Only with such a bundle does the cart-amount path in onCreateView run.
	 */
	public static ShoppingDetailFragment newInstance(Long itemId, String sessionId) {
		ShoppingDetailFragment f = new ShoppingDetailFragment();

		ShoppingDetailFragment.itemId = itemId;
		ShoppingDetailFragment.sessionId = sessionId;
		
		return f;
	}

	private ImageView titleImageView;
	private TextView titleTextView;
	private TextView stockTextView;
	private TextView subTitleTextView;
	private TextView expireDtTextView;
	private TextView highlightTextView;
	private TextView originalPriceTextView;
	private TextView priceTextView;
	
	private LinearLayout btn_purchase_linear;
 
	/**
	 * Quantity for the automatically opened popup. It defaults to 1 and is replaced by cartAmount
	 * from the arguments.
	 */
	private int bndConut = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset on each view creation so a count read for an earlier view does not carry over.
		bndConut = 1;
		shopDetailView = inflater.inflate(R.layout.fragment_shopping_detail, container, false);
		// Cleared so that initItemsValue below blanks the header until the fetch for this itemId
		// completes.
		item = null;
		
		HeaderManager Header = new HeaderManager(shopDetailView, this.getActivity());
		Header.setHeaderControl("back", FormatUtil.getLanguage(MainActivity.instance(), R.array.my_product_product_detail_title), "call_us", "cart");
		
		// A negative itemId skips the fetch, so item stays null and the purchase button stays
		// disabled. The fetched result reaches the views only through mHandler.
		if(itemId>=0 && !FormatUtil.isNullorEmpty(String.valueOf(itemId))) {
			getShoppingItems(String.valueOf(itemId), sessionId);
		}
		
		shopping_detail_linear = (RelativeLayout) shopDetailView.findViewById(R.id.shopping_detail_linear);
		shopping_detail_sv = (ScrollView) shopDetailView.findViewById(R.id.shopping_detail_sv);
		
		shopOptionPopupview = View.inflate(getActivity(), R.layout.popup_item_option, null);
		// Built once per view with focusable set to true, so EditText options inside it can take
		// input. setOptionsForOrder shows it later and refills it.
		shopOptionPopup = new PopupWindow(shopOptionPopupview, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		
		titleImageView = null;
		titleImageView = (ImageView) shopDetailView.findViewById(R.id.shopDetail_titleImg);
		titleTextView = (TextView) shopDetailView.findViewById(R.id.shopDetail_title);
		stockTextView = (TextView) shopDetailView.findViewById(R.id.shopDetail_stock);
		subTitleTextView = (TextView) shopDetailView.findViewById(R.id.shopDetail_subTitle);
		expireDtTextView = (TextView) shopDetailView.findViewById(R.id.shopDetail_expireDt);
		highlightTextView = (TextView) shopDetailView.findViewById(R.id.shopDetail_highlight);
		originalPriceTextView = (TextView) shopDetailView.findViewById(R.id.shopDetail_originalPrice);
		priceTextView = (TextView) shopDetailView.findViewById(R.id.shopDetail_price);
		
		titleTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
		stockTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
		subTitleTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
		expireDtTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
		highlightTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
		originalPriceTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
		priceTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);

		btn_purchase_linear = (LinearLayout) shopDetailView.findViewById(R.id.btn_purchase_linear);
		
		mTabHost = (FragmentTabHost) shopDetailView.findViewById(android.R.id.tabhost);
		
		// item is null at this point, so initItemsValue only blanks the header. The tabs built now
		// are cleared and rebuilt when message 100 arrives.
		initItemsValue();
		initTabFrag();
		
		// A fresh map per view, so options chosen for an earlier item are not sent with this one.
		selectedOptions = new HashMap<String, SelectedOption>();
		
		TextView purchaseButton = (TextView) shopDetailView.findViewById(R.id.btn_purchase);
		purchaseButton.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		purchaseButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.shop_detail_buy_linear_txt));
		// Stays disabled until message 100 enables it. That lets the click handler below read
		// item.type without checking for null.
		btn_purchase_linear.setEnabled(false);
		btn_purchase_linear.setOnClickListener(new View.OnClickListener() {
			// Signed-in users get an Order whose type comes from item.type. STD_ALL, STD_KOR and
			// INF map to STD, and AIR maps to AIR; both always go through the option popup. PIN,
			// PIN_FREE and PRE go straight to the order screen when the item has no options, and
			// through the popup otherwise. Any other type only shows a failure toast. The count
			// here is always 1.
			@Override
			public void onClick(View view) {
				Order order = new Order();

				// 로그인 체크
				if (MySyncManager.isSignin())
				{
					Log.d("options", "Size : " + (item.options == null ? 0 : item.options.size()));
					
					if(item.type.equals("STD_ALL") || item.type.equals("STD_KOR") || item.type.equals("INF")) {
						order.setType(Order.Type.STD);

						setOptionsForOrder(order, 1);
					} else if(item.type.equals("AIR")) {
						order.setType(Order.Type.AIR);
						
						setOptionsForOrder(order, 1);
					} else if(item.type.equals("PIN")) {
						order.setType(Order.Type.PIN);

						// item was already read through item.type, so this branch depends only on
						// whether the option list is null or empty.
						if (item == null || (item.options == null || item.options.size() <= 0))
						{
							setOrderedItemAndNextStep(order, 1);
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_move_order));
						}
						else
						{
							setOptionsForOrder(order, 1);
						}
					} else if(item.type.equals("PIN_FREE")) {
						order.setType(Order.Type.PIN_FREE);

						if (item == null || (item.options == null || item.options.size() <= 0))
						{
							setOrderedItemAndNextStep(order, 1);
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_move_order));
						}
						else
						{
							setOptionsForOrder(order, 1);
						}
					} else if(item.type.equals("PRE")) {
						order.setType(Order.Type.PRE);

						if (item == null || (item.options == null || item.options.size() <= 0))
						{
							setOrderedItemAndNextStep(order, 1);
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_move_order));
						}
						else
						{
							setOptionsForOrder(order, 1);
						}
						
					} else {
						myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.payment_order_failed));
					}
				}
				else
				{
					// A signed-out user is sent to LoginActivity. No order is built, and the user
					// must press the purchase button again after returning.
					Intent intent = new Intent(MainActivity.instance(), LoginActivity.class);
					startActivity(intent);
					myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.usable_logined));
				}
			}
		});

		// The bundle carries a cartValue JSON string whose cartAmount becomes bndConut, with "1"
		// given as the fallback. For example, "3" gives 3, and "abc" raises NumberFormatException,
		// which falls back to 1.
		if(getArguments()!=null) {
			JSONObject tempObj = new JSONObject();
			String cartValue = getArguments().getString("cartValue");

			if(cartValue != null && !FormatUtil.isNullorEmpty(cartValue)) {
				tempObj = FormatUtil.getJsObject(cartValue);
			}
			
			if(tempObj!=null  && tempObj.length() > 0){
				String iCountStr = FormatUtil.getJsString(tempObj, "cartAmount", "1");
				if(!FormatUtil.isNullorEmpty(iCountStr)) {
					try {
						bndConut = Integer.parseInt(iCountStr);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						bndConut = 1;
					}
				}
			}
			// Set even when the bundle has no usable cartValue, so the popup still opens
			// automatically, with count 1.
			isGetAgument = true;
		}

		return shopDetailView;
	}

	/**
	 * Shows the option popup centred over shopping_detail_linear and rebuilds its option rows from
	 * item.options. The popup view is reused, so option_wrapper is emptied first and each listener
	 * is set again, replacing the one from the previous call. Buy-now passes this call's order and
	 * iCount to setOrderedItemAndNextStep. Add-to-cart ignores iCount and stores a count of 1.
	 */
	private void setOptionsForOrder(Order order, final int iCount) {
		shopOptionPopup.showAtLocation(shopping_detail_linear, Gravity.CENTER, 0, 0);
		shopOptionPopup.update(0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		shopOptionPopup.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		final ImageView close_popup = (ImageView) shopOptionPopupview.findViewById(R.id.close_popup);
		final LinearLayout purchase_basket_linear = (LinearLayout) shopOptionPopupview.findViewById(R.id.purchase_basket_linear);
		final LinearLayout purchase_now_linear = (LinearLayout) shopOptionPopupview.findViewById(R.id.purchase_now_linear);
		final LinearLayout option_wrapper = (LinearLayout) shopOptionPopupview.findViewById(R.id.option_wrapper);

		TextView purchase_basket_btn = (TextView) shopOptionPopupview.findViewById(R.id.purchase_basket_btn);
		TextView purchase_now_btn = (TextView) shopOptionPopupview.findViewById(R.id.purchase_now_btn);
		
		purchase_basket_btn.setTypeface(CommonConstant.MY_KHMER_TYPE);
		purchase_now_btn.setTypeface(CommonConstant.MY_KHMER_TYPE);
		
		// Nothing in this class makes the basket button visible again on this popup view. Once
		// hidden, it stays hidden until onCreateView inflates a new popup.
		if(isGetAgument) {
			purchase_basket_linear.setVisibility(View.GONE);
		}
		purchase_basket_btn.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.purchase_basket_btn));
		purchase_now_btn.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.purchase_now_btn));
		
		option_wrapper.removeAllViews();

		// With no options the popup shows a single "none" label. Both purchase buttons still work
		// and send an empty option list.
		if (item == null || item.options == null || item.options.size() == 0) {

			TextView tvOptionNone = new TextView(getActivity());
			tvOptionNone.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_delivery_option_none));
			tvOptionNone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tvOptionNone.setPadding(10, 20, 10, 20);
			tvOptionNone.setTextColor(Color.BLACK);
			tvOptionNone.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			option_wrapper.addView(tvOptionNone);

			myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_no_have_option));
		} else {
			for (int i = 0; i < item.options.size(); i++) {
				
				final int position = i;
				final Item.Option option = item.options.get(i);
				// Converts fixed dp heights to pixels. For example, the 40 dp spinner height at
				// density 2.0 becomes 80 px.
				float d = this.getActivity().getResources().getDisplayMetrics().density;

				// Adding the new stuff
				final LinearLayout optionWrapper = new LinearLayout(getActivity());
				optionWrapper.setOrientation(LinearLayout.VERTICAL);
				optionWrapper.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				// Add some annotation
				final TextView optionNameTV = new TextView(getActivity());
				optionNameTV.setText(option.name);
				optionNameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				optionNameTV.setPadding(10, 5, 5, 5);
				optionNameTV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				optionWrapper.addView(optionNameTV);

				// option.type chooses the control: SEL gets a spinner, TXT an edit text, IMG an
				// image-picker button. Any other type gets only its name label.
				if (option.type.equals("SEL")) {
					final Spinner selector = new Spinner(getActivity());
					selector.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) (40 * d)));
					selector.setBackgroundResource(R.drawable.account_select);

					ArrayList<String> valuesList = new ArrayList<String>();
					for (Item.Option.Value value : option.values) valuesList.add(value.value);

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.popup_item_detail, valuesList);
					selector.setAdapter(adapter);
					// The tag keeps only the spinner created last, so with several SEL options
					// only the final one is reachable through it.
					shopOptionPopupview.setTag(selector);
					selector.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
							// The position parameter here is the spinner's index, not the option
							// index captured above. It indexes option.values, which has the same
							// order as valuesList. Android also reports the spinner's initial
							// selection, so the first value is recorded without a user tap.
							selectedOptions.put(option.name, new SelectedOption(option.name, option.values.get(position).value, option.values.get(position).addPrice));
							
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_add_order_options));
						}
						
						@Override
						public void onNothingSelected(AdapterView<?> parentView) {
						}
					});
					optionWrapper.addView(selector);
				}
				else if (option.type.equals("TXT")) {
					final EditText textbox = new EditText(getActivity());
					textbox.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) (40 * d)));
					textbox.setBackgroundResource(R.drawable.text_443);
					textbox.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							// Each edit replaces the entry with the whole current text. This
							// constructor call passes no addPrice.
							selectedOptions.put(option.name, new SelectedOption(option.name, s.toString()));
							myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_add_order_options));
						}
					});
					optionWrapper.addView(textbox);
				}
				else if (option.type.equals("IMG")) {
					// The field holds the button of the last IMG option built, and a successful
					// upload relabels that button whichever option it belongs to.
					addImgBtn = new Button(getActivity());
					addImgBtn.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.shop_detail_add_image));
					addImgBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					addImgBtn.setTextColor(Color.WHITE);
					addImgBtn.setBackgroundResource(R.drawable.ui_button_click);
					addImgBtn.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) (38 * d)));
					addImgBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("vnd.android.cursor.dir/image");
							intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							// The option index is the request code, so onActivityResult and
							// uploadImg can find the option again with
							// item.options.get(requestCode).
							startActivityForResult(intent, position);
						}
					});
					optionWrapper.addView(addImgBtn);

					// Records UploadedImg as it stands when the popup opens, so the option is
					// present even if no image is ever picked.
					selectedOptions.put(option.name, new SelectedOption(option.name, UploadedImg));
					myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_add_order_options));
				}
				option_wrapper.addView(optionWrapper);
			}
		}

		close_popup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shopOptionPopup.dismiss();
			}
		});
		purchase_now_linear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Order comes from the click that opened the popup; each opening passes a new
				// Order.
				setOrderedItemAndNextStep(order, iCount);

				myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_move_order));
				
				shopOptionPopup.dismiss();
			}
		});
		purchase_basket_linear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the static itemId rather than item.itemId, and a fixed count of 1.
				Cart cart = new Cart();
				cart.setItemId(itemId);
				cart.setCount(1L);
				cart.setSelectedOptions(new ArrayList<SelectedOption>(selectedOptions.values()));
				cart.setRegDt(new Date());

				DatabaseHandler db = new DatabaseHandler(getActivity());
				db.addShoppingCart(cart);

				MainActivity.instance().changeCurrentFragment(FragmentsAvailable.CART, null);
				myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_put_to_cart));

				shopOptionPopup.dismiss();
			}
		});
	}
	/**
	 * Wraps the current item in a one-element SelectedItem list with item.price, iCount and a
	 * snapshot of the selectedOptions values. Option addPrice values travel only inside that
	 * SelectedOption list. It then copies the shipping and count fields and lets MainActivity open
	 * the order fragment with this order. item must be non-null.
	 */
	private void setOrderedItemAndNextStep(Order order, final int iCount) {
		SelectedItem i = new SelectedItem();
		i.setItemId(item.itemId);
		i.setPrice(item.price);
		i.setCount(iCount);
		i.setOptions(new ArrayList<SelectedOption>(selectedOptions.values()));

		ArrayList<SelectedItem> il = new ArrayList<SelectedItem>();
		il.add(i);

		order.setItems(il);
		order.setShipType(item.shipType);
		order.setShipFree(item.shipFree);
		order.setBuyCnt(item.buyCnt);
		order.setOrderCnt(item.orderCnt);
		
		Gson gson = new Gson();
		Log.d("order", gson.toJson(order.getItems()));
		
		MainActivity.instance().changeCurrentFragmentWithInstanceOrder(FragmentsAvailable.ORDER, null, order);
	}

	/**
	 * Fades an image in only the first time its URI finishes loading. Loaded URIs go into a static
	 * synchronized list shared by all instances, so later loads of the same URI appear without
	 * animation. The list grows by one entry per distinct URI.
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
	
	static ImageLoadingListener shopDetailLoader = new AnimateFirstDisplayListener();
	/**
	 * Message 100 means the item was parsed. 101 means no data or an unrecognised result code. 102
	 * comes from result code "101" and 103 from result code "103". Only 100 refreshes the screen;
	 * the others disable purchasing, show a toast and switch to the main fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				initItemsValue();
				// onDestroyView nulls the field, so it is found again in the stored view.
				if(mTabHost==null) {
					mTabHost = (FragmentTabHost) shopDetailView.findViewById(android.R.id.tabhost);
				}
				mTabHost.clearAllTabs();

				initTabFrag();
				// FragmentTabHost detaches the detail page it made before the item came and, finding
				// its old entry first, does not attach it again: attach it so it shows the item
				Fragment detailTab = getChildFragmentManager().findFragmentByTag("itemDetail");
				if (detailTab != null)
					getChildFragmentManager().beginTransaction().attach(detailTab).commit();
				
				// The popup opens on its own only for STD_ALL, STD_KOR and AIR. For any other type
				// the flag is just cleared without a popup.
				if(isGetAgument) {
					Order order = new Order();
					
					if(item.type.equals("STD_ALL") || item.type.equals("STD_KOR")) {
						order.setType(Order.Type.STD);

						setOptionsForOrder(order, bndConut);
					} else if(item.type.equals("AIR")) {
						order.setType(Order.Type.AIR);
						
						setOptionsForOrder(order, bndConut);
					}
					isGetAgument = false;
				}
				// Enabled last, after item is set and the views are filled.
				btn_purchase_linear.setEnabled(true);
			} else if (msg.what == 101) {
				btn_purchase_linear.setEnabled(false);
				myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_no_item));
				MainActivity.instance().changeCurrentFragment(FragmentsAvailable.MAIN, null);
			} else if (msg.what == 102) {
				btn_purchase_linear.setEnabled(false);
				myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.sold_out_item_msg));
				MainActivity.instance().changeCurrentFragment(FragmentsAvailable.MAIN, null);
			} else if (msg.what == 103) {
				btn_purchase_linear.setEnabled(false);
				myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.buy_limit_msg));
				MainActivity.instance().changeCurrentFragment(FragmentsAvailable.MAIN, null);
			}
		}
	};
	
	/**
	 * setup must run before addTab; it binds the child fragment manager and the realtabcontent
	 * container. The three tab fragments read the static item when they are created. This runs on
	 * view creation and again after clearAllTabs in message 100.
	 */
	private void initTabFrag() {
		
		mTabHost.setup(getActivity(), this.getChildFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("itemDetail").setIndicator(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_shopping_detail_product_detail)), ItemDetailFragment.class, null);
		
		mTabHost.addTab(mTabHost.newTabSpec("itemEvaluation").setIndicator(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_shopping_detail_feed_back)), ItemReplyFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("itemQna").setIndicator(FormatUtil.getLanguage(MainActivity.instance(), R.array.my_shopping_detail_contact_us)), ItemQnaFragment.class, null);
		
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// Each tab title is found by android.R.id.title in the default indicator layout, and all
		// three titles share the same RelativeLayout params that centre them.
		for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) {
			mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#000000"));
			
			TextView mtextView = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			mtextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
			mtextView.setTextColor(Color.WHITE);
			mtextView.setLayoutParams(rllp);
		}

		// TabHost makes the first added tab current, so the detail tab starts highlighted.
		mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#D23E42"));
		mTabHost.getTabWidget().setStripEnabled(true);

		mTabHost.getTabWidget().setRightStripDrawable(R.drawable.tab_bar_bottom_line);
		
		mTabHost.getTabWidget().setLeftStripDrawable(R.drawable.tab_bar_bottom_line);
		
		// Repaints every tab black, then the current one red, so exactly one tab is highlighted
		// after each change.
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) {
					mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#000000"));
				}
				mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#D23E42"));
			}
		});

	}

	/**
	 * Blanks every header view first, so values from an earlier item never remain. It then fills
	 * from item when that is non-null.
	 */
	private void initItemsValue() {
		titleImageView.setImageResource(R.drawable.photo_default);
		titleTextView.setText("");
		stockTextView.setText("");
		subTitleTextView.setText("");
		expireDtTextView.setText("");
		highlightTextView.setText("");
		originalPriceTextView.setText("");
		priceTextView.setText("");
		
		if(item!=null) {
			if(item.titleIMG!=null && !FormatUtil.isNullorEmpty(item.titleIMG)) {
				ImageLoader.getInstance().displayImage(item.titleIMG, titleImageView, ShoppingDetailFragment.shopDetailLoader);
			} else {
				titleImageView.setImageResource(R.drawable.photo_default);
			}
			if(item.title!=null && !FormatUtil.isNullorEmpty(item.title)) {
				titleTextView.setText(item.title);
			} else {
				titleTextView.setText("");
			}
			if(item.stock!=null && !FormatUtil.isNullorEmpty(item.stock)) {
				stockTextView.setText(item.stock);
			} else {
				stockTextView.setText("");
			}
			if(item.subTitle!=null && !FormatUtil.isNullorEmpty(item.subTitle)) {
				subTitleTextView.setText(item.subTitle);
			} else {
				subTitleTextView.setText("");
			}
			if(item.expireDt!=null && !FormatUtil.isNullorEmpty(item.expireDt)) {
				expireDtTextView.setText(item.expireDt);
			} else {
				expireDtTextView.setText("");
			}
			if(item.highlight!=null && !FormatUtil.isNullorEmpty(item.highlight)) {
				highlightTextView.setText(item.highlight);
			} else {
				highlightTextView.setText("");
			}
			
			// A null or negative price shows "￦ 0". A valid original price gets the strike-through
			// flag ORed in, and that flag stays set on the view afterwards.
			if(item.originalPrice!=null && item.originalPrice>=0 && !FormatUtil.isNullorEmpty(item.originalPrice.toString())) {
				originalPriceTextView.setPaintFlags(originalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				originalPriceTextView.setText("￦ "+FormatUtil.makeComma(String.valueOf(item.originalPrice)));
			} else {
				originalPriceTextView.setText("￦ "+"0");
			}
			if(item.price!=null && item.price>=0 && !FormatUtil.isNullorEmpty(item.price.toString())) {
				priceTextView.setText("￦ "+FormatUtil.makeComma(String.valueOf(item.price)));
			} else {
				priceTextView.setText("￦ "+"0");
			}
		}
	}

	/**
	 * Only RESULT_OK continues, so a cancelled pick leaves the initial UploadedImg value in place.
	 * The picked content URI is resolved to a file, then uploaded with the request code standing
	 * for the option index.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			mImageCaptureUri = data.getData();
			
			// IMAGE
			File original_file = getImageFile(mImageCaptureUri); // 원본 이미지

			uploadImg(original_file, requestCode);
		}
	}

	/**
	 * Reads the MediaStore DATA column for the URI. A null URI falls back to the whole external
	 * images collection sorted by DATE_MODIFIED descending, so the first row is the most recently
	 * modified image. It returns null when there are no rows.
	 */
	private File getImageFile(Uri uri) {
		String[] projection = new String[] { MediaStore.Images.Media.DATA };
		if (uri == null) {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}

		Cursor mCursor = this.getActivity().getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (mCursor == null || mCursor.getCount() < 1) {
			return null; // no cursor or no record
		}

		int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		mCursor.moveToFirst();

		String path = mCursor.getString(column_index);

		if (mCursor != null) {
			mCursor.close();
		}

		return new File(path);
	}
	
	/**
	 * Posts the file as the multipart field "picture" to SERVER_URL plus "shop/option/upload".
	 * Result code "000" stores data.path, relabels addImgBtn and records the path under the option
	 * at index requestCode. A null result, another code or a JSONException all fall through to the
	 * failure toast. Exceptions while building the request also show that toast.
	 */
	private void uploadImg(File original_file, final int requestCode) {
		try {
			JSONParser parser = new JSONParser(this.getActivity());
			MultipartEntity mpEntity = new MultipartEntity(); // 文件传输

			ContentBody cbFile = new FileBody(original_file, "images/png");
			mpEntity.addPart("picture", cbFile);

			parser.new BackGroundTask(CommonConstant.SERVER_URL + "shop/option/upload", "UPLOAD", mpEntity) {
				@Override
				protected void onPostExecute(JSONObject result) {
					super.onPostExecute(result);
					try {
						if (result != null && result.getJSONObject("result").getString("code").equals("000")) {
							Attach attach = new Attach();
							UploadedImg = result.getJSONObject("data").getString("path");

							addImgBtn.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.shop_detail_add_image_complete));
							Item.Option option = item.options.get(requestCode);
							selectedOptions.put(option.name, new SelectedOption(option.name, UploadedImg));
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_no_add_picture));
				}
			}.execute();

		} catch (Exception e) {
			e.printStackTrace();
			myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.board_no_add_picture));
		}
	}

	public static class Attach {
		String type;
		String url;
		int displayOrder;
	}

	/**
	 * Gson fills these fields by their names from the item JSON, so renaming a field changes which
	 * key it reads. Keys missing from the JSON leave fields null. type drives the purchase
	 * branches, and options drives the popup.
	 */
	static class Item {
		// 상품
		Long itemId;
		String type; // 상품타입
		String sellerId;
		String title;
		String titleIMG;
		String subTitle;
		String highlight;
		Long originalPrice;
		Long price;
		String stock;
		String expireDt; // 유효기간
		List<String> images;
		List<String> details;
		List<Option> options;
		
		String shipType;
		String shipFree;
		String productPolicy; // 구매정책
		
		String buyCnt;
		String orderCnt;

		/**
		 * type holds SEL, TXT, IMG or another value that gets no control. values feeds the SEL
		 * spinner in list order.
		 */
		static class Option {
			String name;
			String type;
			List<Value> values;

			public Option(String name, String type) {
				this.name = name;
				this.type = type;
			}

			/**
			 * value is shown in the spinner. addPrice is carried into the SelectedOption when that
			 * value is chosen.
			 */
			static class Value {
				String value;
				Long addPrice;
			}
		}
	}

	/**
	 * Shows the progress dialog and runs ShoppingItemDetailExcuteTask. The callback's
	 * doInBackground sleeps in 50 steps of 5000 / 50 = 100 ms and hides the dialog after the 50th
	 * step. If httpPostExecute sets isCanceled first, the loop stops, so the dialog lasts at most
	 * about 5 s without a reply.
	 */
	public void getShoppingItems(String itmeId, String sessionId) {
		MainActivity.instance().settingProgressDialog(true);
		
		HttpAsyncTask task = new HttpAsyncTask(this.getActivity(), new IHttpCallBack() {
			private boolean isCanceled = false;

			@Override
			public void doInBackground(Integer... arg) {
				long timeMill = 5000;
				for (int i = 1; i <= 50 && !isCanceled; i++) {
					try {
						Thread.sleep(timeMill / 50);
						if (i == 50) {
							MainActivity.instance().settingProgressDialog(false);
							break;
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
						MainActivity.instance().settingProgressDialog(false);
						break;
					}
				}
			}

			@Override
			public void httpProgressUpdate(int value) {
			}

			@Override
			public void httpPostExecute(NetBean netBean) {
				isCanceled = true;
				MainActivity.instance().settingProgressDialog(false);

				// A null or empty reply, or one without a result object, posts no message, so the
				// purchase button stays disabled. Code "000" with data posts 100 and without data
				// posts 101. "101" posts 102, "103" posts 103, and any other code posts 101. arg1
				// is set but mHandler does not read it.
				if (netBean != null && netBean.JsonObject != null && netBean.JsonObject.length() > 0) {
					JSONObject tempObj = netBean.JsonObject;
					JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result"); // result
					JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");

					if (resultObj != null && resultObj.length() > 0) {
						String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");
						if (!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {
							
							if(dataObj!=null && dataObj.length()>0) {
								JSONObject itemJson = FormatUtil.getJsObject(dataObj, "item");
								
								// item is replaced before the message is posted, so the handler
								// and the rebuilt tabs read the new item.
								item = new Item();
								Gson gson = new Gson();
								item = gson.fromJson(itemJson.toString(), Item.class);
								
								Message msg = new Message();
								msg.what = 100;
								msg.arg1 = 1;
								mHandler.sendMessage(msg);
								
							} else {
								Message msg = new Message();
								msg.what = 101;
								msg.arg1 = 1;
								mHandler.sendMessage(msg);
							}
						}
						else if (!FormatUtil.isNullorEmpty(resultCodeStr) && "101".equals(resultCodeStr))
						{
							Message msg = new Message();
							msg.what = 102;
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
						}
						else if (!FormatUtil.isNullorEmpty(resultCodeStr) && "103".equals(resultCodeStr))
						{
							Message msg = new Message();
							msg.what = 103;
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
						}
						else
						{
							Message msg = new Message();
							msg.what = 101;
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		});
		
		task.execute(new AbHttpExecuteTask[] { new ShoppingItemDetailExcuteTask(getActivity(), itmeId, sessionId) });		
	}
	
	/**
	 * Built by FragmentTabHost for the "itemDetail" tab. It lays out the static item's images and
	 * detail texts once, when its view is created, and ends with productPolicy.
	 */
	public static class ItemDetailFragment extends Fragment
	{
		private LinearLayout item_detail_linear;
		private ItemDetailAdapter dAdapter;
		private Activity detailActivy;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			detailActivy = activity;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@SuppressLint("NewApi")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View itemDetailView = inflater.inflate(R.layout.fragment_item_detail, container, false);
			item_detail_linear = (LinearLayout) itemDetailView.findViewById(R.id.item_detail_linear);
			item_detail_linear.setGravity(Gravity.CENTER);
			// size() is never negative, so the check comes down to item and both lists being
			// non-null.
			if(item!=null 
					&& item.images!=null 
					&& item.details!=null 
					&& item.images.size()>=0 
					&& item.details.size()>=0) {

                List<String> images = item.images;
                List<String> texts = item.details;
                
                int imagesLeng = images.size();
                int textsLeng = texts.size();

                int jArrSize = 0;
                // The longer list sets the loop length. For example, 5 images and 2 texts give 5.
                jArrSize = imagesLeng>=textsLeng?imagesLeng:textsLeng;

                LinearLayout.LayoutParams lParams1 = null;
                LinearLayout.LayoutParams lParams2 = null;
                LinearLayout.LayoutParams layoutParams = null;
                
                lParams1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                lParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                LinearLayout linear = null;
                ImageView gi = null;
                
                // Images are cached in memory and on disc and decoded as RGB_565, and
                // photo_default replaces any that fail. The Handler is created on the thread
                // running onCreateView.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.photo_default)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(100)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();
                
                int widthSize = 0;
                
                // Display.getSize is used from API 13 on, and getWidth below that. The width only
                // picks a branch: every branch sets FIT_XY, and only widths above 800 px also set
                // adjustViewBounds.
                if (12 < Build.VERSION.SDK_INT) {
	                Point p = new Point();
	                this.getActivity().getWindowManager().getDefaultDisplay().getSize(p);
	                widthSize = p.x;
                } else {
					widthSize = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
	            }
                
                // Up to three entries are shown as image i followed by text i, in order.
                if(jArrSize<=3) {
					for(int i=0;i<jArrSize;i++) {
						linear = new LinearLayout(detailActivy);
						linear.setGravity(Gravity.CENTER);
						linear.setOrientation(LinearLayout.VERTICAL);
						
						if(images!=null && images.size()>0 && images.size()>i && !FormatUtil.isNullorEmpty(images.get(i))) {
							gi = new ImageView(detailActivy);
							String imgUrl = images.get(i);
							// Strips every backslash from the URL before loading, so "a\b" becomes
							// "ab".
							imgUrl = imgUrl.replace("\\", "");

							gi.setLayoutParams(lParams1);
							
							if (widthSize <= 480) {
								gi.setScaleType(ImageView.ScaleType.FIT_XY);
								
							} else if (widthSize <= 800) {
								gi.setScaleType(ImageView.ScaleType.FIT_XY);
								
							} else if (800 < widthSize) {
								gi.setScaleType(ImageView.ScaleType.FIT_XY);
								gi.setAdjustViewBounds(true);
							}

							ImageAware imageAware = new ImageViewAware(gi, false);
							ImageLoader.getInstance().displayImage(imgUrl, imageAware, options, animateFirstListener);

							item_detail_linear.addView(gi);
						}

						if(texts!=null && texts.size()>0 && texts.size()>i && !FormatUtil.isNullorEmpty(texts.get(i))) {
							TextView tv = new TextView(detailActivy);
							
							tv.setText(texts.get(i));
							tv.setTextColor(Color.parseColor("#000000"));
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							
							item_detail_linear.addView(tv);
						}
					}
					
					TextView tv2 = new TextView(detailActivy);
                    tv2.setText(item.productPolicy);
                    tv2.setTextColor(Color.parseColor("#000000"));
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

					// Adds 20 px of top margin above the productPolicy text at the end.
					lParams2.setMargins(0, 20, 0, 0);
					item_detail_linear.addView(tv2,lParams2);

					return itemDetailView;
				} else if (jArrSize > 3) {
					for (int i = 0; i < jArrSize; i++ ) {
						if(i >= 3) {
							break;
						}

						linear = new LinearLayout(detailActivy);
						linear.setGravity(Gravity.CENTER);
						linear.setOrientation(LinearLayout.VERTICAL);
						
						if (images != null && images.size() > 0 && images.size() > i && !FormatUtil.isNullorEmpty(images.get(i))) {
							gi = new ImageView(detailActivy);
							String imgUrl = images.get(i);
							imgUrl = imgUrl.replace("\\", "");

							gi.setLayoutParams(lParams1);
							
							if (widthSize <= 480) {
								gi.setScaleType(ImageView.ScaleType.FIT_XY);
								
							} else if (widthSize <= 800) {
								gi.setScaleType(ImageView.ScaleType.FIT_XY);
								
							} else if (800 < widthSize) {
								gi.setScaleType(ImageView.ScaleType.FIT_XY);
								gi.setAdjustViewBounds(true);
							}

							ImageAware imageAware = new ImageViewAware(gi, false);
							ImageLoader.getInstance().displayImage(imgUrl, imageAware, options, animateFirstListener);

							item_detail_linear.addView(gi);
						}
						
						if(images!=null && images.size()>0 && images.size()>i+3 && !FormatUtil.isNullorEmpty(images.get(i+3))) {
							gi = new ImageView(detailActivy);
							String imgUrl = images.get(i+3);
							imgUrl = imgUrl.replace("\\", "");
							
							gi.setLayoutParams(lParams1);
							
							if (widthSize <= 480) {
								gi.setScaleType(ImageView.ScaleType.FIT_XY);
								
							} else if (widthSize <= 800) {
								gi.setScaleType(ImageView.ScaleType.FIT_XY);
								
							} else if (800 < widthSize) {
								gi.setScaleType(ImageView.ScaleType.FIT_XY);
								gi.setAdjustViewBounds(true);
							}
							
							ImageAware imageAware = new ImageViewAware(gi, false);
							ImageLoader.getInstance().displayImage(imgUrl, imageAware, options, animateFirstListener);

							item_detail_linear.addView(gi);
						}
						
						if(texts!=null && texts.size()>0 && texts.size()>i && !FormatUtil.isNullorEmpty(texts.get(i))) {
							TextView tv = new TextView(detailActivy);
							
							tv.setText(texts.get(i));
							tv.setTextColor(Color.parseColor("#000000"));
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							
							item_detail_linear.addView(tv);
						}
					}

					TextView tv3 = new TextView(detailActivy);
                    tv3.setText(item.productPolicy);
                    tv3.setTextColor(Color.parseColor("#000000"));
                    tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

					lParams2.setMargins(0, 20, 0, 0);
	                item_detail_linear.addView(tv3,lParams2);

					return itemDetailView;
				}
				
			} 

			return itemDetailView;
		}
		/**
		 * Same fade-in rule as the outer listener, with its own static list. Detail images and the
		 * header image are tracked separately.
		 */
		private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
			static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null)
				{
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay)
					{
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}
	}

	
	/**
	 * Built for the "itemQna" tab. When its view is created it requests the Q&A list for
	 * item.itemId if the item is loaded, labels the seller fields, and hands the write button to
	 * ItemQnaWriteClickListener with this fragment.
	 */
	public static class ItemQnaFragment extends Fragment {
		LinearLayout inquiry_wrapper;
	    private ItemQnaAdapter qAdapter;
		private ListView qlistView;
		
		private TextView qna_seller_name_title;
		private TextView qna_seller_phone_title;
		private TextView qna_seller_manager_title;
		private TextView qna_seller_email_title;

		TextView sellerNameTV;
		TextView sellerPhoneTV;
		TextView sellerEmailTV;
		TextView sellerManagerTV;
		TextView sellerContentss;
		
		private LinearLayout write_inquiry_button_linear;
		private TextView inqueryWirteButton;
		EditText inqueryET;
		
		JSONArray qListArr;
		
		InputMethodManager imm;
		Hashtable<String, String> params;
		@Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            
        }
        
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        	
        	// Uses item.itemId rather than the outer static itemId. The request starts before the
        	// views below are looked up.
        	if(item!=null && item.itemId != null && !FormatUtil.isNullorEmpty(String.valueOf(item.itemId))) {
    			getQnaList(String.valueOf(item.itemId));
        	}
			
			View v = inflater.inflate(R.layout.fragment_inquiry, container, false);
			
			sellerNameTV = (TextView) v.findViewById(R.id.qna_seller_name);
			sellerPhoneTV = (TextView) v.findViewById(R.id.qna_seller_phone);
			sellerEmailTV = (TextView) v.findViewById(R.id.qna_seller_email);
			sellerManagerTV = (TextView) v.findViewById(R.id.qna_seller_manager);
			sellerContentss = (TextView) v.findViewById(R.id.qna_seller_content);
			sellerNameTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
			sellerPhoneTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
			sellerEmailTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
			sellerManagerTV.setTypeface(CommonConstant.MY_KHMER_TYPE);
			sellerContentss.setTypeface(CommonConstant.MY_KHMER_TYPE);
			
			inquiry_wrapper = (LinearLayout) v.findViewById(R.id.inquiry_wrapper);
			inquiry_wrapper.removeAllViews();
			
			qna_seller_name_title = (TextView) v.findViewById(R.id.qna_seller_name_title);
			qna_seller_phone_title = (TextView) v.findViewById(R.id.qna_seller_phone_title);
			qna_seller_manager_title = (TextView) v.findViewById(R.id.qna_seller_manager_title);
			qna_seller_email_title = (TextView) v.findViewById(R.id.qna_seller_email_title);
			qna_seller_name_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
			qna_seller_phone_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
			qna_seller_manager_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
			qna_seller_email_title.setTypeface(CommonConstant.MY_KHMER_TYPE);
			
			qna_seller_name_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.qna_seller_name_title));
			qna_seller_phone_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.qna_seller_phone_title));
			qna_seller_manager_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.qna_seller_manager_title));
			qna_seller_email_title.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.qna_seller_email_title));
			
			inqueryWirteButton = (TextView) v.findViewById(R.id.write_inquiry_button);
			
			inqueryWirteButton.setTypeface(CommonConstant.MY_KHMER_TYPE);
			
			inqueryWirteButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_detail_question_ok));
			
			inqueryET = (EditText) v.findViewById(R.id.write_inquiry);
			
			write_inquiry_button_linear = (LinearLayout) v.findViewById(R.id.write_inquiry_button_linear);
			write_inquiry_button_linear.setOnClickListener(new ItemQnaWriteClickListener(this));
			
			return v;
		}
        
        public void onResume() {
        	super.onResume();
        }
        
        public void onPause() {
        	super.onPause();
        }
		
	    /**
	     * Created with this fragment when the fragment is constructed.
	     */
	    final Handler qHandler = new ItemQnaHandler(this);
		
		final void getHeights() {
		}
		
		/* Question */
		public void getQnaList(String itemIdStr) {
			MainActivity.instance().settingProgressDialog(true);

			HttpAsyncTask task = new HttpAsyncTask(this.getActivity(), new ItemQnaListCallBack(this));
			task.execute(new AbHttpExecuteTask[] { new QnaListExcuteTask(getActivity(), itemIdStr) });
		}

		/**
		 * Same pattern for posting a question: the given params go to QnaListWriteExcuteTask, and
		 * ItemQnaWriteCallBack is bound to this fragment.
		 */
		public void getQnaListWrite(String itemIdStr, Hashtable<String, String> paramss) {
			MainActivity.instance().settingProgressDialog(true);

			HttpAsyncTask task = new HttpAsyncTask(this.getActivity(), new ItemQnaWriteCallBack(this));
			task.execute(new AbHttpExecuteTask[] { new QnaListWriteExcuteTask(getActivity(), itemIdStr, paramss) });
		}
	}
	
	/**
	 * Built for the "itemEvaluation" tab. It requests the reply list for the loaded item when its
	 * view is created, and hands the write button to ItemReplyWriteClickListener with this
	 * fragment.
	 */
	public static class ItemReplyFragment extends Fragment {
		private LinearLayout write_reply_button_linear;
		private TextView commentWirteButton;
		EditText commentET;
		LinearLayout reply_wrapper;
		private ItemReplyAdapter rAdapter;
		private ListView rlistView;
		
		JSONArray rListArr;
		
		InputMethodManager imm;
		Hashtable<String, String> params;
		@Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            
        }
        
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        	
        	// Skipped while item is null. The tab rebuild in message 100 recreates this fragment
        	// once the item exists.
        	if(item!=null && item.itemId != null && !FormatUtil.isNullorEmpty(String.valueOf(item.itemId))) {
    			getReplyList(String.valueOf(item.itemId));
        	}

			View v = inflater.inflate(R.layout.fragment_comment, container, false);
			reply_wrapper = (LinearLayout) v.findViewById(R.id.reply_wrapper);
			
			commentWirteButton = (TextView) v.findViewById(R.id.write_reply_button);
			commentWirteButton.setTypeface(CommonConstant.MY_KHMER_TYPE);
			
			commentWirteButton.setText(FormatUtil.getLanguage(MainActivity.instance(), R.array.order_detail_question_ok));
			
			commentET = (EditText) v.findViewById(R.id.write_reply);
			
			write_reply_button_linear = (LinearLayout) v.findViewById(R.id.write_reply_button_linear);
			write_reply_button_linear.setOnClickListener(new ItemReplyWriteClickListener(this));
			
			return v;
		}
        
        public void onResume() {
        	super.onResume();
        }
        
        public void onPause() {
        	super.onPause();
        }
        
        /**
         * Created with this fragment when the fragment is constructed.
         */
        final Handler rHandler = new ItemReplyHandler(this);
		
		private void getHeightsReply() {
		}
		
		/* Reply */
		public void getReplyList(String itemIdStr) {
			MainActivity.instance().settingProgressDialog(true);

			HttpAsyncTask task = new HttpAsyncTask(this.getActivity(), new ItemReplyListCallBack(this));
			task.execute(new AbHttpExecuteTask[] { new ReplyListExcuteTask(getActivity(), itemIdStr) });
		}
	}
}
