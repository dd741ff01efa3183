package com.tellerel.wolterskluwer_lib.utils;

import android.util.Log;

/**
 * Debug log of the server traffic.
 */
public class LogFile {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
