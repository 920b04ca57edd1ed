/*
 * Gives list helpers that take a null list without failing; builders always hand back a fresh
 * mutable ArrayList. find delegates to indexOf and transform delegates to map. removeIf and sort
 * change the given list in place, while map, filter, groupBy and mergeSorted leave their inputs
 * untouched and return new lists.
 */
package com.netease.nimlib.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Null-safe list helpers. A null list counts as empty; predicates return Boolean, null counting
 * as false.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /** A mutable list holding the item. */
    public static <T> List<T> listOf(T item) {
        List<T> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }

    public static <T, R> List<R> transform(List<T> list, Function<T, R> function) {
        return map(list, false, function);
    }

    /** Applies the function to each item; with skipNullResults, null results are left out. */
    public static <T, R> List<R> map(List<T> list, boolean skipNullResults, Function<T, R> function) {
        // size(list) gives capacity 0 for a null list, so even the early return hands back a real
        // mutable list.
        List<R> result = new ArrayList<>(size(list));
        if (isEmpty(list)) {
            return result;
        }
        for (T item : list) {
            R value = function.apply(item);
            // Without skipNullResults a null result is kept, so there is one output per input. For
            // example, [a, b] mapped to [x, null] gives [x, null], or [x] when skipping.
            if (value != null || !skipNullResults) {
                result.add(value);
            }
        }
        return result;
    }

    public static <T> List<T> filter(List<T> list, Function<T, Boolean> predicate) {
        List<T> result = new ArrayList<>();
        if (isEmpty(list)) {
            return result;
        }
        for (T item : list) {
            // Comparing against Boolean.TRUE means a predicate that returns null drops the item
            // instead of throwing on unboxing.
            if (Boolean.TRUE.equals(predicate.apply(item))) {
                result.add(item);
            }
        }
        return result;
    }

    public static <T> T find(List<T> list, Function<T, Boolean> predicate) {
        int index = indexOf(list, predicate);
        // indexOf returns -1 for a null list, so list.get is only reached with a valid index. A
        // matched item that is itself null also yields null.
        return index < 0 ? null : list.get(index);
    }

    /** The index of the first item that matches, -1 if none. */
    public static <T> int indexOf(List<T> list, Function<T, Boolean> predicate) {
        // size(list) is 0 for a null list, so the loop does not run and -1 comes back without a
        // separate null check.
        for (int i = 0; i < size(list); i++) {
            if (Boolean.TRUE.equals(predicate.apply(list.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Removes the matching items from the list itself. */
    public static <T> void removeIf(List<T> list, Function<T, Boolean> predicate) {
        if (isEmpty(list)) {
            return;
        }
        // The explicit Iterator is what allows removal during the walk; removing through the list
        // inside a for-each loop can throw ConcurrentModificationException. The list must support
        // removal.
        for (Iterator<T> iterator = list.iterator(); iterator.hasNext(); ) {
            if (Boolean.TRUE.equals(predicate.apply(iterator.next()))) {
                iterator.remove();
            }
        }
    }

    /** Groups the items by key, in list order; with skipNull, items whose key is null are left out. */
    public static <K, V> Map<K, ArrayList<V>> groupBy(List<V> list, boolean skipNull, Function<V, K> keyFunction) {
        Map<K, ArrayList<V>> groups = new HashMap<>();
        if (isEmpty(list)) {
            return groups;
        }
        for (V item : list) {
            K key = keyFunction.apply(item);
            // Without skipNull, items with a null key form their own group under the null key,
            // which HashMap accepts.
            if (key == null && skipNull) {
                continue;
            }
            // A key's list is created the first time that key is seen, and later items are
            // appended to it. For example, [a1, b1, a2] grouped by first letter gives a=[a1, a2]
            // and b=[b1].
            ArrayList<V> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(item);
        }
        return groups;
    }

    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        if (isNotEmpty(list)) {
            // Null or empty lists are skipped. Collections.sort is stable, so equal items keep
            // their relative order.
            Collections.sort(list, comparator);
        }
    }

    /**
     * Merges two lists that are both sorted by the comparator into a new mutable list, items of
     * the first list going first among equals, cut to limit items when limit is above 0.
     */
    public static <T> List<T> mergeSorted(List<T> first, List<T> second, int limit, Comparator<? super T> comparator) {
        int total = size(first) + size(second);
        // A limit of 0 or less means no cap. For example, sizes 3 and 2 with limit 4 give count 4,
        // and with limit 0 give count 5.
        int count = limit > 0 ? Math.min(limit, total) : total;
        List<T> result = new ArrayList<>(count);
        int i = 0;
        int j = 0;
        while (result.size() < count) {
            // Takes from first when second is used up, or when first has items left and its head
            // is not greater; the <= 0 keeps first's item ahead on ties. Because the loop stops at
            // count, it never reads past either list. For example, [1,3] and [2,3] with limit 3
            // give 1, 2, then first's 3.
            if (j >= size(second) || (i < size(first) && comparator.compare(first.get(i), second.get(j)) <= 0)) {
                result.add(first.get(i++));
            } else {
                result.add(second.get(j++));
            }
        }
        return result;
    }

    public static String join(Collection<?> collection, String separator) {
        // Returns an empty string for null or empty input without calling TextUtils; otherwise
        // each item is written with its toString.
        return isEmpty(collection) ? "" : android.text.TextUtils.join(separator, collection);
    }
}
