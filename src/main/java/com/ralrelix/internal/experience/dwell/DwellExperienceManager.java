/*
 * Builds the dwell jobs and schedules them once the SDK is registered or experiences are enabled.
 * The constructor takes shared services from InternalServices and listens for two persistence
 * keys. It then creates DelayedActionJob, hands it to the scheduler and creates the cleanup job.
 * Both start and onPropertyChanged go through scheduleJobs, which schedules the two jobs at most
 * once.
 */
package com.ralrelix.internal.experience.dwell;

import com.ralrelix.android.jobs.Job;
import com.ralrelix.android.jobs.JobManager;
import com.ralrelix.android.util.TimeProvider;
import com.ralrelix.internal.InternalServices;
import com.ralrelix.internal.LoggerProvider;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.persistance.PropertyListener;
import com.ralrelix.internal.protocol.RegistrationProperties;
import com.ralrelix.internal.util.JobExecutor;
import com.ralrelix.logging.Logger;

public class DwellExperienceManager implements PropertyListener {
	
	private static final Logger log = LoggerProvider.getLogger(DwellExperienceManager.class.getName());
	private JobExecutor executor;
	private JobManager jobScheduler;
	private TimeProvider timer;
	private boolean started;
	private PersistenceStore persistenceStore;
	private DelayedActionJob delayedJob;
	private InternalServices sdk;
	private ScheduledActionCleanupJob cleanupJob;

	public DwellExperienceManager(ScheduledActionStore store, DwellActionScheduler scheduler) {
		started = false;
		sdk = InternalServices.getInstance();
		executor = sdk.getJobExecutor();
		timer = sdk.getTimeProvider();
		jobScheduler = sdk.getJobScheduler();
		persistenceStore = sdk.getPersistenceStore();
		persistenceStore.addListener(this, "Registration_Properties");
		persistenceStore.addListener(this, "Experience_Enabled");
		// Both jobs work on the store passed in here.
		delayedJob = new DelayedActionJob(executor, timer, store, scheduler);
		scheduler.setDelayedJob(delayedJob);
		cleanupJob = new ScheduledActionCleanupJob(executor, timer, store);
	}

	public final void start() {
		if (persistenceStore.isRegistered()) {
			scheduleJobs();
		}
	}
	
	public final DelayedActionJob getDelayedJob() {
		return delayedJob;
	}

	@Override
	public final void onPropertyChanged(String key, Object value) {
		if ("Registration_Properties".equals(key)) {
			// Values that are not RegistrationProperties are ignored. Unregistered props shut the
			// job executor down instead of scheduling.
			if (value instanceof RegistrationProperties) {
				RegistrationProperties props = (RegistrationProperties) value;
				JsonMapper.toString(props, 4);
				if (props.registered()) {
					scheduleJobs();
				} else {
					executor.shutdown();
				}
			}
		} else if ("Experience_Enabled".equals(key)) {
			// The flag is read from the persistence store rather than from value, and a disabled
			// state does nothing.
			if (persistenceStore.isExperienceEnabled()) {
				scheduleJobs();
			}
		}
	}

	private void scheduleJobs() {
		// started is set on the first call and never cleared in this class, so every later call
		// returns without scheduling.
		if (!started) {
			started = true;
			jobScheduler.schedule(new Job[] { delayedJob });
			jobScheduler.schedule(new Job[] { cleanupJob });
		}
	}
}
