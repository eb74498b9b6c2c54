package com.prilaren.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.util.Collection;

/**
 * JSON through one Jackson mapper: unknown keys are skipped and nulls are not written. Reads
 * return null and writes an empty string when the text or object can't be converted.
 */
public class JsonUtils {

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    public static <T> T parse(String json, TypeReference<T> type) {
        if (json == null) return null;
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(String json, TypeReference<T> type) {
        return parse(json, type);
    }

    public static <T> T parseObject(String json, Class<T> type) {
        if (json == null) return null;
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
        if (json == null) return null;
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
            return "";
        }
    }

    public static String toJsonString(Object value) {
        return toJson(value);
    }
}
