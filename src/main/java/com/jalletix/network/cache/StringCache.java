/*
 * Process-wide string map kept in one static ConcurrentHashMap; put keeps the first value stored
 * for a key, and get returns null for unknown keys.
 */
package com.jalletix.network.cache;

import java.util.concurrent.ConcurrentHashMap;

public class StringCache
{
    public static ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String, String>();

    public static void put(String key, String value)
    {
        // A null key or value makes ConcurrentHashMap throw NullPointerException.
        if (!StringCache.contains(key))
        {
            cache.put(key, value);
        }
    }

    public static boolean contains(String k)
    {
        return cache.containsKey(k);
    }

    public static String get(String k)
    {
        if (StringCache.contains(k))
        {
            return cache.get(k);
        }
        else
        {
            return null;
        }
    }
}
