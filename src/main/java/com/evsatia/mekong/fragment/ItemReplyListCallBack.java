/*
 * Parses the reply list response for the reply fragment and stores its reply array in rListArr. It
 * posts 711 to rHandler when the array has rows, and 712 when the array is empty or missing or the
 * code is not "000". doInBackground closes the progress dialog after fifty 100 ms sleeps, unless
 * httpPostExecute has set isCanceled first.
 */
package com.evsatia.mekong.fragment;

import android.os.Message;

import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.util.FormatUtil;

import org.json.JSONObject;

class ItemReplyListCallBack implements IHttpCallBack {
	final ShoppingDetailFragment.ItemReplyFragment itemReplyFragment;
	/**
	 * Set by httpPostExecute; the timer loop checks it before each sleep.
	 */
	private boolean isCanceled = false;

	ItemReplyListCallBack(ShoppingDetailFragment.ItemReplyFragment fragment) {
		itemReplyFragment = fragment;
	}

	@Override
	public void doInBackground(final Integer... arg0) {
		// dismiss the progress dialog after about five seconds unless the request finished first
		int i = 1;
		while ((i <= 50) && !isCanceled) {
			try {
				Thread.sleep(100); // time check

				if (i == 50) {
					MainActivity.instance().settingProgressDialog(false);
					break;
				}
				i++;
			} catch (final InterruptedException e) {
				e.printStackTrace();

				MainActivity.instance().settingProgressDialog(false);
				break;
			}
		}
	}

	@Override
	public void httpProgressUpdate(final int value) {
	}

	@Override
	public void httpPostExecute(final NetBean netBean) {
		isCanceled = true;

		MainActivity.instance().settingProgressDialog(false);

		// A missing or empty response posts no message at all, so the reply list on screen is left
		// as it was.
		if (netBean == null || netBean.JsonObject == null || netBean.JsonObject.length() <= 0) {
			return;
		}

		final JSONObject tempObj = netBean.JsonObject;

		final JSONObject resultObj = FormatUtil.getJsObject(tempObj, "result");

		final JSONObject dataObj = FormatUtil.getJsObject(tempObj, "data");

		// A missing result or data object also posts nothing; a message goes out only when both
		// are present.
		if (resultObj != null && resultObj.length() > 0) {
			if (dataObj != null && dataObj.length() > 0) {
				String resultCodeStr = FormatUtil.getJsString(resultObj, "code", "");

				if (!FormatUtil.isNullorEmpty(resultCodeStr) && "000".equals(resultCodeStr)) {
					// rListArr is replaced before posting because the handler builds its rows from
					// this field, not from msg.obj.
					itemReplyFragment.rListArr = null;

					itemReplyFragment.rListArr = FormatUtil.getJsArray(dataObj, "reply");

					if (itemReplyFragment.rListArr != null && itemReplyFragment.rListArr.length() > 0) {
						final Message msg = new Message();
						msg.what = 711;
						msg.obj = dataObj.toString();
						msg.arg1 = 1;
						itemReplyFragment.rHandler.sendMessage(msg);
					} else {
						final Message msg = new Message();
						msg.what = 712;
						msg.obj = dataObj.toString();
						msg.arg1 = 1;
						itemReplyFragment.rHandler.sendMessage(msg);
					}
				} else {
					final Message msg = new Message();
					msg.what = 712;
					msg.obj = dataObj.toString();
					msg.arg1 = 1;
					itemReplyFragment.rHandler.sendMessage(msg);
				}
			}
		}
	}
}
