/*
 * Stand-in for the place SDK (com.ralrelix.*), which no registry serves: only the members the
 * app calls. It does no radio or server work: a visit or a communication handed to its manager's
 * deliver() reaches the manager's listeners.
 */
package com.ralrelix.android;

public abstract class PlaceEventListener {

    public void onVisitStart(Visit visit) {
    }

    public void onVisitEnd(Visit visit) {
    }
}
