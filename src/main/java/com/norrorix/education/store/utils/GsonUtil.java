package com.norrorix.education.store.utils;

import com.a.b.f;
import com.a.b.g;

public final class GsonUtil {
    private static final f gsonNulls = GsonUtil.buildGson(true);
    private static final f gsonPlain = GsonUtil.buildGson(false);

    public static String toJson(Object src) {
        return GsonUtil.toJson(src, true);
    }

    public static String toJson(Object src, boolean serializeNulls) {
        f gson = serializeNulls ? gsonNulls : gsonPlain;
        return gson.a(src);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gsonNulls.a(json, classOfT);
    }

    private static f buildGson(boolean serializeNulls) {
        g builder = new g();
        if (serializeNulls) {
            builder.a();
        }
        return builder.b();
    }
}
