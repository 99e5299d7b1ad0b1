/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.android.jobs;

import com.ralrelix.android.util.TimeProvider;
import com.ralrelix.internal.util.JobExecutor;

/** A named job: runs execute() on its executor; due first after its initial delay, then every repeat interval. */
public abstract class AbstractJob implements Job {

    private final JobExecutor mExecutor;
    private final TimeProvider mTimer;
    private final String mName;
    private final long mFirstRunTime;

    protected AbstractJob(JobExecutor executor, TimeProvider timer, String name, long initialDelayMillis) {
        mExecutor = executor;
        mTimer = timer;
        mName = name;
        mFirstRunTime = timer.currentTimeMillis() + initialDelayMillis;
    }

    protected AbstractJob(JobExecutor executor, TimeProvider timer, String name) {
        this(executor, timer, name, 0);
    }

    public abstract void execute() throws Exception;

    public String getName() {
        return mName;
    }

    protected long getRepeatInterval() {
        return 24L * 60 * 60 * 1000;
    }

    /** When the job is next due, in the TimeProvider's milliseconds. */
    protected long getNextRunTime() {
        return mFirstRunTime;
    }

    protected long getCurrentTime() {
        return mTimer.currentTimeMillis();
    }

    @Override
    public void run() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    execute();
                } catch (Exception e) {
                    throw new IllegalStateException(mName, e);
                }
            }
        });
    }
}
