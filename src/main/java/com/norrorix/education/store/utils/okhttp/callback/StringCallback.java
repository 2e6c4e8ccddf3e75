/*
 * Narrows HttpCallback's Object response to a String, so subclasses implement a String overload.
 */
package com.norrorix.education.store.utils.okhttp.callback;

import com.norrorix.education.store.utils.http.callback.HttpCallback;

/**
 * 以 String 接收响应内容的回调（其余同 HttpCallback）
 */
public abstract class StringCallback extends HttpCallback {

    @Override
    public void onResponse(Object response) {
        // The cast throws ClassCastException if the response passed in is not a String.
        onResponse((String) response);
    }

    public abstract void onResponse(String response);
}
