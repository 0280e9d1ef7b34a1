/*
 * Builds statistics reports from parameter objects and posts them over HTTP on a background
 * thread. A caller sets the URL and upload switch, then calls submit. submit stamps each report
 * with client details and logs it. If uploading is on and a URL is set, it queues a task. That
 * task flattens the object's top-level fields into key=value pairs with getRequestData and sends
 * them with ezlogPost. The response body is only logged.
 */
package com.oblatix.sdk.videotalk.ezdclog;

import android.os.Process;
import android.text.TextUtils;

import com.oblatix.sdk.videotalk.statistics.ERTCBaseParams;
import com.oblatix.sdk.videotalk.util.GsonUtils;
import com.google.gson.Gson;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ERTCDcLogManager {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static ERTCDcLogManager dcLogManager = null;
    private static final String TAG = ERTCDcLogManager.class.getSimpleName();
    private String EZLOG_URL;
    /**
     * A single-thread executor despite the field name, so reports are sent one at a time in the
     * order they were submitted.
     */
    private ExecutorService cachedThreadPool;
    /**
     * Stays false until setEZLOG_URL is called, so submit logs but sends nothing before then.
     */
    private boolean isNeedUpLoadLog = false;

    private ERTCDcLogManager() {
        cachedThreadPool = Executors.newSingleThreadExecutor();
    }

    public void setEZLOG_URL(String EZLOG_URL,int isNeedUpLoadLog) {
        this.EZLOG_URL = EZLOG_URL;
        // Any nonzero flag turns uploading on; only 0 turns it off.
        this.isNeedUpLoadLog = isNeedUpLoadLog==0?false:true;
    }

    public static ERTCDcLogManager getInstance() {
        if (dcLogManager == null) {
            dcLogManager = new ERTCDcLogManager();
        }
        return dcLogManager;
    }

    public void submit(final ERTCBaseParams params){

        if (params==null){
            LogUtil.d(TAG,"submit ertc_params = null");
            return;
        }
        // These fields are written into the caller's object even when uploading is off, because
        // stamping happens before the upload checks.
        params.hc = LocalInfo.getInstance().getHardwareCode();
        params.clnVer = "v5.6.1.20231206";
        params.clnType = 13;

        LogUtil.d(TAG,"submit = " +GsonUtils.toJson(params));

        LogUtil.d(TAG, "isNeedUpLoadLog =" + isNeedUpLoadLog);
        if (!isNeedUpLoadLog){
            return;
        }
        if (TextUtils.isEmpty(EZLOG_URL)) {
            LogUtil.d(TAG, "EZLOG_URL is null");
            return;
        }
        cachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Upload work yields to other threads, and any exception is only logged so the
                // executor thread keeps running.
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                try {

                    final StringBuffer stringBuffer = getRequestData(params, null);

                    ezlogPost(stringBuffer);

                } catch (Exception e) {
                    LogUtil.printErrStackTrace(TAG, e.fillInStackTrace());
                }
            }
        });
    }

    /**
     * Returns null when the body is empty, the status is not 200, or an IOException occurs;
     * otherwise it returns the response body text.
     */
    private String ezlogPost(StringBuffer stringBuffer) {

        String response = null;
        if (stringBuffer ==null || TextUtils.isEmpty(stringBuffer.toString())){
            return response;
        }

        // Encoded with the platform default charset, and Content-Length below is this byte count
        // rather than the character count.
        byte[] data = stringBuffer.toString().getBytes();
        try {
            URL ezlogUrl = new URL(EZLOG_URL);
            HttpURLConnection conn = (HttpURLConnection) ezlogUrl.openConnection();
            conn.setConnectTimeout(60000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            String requestType = "GET";
            conn.setRequestMethod(requestType);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            conn.getOutputStream().write(data);
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                LogUtil.d(TAG, "submit HTTP_OK");
                InputStream inptStream = conn.getInputStream();
                response = dealResponseResult(inptStream);
                LogUtil.i(TAG, "submitResponse is: " + response);
            }
        } catch (IOException e) {
            LogUtil.printErrStackTrace(TAG, e.fillInStackTrace());
        }

        return response;
    }

    /**
     * Joins the object's fields, then any top-level keys of the optional JSON text s except
     * systemName (case-insensitive), as key=value pairs separated by '&'. Values are appended
     * without encoding. For example, fields a=1 and b=x give "a=1&b=x", in HashMap order.
     */
    private StringBuffer getRequestData(Object object, String s) {

        if (object == null ){
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        Map<String, String> map = toMap(object);
        try {
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    stringBuffer.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                }
            }
        } catch (Exception e) {
            LogUtil.printErrStackTrace(TAG, e.fillInStackTrace());
        }

        try {
            if (s!=null){
            JSONObject jsonObject = new JSONObject(s);
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                String value = jsonObject.get(key).toString();
                if ("systemName".equalsIgnoreCase(key)){
                    continue;
                }
                stringBuffer.append(key).append("=").append(value).append("&");
            }
            }

        } catch (JSONException e) {
            LogUtil.printErrStackTrace(TAG, e.fillInStackTrace());
        }

        // Removes the '&' left after the last pair.
        if (stringBuffer.lastIndexOf("&") == stringBuffer.length() - 1) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }

         LogUtil.d(TAG,"getRequestData = " +stringBuffer.toString());
        return stringBuffer;
    }

    /**
     * Serializes with Gson, then reads the top-level keys back with org.json. Nested objects
     * therefore become their JSON text, and fields Gson omits, such as nulls by default, are
     * absent. A parse failure yields an empty map.
     */
    public Map<String, String> toMap(Object object) {
        Map<String, String> map = new HashMap<String, String>();

        Gson gson = new Gson();
        String json = gson.toJson(object);

        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                String value = jsonObject.get(key).toString();
                map.put(key, value);
            }
        } catch (JSONException e) {
            LogUtil.printErrStackTrace(TAG, e.fillInStackTrace());
        }
        return map;
    }

    /**
     * Reads in 1024-byte chunks and decodes with the default charset. On a read error it returns
     * whatever was read before the failure.
     */
    private String dealResponseResult(InputStream inputStream) {
        String resultData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        try {
            int len = 0;
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            LogUtil.printErrStackTrace(TAG, e.fillInStackTrace());
        }

        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }
}
