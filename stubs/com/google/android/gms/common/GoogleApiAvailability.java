/*
 * Stand-in for Google Play services' Cloud Messaging (play-services-gcm / -iid / common), which no
 * registry here serves and which needs Google's servers: only the members the app calls.
 */
package com.google.android.gms.common;

import android.content.Context;

/** There are no Google Play services here: they are always reported missing. */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}
