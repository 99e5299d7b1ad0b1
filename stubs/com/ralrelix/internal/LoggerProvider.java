/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.internal;

import com.ralrelix.logging.Logger;

public final class LoggerProvider {

    private LoggerProvider() {
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }
}
