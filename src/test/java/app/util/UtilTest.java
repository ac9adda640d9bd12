/*
 * JUnit tests for MapBuilders.toMap and ArrayUtils.copyRange$default. They check the returned maps
 * and arrays, and the null-handling messages, through assertions only. The map tests pin down
 * identity, key order, duplicate keys and read-only results. The array test pins down which
 * arguments the mask replaces.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import tuples.ValuePair;

public class UtilTest {
    @Test
    public void toMapKeepsOrderAndLetsLaterKeysWin() {
        // An empty input returns the shared empty map itself, not a new one.
        assertSame(EmptyMapHolder.EMPTY, MapBuilders.toMap(new ArrayList<>()));
        Map single = MapBuilders.toMap(List.of(new ValuePair<>("a", 1)));
        assertEquals(Collections.singletonMap("a", 1), single);
        // A single-pair result is read-only, so put must throw.
        assertThrows(UnsupportedOperationException.class, () -> single.put("b", 2));

        // Key b comes twice. It keeps the position of its first pair, before a, but takes the
        // value of its last pair, 3.
        Map map = MapBuilders.toMap(new ArrayList<>(Arrays.asList(
                new ValuePair<>("b", 1), new ValuePair<>("a", 2), new ValuePair<>("b", 3))));
        assertEquals(Arrays.asList("b", "a"), new ArrayList<>(map.keySet()));
        assertEquals(3, map.get("b"));
        // Any collection of pairs gives the same map, not only a list.
        assertEquals(map, MapBuilders.toMap(new LinkedHashSet<>(Arrays.asList(
                new ValuePair<>("b", 3), new ValuePair<>("a", 2)))));
    }

    @Test
    public void toMapRejectsANullPairByName() {
        // The one element is null, and the thrown message must name the pair.
        List<ValuePair<String, Integer>> pairs = Collections.singletonList(null);
        NullPointerException e = assertThrows(NullPointerException.class, () -> MapBuilders.toMap(pairs));
        assertTrue(e.getMessage().contains("pair"));
    }

    @Test
    public void copyRangeUsesTheMaskDefaults() {
        Object[] source = {1, 2, 3, 4};
        // With mask 14, the three 9s are ignored and the whole source is copied from index 0.
        assertArrayEquals(new Object[]{1, 2, 3, 4}, ArrayUtils.copyRange$default(source, new Object[4], 9, 9, 9, 14));
        // With mask 0, the arguments are used as given: source indices 1 and 2 go to destination
        // index 1, leaving both ends null.
        assertArrayEquals(new Object[]{null, 2, 3, null}, ArrayUtils.copyRange$default(source, new Object[4], 1, 1, 3, 0));
        // With mask 10, start index 2 is kept while the other two 9s give way, so 3 and 4 land at
        // the front of the three-slot destination.
        assertArrayEquals(new Object[]{3, 4, null}, ArrayUtils.copyRange$default(source, new Object[3], 9, 2, 9, 10));
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> ArrayUtils.copyRange$default(null, new Object[1], 0, 0, 0, 0));
        // A null source fails with a message naming <this>.
        assertTrue(e.getMessage().contains("<this>"));
    }
}
