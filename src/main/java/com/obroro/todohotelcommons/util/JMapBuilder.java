/*
 * Fluent builder for a HashMap that starts with one entry.
 */
package com.obroro.todohotelcommons.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JMapBuilder<K, V> {

    private Map<K, V> map = new HashMap<>();

    public JMapBuilder(K key, V value) {
        map.put(key, value);
    }

    public JMapBuilder<K, V> put(K key, V value) {
        map.put(key, value);
        return this;
    }

    public JMapBuilder<K, V> unmodifiable() {
        // After this, put throws UnsupportedOperationException, because it writes through the
        // read-only wrapper.
        map = Collections.unmodifiableMap(map);
        return this;
    }

    public Map<K, V> build() {
        // Returns the live map, not a copy, so later put calls show in maps already returned.
        return map;
    }
}
