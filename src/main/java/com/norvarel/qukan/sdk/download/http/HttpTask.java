/*
 * Runs one HTTP request on an HttpUtils pool thread and turns the outcome into a callback. The run
 * opens a connection and sends a GET, or a POST with the parameter string as body. It reads the
 * body only on HTTP 200 and parses it with Gson into mClazz, which must be a BaseResp subclass. A
 * reply with code 0 goes to onSuccess; any other code, an empty reply, a non-200 status or an
 * exception goes to onFail, and each path makes one call. The caller's callback is wrapped so it
 * runs on the main thread.
 */
package com.norvarel.qukan.sdk.download.http;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.norvarel.qukan.sdk.download.QttTapeSDKInner;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 请求任务，供ExecutorService来调用
 */
public class HttpTask implements Runnable {

    public enum HttpType {
        GET, POST
    }

    // 连接超时时间
    private final int CONNECTION_TIMEOUT = 5000;
    // 读取超时时间
    private final int READ_TIMEOUT = 5000;

    // 请求类型
    private HttpType mHttpType;
    // 请求URL
    private String mUrl;
    // 请求参数
    private String mParams = "";
    // 返回对应的Class
    private Class mClazz;
    // 请求状态回调
    private IHttpCallback mHttpCallback;
    // 请求状态内部回调，用于执行runOnUIThread方法
    private IHttpCallback mHttpCallbackInner;

    /**
     * run uses params only as the POST body; for GET it is never read.
     */
    public HttpTask(HttpType type, String url, String params, Class clazz, IHttpCallback httpCallback) {
        mHttpType = type;
        this.mUrl = url;
        mParams = params;
        this.mClazz = clazz;
        mHttpCallback = httpCallback;
        if (mHttpCallback != null) {
            // The wrapper exists only when a callback was given, which is why run checks
            // mHttpCallbackInner for null before every call.
            mHttpCallbackInner = new IHttpCallback() {
                @Override
                public void onFail(final int code, final String msg) {
                    HttpUtils.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mHttpCallback.onFail(code, msg);
                        }
                    });
                }

                @Override
                public void onSuccess(final BaseResp result) {
                    HttpUtils.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mHttpCallback.onSuccess(result);
                        }
                    });
                }
            };
        }
    }

    @Override
    public void run() {
        String result_str = "";
        HttpURLConnection httpUrlCon = null;

        try {
            URL http_url = new URL(mUrl);
            // Schemes other than http or https leave httpUrlCon null, so the first setter below
            // throws and the catch reports code -1.
            int protocolFlag = 0;
            switch (http_url.getProtocol().toLowerCase()) {
                case "http":
                    protocolFlag = 0;
                    break;
                case "https":
                    protocolFlag = 1;
                    break;
                default:
                    protocolFlag = -1;
                    break;
            }
            switch (protocolFlag) {
                case 0:
                    httpUrlCon = (HttpURLConnection) http_url.openConnection();
                    break;
                case 1:
                    httpUrlCon = (HttpURLConnection) http_url.openConnection();
                    break;
            }
            httpUrlCon.setConnectTimeout(CONNECTION_TIMEOUT);
            httpUrlCon.setReadTimeout(READ_TIMEOUT);
            httpUrlCon.setDoInput(true);
            httpUrlCon.setInstanceFollowRedirects(true);
            httpUrlCon.setRequestProperty("Accept-Charset", "utf-8");
            httpUrlCon.setRequestProperty("Content-Type", "application/json");
            DataOutputStream out;

            switch (mHttpType) {
                case GET:
                    httpUrlCon.setRequestMethod("GET");
                    break;
                case POST:
                    // Calling getOutputStream opens the connection, so the later connect() call
                    // has no further effect for POST.
                    httpUrlCon.setDoOutput(true);
                    httpUrlCon.setUseCaches(false);
                    httpUrlCon.setRequestMethod("POST");
                    out = new DataOutputStream(httpUrlCon.getOutputStream());
                    out.write(mParams.getBytes("utf-8"));
                    out.flush();
                    out.close();
                    break;
            }
            httpUrlCon.connect();
            int httpCode = httpUrlCon.getResponseCode();
            // Only 200 is read; other statuses report the HTTP code, and result_str is still
            // empty, so the message carries no body.
            if (HttpURLConnection.HTTP_OK == httpCode) {
                // 用于读取返回值
                InputStreamReader in = new InputStreamReader(httpUrlCon.getInputStream());
                BufferedReader buffer = new BufferedReader(in);
                String inputLine;
                while ((inputLine = buffer.readLine()) != null) {
                    // Each line gains a newline, so even a one-line body ends with one; Gson skips
                    // that whitespace.
                    result_str += inputLine + "\n";
                }
                in.close();
                // Gson returns null for an empty body, which lands in the -1 branch below;
                // malformed JSON throws and is caught as -1 instead.
                BaseResp responseObj = (BaseResp) new GsonBuilder().create().fromJson(result_str, mClazz);
                if (responseObj != null) {
                    // Code 0 succeeds even if data and response are both null; callers must check
                    // them, as initConfig does.
                    if (responseObj.code == 0) {
                        if (mHttpCallbackInner != null) {
                            mHttpCallbackInner.onSuccess(responseObj);
                        }
                    } else if (mHttpCallbackInner != null) {
                        mHttpCallbackInner.onFail(responseObj.code, responseObj.msg);
                    }
                } else {
                    if (mHttpCallbackInner != null) {
                        mHttpCallbackInner.onFail(-1, "数据解析异常: " + result_str);
                    }
                }
            } else {
                if (mHttpCallbackInner != null) {
                    mHttpCallbackInner.onFail(httpCode, "接口请求失败: " + result_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mHttpCallbackInner != null) {
                mHttpCallbackInner.onFail(-1, e != null ? e.getMessage() : "网络连接异常");
            }
        } finally {
            if (httpUrlCon != null) {
                // Disconnects on every path, including after exceptions.
                httpUrlCon.disconnect();
            }
        }
        // Logs the collected body, which is empty when the request failed before reading.
        Log.d(QttTapeSDKInner.TAG, "result_str: " + result_str);
    }

}
