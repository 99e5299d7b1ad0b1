/*
 * Stand-in for the place SDK (com.ralrelix.*), which no registry serves: only the members the
 * app calls. It does no radio or server work: a visit or a communication handed to its manager's
 * deliver() reaches the manager's listeners.
 */
package com.ralrelix.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the visits it is given to its listeners while it is monitoring. */
public class PlaceManager {

    private static final PlaceManager sInstance = new PlaceManager();

    private final List<PlaceEventListener> mListeners = new CopyOnWriteArrayList<PlaceEventListener>();
    private boolean mMonitoring;

    public static PlaceManager getInstance() {
        return sInstance;
    }

    public void addListener(PlaceEventListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(PlaceEventListener listener) {
        mListeners.remove(listener);
    }

    public void startMonitoring() {
        mMonitoring = true;
    }

    public void stopMonitoring() {
        mMonitoring = false;
    }

    /** The device's side: the user arrived at (departure 0) or left the visit's place. */
    public void deliver(Visit visit) {
        if (!mMonitoring) {
            return;
        }
        for (PlaceEventListener listener : mListeners) {
            if (visit.getDepartureTimeInMillis() == 0) {
                listener.onVisitStart(visit);
            } else {
                listener.onVisitEnd(visit);
            }
        }
    }
}
