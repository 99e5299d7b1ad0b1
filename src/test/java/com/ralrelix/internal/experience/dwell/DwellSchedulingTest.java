/*
 * Builds a dwell scheduler over a place store that knows only "cafe", with a handler that records
 * what it is given. It replays the delayed job at chosen clock times instead of waiting.
 * Scheduling writes into the SharedPreferences-backed store; the job later reads it, hands due
 * actions to the handler and, as the first test checks, leaves no keys behind.
 */
package com.ralrelix.internal.experience.dwell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrelix.android.Place;
import com.ralrelix.android.Visit;
import com.ralrelix.android.util.TimeProvider;
import com.ralrelix.experience.android.Action;
import com.ralrelix.internal.InternalServices;
import com.ralrelix.internal.experience.ActionHandler;
import com.ralrelix.internal.experience.ActionImpl;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.internal.places.PlaceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The place SDK's dwell rules, in its own files: an action waits for its dwell time, then goes to the handler. */
@RunWith(RobolectricTestRunner.class)
public class DwellSchedulingTest {

	/**
	 * Both handler callbacks append here, so a test sees actions whether they arrive singly or as
	 * a list.
	 */
	private final List<Action> mHandled = new ArrayList<Action>();
	private ScheduledActionStore mStore;
	private DwellActionScheduler mScheduler;

	@Before
	public void setUp() {
		PlaceStore places = new PlaceStore();
		places.add(new InternalPlace("cafe"));
		mStore = new ScheduledActionStore(RuntimeEnvironment.getApplication().getSharedPreferences("dwell", Context.MODE_PRIVATE));
		mScheduler = new DwellActionScheduler(new ActionHandler() {
			@Override
			public void handleActions(List<Action> actions) {
				mHandled.addAll(actions);
			}

			@Override
			public void handleAction(ActionImpl action) {
				mHandled.add(action);
			}
		}, places, mStore, InternalServices.getInstance().getJobScheduler());
		// Built over the same store and scheduler; the instance itself is not kept.
		new DwellExperienceManager(mStore, mScheduler);
	}

	/**
	 * The action id is "a-" plus the place id, and the visit starts now; for example,
	 * action("cafe", 60) gives id "a-cafe" with 60 seconds of dwell.
	 */
	private static ActionImpl action(String placeId, long dwellSeconds) {
		return new ActionImpl("a-" + placeId, dwellSeconds, new Visit(new Place(placeId, placeId, null), System.currentTimeMillis(), 0));
	}

	/**
	 * The TimeProvider always returns the given time, so the job judges dwell against that
	 * instant; execute is called directly on the test thread.
	 */
	private void runDelayedJobAt(final long time) throws Exception {
		new DelayedActionJob(InternalServices.getInstance().getJobExecutor(), new TimeProvider() {
			@Override
			public long currentTimeMillis() {
				return time;
			}
		}, mStore, mScheduler).execute();
	}

	@Test
	public void actionIsHandedOnOnceItsDwellTimeHasPassed() throws Exception {
		assertTrue(mScheduler.scheduleAction(action("cafe", 60)));

		runDelayedJobAt(System.currentTimeMillis());
		assertTrue(mHandled.isEmpty());

		// 61000 ms is one second past the 60 s dwell, so the action is now due.
		runDelayedJobAt(System.currentTimeMillis() + 61000);
		assertEquals(1, mHandled.size());
		assertTrue(mStore.keys().isEmpty());
	}

	@Test
	public void noDwellIsNotScheduledAndAnUnknownPlaceIsDropped() throws Exception {
		// scheduleAction returns false for zero dwell.
		assertFalse(mScheduler.scheduleAction(action("cafe", 0)));

		// The result of scheduleAction is not asserted here; the test only checks that the job
		// never hands the action on.
		mScheduler.scheduleAction(action("airport", 60)); // a place the SDK doesn't monitor
		runDelayedJobAt(System.currentTimeMillis() + 61000);

		assertTrue(mHandled.isEmpty());
	}
}
