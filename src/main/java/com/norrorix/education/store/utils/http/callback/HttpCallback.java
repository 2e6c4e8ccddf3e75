package com.norrorix.education.store.utils.http.callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 网络请求回调，都在主线程执行：onBefore，然后 onResponse（响应内容 String）或 onError，最后 onAfter。
 * 请求被取消时只回调 onAfter。
 */
public abstract class HttpCallback {

    /** 请求发出前 */
    public void onBefore(Request request) {
    }

    /** 请求成功，response 是响应内容（String） */
    public abstract void onResponse(Object response);

    /** 网络错误或服务器返回非 2xx */
    public void onError(Call call, Exception e) {
    }

    /** 请求结束（成功或失败之后） */
    public void onAfter() {
    }
}
