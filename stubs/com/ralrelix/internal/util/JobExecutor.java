/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.internal.util;

/** Runs the jobs' work, in order, on the calling thread, until shut down. */
public class JobExecutor {

    private boolean mShutdown;

    public synchronized void execute(Runnable work) {
        if (!mShutdown) {
            work.run();
        }
    }

    public synchronized void shutdown() {
        mShutdown = true;
    }
}
