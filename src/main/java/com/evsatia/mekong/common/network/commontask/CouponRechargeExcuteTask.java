/*
 * Keeps a caller's parameter table and, when task() runs, passes it with the Context to
 * CommonApi.couponRecharges.
 */
package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.api.CommonApi;
import com.evsatia.mekong.common.network.bean.NetBean;

import java.util.Hashtable;

public class CouponRechargeExcuteTask extends AbHttpExecuteTask{
  
  Hashtable<String, String> params;

  public CouponRechargeExcuteTask(Context ctxt,Hashtable<String, String> param) {
    setContext(ctxt);
    // The table is kept by reference, so changes made before task() runs are part of the request.
    params = param;
  }

  @Override
  public NetBean task() {
    return CommonApi.couponRecharges(_ctxt,params);
  }

}
