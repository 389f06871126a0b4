/*
 * Static helpers that fetch a bitmap from a path on the configured server, swap null JSONObject or
 * NetBean references for empty instances, and build a placeholder country record.
 */
package com.evsatia.mekong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evsatia.mekong.common.network.bean.NetBean;
import com.evsatia.mekong.constant.CommonConstant;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class CommonUtil
{

    public static Bitmap getFaceImg(String url)
    {
        // Always returns null; the url argument is not read.
        return null;
    }

    public static Bitmap getBmImg(String url)
    {
        URL myFileUrl = null;
        HttpURLConnection conn = null;
        Bitmap bmImg = null;
        if (!"".equals(url))
        {
            // The path goes after SERVER_URL and a slash, so a url that starts with a slash
            // produces a double slash.
            String urlString = CommonConstant.SERVER_URL + "/" + url;
            try
            {
                myFileUrl = new URL(urlString);
            } catch (MalformedURLException e)
            {

            }
            try
            {
                // If the URL was malformed, myFileUrl is still null here; the exception this
                // raises is caught below and null is returned.
                conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // decodeStream yields null when the bytes are not a decodable image, and that null
                // is passed straight back.
                bmImg = BitmapFactory.decodeStream(is);
            } catch (Exception e)
            {
                return bmImg;
            } finally
            {
                // Disconnecting in finally runs after decoding has consumed the stream, on both
                // success and failure.
                if (conn != null)
                    conn.disconnect();
            }
        }
        return bmImg;
    }

    //안전 클래스
    public static NetBean getSafe(NetBean bean)
    {
        if (bean == null)
        {
            bean = new NetBean();
        }
        return bean;
    }

    public static JSONObject getSafe(JSONObject object)
    {
        if (object == null)
        {
            object = new JSONObject();
        }
        return object;
    }

    public static JSONObject defaultCountrySet(String code)
    {
        JSONObject jobj = new JSONObject();

        try
        {

            // Fixed fallback values; the catch only logs, since put with these string keys and
            // values is not expected to throw.
            jobj.put("country_alpha2_code", "0");
            jobj.put("country_name_kr", "사용자국가");
            jobj.put("country_name_us", "Unknown");
            jobj.put("NUMBER", "");
            jobj.put("timezone", "GMT+9");

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return jobj;
    }

}
