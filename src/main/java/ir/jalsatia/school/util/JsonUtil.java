package ir.jalsatia.school.util;

import com.google.gson.Gson;

/**
 * Converts objects to and from JSON with one shared Gson. Field names, or their SerializedName,
 * are the JSON keys.
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
