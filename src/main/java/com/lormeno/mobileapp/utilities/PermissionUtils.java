/*
 * Small permission helpers: one shows a long toast saying a permission was not granted, the other
 * checks that the app holds location access.
 */
package com.lormeno.mobileapp.utilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.lormeno.mobileapp.R;

public class PermissionUtils {

    public static void toastPermissionNotGranted(Context context) {
        Toast.makeText(context, R.string.Permission_not_granted, Toast.LENGTH_LONG).show();
    }

    public static boolean isLocationPermissionsGranted(Context context) {
        int coarseLocPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        // True only when both coarse and fine location are granted. If either is missing, the
        // result is false.
        return (coarseLocPerm == PackageManager.PERMISSION_GRANTED)
                && (fineLocPerm == PackageManager.PERMISSION_GRANTED);
    }
}
