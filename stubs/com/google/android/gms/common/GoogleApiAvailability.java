/*
 * Stand-in for Google Play services' Cloud Messaging (play-services-gcm / -iid / common), which no
 * registry here serves and which needs Google's servers: only the members the app calls.
 */
package com.google.android.gms.common;

import android.content.Context;

/** The messaging stand-in stands for Google Play services: they are reported available. */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}
