// Stand-in for com.zhy.http.okhttp.callback.StringCallback of com.zhy:okhttputils (not served
// here): the answer body as a String, or the failure; both arrive on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onResponse(String response, int id);

    public abstract void onError(Call call, Exception e, int id);
}
