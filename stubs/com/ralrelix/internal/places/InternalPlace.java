/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.internal.places;

/** A place the SDK monitors. */
public class InternalPlace {

    private final String mUuid;

    public InternalPlace(String uuid) {
        mUuid = uuid;
    }

    public String getUuid() {
        return mUuid;
    }
}
