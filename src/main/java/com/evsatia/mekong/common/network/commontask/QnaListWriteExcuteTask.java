/*
 * Stores an item id and a parameter table, then task() passes the Context, the id and the table,
 * in that order, to CommonApi.getQnaListWrite.
 */
package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

import java.util.Hashtable;

public class QnaListWriteExcuteTask extends AbHttpExecuteTask {
  /**
   * The empty default is always replaced by the constructor argument.
   */
  String itemId = "";
  Hashtable<String, String> params;

  public QnaListWriteExcuteTask(Context ctxt, String itemId, Hashtable<String, String> params) {
    setContext(ctxt);
    this.itemId = itemId;
    this.params = params;
  }

  @Override
  public NetBean task() {
    return CommonApi.getQnaListWrite(_ctxt, itemId,params);
  }

}
