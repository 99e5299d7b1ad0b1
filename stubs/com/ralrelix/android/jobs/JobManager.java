/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.android.jobs;

import com.ralrelix.android.util.TimeProvider;

import java.util.ArrayList;
import java.util.List;

/** Keeps the scheduled jobs and runs those that are due when asked to (rescheduleJobs, runDueJobs). */
public class JobManager {

    private final TimeProvider mTimer;
    private final List<Job> mJobs = new ArrayList<Job>();

    public JobManager(TimeProvider timer) {
        mTimer = timer;
    }

    public synchronized void schedule(Job[] jobs) {
        for (Job job : jobs) {
            if (!mJobs.contains(job)) {
                mJobs.add(job);
            }
        }
    }

    /** The jobs' times may have changed: runs the ones now due. */
    public void rescheduleJobs() {
        runDueJobs();
    }

    public synchronized void runDueJobs() {
        for (Job job : new ArrayList<Job>(mJobs)) {
            if (!(job instanceof AbstractJob) || ((AbstractJob) job).getNextRunTime() <= mTimer.currentTimeMillis()) {
                job.run();
            }
        }
    }
}
