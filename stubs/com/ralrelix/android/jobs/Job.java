/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.android.jobs;

/** Work the JobManager runs when it is due. */
public interface Job {

    void run();
}
