// Stand-in for OkHttpUtils of com.zhy:okhttputils (not served here): the calls the app makes
// (post(), getInstance().cancelTag) handed on to okhttp3 through the app's shared OkHttpClient
// (MyApplication.okHttpClient, which also sends every request to store.server when that is set).
package com.zhy.http.okhttp;

import com.norrorix.education.store.a.MyApplication;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Always the app's shared client; okhttputils returns the client given to initClient, or a default
 * one that it builds itself.
 */
public class OkHttpUtils {

    private static volatile OkHttpUtils instance;

    private OkHttpUtils() {
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    /** 表单 POST：url(...).params(...).tag(...).build().execute(callback) */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return MyApplication.getInstance().okHttpClient;
    }

    /** 取消所有带此 tag 的请求（排队中的和进行中的） */
    public void cancelTag(Object tag) {
        Dispatcher dispatcher = getOkHttpClient().dispatcher();
        List<Call> calls = new ArrayList<Call>(dispatcher.queuedCalls());
        calls.addAll(dispatcher.runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
