/*
 * Stores an item id and a session id from the constructor, then task() passes both with the
 * Context to CommonApi.getMyShoppingDetailList and returns its NetBean.
 */
package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

import java.util.Hashtable;

public class ShoppingItemDetailExcuteTask extends AbHttpExecuteTask {

  /**
   * Both string fields start empty, but the constructor always overwrites them, so a null argument
   * is passed on as null.
   */
  String itemId = "";
  Hashtable<String, String> params;
  String sessionId = "";

  public ShoppingItemDetailExcuteTask(Context ctxt, String itemId, String sessionId) {
    setContext(ctxt);
    this.itemId = itemId;
    this.sessionId = sessionId;
  }

  @Override
  public NetBean task() {
    // itemId goes first, then sessionId.
    return CommonApi.getMyShoppingDetailList(_ctxt, itemId, sessionId);
  }

}
