/*
 * Static shortcuts that forward straight to HttpClient. It holds no state of its own, so requests
 * built either way behave alike.
 */
package com.norrorix.education.store.utils.okhttp;

import com.norrorix.education.store.utils.http.HttpClient;

/**
 * 旧页面使用的请求入口，与 HttpClient 相同（get/post 构建请求，getInstance().cancelTag 取消）
 */
public class OkHttpUtils {

    public static HttpClient getInstance() {
        return HttpClient.getInstance();
    }

    public static HttpClient.Builder get() {
        return HttpClient.get();
    }

    public static HttpClient.Builder post() {
        return HttpClient.post();
    }
}
