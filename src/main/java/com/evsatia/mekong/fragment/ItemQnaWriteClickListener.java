/*
 * Sends the text typed in the fragment's inqueryET as a question about
 * ShoppingDetailFragment.item. The click requires, in order, a signed-in user, non-empty text and
 * an item with an id, and each failed check returns before any request is made. The POST runs in a
 * JSONParser.BackGroundTask whose overridden onPostExecute toasts the outcome. On success it also
 * asks the fragment for the Q&A list again through getQnaList. The listener keeps no state of its
 * own and works only through the fragment's fields and ShoppingDetailFragment's static item and
 * myToast.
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

/**
 * Click handler that submits a question about the item currently shown.
 */
class ItemQnaWriteClickListener
  implements View.OnClickListener
{
  /**
   * The Q&A fragment whose fields this listener reads and writes.
   */
  final ShoppingDetailFragment.ItemQnaFragment fragment;

  ItemQnaWriteClickListener(ShoppingDetailFragment.ItemQnaFragment fragment)
  {
    this.fragment = fragment;
  }

  public void onClick(View view)
  {
    // When not signed in, this opens login and returns without sending. The typed text stays in
    // the field.
    if (!MySyncManager.isSignin())
    {
      Intent loginIntent = new Intent(MainActivity.instance(), LoginActivity.class);
      this.fragment.startActivity(loginIntent);
      ShoppingDetailFragment.myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.usable_logined));
      return;
    }
    // A null view, a null Editable or empty text shows the blank-input toast and sends nothing.
    if ((this.fragment.inqueryET == null) || (this.fragment.inqueryET.getText() == null) || (FormatUtil.isNullorEmpty(this.fragment.inqueryET.getText().toString())))
    {
      ShoppingDetailFragment.myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.shop_detail_input_blank_toast));
      return;
    }
    // params is filled here, but the request below sends its own pairs list.
    this.fragment.params = new Hashtable();
    this.fragment.params.clear();
    this.fragment.params.put("contents", this.fragment.inqueryET.getText().toString());
    // Without an item or an id, the click ends silently, with no toast and no request.
    if ((ShoppingDetailFragment.item != null) && (ShoppingDetailFragment.item.itemId != null) && (!FormatUtil.isNullorEmpty(String.valueOf(ShoppingDetailFragment.item.itemId))))
    {
      JSONParser parser = new JSONParser(this.fragment.getActivity());
      List<NameValuePair> pairs = new ArrayList<NameValuePair>();
      pairs.add(new BasicNameValuePair("contents", this.fragment.inqueryET.getText().toString()));
      // The question goes to the item's qna path. For example, item 42 posts to /shop/42/qna.
      parser.new BackGroundTask(CommonConstant.SERVER_URL + "shop/" + ShoppingDetailFragment.item.itemId + "/qna", "POST", pairs)
      {
        @Override
        protected void onPostExecute(JSONObject json)
        {
          super.onPostExecute(json);
          // A null response, or one that checkResult rejects, shows the failure toast and leaves
          // the typed text in place.
          if ((json != null) && (parser.checkResult(json)))
          {
            // On success the field is cleared and the list is requested again for the same item.
            fragment.inqueryET.setText("");
            ShoppingDetailFragment.myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_register_qna));
            // The item is read again here, when the response arrives, rather than captured when
            // the question was sent.
            fragment.getQnaList(String.valueOf(ShoppingDetailFragment.item.itemId));
          }
          else
          {
            ShoppingDetailFragment.myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_no_register_qna));
          }
        }
      }.execute();
      // The keyboard is hidden once the question is sent, but not when the item id is
      // missing.
      this.fragment.imm.hideSoftInputFromWindow(this.fragment.inqueryET.getWindowToken(), 0);
    }
  }
}
