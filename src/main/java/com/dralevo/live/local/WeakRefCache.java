/*
 * Holds values under string keys through weak references, so an entry does not keep its value
 * alive, and hands each value out at most once. put overwrites any earlier entry for the key. get
 * removes the entry whether or not the value is still reachable.
 */
package com.dralevo.live.local;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WeakRefCache {

    private static WeakRefCache instance;
    private static String tag = WeakRefCache.class.getSimpleName();
    private Map<String, WeakReference<Object>> cache;

    private WeakRefCache() {
        cache = new HashMap<>();
    }

    public static WeakRefCache getInstance() {
        if (instance == null) {
            synchronized (WeakRefCache.class) {
                if (instance == null) {
                    instance = new WeakRefCache();
                }
            }
        }
        return instance;
    }

    public void put(String key, Object value) {
        // A later put under the same key replaces the previous reference.
        cache.put(key, new WeakReference<>(value));
    }

    /**
     * Returns the cached value and removes its entry; null if absent or already collected.
     */
    public Object get(String key) {
        Object obj = null;
        WeakReference<Object> weakReference = cache.get(key);
        if (weakReference != null) {
            // Removed before reading, so a second get for the same key returns null even when the
            // first found the value.
            cache.remove(key);
            obj = weakReference.get();
        }
        return obj;
    }
}
