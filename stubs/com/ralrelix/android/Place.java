/*
 * Stand-in for the place SDK (com.ralrelix.*), which no registry serves: only the members the
 * app calls. It does no radio work: a beacon sighting handed to BeaconManager.deliver() reaches
 * every listening manager's listeners.
 */
package com.ralrelix.android;

public class Place {

    private final String mIdentifier;
    private final String mName;
    private final Attributes mAttributes;

    public Place(String identifier, String name, Attributes attributes) {
        mIdentifier = identifier;
        mName = name;
        mAttributes = attributes;
    }

    public String getIdentifier() { return mIdentifier; }
    public String getName() { return mName; }
    public Attributes getAttributes() { return mAttributes; }
}
