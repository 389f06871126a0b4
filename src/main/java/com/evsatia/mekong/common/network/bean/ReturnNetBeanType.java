/*
 * Two constants, Object and Array, that line up with the JSON object and array slots in NetBean.
 */
package com.evsatia.mekong.common.network.bean;

public enum ReturnNetBeanType {
  Object,Array
}
