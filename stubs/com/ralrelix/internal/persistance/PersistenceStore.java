/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.internal.persistance;

import com.ralrelix.internal.protocol.RegistrationProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The SDK's properties (registration, experience switch); listeners hear of each change. */
public class PersistenceStore {

    public static final String REGISTRATION_PROPERTIES = "Registration_Properties";
    public static final String EXPERIENCE_ENABLED = "Experience_Enabled";

    private final Map<String, Object> mValues = new HashMap<String, Object>();
    private final Map<String, List<PropertyListener>> mListeners = new HashMap<String, List<PropertyListener>>();

    public synchronized void addListener(PropertyListener listener, String key) {
        if (!mListeners.containsKey(key)) {
            mListeners.put(key, new ArrayList<PropertyListener>());
        }
        mListeners.get(key).add(listener);
    }

    public void put(String key, Object value) {
        List<PropertyListener> listeners;
        synchronized (this) {
            mValues.put(key, value);
            listeners = mListeners.containsKey(key) ? new ArrayList<PropertyListener>(mListeners.get(key)) : new ArrayList<PropertyListener>();
        }
        for (PropertyListener listener : listeners) {
            listener.onPropertyChanged(key, value);
        }
    }

    public synchronized boolean isRegistered() {
        Object props = mValues.get(REGISTRATION_PROPERTIES);
        return props instanceof RegistrationProperties && ((RegistrationProperties) props).registered();
    }

    public synchronized boolean isExperienceEnabled() {
        return Boolean.TRUE.equals(mValues.get(EXPERIENCE_ENABLED));
    }
}
