/*
 * Job that prunes the scheduled action store on each run by calling removeExpiredActions. Records
 * whose time has passed are deleted there without being delivered.
 */
package com.ralrelix.internal.experience.dwell;

import com.ralrelix.android.jobs.AbstractJob;
import com.ralrelix.android.util.TimeProvider;
import com.ralrelix.internal.util.JobExecutor;

public final class ScheduledActionCleanupJob extends AbstractJob {

	private final ScheduledActionStore store;

	public ScheduledActionCleanupJob(JobExecutor jobExecutor, TimeProvider timer, ScheduledActionStore store) {
		super(jobExecutor, timer, "ScheduledActionCleanupJob");
		this.store = store;
	}

	@Override
	public final void execute() throws Exception {
		store.removeExpiredActions();
	}
}
