package com.norrator.icam365;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for MMKV's native library, which has no JVM build: each MMKV id is an in-memory map, kept per
 * Application so that every test starts empty. Only the members the app calls are here.
 */
@Implements(MMKV.class)
public class ShadowMMKV {
    private static final String DEFAULT_ID = "mmkv.default";
    private static final Map<Object, Map<String, Map<String, Object>>> STORES = new WeakHashMap<>();
    private String id;

    @Implementation
    protected static String initialize(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    @Implementation
    protected static MMKV defaultMMKV() {
        return mmkvWithID(DEFAULT_ID);
    }

    @Implementation
    protected static MMKV mmkvWithID(String mmapID) {
        MMKV mmkv = ReflectionHelpers.callConstructor(MMKV.class, ClassParameter.from(long.class, 0L));
        ((ShadowMMKV) Shadow.extract(mmkv)).id = mmapID;
        return mmkv;
    }

    private Map<String, Object> store() {
        synchronized (STORES) {
            return STORES.computeIfAbsent(RuntimeEnvironment.getApplication(), app -> new HashMap<>())
                    .computeIfAbsent(id, name -> new HashMap<>());
        }
    }

    private boolean put(String key, Object value) {
        synchronized (STORES) {
            store().put(key, value);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key, Class<T> type, T defaultValue) {
        synchronized (STORES) {
            Object value = store().get(key);
            return type.isInstance(value) ? (T) value : defaultValue;
        }
    }

    @Implementation
    protected boolean containsKey(String key) {
        synchronized (STORES) {
            return store().containsKey(key);
        }
    }

    @Implementation
    protected boolean encode(String key, boolean value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, int value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, long value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, float value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, double value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, String value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, byte[] value) {
        return put(key, value == null ? null : value.clone());
    }

    @Implementation
    protected boolean decodeBool(String key, boolean defaultValue) {
        return get(key, Boolean.class, defaultValue);
    }

    @Implementation
    protected int decodeInt(String key, int defaultValue) {
        return get(key, Integer.class, defaultValue);
    }

    @Implementation
    protected long decodeLong(String key, long defaultValue) {
        return get(key, Long.class, defaultValue);
    }

    @Implementation
    protected float decodeFloat(String key, float defaultValue) {
        return get(key, Float.class, defaultValue);
    }

    @Implementation
    protected double decodeDouble(String key, double defaultValue) {
        return get(key, Double.class, defaultValue);
    }

    @Implementation
    protected String decodeString(String key, String defaultValue) {
        return get(key, String.class, defaultValue);
    }

    @Implementation
    protected byte[] decodeBytes(String key, byte[] defaultValue) {
        return get(key, byte[].class, defaultValue);
    }
}
