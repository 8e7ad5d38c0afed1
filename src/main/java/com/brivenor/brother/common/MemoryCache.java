/*
 * A process-wide in-memory cache of response strings, created lazily under a lock. Entries live in
 * one HashMap that is held by a field and reached through a SoftReference. release clears both and
 * drops the instance, so the next getInstance starts empty.
 */
package com.brivenor.brother.common;

import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * @ClassName: MemoryCache
 * @Description: 内存缓存
 */
public class MemoryCache {

    private static MemoryCache instance;
    private SoftReference cacheRef;
    private HashMap map;
    private static Object lock = new Object();

    private MemoryCache() {
        map = new HashMap();
        cacheRef = new SoftReference(map);
    }

    public static MemoryCache getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new MemoryCache();
            }
        }
        return instance;
    }

    public Object get(String key) {
        Object obj=null;
        // A null or empty key always misses and returns null.
        if (!TextUtils.isEmpty(key) && cacheRef != null) {
            obj=((HashMap) cacheRef.get()).get(key);
        }
        return obj;
    }

    public void put(String key, Object obj) {
        if (cacheRef != null) {
            ((HashMap) cacheRef.get()).put(key, obj);
        }
    }

    // 释放内存
    public void release() {
        if (cacheRef != null) {
            cacheRef.clear();
            cacheRef = null;
        }
        if (map != null){
            map.clear();
            map = null;
        }
        // Callers that still hold the old instance keep it, but its references are now null, so
        // put does nothing and get returns null.
        instance = null;
    }

    
}
