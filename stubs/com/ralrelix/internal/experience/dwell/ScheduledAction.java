/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.internal.experience.dwell;

import com.ralrelix.internal.experience.ActionImpl;

/** An action with the time it is due. */
public class ScheduledAction {

    private final String mId;
    private ActionImpl mAction;
    private long mScheduledTime;

    public ScheduledAction(String id) {
        mId = id;
    }

    public String getId() { return mId; }
    public ActionImpl getAction() { return mAction; }
    public void setAction(ActionImpl action) { mAction = action; }
    public long getScheduledTime() { return mScheduledTime; }
    public void setScheduledTime(long scheduledTime) { mScheduledTime = scheduledTime; }
}
