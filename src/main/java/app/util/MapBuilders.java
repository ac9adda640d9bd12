/*
 * Builds maps from collections of ValuePair entries, keyed by each pair's first and valued by its
 * second. toMap picks the result by size: EmptyMapHolder.EMPTY for no elements, an unmodifiable
 * singleton map for one, and otherwise a LinkedHashMap filled by putPairs in iteration order.
 */
package app.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import logging.LogUtil;
import tuples.ValuePair;

public class MapBuilders extends LogUtil {
    public static final Map toMap(Iterable iterable) {
        Map map;
        // The iterable must be a Collection, and a List when it holds one element, or these casts
        // throw ClassCastException.
        int size = ((Collection) iterable).size();
        if (size != 0) {
            if (size != 1) {
                // mapCapacity sizes the table from the element count, so filling it with putPairs
                // does not trigger a resize.
                map = putPairs(iterable, new LinkedHashMap(MapsKt.mapCapacity(((Collection) iterable).size())));
            } else {
                ValuePair pair = (ValuePair) ((List) iterable).get(0);
                Intrinsics.checkNotNullParameter(pair, "pair");
                Map singletonMap = Collections.singletonMap(pair.first, pair.second);
                Intrinsics.checkNotNullExpressionValue(singletonMap, "singletonMap(pair.first, pair.second)");
                map = singletonMap;
            }
        } else {
            map = EmptyMapHolder.EMPTY;
        }
        return map;
    }

    /**
     * The iterable must hold ValuePairs. A later pair with an equal first replaces
     * the earlier value.
     */
    public static final Map putPairs(Iterable iterable, Map map) {
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            ValuePair pair = (ValuePair) it.next();
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
