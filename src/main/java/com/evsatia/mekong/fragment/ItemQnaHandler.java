/*
 * Turns the Q&A results that ShoppingDetailFragment.ItemQnaFragment posts into views. The message
 * code picks the action. 721 rebuilds the question rows from fragment.qListArr, fills the seller
 * views from msg.obj and then asks the fragment to recompute its heights. 722 fills only the
 * seller views. 723 shows a toast. The handler writes directly into the fragment's view fields, so
 * those views must exist and the fragment must be attached when a message arrives. It must also be
 * created on the UI thread's looper, because it changes views.
 */
package com.evsatia.mekong.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.R;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.util.FormatUtil;

import org.json.JSONObject;

/**
 * Handler that draws the product Q&A tab on the thread whose looper it was created on. The
 * fragment's request callbacks post their results here as messages.
 */
class ItemQnaHandler extends Handler
{
    /**
     * The handler reads this fragment's qListArr and writes its views. The field is final, so a
     * handler always serves the same fragment.
     */
    final ShoppingDetailFragment.ItemQnaFragment fragment;

    ItemQnaHandler(ShoppingDetailFragment.ItemQnaFragment fragment)
    {
      this.fragment = fragment;
    }

    // 721: question list plus seller info, 722: seller info only, 723: loading failed
    public void handleMessage(Message msg)
    {
      // For 721 the rows come from fragment.qListArr, which the callback fills before posting.
      // msg.obj carries only the "data" object as a string, and the seller block below parses it
      // again.
      if (msg.what == 721)
      {
        // With a missing or empty obj, message 721 draws nothing and falls out of the method, so
        // earlier rows stay on screen.
        if ((msg != null) && (msg.obj != null) && (!FormatUtil.isNullorEmpty(msg.obj.toString())))
        {
          // getActivity() is null once the fragment is detached, so this call needs an attached
          // fragment.
          LayoutInflater inflater = (LayoutInflater)this.fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          // Clears earlier rows so a reload after posting a question does not add duplicates.
          this.fragment.inquiry_wrapper.removeAllViews();
          // Each index of qListArr is expected to hold one question object.
          for (int i = 0; i < this.fragment.qListArr.length(); i++)
          {
            JSONObject rowObj = FormatUtil.getJsObject(this.fragment.qListArr, i);
            // The row is inflated with a null parent, so the row XML root's layout params apply
            // only once addView runs.
            LinearLayout rowLayout = (LinearLayout)inflater.inflate(R.layout.row_board_detail2, null);
            ImageView profileImageView = (ImageView)rowLayout.findViewById(R.id.reply_prfl);
            TextView nameTextView = (TextView)rowLayout.findViewById(R.id.reply_userId);
            TextView contentsTextView = (TextView)rowLayout.findViewById(R.id.reply_content);
            TextView editDtTextView = (TextView)rowLayout.findViewById(R.id.reply_regDt);
            TextView replyNameTextView = (TextView)rowLayout.findViewById(R.id.reply_reply_userId);
            TextView replyContentsTextView = (TextView)rowLayout.findViewById(R.id.reply_reply_content);
            TextView replyDateTextView = (TextView)rowLayout.findViewById(R.id.reply_reply_date);
            // Question and reply fields alike get the Khmer typeface.
            nameTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
            contentsTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
            editDtTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
            replyNameTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
            replyContentsTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
            replyDateTextView.setTypeface(CommonConstant.MY_KHMER_TYPE);
            LinearLayout replyLineLayout = (LinearLayout)rowLayout.findViewById(R.id.reply_reply_line_linear);
            LinearLayout replyBodyLayout = (LinearLayout)rowLayout.findViewById(R.id.reply_reply_body_linear);
            JSONObject replyObj = new JSONObject();
            String contents = FormatUtil.getJsString(rowObj, "contents", "");
            String name = FormatUtil.getJsString(rowObj, "name", "");
            String profileUrl = FormatUtil.getJsString(rowObj, "prflURL", "");
            String editDate = FormatUtil.getJsString(rowObj, "editDt", "");
            // The empty JSONObject created above is replaced here by the row's "reply" value.
            replyObj = FormatUtil.getJsObject(rowObj, "reply");
            if (!FormatUtil.isNullorEmpty(profileUrl))
              ImageLoader.getInstance().displayImage(profileUrl.replace("\\", "").replace("\"", ""), profileImageView, ShoppingDetailFragment.shopDetailLoader);
            if (!FormatUtil.isNullorEmpty(contents))
              contentsTextView.setText(contents);
            if (!FormatUtil.isNullorEmpty(name))
              nameTextView.setText(name);
            if (!FormatUtil.isNullorEmpty(editDate))
              editDtTextView.setText(editDate);
            // The reply views start hidden. They are shown only when the row has
            // a non-empty "reply" object.
            replyLineLayout.setVisibility(View.GONE);
            replyBodyLayout.setVisibility(View.GONE);
            // A null or empty reply leaves both reply views hidden.
            if ((replyObj != null) && (replyObj.length() > 0))
            {
              replyLineLayout.setVisibility(View.VISIBLE);
              replyBodyLayout.setVisibility(View.VISIBLE);
              FormatUtil.getJsString(replyObj, "prflURL", "");
              String replyDate = FormatUtil.getJsString(replyObj, "editDt", "");
              String replyContents = FormatUtil.getJsString(replyObj, "contents", "");
              String replyName = FormatUtil.getJsString(replyObj, "name", "");
              // Empty reply fields are cleared explicitly. Empty question fields above are left as
              // inflated.
              if (!FormatUtil.isNullorEmpty(replyDate))
                replyDateTextView.setText(replyDate);
              else
                replyDateTextView.setText("");
              if (!FormatUtil.isNullorEmpty(replyContents))
                replyContentsTextView.setText(replyContents);
              else
                replyContentsTextView.setText("");
              if (!FormatUtil.isNullorEmpty(replyName))
                replyNameTextView.setText(replyName);
              else
                replyNameTextView.setText("");
            }
            // Rows are added in qListArr order, so the list on screen follows the server's order.
            this.fragment.inquiry_wrapper.addView(rowLayout);
          }
          // Seller info is read from the same "data" object that held the question list.
          JSONObject sellerObj = FormatUtil.getJsObject(msg.obj.toString());
          if ((sellerObj != null) && (sellerObj.length() > 0))
          {
            String phone = FormatUtil.getJsString(sellerObj, "phone", "");
            String manager = FormatUtil.getJsString(sellerObj, "manager", "");
            String sellerContents = FormatUtil.getJsString(sellerObj, "contents", "");
            String email = FormatUtil.getJsString(sellerObj, "email", "");
            FormatUtil.getJsString(sellerObj, "managerPhone", "");
            String sellerName = FormatUtil.getJsString(sellerObj, "name", "");
            // The colour is reset to black first. It turns blue only when the value is present and
            // a click listener is attached.
            this.fragment.sellerPhoneTV.setTextColor(Color.parseColor("#000000"));
            this.fragment.sellerEmailTV.setTextColor(Color.parseColor("#000000"));
            if (!FormatUtil.isNullorEmpty(sellerName))
              this.fragment.sellerNameTV.setText(sellerName);
            if (!FormatUtil.isNullorEmpty(phone))
            {
              // A final copy, because the click listener captures the raw number when it is
              // created.
              final String ssPhone = phone;
              // The display shows the formatted phone number, but the dial intent uses the raw
              // value. htmlEncode keeps markup inside the value from being parsed by fromHtml.
              this.fragment.sellerPhoneTV.setText(Html.fromHtml("<u>" + TextUtils.htmlEncode(FormatUtil.convertPhoneNumber(phone)) + "<U>"));
              this.fragment.sellerPhoneTV.setTextColor(Color.parseColor("#0909c7"));
              // Each message sets a new listener that replaces the old one, so a click dials the
              // latest number.
              this.fragment.sellerPhoneTV.setOnClickListener(new View.OnClickListener()
              {
                public void onClick(View view)
                {
                  // ACTION_CALL dials at once and needs the CALL_PHONE permission. Without it,
                  // startActivity throws SecurityException.
                  Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ssPhone));
                  fragment.startActivity(dialIntent);
                }
              });
            }
            if (!FormatUtil.isNullorEmpty(email))
            {
              final String ssEmail = email;
              // The escaped email is only shown; the mailto link uses the raw value.
              this.fragment.sellerEmailTV.setText(Html.fromHtml("<u>" + TextUtils.htmlEncode(email) + "<U>"));
              this.fragment.sellerEmailTV.setTextColor(Color.parseColor("#0909c7"));
              this.fragment.sellerEmailTV.setOnClickListener(new View.OnClickListener()
              {
                public void onClick(View view)
                {
                  // SENDTO with a mailto URI offers only mail apps. When none is installed,
                  // startActivity throws ActivityNotFoundException.
                  Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ssEmail));
                  fragment.startActivity(emailIntent);
                }
              });
            }
            // Manager and contents change only when the new value is non-empty, so an empty field
            // keeps whatever was shown before.
            if (!FormatUtil.isNullorEmpty(manager))
              this.fragment.sellerManagerTV.setText(manager);
            if (!FormatUtil.isNullorEmpty(sellerContents))
              this.fragment.sellerContentss.setText(sellerContents);
            // Runs after all rows and seller fields are set. The 722 branch does not call it.
            this.fragment.getHeights();
          }
          // Ends the handling of a 721 message that had data.
          return;
        }
      }
      else if (msg.what == 722)
      {
        // 722 refreshes seller info alone and follows the same rules as the seller block in 721.
        JSONObject sellerObj = FormatUtil.getJsObject(msg.obj.toString());
        // A reply with no seller fields changes nothing, so the seller views keep their previous
        // values.
        if ((sellerObj != null) && (sellerObj.length() > 0))
        {
          String phone = FormatUtil.getJsString(sellerObj, "phone", "");
          String manager = FormatUtil.getJsString(sellerObj, "manager", "");
          String sellerContents = FormatUtil.getJsString(sellerObj, "contents", "");
          String email = FormatUtil.getJsString(sellerObj, "email", "");
          FormatUtil.getJsString(sellerObj, "managerPhone", "");
          String sellerName = FormatUtil.getJsString(sellerObj, "name", "");
          this.fragment.sellerPhoneTV.setTextColor(Color.parseColor("#000000"));
          this.fragment.sellerEmailTV.setTextColor(Color.parseColor("#000000"));
          if (!FormatUtil.isNullorEmpty(sellerName))
            this.fragment.sellerNameTV.setText(sellerName);
          if (!FormatUtil.isNullorEmpty(phone))
          {
            final String ssPhone = phone;
            // As in 721, the formatted number is shown escaped while the dial intent uses the raw
            // value.
            this.fragment.sellerPhoneTV.setText(Html.fromHtml("<u>" + TextUtils.htmlEncode(FormatUtil.convertPhoneNumber(phone)) + "<U>"));
            this.fragment.sellerPhoneTV.setTextColor(Color.parseColor("#0909c7"));
            // This listener replaces any listener set by an earlier 721 or 722 message.
            this.fragment.sellerPhoneTV.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View view)
              {
                Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ssPhone));
                fragment.startActivity(dialIntent);
              }
            });
          }
          if (!FormatUtil.isNullorEmpty(email))
          {
            final String ssEmail = email;
            this.fragment.sellerEmailTV.setText(Html.fromHtml("<u>" + TextUtils.htmlEncode(email) + "<U>"));
            this.fragment.sellerEmailTV.setTextColor(Color.parseColor("#0909c7"));
            // This listener replaces any earlier one, so a click always mails the most recent
            // address.
            this.fragment.sellerEmailTV.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View view)
              {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ssEmail));
                fragment.startActivity(emailIntent);
              }
            });
          }
          // As in 721, empty manager or contents values leave the earlier text in place.
          if (!FormatUtil.isNullorEmpty(manager))
            this.fragment.sellerManagerTV.setText(manager);
          if (!FormatUtil.isNullorEmpty(sellerContents))
            this.fragment.sellerContentss.setText(sellerContents);
        }
      }
      else if (msg.what == 723)
      {
        // 723 only shows a toast, so the views keep what they showed before.
        ShoppingDetailFragment.myToast.showToast(FormatUtil.getLanguage(MainActivity.instance(), R.array.product_no_load_qna_list));
      }
    }
  }
