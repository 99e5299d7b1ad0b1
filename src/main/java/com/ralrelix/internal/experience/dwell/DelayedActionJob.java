/*
 * Collects stored scheduled actions whose time has come, deletes each from the store and passes
 * them as one batch to DwellActionScheduler.deliverDueActions. The store is the state it shares
 * with the scheduler. The job's next run time is the earliest scheduled time still stored.
 */
package com.ralrelix.internal.experience.dwell;

import com.ralrelix.android.jobs.AbstractJob;
import com.ralrelix.android.util.TimeProvider;
import com.ralrelix.internal.LoggerProvider;
import com.ralrelix.internal.util.JobExecutor;
import com.ralrelix.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DelayedActionJob extends AbstractJob {
	private static final Logger log = LoggerProvider.getLogger(DelayedActionJob.class.getName());

	private ScheduledActionStore store;
	private DwellActionScheduler scheduler;
	
	public DelayedActionJob(JobExecutor jobExecutor, TimeProvider timer, ScheduledActionStore store, DwellActionScheduler scheduler) {
		super(jobExecutor,timer,"DELAYED_ACTION_JOB", 5000);
		this.store = store;
		this.scheduler = scheduler;
	}

	@Override
	public final void execute() throws Exception {
		List<ScheduledAction> scheduledActions = new ArrayList<ScheduledAction>();
		
		Iterator<ScheduledAction> i = store.valueIterator();
		while (i.hasNext()) {
			ScheduledAction action = i.next();
			// An action is due when its time is at or before the job clock, so one scheduled for
			// exactly now is taken on this run.
			if (action.getScheduledTime() <= getCurrentTime()) {
				scheduledActions.add(action);
				store.delete(action.getId());
			}
		}
		
		if (scheduledActions.size()>0) {
			scheduler.deliverDueActions(scheduledActions);
		}
	}

	@Override
	protected final long getRepeatInterval() {
		return 0;
	}

	@Override
	protected final long getNextRunTime() {
		// With an empty store the loop never runs, and Long.MAX_VALUE / 2 is returned as the next
		// run time.
		long min = Long.MAX_VALUE / 2;
		try {
			Iterator<ScheduledAction> iterator = store.valueIterator();
			while(iterator.hasNext()) {
				ScheduledAction action = iterator.next();
				min = Math.min(min, action.getScheduledTime());
			}
		} catch (IOException e)	{
			// the earliest time found so far is used
		}
		
		return min;
	}
	
}
