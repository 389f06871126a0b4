package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

import java.util.Hashtable;

public class ShoppingItemDetailExcuteTask extends AbHttpExecuteTask {

  String paramStr = "";
  Hashtable<String, String> params;
  String sessionId = "";

  /**
   * this. is required because the sessionId parameter shadows the field of the same name.
   */
  public ShoppingItemDetailExcuteTask(Context ctxt, String param, String sessionId) {
    setContext(ctxt);
    paramStr = param;
    this.sessionId = sessionId;
  }

  @Override
  public NetBean task() {
    // paramStr goes first, then sessionId.
    return CommonApi.getMyShoppingDetailList(_ctxt, paramStr, sessionId);
  }

}
