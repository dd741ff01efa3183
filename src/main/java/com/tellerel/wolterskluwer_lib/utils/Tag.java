package com.tellerel.wolterskluwer_lib.utils;

/**
 * Log tags for the library's classes.
 */
public class Tag {

    public static String getTag(Class<?> cls) {
        return cls.getSimpleName();
    }
}
