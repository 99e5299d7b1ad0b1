/*
 * Stand-in for the place SDK's internals (com.ralrelix.*), which no registry serves: only the
 * members that the SDK's own files in this repository (internal/experience) call.
 */
package com.ralrelix.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.ralrelix.internal.persistance.PersistenceStore;

/** A receiver the SDK registers on the application for its filter as it is made. */
public abstract class GimbalBroadcastReceiver extends BroadcastReceiver {

    protected final PersistenceStore mPersistenceStore;

    protected GimbalBroadcastReceiver(PersistenceStore persistenceStore, Context applicationContext, IntentFilter filter) {
        mPersistenceStore = persistenceStore;
        applicationContext.registerReceiver(this, filter);
    }
}
