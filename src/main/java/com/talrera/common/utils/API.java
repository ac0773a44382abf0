/*
 * Keeps one shared instance per key class in a process-wide map and creates it lazily on first
 * lookup. Every getInstance overload passes its arguments to the three-argument form. That form
 * checks the map without a lock, then locks on the key class and checks again before it builds the
 * instance, either from a factory or from the no-argument constructor of the implementation class.
 * setInstance, removeInstance and removeAll let callers add or evict entries directly.
 */
package com.talrera.common.utils;

import android.util.Log;

import com.dralevo.live.util.ErrorUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 实例工具（单例实现）
 * </p>
 */
public class API {

    /**
     * Keys are Class objects. The ConcurrentHashMap lets the first, unlocked read in getInstance
     * run safely while other threads write.
     */
    private static Map<Object, Object> all = new ConcurrentHashMap<>(32);

    public static <T> T getInstance(Class<T> interfaceClass) {
        return getInstance(interfaceClass, interfaceClass, null);
    }

    public static <T> T getInstance(Class<T> interfaceClass, Class<? extends T> implClass) {
        return getInstance(interfaceClass, implClass, null);
    }

    public static <T> T getInstance(Class<T> interfaceClass, InsanceFactory<T> factory) {
        return getInstance(interfaceClass, interfaceClass, factory);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> interfaceClass, Class<? extends T> implClass, InsanceFactory<T> factory) {
        T instance = (T) all.get(interfaceClass);
        if (instance == null) {
            // The lock is the key class itself, so creation is serialized per key while different
            // keys can be built in parallel.
            synchronized (interfaceClass) {
                try {
                    // re-read under the lock so another thread's instance is reused
                    instance = (T) all.get(interfaceClass);
                    if (instance == null) {
                        // Without a factory, the implementation class needs an accessible
                        // no-argument constructor; if newInstance throws, the catch below handles
                        // it.
                        if (factory != null)
                            instance = factory.createInstance();
                        else
                            instance = implClass.newInstance();
                        all.put(interfaceClass, instance);
                    }
                } catch (Exception e) {
                    // If creation fails, the error is printed, reported and logged, nothing is
                    // stored, and null is returned, so the next call tries again.
                    e.printStackTrace();

                    ErrorUtils.handleException(e);
                    Log.e("Singlton", e.toString());
                }
            }
        }
        return instance;
    }

    public static synchronized <T> void setInstance(T instance) {
        assert (instance != null);
        // The key is the runtime class, so an instance of a subclass is not found when looking up
        // by its interface; the two-argument setInstance covers that case.
        if (instance != null)
            all.put(instance.getClass(), instance);
    }

    public static synchronized <T> void removeInstance(Class<T> cls) {
        all.remove(cls);
    }

    public static synchronized <T> void removeAll() {
        all.clear();
    }

    public static synchronized <T> void setInstance(Class<? super T> interfaceClass, T instance) {
        assert (instance != null && interfaceClass != null);
        if (interfaceClass != null && instance != null)
            all.put(interfaceClass, instance);
    }

    private interface InsanceFactory<T> {
        T createInstance();
    }
}
