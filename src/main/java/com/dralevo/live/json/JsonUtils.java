/*
 * Holds one shared default Gson and wraps its common calls; toJson is reached through getInstance,
 * while fromJson and parseList are static.
 */
package com.dralevo.live.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The Gson used for the chat message bodies and other stored JSON.
 */
public class JsonUtils {

    private static final JsonUtils instance = new JsonUtils();
    private static final Gson gson = new Gson();

    public static JsonUtils getInstance() {
        return instance;
    }

    public static Gson getGson() {
        return gson;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> List<T> parseList(String json, Class<T> cls) {
        // The List type is built for cls at run time, so the elements come back as cls objects
        // rather than generic maps.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
