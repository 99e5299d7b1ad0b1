/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.internal.json;

/** The objects' text for the SDK's logs. */
public final class JsonMapper {

    private JsonMapper() {
    }

    public static String toString(Object obj, int indent) {
        return String.valueOf(obj);
    }
}
