/*
 * Static helpers that read values from org.json objects with defaults in place of exceptions,
 * clean and format phone numbers, amounts and account numbers, build current-date strings, and
 * pick a localized string and typeface from CommonConstant.LANGUAGE_TYPE_ID. The JSON getters
 * differ in what they return on a miss: some give null, some an empty object, and the scalar
 * getters give 0, false or -1.0. setKmerText also stores its typeface in the shared
 * CommonConstant.MY_KHMER_TYPE for later readers.
 */
package com.evsatia.mekong.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.evsatia.mekong.constant.CommonConstant;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormatUtil
{

    public static JSONObject getSafeNullException(JSONObject object)
    {
        // Lets the getJsObject overloads give callers an empty object instead of null when a
        // lookup fails.
        if (object == null)
        {
            object = new JSONObject();
        }
        return object;
    }

    /**
     * same to isEmpty, except null
     * <p/>
     * null or empty
     *
     * @return empty string "" or "null" or "Null" or "NULL" will consider empty and return true;
     */

    public static boolean isNullorEmpty(String targetString)
    {
        if (targetString == null || targetString.equals("") || "null".equals(targetString) || "Null".equals(targetString) || "NULL".equals(targetString))
        {
            return true;

        } else
        {
            return false;
        }
    }

    public static ArrayList<JSONObject> convertArrayList(JSONArray jsonArray)
    {
        ArrayList<JSONObject> temp = new ArrayList<JSONObject>();
        try
        {
            // A null array or a non-object element ends the loop through the caught exception;
            // elements already added are kept.
            for (int i = 0; i < jsonArray.length(); i++)
            {
                temp.add(jsonArray.getJSONObject(i));
            }
        } catch (Exception e)
        {
        }
        return temp;
    }

    /**
     * 받은 문자열로 jsonArray로 서정해준다.
     *
     * @param json body
     * @param key  json key
     *
     * @return JSON Array
     */
    public static JSONArray getJsArray(String json, String key)
    {
        JSONArray arr = null;
        try
        {
            // Returns null when the text is not a JSON object or when the key is missing or is not
            // an array.
            JSONObject ja = new JSONObject(json);
            arr = ja.getJSONArray(key);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return arr;
    }

    /**
     * Array 수신을 위한 것
     *
     * @param json 본문
     */
    public static JSONArray getJsArray(String json)
    {
        JSONArray arr = null;
        try
        {
            // Any parse failure yields null rather than an exception.
            arr = new JSONArray(json);
        } catch (Exception e)
        {
        }

        return arr;
    }

    /**
     * 문자열을 파싱하여 key에 해당하는 JSONObject를 받는다.
     *
     * @param json JSON 본문
     * @param key  json key
     *
     * @return key에 해당하는 JSONObject, 없으면 빈 JSONObject
     */
    public static JSONObject getJsObject(String json, String key)
    {
        JSONObject jsObj = null;
        try
        {
            JSONObject ja = new JSONObject(json);
            jsObj = ja.getJSONObject(key);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return getSafeNullException(jsObj);
    }

    public static JSONObject getJsObject(String json)
    {
        JSONObject jsObj = null;
        try
        {
            // Unlike the keyed overload, this one returns null, not an empty object, for null or
            // unparsable text.
            if (json != null)
            {
                jsObj = new JSONObject(json);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsObj;
    }

    /**
     * key에 해당하는 JSONObject를 받는다.
     *
     * @param json JSON 본문
     * @param key  json key
     *
     * @return key에 해당하는 JSONObject, json이 null이면 null
     */
    public static JSONObject getJsObject(JSONObject json, String key)
    {
        if (json == null)
        {
            return null;
        }

        JSONObject jsObj = null;
        try
        {
            jsObj = json.getJSONObject(key);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return getSafeNullException(jsObj);
    }

    /**
     * JSONArray에서 idx에 따른 값 받는다.
     *
     * @param json JSON 본문
     * @param idx  array의 index
     *
     * @return idx에 따라 받은 JSONObject
     */
    public static JSONObject getJsObject(JSONArray json, int idx)
    {
        if (json == null)
        {
            return null;
        } else if (json.length() < 1)
        {
            return new JSONObject();
        }

        JSONObject jsObj = null;
        try
        {
            if (idx >= 0)
            {
                jsObj = json.getJSONObject(idx);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return getSafeNullException(jsObj);
    }

    /**
     * key에 해당하는 JSONArray를 받는다.
     *
     * @return key가 없으면 null
     */
    public static JSONArray getJsArray(JSONObject json, String key)
    {
        JSONArray array = null;

        if (json != null)
        {
            try
            {
                // A missing key returns null without logging; a present value that is not an array
                // logs and also returns null.
                if (!json.has(key))
                {
                    return array;
                }

                array = json.getJSONArray(key);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return array;
    }

    public static String getJsString(JSONObject json, String key)
    {
        // A missing key gives null here.
        return getJsString(json, key, null);
    }

    /**
     * 나라에 대한 - 분리
     */
    public static String getNumberCut(String telNumber)
    {
        // Strips one international or carrier prefix, then all dashes and spaces; telNumber must
        // not be null.
        String cutNumber = telNumber;
        // Order matters: the dashed and longer forms come before their short prefixes so they
        // match first, and the loop stops at the first match.
        String[] att = new String[]{"001-", "002-", "008-", "003-65", "007-00", "001", "002", "008", "003", "007", "005", "006", "+"};
        for (String str : att)
        {
            if (telNumber.startsWith(str))
            {
                // A bare "003" or "007" prefix also drops the two characters after it. Example:
                // "0070012345" skips "007-00" because it has no dash, matches "007" and keeps
                // "12345"; "+821012345678" keeps "821012345678".
                if (str.equals("003") || str.equals("007"))
                {
                    cutNumber = telNumber.substring(str.length() + 2, telNumber.length());
                } else
                {
                    cutNumber = telNumber.substring(str.length(), telNumber.length());
                }
                break;
            }
        }
        return cutNumber.replace("-", "").replace(" ", "");
    }

    public static String getJsString(JSONObject json, String key, String defaultValue)
    {
        // defaultValue is returned when json is null, when the key is absent, or when getString
        // fails.
        String string = defaultValue;
        if (json != null && json.has(key))
        {
            try
            {
                string = json.getString(key);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return string;
    }

    /**
     * @param json JSON 본문
     * @param key  json key
     */
    public static int getJsInteger(JSONObject json, String key)
    {
        // 0 is returned for a missing key or a non-numeric value, so callers cannot tell a miss
        // from a real 0.
        int iValue = 0;
        if (json != null && json.has(key))
        {
            try
            {
                iValue = json.getInt(key);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return iValue;
    }

    /**
     * @param json JSON 본문
     * @param key  json key
     */
    public static boolean getJsboolean(JSONObject json, String key)
    {
        // Missing or non-boolean values give false.
        boolean iValue = false;
        if (json != null && json.has(key))
        {
            try
            {
                iValue = json.getBoolean(key);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return iValue;
    }

    /**
     * @param json json object
     *
     * @return 값이 없으면 -1.0
     */
    public static double getJsDouble(JSONObject json, String key)
    {
        double dValue = -1.0d;
        if (json != null && json.has(key))
        {
            try
            {
                dValue = json.getDouble(key);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return dValue;
    }

    public static JSONObject getHeaderJsObject(JSONObject json)
    {
        // Unlike getJsObject, a missing or non-object "header" gives null rather than an empty
        // object.
        JSONObject object = null;
        if (json == null)
        {
            return object;
        }

        try
        {
            object = json.getJSONObject("header");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * JSONObject 목록의 index 위치에서 key에 해당하는 문자열을 받는다.
     */
    public static String getStringFromArray(ArrayList<JSONObject> arrayJson, String key, int index)
    {
        // index must lie within the list, or get throws.
        JSONObject obj = arrayJson.get(index);
        return getJsString(obj, key);
    }

    public static String convertPhoneNumber(String number)
    {
        String reNumber = "";
        // Null, empty and "null"-like input return "" without formatting.
        if (FormatUtil.isNullorEmpty(number))
        {
        } else
        {
            reNumber = PhoneNumberUtils.formatNumber(number);
        }
        return reNumber;
    }

    public static String removeSimbolToNumber(String number)
    {
        String reNumber = "";
        String numberTemp;
        // Keeps only the digits, then drops a leading 82 and restores a leading 0 before 10.
        // Example: "+82 10-1234-5678" becomes "821012345678", then "1012345678", then
        // "01012345678".
        for (int i = 0; i < number.length(); i++)
        {
            numberTemp = String.valueOf(number.charAt(i));
            if (numberTemp.matches("[0-9]"))
            {
                reNumber += numberTemp;
            }
        }
        if (reNumber.startsWith("82"))
        {
            reNumber = reNumber.substring(2);
        }
        if (reNumber.startsWith("10"))
        {
            reNumber = "0" + reNumber;
        }
        return reNumber;
    }

    public static String convertWebPath(String... key)
    {
        StringBuilder stringBuilder = new StringBuilder();
        for (String str : key)
        {
            // Each segment is URL-encoded twice, so reserved characters survive one decoding step.
            // Example: "a b" becomes "a+b", then "a%2Bb", giving "/a%2Bb".
            stringBuilder.append("/" + URLEncoder.encode(URLEncoder.encode(str)));
        }
        return stringBuilder.toString();
    }

    public static String getAfterOneMonth(String date)
    {
        // Input must be in yyyy-MM form, or "" is returned. Adding one month rolls December over
        // to January of the next year.
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM");
        Date inDate = null;
        try
        {
            inDate = inFormat.parse(date);
        } catch (ParseException e)
        {
            e.printStackTrace();
            return ""; // not a year and month
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(inDate);
        cal.add(Calendar.MONTH, 1);

        return inFormat.format(cal.getTime());
    }

    public static String getCurrentDate_YYYYMM_hippen()
    {
        DecimalFormat df = new DecimalFormat("00");
        Calendar currentCal = Calendar.getInstance();
        // Adding zero days leaves the date unchanged. Calendar.MONTH is zero-based, hence the +1,
        // and "00" pads the month to two digits.
        currentCal.add(Calendar.DAY_OF_MONTH, 0);
        String year = Integer.toString(currentCal.get(Calendar.YEAR));
        String month = df.format(currentCal.get(Calendar.MONTH) + 1);
        return year + "-" + month;
    }

    public static String getCurrentDate()
    {
        DecimalFormat df = new DecimalFormat("00");
        Calendar currentCal = Calendar.getInstance();
        currentCal.add(Calendar.DAY_OF_MONTH, 0);
        // Builds yyyy-MM-dd, with a two-digit month and day, from the current calendar in the
        // default time zone.
        String year = Integer.toString(currentCal.get(Calendar.YEAR));
        String month = df.format(currentCal.get(Calendar.MONTH) + 1);
        String day = df.format(currentCal.get(Calendar.DAY_OF_MONTH));
        return year + "-" + month + "-" + day;
    }

    public static String makeComma(String data)
    {
        // Commas are removed first, so input that is already formatted is regrouped: "1234567" and
        // "1,234,567" both give "1,234,567". Text that is not a whole number makes parseLong throw
        // NumberFormatException.
        String showMoney = data.replace(",", "");
        String s = "";
        // 빈 문자열은 파싱하지 않고 빈 값을 반환
        if (showMoney.length() == 0)
        {

            return s;
        }
        long value = Long.parseLong(showMoney);
        DecimalFormat format = new DecimalFormat("###,###");
        s = format.format(value);
        return s;
    }

    public static String convertAccountNumber(String str)
    {
        String convertAcc = "";

        for (int i = 0; i < str.length(); i++)
        {
            // Inserts a dash before the characters at positions 3, 7 and 11. Example:
            // "12345678901234" becomes "123-4567-8901-234"; strings of three characters or fewer
            // come back unchanged.
            if (i == 3 || i == 7 || i == 11)
            {
                convertAcc += "-";
                convertAcc += str.charAt(i);
            } else
            {
                convertAcc += str.charAt(i);
            }

        }

        return convertAcc;
    }

    public static String getCurrentDay()
    {
        String curDt = getCurrentDate();
        String day = "";
        String[] dayArr;
        dayArr = curDt.split("-");
        // The third part of yyyy-MM-dd is the two-digit day.
        day = dayArr[2];
        return day;
    }

    public static String getCurrentMonth()
    {
        DecimalFormat df = new DecimalFormat("00");
        Calendar currentCal = Calendar.getInstance();
        currentCal.add(Calendar.DAY_OF_MONTH, 0);
        String year = Integer.toString(currentCal.get(Calendar.YEAR));
        String month = df.format(currentCal.get(Calendar.MONTH) + 1);
        // Same fields as getCurrentDate_YYYYMM_hippen but with no separator, giving yyyyMM.
        return year + month;
    }

    public static String toPriceFormat(double lSource)
    {
        // Groups by thousands with no fraction digits, and the final 0 makes zero print as "0".
        // DecimalFormat rounds half-even, so 1234567.5 gives "1,234,568" and 2.5 gives "2".
        String sPattern = "###,###,###,###,###,##0";
        DecimalFormat decimalformat = new DecimalFormat(sPattern);
        return decimalformat.format(lSource);
    }

    public static String toStartWordUpper(String targetString)
    {
        // "null"-like strings and "" are returned unchanged; otherwise only the first character is
        // upper-cased.
        return !isNullorEmpty(targetString) ? targetString.substring(0, 1).toUpperCase() + targetString.substring(1, targetString.length()) : targetString;
    }

    public static int getDayCount()
    {
        int count = 0;
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        Calendar cal2 = Calendar.getInstance();
        // set changes only the year, month and day, so cal2 keeps this moment's time of day. The
        // loop then advances one day at a time until cal2 passes now and returns how many days it
        // stepped.
        cal2.set(2011, Calendar.JANUARY, 1);
        while (!cal2.after(cal))
        {
            count++;
            cal2.add(Calendar.DAY_OF_MONTH, 1);
        }
        return count;
    }

    public static String convertTwoNumber(int day)
    {
        String temp = "0" + day;
        Log.d("ProviderInstanceMonitoring_Network", "temp : " + temp);
        Log.d("ProviderInstanceMonitoring_Network", "temp.length() : " + temp.length());
        // Keeps the last two characters of "0" + day, so 5 gives "05" and 12 gives "12".
        return temp.substring((temp.length() - 2), temp.length());
    }

    public static boolean isValidationDate(String date)
    {
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");
        try
        {
            // SimpleDateFormat is lenient by default and parse reads only a leading match, so
            // out-of-range days roll over and trailing text is ignored; only text whose start does
            // not fit yyyy-MM-dd returns false.
            inFormat.parse(date);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public static ArrayList<String> JobjReplceArray(JSONObject jobj)
    {
        ArrayList<String> arr = new ArrayList<String>();

        return arr;
    }

    public static String getLanguage(Context context, int stringArrayID)
    {
        String[] languageArr = context.getResources().getStringArray(stringArrayID);
        // The current language id indexes the string array; an id past the end of the array gives
        // the literal "Nothing".
        if (languageArr != null && CommonConstant.LANGUAGE_TYPE_ID < languageArr.length)
        {
            return languageArr[CommonConstant.LANGUAGE_TYPE_ID];
        } else
        {
            return "Nothing";
        }
    }

    public static Typeface setKmerText(Context context)
    {
        Typeface tf = null;
        AssetManager am = context.getResources().getAssets();
        if (CommonConstant.LANGUAGE_TYPE_ID == 4)// 캄보디아
        {
            // The typeface files are loaded from the app assets by file name, and any other
            // language id uses Typeface.DEFAULT.
            tf = Typeface.createFromAsset(am, "KhmerOSclassic.ttf");
        } else if (CommonConstant.LANGUAGE_TYPE_ID == 9)// 미얀마
        {
            tf = Typeface.createFromAsset(am, "Zawgyi-One-20051130.ttf");
        } else if (CommonConstant.LANGUAGE_TYPE_ID == 10)// 스리랑카
        {
            tf = Typeface.createFromAsset(am, "NotoSansSinhala-Regular.ttf");
        } else
        {
            tf = Typeface.DEFAULT;
        }
        // Stored globally so MyToast can reuse the typeface without loading the font again.
        CommonConstant.MY_KHMER_TYPE = tf;
        return tf;
    }
}
