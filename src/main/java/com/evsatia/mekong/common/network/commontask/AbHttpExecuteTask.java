/*
 * Base for request tasks: a subclass stores a Context through setContext, then task() performs one
 * call and returns a NetBean.
 */
package com.evsatia.mekong.common.network.commontask;

import android.content.Context;

import com.evsatia.mekong.common.network.bean.NetBean;

abstract public class AbHttpExecuteTask {
  protected Context _ctxt;

  public void setContext(Context ctxt) {
    _ctxt = ctxt;
  }
  
  abstract public NetBean task();
}
