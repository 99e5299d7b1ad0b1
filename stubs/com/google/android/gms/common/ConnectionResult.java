/*
 * Stand-in for Google Play services' Cloud Messaging (play-services-gcm / -iid / common), which no
 * registry here serves and which needs Google's servers: only the members the app calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
