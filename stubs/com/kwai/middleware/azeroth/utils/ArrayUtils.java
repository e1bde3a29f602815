/*
 * Stand-in for the middleware's array helper (com.kwai.middleware.azeroth.utils.ArrayUtils).
 */
package com.kwai.middleware.azeroth.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtils {
    /** A modifiable list of the array's items; empty for null. */
    public static <T> List<T> asArrayList(T[] array) {
        return array == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(array));
    }
}
