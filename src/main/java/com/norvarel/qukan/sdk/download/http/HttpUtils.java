/*
 * Lazily created singleton that runs each request as an HttpTask on a three-thread pool and hands
 * callbacks to the main thread through a Handler. get folds the encoded parameters into the URL's
 * query, while post passes the same string to HttpTask as the request body. Both return at once,
 * and results arrive later.
 */
package com.norvarel.qukan.sdk.download.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Http请求工具类
 */
public class HttpUtils {

    /**
     * At most three requests run together; newFixedThreadPool queues the rest without a bound.
     */
    private ExecutorService mExecutors = Executors.newFixedThreadPool(3);
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private HttpUtils() {
    }

    public static HttpUtils getInstance() {
        return HttpUtils.Holder.INSTANCE;
    }

    private static class Holder {
        private static HttpUtils INSTANCE = new HttpUtils();
    }

    public void runOnUIThread(Runnable runnable) {
        if (runnable == null || mHandler == null) return;
        mHandler.post(runnable);
    }

    /**
     * GET请求
     *
     * @param url      请求URL
     * @param params   请求参数，按键值对存储
     * @param clazz    返回值对应的Class
     * @param callback 请求状态回调，回调在UI线程执行
     */
    @SuppressWarnings("unchecked")
    public void get(String url, Map<String, String> params, Class clazz, IHttpCallback callback) {
        String param = buildParams(params);

        // Skipped when url or param is empty. With param "k=v": "/cfg" gives "/cfg?k=v", "/cfg?"
        // gives "/cfg?k=v", and "/cfg?x=1" stays unchanged because a "?" not at the end blocks
        // appending.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(param)) {
            if (!url.contains("?")) {
                url = url + "?" + param;
            } else if (url.substring(url.length() - 1).equals("?")) {
                url = url + param;
            }
        }

        // The GET task ignores param in run, so only the URL carries the parameters.
        HttpTask httpTask = new HttpTask(HttpTask.HttpType.GET, url, param, clazz, callback);
        mExecutors.execute(httpTask);
    }

    /**
     * POST请求
     *
     * @param url      请求URL
     * @param params   请求参数，按键值对存储
     * @param clazz    返回值对应的Class
     * @param callback 请求状态回调，回调在UI线程执行
     */
    @SuppressWarnings("unchecked")
    public void post(String url, Map<String, String> params, Class clazz, IHttpCallback callback) {
        String param = buildParams(params);

        HttpTask httpTask = new HttpTask(HttpTask.HttpType.POST, url, param, clazz, callback);
        mExecutors.execute(httpTask);
    }

    private String buildParams(Map<String, String> params) {
        StringBuilder pb = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with an empty key or value are dropped, values are URL-encoded, and
                // order follows the map's iteration. A null or empty map gives "".
                if (entry == null
                        || TextUtils.isEmpty(entry.getKey())
                        || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                // For entries a=1 and b="x y" this builds "a=1&b=x%20y&" before the trailing "&"
                // is cut below.
                pb.append(entry.getKey())
                        .append("=")
                        .append(Uri.encode(entry.getValue()));
                pb.append("&");
            }
            if (pb != null && pb.lastIndexOf("&") == pb.length() - 1) {
                pb.deleteCharAt(pb.length() - 1);
            }
        }
        return pb.toString();
    }

}
