package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

public class QnaListExcuteTask extends AbHttpExecuteTask{
  String paramStr="";
  /**
   * parm replaces the empty default and goes on to getQnaList unchanged.
   */
  public QnaListExcuteTask(Context ctxt,String parm) {
    setContext(ctxt);
    paramStr=parm;
  }

  @Override
  public NetBean task() {
    return CommonApi.getQnaList(_ctxt,paramStr);
  }

}
