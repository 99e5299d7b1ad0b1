/*
 * Persists ScheduledAction records in SharedPreferences through ObjectStore, keyed by each
 * action's id. It deletes records whose scheduled time has passed.
 */
package com.ralrelix.internal.experience.dwell;

import android.content.SharedPreferences;

import com.ralrelix.internal.LoggerProvider;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.persistance.Locking;
import com.ralrelix.internal.persistance.ObjectStore;
import com.ralrelix.logging.Logger;

import java.io.IOException;

public class ScheduledActionStore extends ObjectStore {

	private static final Logger log = LoggerProvider.getLogger(ScheduledActionStore.class.getName()); 
	
	@Override
	protected final Object getKey(Object obj) {
		// Any object that is not a ScheduledAction fails this cast with a ClassCastException.
		ScheduledAction action = (ScheduledAction) obj;
		return action.getId();
	}

	public ScheduledActionStore(SharedPreferences preferences) {
		super(preferences, ScheduledAction.class);
		
	}

	public final void removeExpiredActions() {
		try {
			Locking.Lock lock;
			lock = acquireLock();
			try {
				for (String key : keys()) {
					ScheduledAction action = (ScheduledAction) get(key);
					// Only a time strictly before now counts as expired, so an action scheduled
					// for the current millisecond is kept.
					boolean expired = action.getScheduledTime() < System.currentTimeMillis();
					if (expired) {
						// deleteLocked reuses the lock already held. The finally block releases it
						// even if reading a record throws.
						deleteLocked(lock, key);
						if (log.isDebugEnabled()) {
							JsonMapper.toString(action, 0);
						}
					}
				}
			} finally {
				lock.release();
			} 
		} catch (IOException e) {
			// a failed scan leaves the remaining actions in place
		}
	}
}
