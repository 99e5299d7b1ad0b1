/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.internal.persistance;

public interface PropertyListener {

    void onPropertyChanged(String key, Object value);
}
