/*
 * Stand-in for Google Play services' Cloud Messaging (play-services-gcm / -iid / common), which no
 * registry here serves and which needs Google's servers: only the members the app calls.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/** The app instance's registration token: made here once per sender and kept in the app's prefs. */
public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.stand_in";

    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("MISSING_SENDER");
        }
        String key = authorizedEntity + "/" + scope;
        String token = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, token).apply();
        }
        return token;
    }
}
