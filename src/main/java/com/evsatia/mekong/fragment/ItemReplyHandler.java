/*
 * Redraws the reply list of the reply fragment when message 711 arrives. The rows come from the
 * fragment's rListArr field, which ItemReplyListCallBack fills before posting. msg.obj, the data
 * object as a string, is only checked for being non-empty. Each reply is inflated from
 * row_board_detail, given CommonConstant.MY_KHMER_TYPE, its texts and its profile image, and
 * appended to reply_wrapper.
 */
package com.evsatia.mekong.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsatia.mekong.R;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.util.FormatUtil;

import org.json.JSONObject;

class ItemReplyHandler extends Handler {
	final ShoppingDetailFragment.ItemReplyFragment itemReplyFragment;

	ItemReplyHandler(ShoppingDetailFragment.ItemReplyFragment fragment) {
		super();
		itemReplyFragment = fragment;
	}

	@Override
	public void handleMessage(final Message msg) {
		// Only 711 has a case here, so 712, which the callback posts for an empty or failed list,
		// changes nothing and the rows already shown stay.
		switch (msg.what) {
		// reply list loaded
		case 711: {
			if (msg != null && msg.obj != null && !FormatUtil.isNullorEmpty(msg.obj.toString())) {
				final LayoutInflater inflater = (LayoutInflater) itemReplyFragment.getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

				// Removing the old rows first makes each 711 a full redraw, so two messages in a
				// row do not duplicate replies.
				itemReplyFragment.reply_wrapper.removeAllViews();

				for (int i = 0; i < itemReplyFragment.rListArr.length(); i++) {
					final JSONObject rowObj = FormatUtil.getJsObject(itemReplyFragment.rListArr, i);

					final LinearLayout rowLayout = (LinearLayout) inflater.inflate(R.layout.row_board_detail, null);

					final ImageView profileImageView = (ImageView) rowLayout.findViewById(R.id.reply_prfl);
					final TextView nameTextView = (TextView) rowLayout.findViewById(R.id.reply_userId);
					final TextView contentsTextView = (TextView) rowLayout.findViewById(R.id.reply_content);
					final TextView editDtTextView = (TextView) rowLayout.findViewById(R.id.reply_regDt);

					nameTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
					contentsTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
					editDtTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);

					final String mContents = FormatUtil.getJsString(rowObj, "contents", "");
					final String mName = FormatUtil.getJsString(rowObj, "name", "");
					String mPrfUrl = FormatUtil.getJsString(rowObj, "prflURL", "");
					final String mRegiDate = FormatUtil.getJsString(rowObj, "editDt", "");

					if (!FormatUtil.isNullorEmpty(mPrfUrl)) {
						// Backslashes and double quotes are stripped before loading, so an escaped
						// value such as \"a\/b.png\" becomes a/b.png.
						mPrfUrl = mPrfUrl.replace("\\", "").replace("\"", "");

						ImageLoader.getInstance().displayImage(mPrfUrl, profileImageView,
								ShoppingDetailFragment.shopDetailLoader);
					}

					// An empty field leaves its view with whatever text the layout gives it.
					if (!FormatUtil.isNullorEmpty(mContents)) {
						contentsTextView.setText(mContents);
					}
					if (!FormatUtil.isNullorEmpty(mName)) {
						nameTextView.setText(mName);
					}
					if (!FormatUtil.isNullorEmpty(mRegiDate)) {
						editDtTextView.setText(mRegiDate);
					}

					itemReplyFragment.reply_wrapper.addView(rowLayout);
				}
			}
		}
			break;
		}
	}
};
