/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions), which no registry here serves.
 * Only the members the app calls. It checks the permissions with the platform: all granted
 * emits true; otherwise it asks the platform to request them from the user (when the context
 * is an Activity) and emits false for this call, as the app then reports the permission as
 * not granted.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import rx.Observable;

public class RxPermissions {

    private static final int REQUEST_CODE = 42;

    private static RxPermissions sInstance;

    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context;
    }

    public static RxPermissions getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new RxPermissions(context);
        }
        return sInstance;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits whether all the permissions are granted. */
    public Observable<Boolean> request(String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                if (mContext instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) mContext, permissions, REQUEST_CODE);
                }
                return Observable.just(false);
            }
        }
        return Observable.just(true);
    }
}
