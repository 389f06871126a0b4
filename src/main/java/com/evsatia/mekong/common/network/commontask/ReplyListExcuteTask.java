package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

public class ReplyListExcuteTask extends AbHttpExecuteTask{
    
  String paramStr="";
  
/**
 * parm replaces the empty default and is handed on to getReplyList unchanged.
 */
public ReplyListExcuteTask(Context ctxt,String parm) {
  setContext(ctxt);
  paramStr=parm;
}

@Override
public NetBean task() {
  return CommonApi.getReplyList(_ctxt,paramStr);
}

}
