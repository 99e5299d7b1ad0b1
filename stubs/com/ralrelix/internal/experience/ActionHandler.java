/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.internal.experience;

import com.ralrelix.experience.android.Action;

import java.util.List;

/** Does the actions that are due. */
public interface ActionHandler {

    void handleActions(List<Action> actions);

    void handleAction(ActionImpl action);
}
