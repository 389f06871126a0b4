/*
 * Sends the text in the reply fragment's commentET as a reply to ShoppingDetailFragment.item. A
 * signed-out user is sent to LoginActivity with a toast, and empty text or a missing item id ends
 * the click before any request. On success, the POST's onPostExecute clears the field, toasts and
 * reloads the list through getReplyList; otherwise it toasts a failure.
 */
package com.evsatia.mekong.fragment;

import android.content.Intent;
import android.view.View;

import com.evsatia.mekong.LoginActivity;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.base.JSONParser;
import com.evsatia.mekong.base.MySyncManager;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.util.FormatUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class ItemReplyWriteClickListener implements View.OnClickListener {
	final ShoppingDetailFragment.ItemReplyFragment itemReplyFragment;

	ItemReplyWriteClickListener(ShoppingDetailFragment.ItemReplyFragment fragment) {
		itemReplyFragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		// The login path sends nothing, and the typed text stays in commentET.
		if (!MySyncManager.isSignin()) {
			final Intent intent = new Intent(MainActivity.instance(), LoginActivity.class);
			itemReplyFragment.startActivity(intent);
			ShoppingDetailFragment.myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),
					R.array.usable_logined));
		} else {
			if (itemReplyFragment.commentET == null || itemReplyFragment.commentET.getText() == null
					|| FormatUtil.isNullorEmpty(itemReplyFragment.commentET.getText().toString())) {
				ShoppingDetailFragment.myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),
						R.array.shop_detail_input_blank_toast));

				return;
			}

			// params receives the text, but the request below sends its own paramsList.
			itemReplyFragment.params = new Hashtable<String, String>();

			itemReplyFragment.params.clear();
			itemReplyFragment.params.put("contents", itemReplyFragment.commentET.getText().toString());

			// With no item or id, the click ends with no toast, no request and the keyboard still
			// open.
			if (ShoppingDetailFragment.item == null || ShoppingDetailFragment.item.itemId == null
					|| FormatUtil.isNullorEmpty(String.valueOf(ShoppingDetailFragment.item.itemId))) {
				return;
			}

			// For item 42 this is SERVER_URL + "shop/42/reply".
			final String url = CommonConstant.SERVER_URL + "shop/" + ShoppingDetailFragment.item.itemId
					+ "/reply";

			final JSONParser jp = new JSONParser(itemReplyFragment.getActivity());
			final List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList
					.add(new BasicNameValuePair("contents", itemReplyFragment.commentET.getText().toString()));
			jp.new BackGroundTask(url, "POST", paramsList) {
				@Override
				protected void onPostExecute(final JSONObject json) {
					super.onPostExecute(json);
					// A null response, or one that checkResult rejects, shows the failure toast
					// and keeps the typed text.
					if (json != null && jp.checkResult(json)) {
						itemReplyFragment.commentET.setText("");
						ShoppingDetailFragment.myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),
								R.array.product_register_comment));
						// The item id is read when the response arrives, not when the reply was
						// sent.
						itemReplyFragment.getReplyList(String.valueOf(ShoppingDetailFragment.item.itemId));
					} else {
						ShoppingDetailFragment.myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(),
								R.array.product_no_registered_comment));
					}
				}
			}.execute();
			// Runs right after the task is started, without waiting for its response.
			itemReplyFragment.imm.hideSoftInputFromWindow(itemReplyFragment.commentET.getWindowToken(), 0);
		}
	}
};
