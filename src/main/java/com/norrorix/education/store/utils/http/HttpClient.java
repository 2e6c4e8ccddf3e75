/*
 * Builds OkHttp requests from a URL, a tag, string parameters and files, and sends them
 * asynchronously through the application's client. A Builder collects the inputs and build wraps
 * them in a RequestCall, which may add timeouts for that call. execute then makes the Request,
 * calls onBefore, enqueues it and sends every outcome through deliver on the main thread.
 * Cancellation works by tag over the application's Dispatcher. onAfter runs exactly once per
 * execute, whether the call succeeded, failed, was cancelled or had a bad URL.
 */
package com.norrorix.education.store.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.norrorix.education.store.a.MyApplication;
import com.norrorix.education.store.utils.http.callback.HttpCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：get() 参数拼在 url 查询串里，post() 参数作为表单字段（带文件时用 multipart）。
 * 请求都经过 MyApplication 的 OkHttpClient，回调在主线程执行。
 * <pre>
 * HttpClient.post().url(url).params(map).tag(TAG).build().execute(callback);
 * HttpClient.getInstance().cancelTag(TAG);
 * </pre>
 */
public class HttpClient {

    private static HttpClient instance;

    /**
     * The instance holds no state; it exists only to reach cancelTag.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** GET 请求，参数放在查询串 */
    public static Builder get() {
        return new Builder(false);
    }

    /** POST 请求，参数放在表单里 */
    public static Builder post() {
        return new Builder(true);
    }

    /** 取消带这个 tag 的请求（排队中和进行中的） */
    public void cancelTag(Object tag) {
        // Both queued and running calls are scanned. A call that has already finished is in
        // neither list and is not affected.
        Dispatcher dispatcher = MyApplication.getInstance().requestManager;
        for (Call call : dispatcher.queuedCalls()) {
            // equals is called on the argument, so tag must not be null here.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * The Builder is not copied: RequestCall keeps this object and reads it only in execute. A
     * change made after build() but before execute() still reaches the request.
     */
    public static class Builder {
        private final boolean post;
        private String url;
        private Object tag;
        /**
         * Insertion order is kept, so parameters go out in the order they were added. Adding a key
         * again replaces its value but keeps its first position.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        /**
         * Each entry is {field name, file name, File}, and buildRequest reads it back by casting.
         */
        private final List<Object[]> files = new ArrayList<>();

        Builder(boolean post) {
            this.post = post;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            if (params != null) {
                // The entries are copied in, so later changes to the caller's map are not seen.
                this.params.putAll(params);
            }
            return this;
        }

        /** 上传文件（仅 POST），name 是表单字段名，filename 是文件名 */
        public Builder addFile(String name, String filename, File file) {
            // Files are ignored for GET. For POST, any file switches the body from a plain form to
            // multipart.
            files.add(new Object[]{name, filename, file});
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(this);
        }

        Request buildRequest() {
            Request.Builder builder = new Request.Builder().tag(tag);
            if (!post) {
                // A malformed URL throws here, and execute turns that into onError. Query
                // parameters already in the URL stay and the new ones are appended: a?x=1 with {y:
                // 2} gives a?x=1&y=2.
                HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
                return builder.url(urlBuilder.build()).get().build();
            }
            RequestBody body;
            if (files.isEmpty()) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Null values are left out of the form rather than sent as fields.
                    if (entry.getValue() != null) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
                body = form.build();
            } else {
                // Plain fields are written first, then one part per file in the order the files
                // were added.
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        multipart.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }
                for (Object[] f : files) {
                    // Every file is sent as application/octet-stream, and its content is read when
                    // the body is written, not here.
                    multipart.addFormDataPart((String) f[0], (String) f[1],
                            RequestBody.create(MediaType.parse("application/octet-stream"), (File) f[2]));
                }
                body = multipart.build();
            }
            // An invalid URL also throws here and is caught in execute, the same as in the GET
            // branch.
            return builder.url(url).post(body).build();
        }
    }

    public static class RequestCall {
        private final Builder builder;
        /**
         * Zero means the timeout is not set; only positive values override the client's timeouts.
         */
        private long connTimeOut;
        private long readTimeOut;
        private long writeTimeOut;

        RequestCall(Builder builder) {
            this.builder = builder;
        }

        /** 连接超时（毫秒），不设用客户端默认值 */
        public RequestCall connTimeOut(long ms) {
            connTimeOut = ms;
            return this;
        }

        public RequestCall readTimeOut(long ms) {
            readTimeOut = ms;
            return this;
        }

        public RequestCall writeTimeOut(long ms) {
            writeTimeOut = ms;
            return this;
        }

        /** 异步发出请求，结果在主线程回调 */
        public void execute(final HttpCallback callback) {
            // Every callback reaches the main thread through this handler, whatever thread calls
            // execute.
            final Handler handler = new Handler(Looper.getMainLooper());
            final Request request;
            try {
                request = builder.buildRequest();
            } catch (final RuntimeException e) {
                // url 不合法
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(null, e);
                        callback.onAfter();
                    }
                });
                return;
            }
            // On the main thread, onBefore runs before the call is enqueued. From any other thread
            // it is only posted, so it may run after the request has gone out. It still runs
            // before the result, since both are posted to the same handler in order.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onBefore(request);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBefore(request);
                    }
                });
            }
            // Each execute creates a new Call, so the same RequestCall can be executed again and
            // sends the request again.
            client().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(handler, callback, call, null, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The whole body is read on OkHttp's worker thread, so the main thread
                        // only receives a string.
                        String body = response.body().string();
                        if (response.isSuccessful()) {
                            deliver(handler, callback, call, body, null);
                        } else {
                            // A non-2xx status becomes an IOException whose message holds the code
                            // and the URL, and the body read above is dropped.
                            deliver(handler, callback, call, null,
                                    new IOException("HTTP " + response.code() + " " + request.url()));
                        }
                    } catch (IOException e) {
                        deliver(handler, callback, call, null, e);
                    } finally {
                        // The response is closed even when reading the body threw.
                        response.close();
                    }
                }
            });
        }

        private OkHttpClient client() {
            OkHttpClient client = MyApplication.getInstance().okHttpClient;
            // With no timeout set, the shared client is used as it is. Each call with a timeout
            // builds a client derived from it.
            if (connTimeOut <= 0 && readTimeOut <= 0 && writeTimeOut <= 0) {
                return client;
            }
            // newBuilder 共用同一个调度器，requestManager.cancelAll() 仍能取消
            OkHttpClient.Builder b = client.newBuilder();
            if (connTimeOut > 0) {
                b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            if (readTimeOut > 0) {
                b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            return b.build();
        }

        private static void deliver(Handler handler, final HttpCallback callback, final Call call,
                                    final String body, final Exception error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A call cancelled after its result arrived but before this runnable ran still
                    // gets no onResponse or onError.
                    if (!call.isCanceled()) {
                        if (error == null) {
                            callback.onResponse(body);
                        } else {
                            callback.onError(call, error);
                        }
                    }
                    // onAfter runs outside the cancel check, so cancelled calls receive it too.
                    callback.onAfter();
                }
            });
        }
    }
}
