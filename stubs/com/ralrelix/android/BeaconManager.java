/*
 * Stand-in for the place SDK (com.ralrelix.*), which no registry serves: only the members the
 * app calls. It does no radio work: a beacon sighting handed to BeaconManager.deliver() reaches
 * every listening manager's listeners.
 */
package com.ralrelix.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the beacon sightings it is given to the listeners of every manager that is listening. */
public class BeaconManager {

    private static final List<BeaconManager> sListening = new CopyOnWriteArrayList<BeaconManager>();

    private final List<BeaconEventListener> mListeners = new CopyOnWriteArrayList<BeaconEventListener>();

    public void addListener(BeaconEventListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(BeaconEventListener listener) {
        mListeners.remove(listener);
    }

    public void startListening() {
        if (!sListening.contains(this)) {
            sListening.add(this);
        }
    }

    public void stopListening() {
        sListening.remove(this);
    }

    /** The device's side: a sighting of a beacon, passed to all listening managers. */
    public static void deliver(BeaconSighting sighting) {
        for (BeaconManager manager : sListening) {
            for (BeaconEventListener listener : manager.mListeners) {
                listener.onBeaconSighting(sighting);
            }
        }
    }
}
