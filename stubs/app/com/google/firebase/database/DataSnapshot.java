/*
 * Stand-in for the Firebase Realtime Database client (firebase-database is not served here): the value
 * read at a path, objects as maps and leaves as String, Boolean, Integer, Long or Double.
 */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object json) {
        value = toValue(json);
    }

    private static Object toValue(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(object.opt(key)));
            }
            return map;
        }
        return json == JSONObject.NULL ? null : json;
    }

    public boolean exists() {
        return value != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
