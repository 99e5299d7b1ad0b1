/*
 * Stand-in for the place SDK (com.ralrelix.*), which no registry serves: only the members the
 * app calls. It does no radio work: a beacon sighting handed to BeaconManager.deliver() reaches
 * every listening manager's listeners.
 */
package com.ralrelix.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A place's or communication's key/value attributes. */
public class Attributes {

    private final Map<String, String> mValues = new LinkedHashMap<String, String>();

    public Attributes(Map<String, String> values) {
        if (values != null) {
            mValues.putAll(values);
        }
    }

    public List<String> getAllKeys() {
        return new ArrayList<String>(mValues.keySet());
    }

    public String getValue(String key) {
        return mValues.get(key);
    }
}
