package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

public class ReplyListExcuteTask extends AbHttpExecuteTask{
    
  String itemId="";
  
/**
 * itemId replaces the empty default and is handed on to getReplyList unchanged.
 */
public ReplyListExcuteTask(Context ctxt,String itemId) {
  setContext(ctxt);
  this.itemId=itemId;
}

@Override
public NetBean task() {
  return CommonApi.getReplyList(_ctxt,itemId);
}

}
