package com.kwai.common.utils;

/**
 * Checks for values that carry nothing.
 */
public class NoneUtil {
    /**
     * False for null, "" and blank text.
     */
    public static boolean isValidString(String value) {
        return value != null && value.trim().length() > 0;
    }
}
