/*
 * Turns the Q&A list response into messages for the Q&A fragment's qHandler, and stores the parsed
 * rows in that fragment's qListArr. doInBackground runs a timer that closes the progress dialog
 * after about five seconds. httpPostExecute stops that timer by setting isCanceled and closes the
 * dialog itself. It then checks the response in layers: a response is present, the result and data
 * objects are present, the code is "000", and the qna array is present. isCanceled is the only
 * state the two methods share, while qListArr is shared with the handler, which reads it when 721
 * arrives.
 */
package com.evsatia.mekong.fragment;

import android.os.Message;

import com.evsatia.mekong.MainActivity;
import com.evsatia.mekong.common.network.IHttpCallBack;
import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.util.FormatUtil;

import org.json.JSONObject;

/**
 * Callback for the Q&A list request. It posts 721 with the data, or 723 on an empty response.
 */
class ItemQnaListCallBack
  implements IHttpCallBack
{
  /**
   * The fragment whose qHandler receives the messages and whose qListArr this callback replaces.
   */
  final ShoppingDetailFragment.ItemQnaFragment fragment;
  /**
   * Set only by httpPostExecute; once it is true, the timer loop leaves at its next check.
   */
  private boolean isCanceled;

  ItemQnaListCallBack(ShoppingDetailFragment.ItemQnaFragment fragment)
  {
    this.fragment = fragment;
    this.isCanceled = false;
  }

  // Hides the progress dialog after about five seconds unless the request finished first
  public void doInBackground(Integer[] args)
  {
    // 50 passes of 100 ms make the five seconds. isCanceled is checked before each pass.
    for (int i = 1; (i <= 50) && (!this.isCanceled); i++)
    {
      try
      {
        Thread.sleep(100);
        // Only the 50th pass hides the dialog; i then becomes 51 and the loop condition ends the
        // loop.
        if (i == 50)
          MainActivity.instance().settingProgressDialog(false);
      }
      catch (InterruptedException e)
      {
        // An interrupted sleep hides the dialog at once and stops the timer instead of waiting out
        // the remaining passes.
        e.printStackTrace();
        MainActivity.instance().settingProgressDialog(false);
        break;
      }
    }
  }

  public void httpPostExecute(NetBean netBean)
  {
    // Set before hiding the dialog, so the timer loop stops instead of hiding it again later.
    this.isCanceled = true;
    MainActivity.instance().settingProgressDialog(false);
    // A null, missing or empty response becomes 723, which shows a failure toast.
    if ((netBean == null) || (netBean.JsonObject == null) || (netBean.JsonObject.length() <= 0))
    {
      Message failMsg = new Message();
      failMsg.what = 723;
      failMsg.arg1 = 1;
      this.fragment.qHandler.sendMessage(failMsg);
      return;
    }
    JSONObject responseObj = netBean.JsonObject;
    JSONObject resultObj = FormatUtil.getJsObject(responseObj, "result");
    JSONObject dataObj = FormatUtil.getJsObject(responseObj, "data");
    // Missing result, data or qna array, or a code other than "000", posts nothing. Rows and
    // seller info stay as they were.
    if ((resultObj != null) && (resultObj.length() > 0) && (dataObj != null) && (dataObj.length() > 0))
    {
      String resultCode = FormatUtil.getJsString(resultObj, "code", "");
      if ((!FormatUtil.isNullorEmpty(resultCode)) && ("000".equals(resultCode)))
      {
        // Replaced before posting, because the handler reads the rows from this field rather than
        // from the message.
        this.fragment.qListArr = null;
        this.fragment.qListArr = FormatUtil.getJsArray(dataObj, "qna");
        if ((this.fragment.qListArr != null) && (this.fragment.qListArr.length() > 0))
        {
          Message listMsg = new Message();
          listMsg.what = 721;
          // obj carries the whole data object as a string, not only the qna array.
          listMsg.obj = dataObj.toString();
          listMsg.arg1 = 1;
          this.fragment.qHandler.sendMessage(listMsg);
        }
        else if ((this.fragment.qListArr != null) && (this.fragment.qListArr.length() == 0))
        {
          // An empty qna array posts the same 721 message as a filled one, so the message itself
          // does not tell the two cases apart; a null array posts nothing.
          Message emptyMsg = new Message();
          emptyMsg.what = 721;
          emptyMsg.obj = dataObj.toString();
          emptyMsg.arg1 = 1;
          this.fragment.qHandler.sendMessage(emptyMsg);
        }
      }
    }
  }

  public void httpProgressUpdate(int value)
  {
  }
}
