/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.internal;

import com.ralrelix.android.jobs.JobManager;
import com.ralrelix.android.util.TimeProvider;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.util.JobExecutor;

/** The SDK's shared services: one clock, executor, job scheduler and property store. */
public class InternalServices {

    private static InternalServices sInstance;

    private final TimeProvider mTimeProvider = new TimeProvider();
    private final JobExecutor mJobExecutor = new JobExecutor();
    private final JobManager mJobScheduler = new JobManager(mTimeProvider);
    private final PersistenceStore mPersistenceStore = new PersistenceStore();

    public static synchronized InternalServices getInstance() {
        if (sInstance == null) {
            sInstance = new InternalServices();
        }
        return sInstance;
    }

    public TimeProvider getTimeProvider() { return mTimeProvider; }
    public JobExecutor getJobExecutor() { return mJobExecutor; }
    public JobManager getJobScheduler() { return mJobScheduler; }
    public PersistenceStore getPersistenceStore() { return mPersistenceStore; }
}
