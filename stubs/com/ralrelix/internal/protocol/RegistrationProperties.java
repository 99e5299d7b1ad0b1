/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.internal.protocol;

/** Whether the SDK is registered with its server. */
public class RegistrationProperties {

    private final boolean mRegistered;

    public RegistrationProperties(boolean registered) {
        mRegistered = registered;
    }

    public boolean registered() {
        return mRegistered;
    }
}
