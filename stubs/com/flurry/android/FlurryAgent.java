/*
 * Stand-in for Flurry's FlurryAgent: the served Flurry versions (12.x-13.1.0) no longer have
 * the session calls the app makes. A plain analytics stand-in: it keeps the open sessions and
 * the logged events in memory and sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());
    private static int sOpenSessions;
    private static boolean sLogEvents;

    private FlurryAgent() {
    }

    public static void setLogEvents(boolean logEvents) {
        sLogEvents = logEvents;
    }

    public static void setLogEnabled(boolean logEnabled) {
    }

    public static void setLogLevel(int logLevel) {
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        sOpenSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (sOpenSessions > 0) {
            sOpenSessions--;
        }
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        if (sLogEvents) {
            sEvents.add(eventName + (parameters != null ? parameters.toString() : ""));
        }
    }
}
