/*
 * Builds small read-only maps and sets, either from fixed arguments or from arrays. Every builder
 * fills a collection taken from newMapWithSize or newSetWithSize, which return an Android
 * array-backed structure for up to 256 entries and a hash-based one above that. The filled
 * collection is then wrapped with Collections.unmodifiableMap or unmodifiableSet. Inputs of zero
 * or one element skip allocation and return the Collections empty and singleton instances instead.
 */
package com.google.android.gms.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class CollectionUtils {
    /**
     * Fills a map from parallel arrays; keys must be at least as long as values are read, so a
     * shorter values array throws ArrayIndexOutOfBoundsException. A repeated key keeps its last
     * value. The map returned here is still modifiable.
     */
    private static <K, V> Map<K, V> fillMap(int capacity, boolean ignored, K[] keys, V[] values) {
        // Sized by the caller's capacity, which mapOfKeyValueArrays passes as the key count, so
        // more than 256 keys give a HashMap with load factor 1.0.
        Map<K, V> map = newMapWithSize(capacity, false);
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    /**
     * Repeated keys collapse, so the result may hold fewer than three entries, with the later
     * value kept.
     */
    public static <K, V> Map<K, V> mapOf(K key1, V value1, K key2, V value2, K key3, V value3) {
        Map<K, V> map = newMapWithSize(3, false);
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        // The backing map never leaves this method, so callers can reach the entries only through
        // this read-only view.
        return Collections.unmodifiableMap(map);
    }

    /**
     * Six-pair form of mapOf. Pairs go in from key1 to key6, so when a key repeats, the later
     * pair's value wins and fewer than six entries remain.
     */
    public static <K, V> Map<K, V> mapOf(K key1, V value1, K key2, V value2, K key3, V value3,
                                         K key4, V value4, K key5, V value5, K key6, V value6) {
        Map<K, V> map = newMapWithSize(6, false);
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        map.put(key4, value4);
        map.put(key5, value5);
        map.put(key6, value6);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Lengths must match or IllegalArgumentException is thrown. Zero pairs give the shared empty
     * map, one pair a singleton map, and more a read-only wrapper.
     */
    public static <K, V> Map<K, V> mapOfKeyValueArrays(K[] keys, V[] values) {
        if (keys.length != values.length) {
            throw new IllegalArgumentException("Key and values array lengths not equal: " + keys.length + " != "
                    + values.length);
        }
        int length = keys.length;
        if (length != 0) {
            if (length != 1) {
                // Two or more pairs go through fillMap. Its loop over keys cannot read past values
                // here, because the lengths were checked equal above.
                return Collections.unmodifiableMap(fillMap(keys.length, false, keys, values));
            }
            return Collections.singletonMap(keys[0], values[0]);
        }
        return Collections.emptyMap();
    }

    /**
     * Up to 256 elements use ArraySet. Above that, HashSet with load factor 1.0 holds the
     * requested count without rehashing.
     */
    private static <T> Set<T> newSetWithSize(int capacity, boolean ignored) {
        if (capacity <= 256) {
            return new android.support.v4.util.ArraySet<>(capacity);
        }
        return new HashSet<>(capacity, 1.0F);
    }

    /**
     * Duplicates collapse, so the set may hold fewer than three elements.
     */
    public static <T> Set<T> setOf(T first, T second, T third) {
        Set<T> set = newSetWithSize(3, false);
        set.add(first);
        set.add(second);
        set.add(third);
        return Collections.unmodifiableSet(set);
    }

    /**
     * Returns a read-only set of any size; duplicate items are kept once.
     */
    public static <T> Set<T> setOf(T... items) {
        int length = items.length;
        if (length != 0) {
            if (length != 1) {
                if (length != 2) {
                    if (length != 3) {
                        if (length != 4) {
                            // Five or more items get the size split of newSetWithSize, so 300
                            // items give a HashSet of capacity 300 and 10 items give an ArraySet.
                            Set<T> set = newSetWithSize(items.length, false);
                            Collections.addAll(set, items);
                            return Collections.unmodifiableSet(set);
                        }
                        T first = items[0];
                        T second = items[1];
                        T third = items[2];
                        T fourth = items[3];
                        // Four items are added one by one; equal items collapse, so {a, a, b, c}
                        // leaves three elements.
                        Set<T> set = newSetWithSize(4, false);
                        set.add(first);
                        set.add(second);
                        set.add(third);
                        set.add(fourth);
                        return Collections.unmodifiableSet(set);
                    }
                    // Three items reuse the three-argument setOf, which gives the same read-only
                    // result.
                    return setOf(items[0], items[1], items[2]);
                }
                T first = items[0];
                T second = items[1];
                Set<T> set = newSetWithSize(2, false);
                set.add(first);
                set.add(second);
                return Collections.unmodifiableSet(set);
            }
            // One item gives an immutable singleton set with no backing collection.
            return Collections.singleton(items[0]);
        }
        // Empty input returns the shared immutable empty set.
        return Collections.emptySet();
    }

    /**
     * Same size split as the set factory: up to 256 entries use ArrayMap, larger ones a HashMap
     * sized to avoid rehashing.
     */
    private static <K, V> Map<K, V> newMapWithSize(int capacity, boolean ignored) {
        if (capacity <= 256) {
            return new android.support.v4.util.ArrayMap<>(capacity);
        }
        return new HashMap<>(capacity, 1.0F);
    }
}
