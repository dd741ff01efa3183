/*
 * Stand-in for the Flurry analytics SDK, which is served only in versions without the calls below.
 * It sends nothing anywhere: each call is only written to the debug log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session " + apiKey);
    }

    public static void onEvent(String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, "log " + eventId);
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "user " + userId);
    }
}
