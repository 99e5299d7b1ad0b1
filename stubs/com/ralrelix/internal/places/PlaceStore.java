/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.internal.places;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The places the SDK monitors. */
public class PlaceStore {

    private final List<InternalPlace> mPlaces = new ArrayList<InternalPlace>();

    public synchronized void add(InternalPlace place) {
        mPlaces.add(place);
    }

    public synchronized Iterator<InternalPlace> placeIterator() {
        return new ArrayList<InternalPlace>(mPlaces).iterator();
    }
}
