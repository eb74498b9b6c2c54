package com.prilaren.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.IOException;
import java.util.Collection;

/**
 * JSON through one Jackson mapper: unknown keys are skipped and nulls are not written. Reads of
 * an empty text give null; other reads (but fromJson, which throws) return null and writes null when the text or object can't be
 * converted.
 */
public class JsonUtils {

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    public static <T> T parse(String json, TypeReference<T> type) {
        if (json == null || json.isEmpty()) return null;
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Like parse, but a text that can't be read throws. */
    public static <T> T fromJson(String json, TypeReference<T> type) throws IOException {
        return json == null || json.isEmpty() ? null : mapper.readValue(json, type);
    }

    public static <T> T parseObject(String json, Class<T> type) {
        if (json == null || json.isEmpty()) return null;
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A collection (e.g. ArrayList.class) of elements of the given class. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <C extends Collection, E> C readValue(String json, Class<C> collection, Class<E> element) {
        if (json == null || json.isEmpty()) return null;
        try {
            CollectionType type = mapper.getTypeFactory().constructCollectionType(collection, element);
            return mapper.readValue(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJsonString(Object value) {
        return toJson(value);
    }
}
