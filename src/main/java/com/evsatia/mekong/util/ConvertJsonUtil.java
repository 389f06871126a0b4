/*
 * Turns a column-style JSONObject, in which each key holds an array of values, into a JSONArray of
 * row objects. Example: {"a":[1,2],"b":[3,4]} becomes [{"a":1,"b":3},{"a":2,"b":4}]. A null input
 * gives an empty array.
 */
package com.evsatia.mekong.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertJsonUtil
{
    public static JSONArray converJSONArray(JSONObject json)
    {
        JSONArray array = new JSONArray();
        if (json != null)
        {
            ArrayList<String> keyList = new ArrayList<String>();
            ArrayList<JSONArray> arrayList = new ArrayList<JSONArray>();

            Iterator ir = json.keys();
            String key = "";
            JSONArray jsonArrayList = null;
            int arraySize = 0;
            while (ir.hasNext())
            {
                key = ir.next().toString();
                Log.d("Iterator", key);
                keyList.add(key);
                jsonArrayList = FormatUtil.getJsArray(json, key);
                // The row count is the length of the array read last in key iteration order, so
                // every key is expected to hold an array of equal length.
                arraySize = jsonArrayList.length();
                arrayList.add(jsonArrayList);
            }

            JSONObject tempJsonObject;
            JSONArray tempJSONArray;

            for (int i = 0; i < arraySize; i++)
            {
                tempJsonObject = new JSONObject();
                for (int columIndex = 0; columIndex < keyList.size(); columIndex++)
                {
                    tempJSONArray = arrayList.get(columIndex);
                    try
                    {
                        // If a column is shorter than the row count, get throws and that key is
                        // left out of this row.
                        tempJsonObject.put(keyList.get(columIndex), tempJSONArray.get(i));

                    } catch (JSONException e)
                    {
                    }

                }
                array.put(tempJsonObject);

            }

            return array;
        } else
        {
            return array;
        }
    }
}
