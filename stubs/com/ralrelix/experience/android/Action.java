/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.experience.android;

import com.ralrelix.android.Visit;

/** What the SDK does for a visit (a communication, say) once its dwell time has passed. */
public interface Action {

    Visit getVisit();
}
