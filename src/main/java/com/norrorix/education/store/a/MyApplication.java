/*
 * Application singleton that builds the one OkHttpClient all requests share and starts the image
 * loader. Every request passes through ServerInterceptor. When the store.server system property is
 * set, the interceptor sends the request to that scheme, host and port instead. getInstance
 * returns null until onCreate has run.
 */
package com.norrorix.education.store.a;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 应用入口：持有全部网络请求共用的 OkHttpClient，启动时初始化图片加载
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /** 所有 HTTP 请求都经过这一个客户端 */
    public OkHttpClient okHttpClient;

    /** 客户端的请求调度器，cancelAll() 取消排队中和进行中的请求 */
    public Dispatcher requestManager;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published before the client is built, so getInstance() already returns
        // this object while onCreate is still running.
        instance = this;
        okHttpClient = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
        // The dispatcher belongs to okHttpClient, so cancelling through requestManager affects
        // every request made with that client.
        requestManager = okHttpClient.dispatcher();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * 系统属性 store.server（如 http://127.0.0.1:8081）设置时，每个请求改发到该地址的协议、主机和端口，
     * 保留自己的路径和查询串；未设置时按原 url 发送。
     */
    private static class ServerInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String server = System.getProperty("store.server");
            // An unset or empty property leaves the URL unchanged, so requests go where the caller
            // addressed them.
            if (server != null && !server.isEmpty()) {
                HttpUrl target = HttpUrl.parse(server);
                if (target == null) {
                    throw new IOException("store.server is not a http(s) url: " + server);
                }
                HttpUrl url = request.url().newBuilder()
                        .scheme(target.scheme())
                        .host(target.host())
                        .port(target.port())
                        .build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }
}
