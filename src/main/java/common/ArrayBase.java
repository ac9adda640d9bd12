/*
 * Declares an empty public class with no fields or methods of its own.
 */
package common;

public class ArrayBase {
}
