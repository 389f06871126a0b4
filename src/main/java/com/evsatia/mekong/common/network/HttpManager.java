/*
 * Sends the app's HTTP calls to CommonConstant.SERVER_URL and parses each reply body as one
 * JSONObject. A single shared instance is reached through getInstance, and every request method is
 * synchronized on it, so calls run one at a time. The form POSTs check connectivity with
 * getNetworkState first, send a session cookie held in a static field, and capture one from the
 * first response that supplies it. The GET path instead syncs cookies through MySyncManager. The
 * image uploads send one multipart part, taken either from a file or from a JPEG-compressed
 * Bitmap.
 */
package com.evsatia.mekong.common.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evsatia.mekong.base.MySyncManager;
import com.evsatia.mekong.constant.CommonConstant;
import com.evsatia.mekong.util.FormatUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager{

    private HttpManager() {
    }

    /**
     * Eagerly created, so getInstance never returns null; the private constructor keeps it the
     * only instance.
     */
    static private HttpManager instance = new HttpManager();
    /**
     * Session cookie shared by both form POST methods: it is captured from a response only while
     * FormatUtil.isNullorEmpty reports it empty, and it is then sent as the Cookie header on every
     * later POST.
     */
    static private String cookie;



    public static final int NET_NOT_CONN = -1;
    public static final int NET_UNCHECKED = -2;
    /**
     * Holds the last negative result or last mobile type seen by getNetworkState; it starts at -3,
     * so the first mobile or negative result always differs from it.
     */
    static private int netState = -3;

  

    static public HttpManager getInstance() {
        return instance;
    }

    /**
     * Returns NET_NOT_CONN when there is no active network, the ConnectivityManager type (for
     * example TYPE_MOBILE or TYPE_WIFI) when the active network is both connected and available,
     * and NET_UNCHECKED otherwise. That includes an exception from a null context or service,
     * which is swallowed. Callers treat any negative value as offline.
     */
    static public int getNetworkState(Context ctxt) {
        int ret = NET_UNCHECKED;

        try {
            ConnectivityManager cm = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni == null) {
                ret = NET_NOT_CONN;
            } else {
                if (ni.isConnected() && ni.isAvailable()) {
                    ret = ni.getType();
                    // Only a mobile result is recorded in netState; a connected Wi-Fi or other
                    // type leaves the previous value in place.
                    if (ret == ConnectivityManager.TYPE_MOBILE && ret != netState) {
                        netState = ret;
                    }
                }
            }

            // Both negative results, -1 and -2, are recorded as well.
            if (ret < 0) {
                netState = ret;
            }
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Uses a fresh DefaultHttpClient per call. Unlike the form POSTs, it neither checks
     * connectivity nor uses the static cookie.
     */
    public synchronized JSONObject getGetRequest(Context ctxt,String targetWebpath, String cmd, Hashtable<String, String> params) throws IOException {

        BufferedReader reader = null;
        InputStream is = null;

        // Each pair is written as "&name=value", with the value URL-encoded in UTF-8 and the name
        // left as is, so {a=1} gives the query "?&a=1". Hashtable enumeration order is
        // unspecified, so pair order can vary.
        StringBuffer parameter = new StringBuffer();

        String paramName;
        String data;

        if (params != null) {
            for (Enumeration<?> enumeration = params.keys(); enumeration.hasMoreElements();) {
                paramName = (String) enumeration.nextElement();
                data = URLEncoder.encode(params.get(paramName), "UTF-8");
                parameter.append(String.format("&%s=%s", paramName, data));
            }
        }

        try {
            

            DefaultHttpClient httpClient = new DefaultHttpClient();
            // Cookies in the app cookie manager for this URL are copied into the client before the
            // call. Any the server sets are copied back after it, so both sides hold the same
            // session.
            MySyncManager.syncCookiesFromAppCookieManager(CommonConstant.SERVER_URL+targetWebpath, httpClient);

            HttpGet httpGet = new HttpGet(CommonConstant.SERVER_URL+targetWebpath+"?"+parameter);
            HttpResponse httpResponse = httpClient.execute(httpGet);

            MySyncManager.syncCookiesToAppCookieManager(CommonConstant.SERVER_URL+targetWebpath+"?"+parameter, httpClient);

            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();
            String receiveData = "";

            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            if (reader != null) {
                String msg="";
                // Lines are joined without separators, which still parses because JSON whitespace
                // between tokens is not significant.
                while ((msg = reader.readLine()) != null) {
                    receiveData += msg;
                }
            }
            // Parse, network and HTTP errors are only printed and fall through to return null; an
            // IOException can still escape from the closes in finally.
            return new JSONObject(receiveData);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (is != null) {
                is.close();
            }
        }
        return null;
    }

    /**
     * Overload with no cmd, so a non-empty body starts with "&".
     */
    public synchronized JSONObject getPostRequest(Context ctxt, String targetWebpath, Hashtable<String, String> params) throws IOException {
        return getPostRequest(ctxt,targetWebpath, null, params);
    }

    /**
     * The body is cmd followed by the encoded pairs: cmd "mode=list" with {page=2} sends
     * "mode=list&page=2". Returns null when offline, on any failure, or when the reply is not a
     * JSON object.
     */
    public synchronized JSONObject getPostRequest(Context ctxt, String targetWebpath, String cmd, Hashtable<String, String> params) throws IOException {
        StringBuffer parameter = new StringBuffer();
        String sendData;

        int TIME_OUT = 5;

        if (cmd != null) {
            parameter.append(cmd);
        }

        String paramName;
        String data;
        if (params != null) {
            for (Enumeration<?> enumeration = params.keys(); enumeration.hasMoreElements();) {
                paramName = (String) enumeration.nextElement();
                data = URLEncoder.encode(params.get(paramName), "UTF-8");
                parameter.append(String.format("&%s=%s", paramName, data));
            }
        }
        sendData = parameter.toString();

        InputStream is = null;

        HttpURLConnection connection = null;
        OutputStreamWriter writer = null;
        BufferedReader reader = null;
        try {
            
            getNetworkState(ctxt);


            // Only this second query decides: any negative value, whether no network or unchecked,
            // returns null before a connection is opened.
            if (getNetworkState(ctxt) < 0) {
                return null;
            } else {


                URL url = new URL(CommonConstant.SERVER_URL+targetWebpath);

                URLConnection conn = url.openConnection();

                // A TIME_OUT of 5 gives 5000 ms for both the connect and read timeouts.
                if (TIME_OUT > 0) {
                    conn.setConnectTimeout(TIME_OUT * 1000);
                    conn.setReadTimeout(TIME_OUT * 1000);
                }

                connection = (HttpURLConnection) conn;

                // Enabling output makes HttpURLConnection send the request as a POST even though
                // no method is set.
                connection.setDoOutput(true);

                connection.setRequestProperty("Accept-Language", "ko");

                connection.setRequestProperty("Accept", "*/*");

                connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; .NET CLR 2.0.50727; .NET4.0C; .NET4.0E; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // The whole stored Set-Cookie value is sent back unchanged as the Cookie header.
                if (cookie != null) {
                    connection.setRequestProperty("Cookie", cookie);
                }

                writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(new String(sendData.getBytes("UTF-8")));
                writer.flush();

                is = conn.getInputStream();
                // The response stream is opened before the headers are read, so getHeaderFields
                // below sees the completed response.
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                //쿠키없으면 쿠키 세팅하기
                if (FormatUtil.isNullorEmpty(cookie)) {
                    // Header names are compared in lower case, so "Set-Cookie" and "set-cookie"
                    // both match. The null key that HttpURLConnection uses for the status line is
                    // skipped.
                    Map<String, List<String>> map = connection.getHeaderFields();

                    Iterator<?> ite = map.keySet().iterator();
                    while (ite.hasNext()) {
                        String key = (String) ite.next();

                        if (key != null && "set-cookie".equals(key.toLowerCase())) {
                            List<String> value = map.get(key);

                            // A value containing ASPSESSIONID or JSESSIONID is taken and ends the
                            // scan of this list. One containing sphone is taken, but scanning goes
                            // on, so a later session-id value replaces it. Example: ["sphone=x",
                            // "JSESSIONID=y"] stores "JSESSIONID=y".
                            for (String it : value) {
                                if (it.contains("ASPSESSIONID")) {
                                    cookie = it;
                                    break;
                                }
                                if (it.contains("JSESSIONID")) {
                                    cookie = it;
                                    break;
                                }
                                if (it.contains("sphone")) {
                                    cookie = it;
                                }
                            }
                        }
                    }
                }
            }

            String msg, receiveData = "";
            if (reader != null) {
                while ((msg = reader.readLine()) != null) {
                    receiveData += msg;
                }
            }

            // Every exception except an IOException from the closes below is swallowed, and the
            // method returns null.
            return new JSONObject(receiveData);
        } catch (MalformedURLException e) {
        } catch (JSONException e) {
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (is != null) {
                is.close();
            }
            if (writer != null) {
                writer.close();
            }
        }

        return null;
    }
    
    /**
     * Same body building, connectivity check and cookie handling as the four-argument
     * getPostRequest, but it sets POST explicitly and enables input.
     */
    public synchronized JSONObject getPostRequestWoong(Context ctxt, String targetWebpath, String cmd, Hashtable<String, String> params) throws IOException {
        StringBuffer parameter = new StringBuffer();
        String sendData;

        int TIME_OUT = 5;

        if (cmd != null) {
            parameter.append(cmd);
        }

        String paramName;
        String data;
        if (params != null) {
            for (Enumeration<?> enumeration = params.keys(); enumeration.hasMoreElements();) {
                paramName = (String) enumeration.nextElement();
                data = URLEncoder.encode(params.get(paramName), "UTF-8");
                parameter.append(String.format("&%s=%s", paramName, data));
            }
        }
        sendData = parameter.toString();

        InputStream is = null;

        HttpURLConnection connection = null;
        OutputStreamWriter writer = null;
        BufferedReader reader = null;
        try {
            getNetworkState(ctxt);

            if (getNetworkState(ctxt) < 0) {
                return null;
            } else {
                URL url = new URL(CommonConstant.SERVER_URL+targetWebpath);
                URLConnection conn = url.openConnection();

                if (TIME_OUT > 0) {
                    conn.setConnectTimeout(TIME_OUT * 1000);
                    conn.setReadTimeout(TIME_OUT * 1000);
                }

                connection = (HttpURLConnection) conn;

                connection.setRequestProperty("Accept-Language", "ko");
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; .NET CLR 2.0.50727; .NET4.0C; .NET4.0E; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // These replace the 5 s timeouts set above, so reads wait up to 10 s and connects
                // up to 15 s.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                if (cookie != null) {
                    connection.setRequestProperty("Cookie", cookie);
                }

                writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(new String(sendData.getBytes("UTF-8")));
                writer.flush();

                is = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                //쿠키없으면 쿠키 세팅하기
                if (FormatUtil.isNullorEmpty(cookie)) {
                    Map<String, List<String>> map = connection.getHeaderFields();

                    Iterator<?> ite = map.keySet().iterator();
                    while (ite.hasNext()) {
                        String key = (String) ite.next();

                        if (key != null && "set-cookie".equals(key.toLowerCase())) {
                            List<String> value = map.get(key);

                            for (String it : value) {
                                if (it.contains("ASPSESSIONID")) {
                                    cookie = it;
                                    break;
                                }
                                if (it.contains("JSESSIONID")) {
                                    cookie = it;
                                    break;
                                }
                                if (it.contains("sphone")) {
                                    cookie = it;
                                }
                            }
                        }
                    }
                }
            }

            String msg, receiveData = "";
            if (reader != null) {
                while ((msg = reader.readLine()) != null) {
                    receiveData += msg;
                }
            }

            // Returns null on an empty or non-object reply, like getPostRequest.
            return new JSONObject(receiveData);
        } catch (MalformedURLException e) {
        } catch (JSONException e) {
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (is != null) {
                is.close();
            }
            if (writer != null) {
                writer.close();
            }
        }

        return null;
    }
    
    /**
     * Uploads the file imageName inside directory imagePath.
     */
    public synchronized JSONObject getPostImageUpload(Context ctxt, String imagePath, String imageName) {
        return getPostImageUpload(ctxt, imagePath, imageName, null);
    }

    /**
     * Uploads an in-memory Bitmap; imageName is only sent as the part's filename.
     */
    public synchronized JSONObject getPostImageUpload(Context ctxt, String imageName, Bitmap bm) {
        return getPostImageUpload(ctxt, null, imageName, bm);
    }


    /**
     * Posts one multipart/form-data part named wtImage to SERVER_URL + "/Night/RegistWTImage". A
     * non-null bm is sent as JPEG at quality 50 and imagePath is ignored; otherwise the file new
     * File(imagePath, imageName) is streamed. Unlike the form POSTs, it neither checks
     * connectivity nor sends the stored cookie. Any exception, including a missing file, returns
     * an empty JSONObject rather than null, so callers see failure as a reply with no keys.
     */
    public synchronized JSONObject getPostImageUpload(Context ctxt, String imagePath, String imageName, Bitmap bm) {
        String lineEnd = "\r\n";
        String twoHyphons = "--";
        String boundary = "7db2bfc70d28";
        String requestCode = "WTImage";
        String urlString = CommonConstant.SERVER_URL + "/Night/Regist" + requestCode;

        boolean isBm = (bm == null) ? false : true;

        DataOutputStream dos = null;
        int TIME_OUT = 5;
        JSONObject jObj = new JSONObject();

        try {
            URL url;
            HttpURLConnection conn;

            FileInputStream fileInputStream = null;
            ByteArrayOutputStream bmByteArr = null;

            byte[] bmBuffer = null;
            int maxBufferSize = 1024;

            if (!isBm) {
                fileInputStream = new FileInputStream(new File(imagePath, imageName));
            } else {
                bmByteArr = new ByteArrayOutputStream();
                // The Bitmap is compressed fully into memory first, so its bytes go out in a
                // single write below.
                bm.compress(Bitmap.CompressFormat.JPEG, 50, bmByteArr);
                bmBuffer = bmByteArr.toByteArray();
            }

            url = new URL(urlString);

            URLConnection uconn = url.openConnection();

            if (TIME_OUT > 0) {
                uconn.setConnectTimeout(TIME_OUT * 1000);
                uconn.setReadTimeout(TIME_OUT * 1000);
            }

            conn = (HttpURLConnection) uconn;

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, image/bmp, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/xaml+xml, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-xpsdocument, */*");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            dos = new DataOutputStream(conn.getOutputStream());

            // The part begins with the boundary line, a Content-Disposition line and a blank line.
            // The raw bytes follow, then a CRLF and the closing boundary with a trailing "--".
            dos.writeBytes(twoHyphons + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"wtImage\";filename=\"" + imageName + "\"" + lineEnd);
            dos.writeBytes(lineEnd);

            if (isBm) {
                dos.write(bmBuffer);
            } else {
                // The file is copied in chunks of at most 1024 bytes, sized from available(). The
                // loop stops once a read returns 0 or -1, for example when available() reports 0.
                int bytesAvailable = fileInputStream.available();
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    dos.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
            }
            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphons + boundary + twoHyphons + lineEnd);

            if (fileInputStream != null)
                fileInputStream.close();
            if (bmByteArr != null)
                bmByteArr.close();
            dos.flush();
            // Closing the request stream completes the upload before the reply is requested.
            dos.close();

            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String msg, receiveData = "";

            if (reader != null) {
                while ((msg = reader.readLine()) != null) {
                    receiveData += msg;
                }
            }
            // A reply that is not a JSON object throws here and leaves jObj as the empty object
            // created earlier.
            jObj = new JSONObject(receiveData);

        } catch (Exception e) {
            return jObj;
        }
        return jObj;
    }

}
