/*
 * Holds two Gson instances built once at class load, one writing null fields as JSON null and one
 * omitting them; toJson without a flag uses the null-writing one.
 */
package com.norrorix.education.store.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;


public final class GsonUtil {
    private static final Gson gsonNulls = GsonUtil.buildGson(true);
    private static final Gson gsonPlain = GsonUtil.buildGson(false);

    public static String toJson(Object src) {
        return GsonUtil.toJson(src, true);
    }

    public static String toJson(Object src, boolean serializeNulls) {
        Gson gson = serializeNulls ? gsonNulls : gsonPlain;
        return gson.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        // The null setting only affects output, so parsing behaves the same with either instance.
        return gsonNulls.fromJson(json, classOfT);
    }

    private static Gson buildGson(boolean serializeNulls) {
        GsonBuilder builder = new GsonBuilder();
        if (serializeNulls) {
            builder.serializeNulls();
        }
        return builder.create();
    }
}
