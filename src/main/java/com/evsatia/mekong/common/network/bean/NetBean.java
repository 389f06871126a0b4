/*
 * Mutable result holder with public fields for status flags, a region string, and slots for a JSON
 * object and a JSON array.
 */
package com.evsatia.mekong.common.network.bean;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetBean {
  public int NetworkState;
  public String SelectedRegion;
  public boolean state;
  public JSONObject JsonObject;
  public JSONArray JsonArray;
  public boolean IsTimeOutException = false;
}
