package com.ixnoto.sdk.jackie;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that holds at most maxSize entries. Each access moves an entry to the head of the queue;
 * when an entry is added to a full cache, the entry at the tail (the least recently used) is
 * evicted. Null keys and values are not allowed. Thread-safe.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class LruCache<K, V> {

  private final LinkedHashMap<K, V> map;
  private final int maxSize;

  public LruCache(int maxSize) {
    if (maxSize <= 0) {
      throw new IllegalArgumentException("maxSize <= 0");
    }
    this.maxSize = maxSize;
    this.map = new LinkedHashMap<>(0, 0.75f, true);
  }

  /**
   * Returns the value for {@code key}, or null. A hit makes the entry the most recently used.
   */
  public final synchronized V get(K key) {
    if (key == null) {
      throw new NullPointerException("key == null");
    }
    return map.get(key);
  }

  /**
   * Caches {@code value} for {@code key}, evicting the least recently used entries if needed.
   *
   * @return the previous value mapped by {@code key}, or null
   */
  public final synchronized V put(K key, V value) {
    if (key == null || value == null) {
      throw new NullPointerException("key == null || value == null");
    }
    V previous = map.put(key, value);
    trimToSize();
    return previous;
  }

  /**
   * Removes the entry for {@code key} if it exists.
   *
   * @return the previous value mapped by {@code key}, or null
   */
  public final synchronized V remove(K key) {
    if (key == null) {
      throw new NullPointerException("key == null");
    }
    return map.remove(key);
  }

  /**
   * Clears the cache.
   */
  public final synchronized void evictAll() {
    map.clear();
  }

  /**
   * A copy of the current contents, ordered from least recently to most recently accessed.
   */
  public final synchronized Map<K, V> snapshot() {
    return new LinkedHashMap<>(map);
  }

  private void trimToSize() {
    while (map.size() > maxSize) {
      K eldest = map.keySet().iterator().next();
      map.remove(eldest);
    }
  }
}
