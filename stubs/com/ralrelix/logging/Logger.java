/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.logging;

import android.util.Log;

/** Logs under its name, to the platform log. */
public class Logger {

    private final String mName;

    public Logger(String name) {
        mName = name;
    }

    public boolean isDebugEnabled() {
        return Log.isLoggable("ralrelix", Log.DEBUG);
    }

    public void debug(String message) {
        Log.d(mName, message);
    }
}
