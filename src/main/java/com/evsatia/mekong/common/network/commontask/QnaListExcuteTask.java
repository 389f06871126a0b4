package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

public class QnaListExcuteTask extends AbHttpExecuteTask{
  String itemId="";
  /**
   * itemId replaces the empty default and goes on to getQnaList unchanged.
   */
  public QnaListExcuteTask(Context ctxt,String itemId) {
    setContext(ctxt);
    this.itemId=itemId;
  }

  @Override
  public NetBean task() {
    return CommonApi.getQnaList(_ctxt,itemId);
  }

}
