/*
 * Holds one shared, immutable empty map that callers can return and compare by identity.
 */
package app.util;

import java.util.Collections;
import java.util.Map;

public class EmptyMapHolder {
    public static final Map EMPTY = Collections.emptyMap();
}
