/*
 * Stores actions that have a dwell delay as ScheduledAction records, then later delivers the ones
 * that come due. scheduleAction saves a record and asks the JobManager to reschedule.
 * DelayedActionJob pulls the due records from the same store and hands them to deliverDueActions.
 * That method keeps only actions whose place is still in the PlaceStore before calling the
 * ActionHandler.
 */
package com.ralrelix.internal.experience.dwell;

import com.ralrelix.android.jobs.JobManager;
import com.ralrelix.experience.android.Action;
import com.ralrelix.internal.LoggerProvider;
import com.ralrelix.internal.experience.ActionHandler;
import com.ralrelix.internal.experience.ActionImpl;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.internal.places.PlaceStore;
import com.ralrelix.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class DwellActionScheduler {

	private static final Logger log = LoggerProvider.getLogger(DwellActionScheduler.class.getName());
	private ActionHandler actionHandler;
	private ScheduledActionStore store;
	private DelayedActionJob delayedJob;
	private JobManager jobScheduler;
	private PlaceStore placeStore;

	public DwellActionScheduler(ActionHandler actionHandler, PlaceStore placeStore, ScheduledActionStore store, JobManager jobScheduler) {
		this.actionHandler = actionHandler;
		this.placeStore = placeStore;
		this.store = store;
		this.jobScheduler = jobScheduler;
	}
	
	public final void setDelayedJob(DelayedActionJob delayedJob) {
		this.delayedJob = delayedJob;
	}

	public final boolean scheduleAction(ActionImpl action) {
		boolean result = false;
		// A null action or a dwell of zero stores nothing and returns false.
		boolean enableDelay = action != null && action.getDwellInSeconds() != 0;
		
		if (enableDelay) {
			// The id joins the action id and a random UUID, so scheduling the same action twice
			// gives two distinct records.
			String id = action != null ? action.getActionId() + "_" + UUID.randomUUID().toString() : UUID.randomUUID().toString();
			
			ScheduledAction scheduledAction = new ScheduledAction(id);
			scheduledAction.setAction(action);
			// Example: a dwell of 30 seconds at now = 1,000,000 ms gives a scheduled time of
			// 1,030,000 ms.
			scheduledAction.setScheduledTime(System.currentTimeMillis() + (1000 * action.getDwellInSeconds()));
			try {
				store.save(scheduledAction);
				// The reschedule is only reached after the save succeeds.
				jobScheduler.rescheduleJobs();
			} catch (IOException e) {
				// the action still counts as scheduled
			}
			result  = true;
		}
		
		return result;
	}

	final void deliverDueActions(List<ScheduledAction> scheduledActions) {
		List<Action> dueActions = new ArrayList<Action>();
		for (ScheduledAction scheduledAction : scheduledActions) {
			Action action = scheduledAction.getAction();
			// An action whose place identifier matches no stored place uuid is dropped.
			// DelayedActionJob has already deleted its record, so it is not retried.
			if (isKnownPlace(action.getVisit().getPlace().getIdentifier())) {
				dueActions.add(action);
			}
		}

		if (!dueActions.isEmpty()) {
			// The handler gets one call with the whole batch, and no call when nothing matched.
			actionHandler.handleActions(dueActions);
		}
	}
	
	/**
	 * Scans the place store in order and stops at the first place whose uuid equals placeId.
	 */
	private boolean isKnownPlace(String placeId) {
		boolean isKnown = false;

		try {
			Iterator<InternalPlace> i = placeStore.placeIterator();
			while (i.hasNext()) {
				InternalPlace place = i.next();
				if (place.getUuid().equals(placeId)) {
					isKnown = true;
					break;
				}
			}
		} catch (Exception e) {
			// an unreadable place store counts as an unknown place
		}

		return isKnown;
	}
}
