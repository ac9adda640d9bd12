/*
 * Copies a slice of the source array into the destination array and returns the destination. Mask
 * bits 2, 4 and 8 replace the destination offset, start index and end index with 0, 0 and
 * source.length.
 */
package app.util;

import common.ArrayBase;
import kotlin.jvm.internal.Intrinsics;

public class ArrayUtils extends ArrayBase {
    // Each set bit of mask replaces the matching argument with its default value.
    public static Object[] copyRange$default(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask) {
        int destinationIndex = (mask & 2) != 0 ? 0 : destinationOffset;
        int fromIndex = (mask & 4) != 0 ? 0 : startIndex;
        int toIndex = (mask & 8) != 0 ? source.length : endIndex;
        Intrinsics.checkNotNullParameter(source, "<this>");
        // Copies toIndex - fromIndex elements; with bits 4 and 8 set in mask, the whole source is
        // copied.
        System.arraycopy(source, fromIndex, destination, destinationIndex, toIndex - fromIndex);
        return destination;
    }
}
