/*
 * Holds one AsyncHttpClient, created together with the singleton on the first getInstance call, so
 * every caller shares the same client and its settings.
 */
package cn.torrevia.utils;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 全应用共用一个 AsyncHttpClient
 */
public class MyHttpUtil {
    private static MyHttpUtil instance;
    private AsyncHttpClient client = new AsyncHttpClient();

    private MyHttpUtil() {
    }

    public static MyHttpUtil getInstance() {
        if (instance == null) {
            instance = new MyHttpUtil();
        }
        return instance;
    }

    public AsyncHttpClient getClient() {
        return client;
    }
}
