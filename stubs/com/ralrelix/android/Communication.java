/*
 * Stand-in for the place SDK (com.ralrelix.*), which no registry serves: only the members the
 * app calls. It does no radio work: a beacon sighting handed to BeaconManager.deliver() reaches
 * every listening manager's listeners.
 */
package com.ralrelix.android;

/** A message the SDK delivers for a place or a push. */
public class Communication {

    private final String mIdentifier;
    private final String mTitle;
    private final String mDescription;
    private final String mURL;
    private final Attributes mAttributes;
    private final long mDeliveryDate;
    private final long mExpiryTimeInMillis;

    public Communication(String identifier, String title, String description, String url, Attributes attributes,
                         long deliveryDate, long expiryTimeInMillis) {
        mIdentifier = identifier;
        mTitle = title;
        mDescription = description;
        mURL = url;
        mAttributes = attributes;
        mDeliveryDate = deliveryDate;
        mExpiryTimeInMillis = expiryTimeInMillis;
    }

    public String getIdentifier() { return mIdentifier; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
    public String getURL() { return mURL; }
    public Attributes getAttributes() { return mAttributes; }
    public long getDeliveryDate() { return mDeliveryDate; }
    public long getExpiryTimeInMillis() { return mExpiryTimeInMillis; }
}
