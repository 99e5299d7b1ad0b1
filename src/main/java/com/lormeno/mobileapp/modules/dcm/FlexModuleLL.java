/*
 * Fetches location-based content for a module. newInstance packs the view, item, module and
 * classification ids into the fragment arguments. In onStart, location setup is requested when
 * permission is missing. In onResume, startFlexModuleLL runs only when permission is granted, the
 * view is the list view or unset, and the module loader did not launch the instance.
 * startFlexModuleLL forces a content download when a fresh location is reported; otherwise it
 * consults the stored location setting. onDCMMenuItemClick repeats that refresh after an explicit
 * permission request, but only when a network and a retrieve URL are available.
 */
package com.lormeno.mobileapp.modules.dcm;

import android.Manifest;
import android.location.Address;
import android.os.Bundle;

import com.lormeno.mobileapp.managers.ConfigManager;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.managers.location.LocationUtilities;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

public class FlexModuleLL extends FlexModule {

    /**
     * Values go into the argument bundle rather than fields, so Android keeps them when it
     * recreates the fragment.
     */
    public static FlexModuleLL newInstance(String viewName, String guid, String mboId, String classificationId) {
        // Create the fragment arguments
        Bundle arguments = new Bundle();

        // Put items in our bundle
        arguments.putString("key_guid", guid);
        arguments.putString("key_mboId", mboId);
        arguments.putString("key_shown_fragment_type", viewName);
        arguments.putString("key_classificationId", classificationId);
        arguments.putBoolean("key_should_not_sync", true);

        FlexModuleLL lModule = new FlexModuleLL();
        lModule.setArguments(arguments);
        return lModule;
    }

    @Override
    protected void inflateModuleFragment() {

        // Instances built by newInstance always carry a bundle; one created any other way gets
        // null here, and the next line throws.
        Bundle bundle = getArguments();  // NPE Concerns
        boolean fromModuleLoader = bundle.getBoolean("load_from_ModuleLoader", false);
        // The loader path wins over mShownFragmentType; with neither set, nothing is launched
        // here.
        if (fromModuleLoader) {

            processContentUpdateBundle(bundle);
        } else if (mShownFragmentType != null) {

            mViewLauncher.launchView(mShownFragmentType, mSelectedItemGuid, mClassificationId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onResume skips the download without permission, so setup is requested here; getInstance
        // may return null, hence the check.
        if (!PermissionUtils.isLocationPermissionsGranted(mSmartActivity)) {
            LocationManager locMan = LocationManager.getInstance();
            if (locMan != null) {
                locMan.setupPermissions();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PermissionUtils.isLocationPermissionsGranted(mSmartActivity)) {
            // Loader-launched instances already received their content through
            // processContentUpdateBundle, so only a direct list or unset view triggers the
            // location download.
            if ((mShownFragmentType == null) || ("listView".equals(mShownFragmentType))) {
                boolean fromModuleLoader = getArguments().getBoolean("load_from_ModuleLoader", false);
                if (!fromModuleLoader) {
                    startFlexModuleLL();
                }
            }
        } else {
            DebugLog.d("Location permissions NOT granted");
        }

    }

    private void startFlexModuleLL() {
        // The update is requested and checked at once, and only a reported update leads to the
        // forced download.
        mLocationManager.updateLocation(true);
        if (mLocationManager.hasLocationUpdated()) {
            DebugLog.d("updated");
            downloadDCMContent(true);
        } else {
            int flex_settings = SettingsPrefs.getFlexLocationSettings(mSmartActivity);
            // Setting 0 shows the settings alert and downloads nothing; 2 or 3 geocode the saved
            // city or zip first; any other value, such as 1, skips geocoding and downloads with
            // the current location.
            if (flex_settings == 0) {
                mFlexLocationSettingsAlert.showAlert(false);
            } else {
                if (flex_settings == 3 || flex_settings == 2) {
                    String addressString = SettingsPrefs.getFlexLocationCityZip(mSmartActivity);
                    Address location = LocationUtilities.getAddress(mSmartActivity, addressString);
                    // An address string that cannot be resolved yields null, leaving the location
                    // manager with whatever location it already held.
                    if (location != null) {
                        DebugLog.d(location, "LL=" + location.getLatitude() + ", " + location.getLongitude());
                        mLocationManager.setLocation(location);
                    }
                }
                DebugLog.d("Not updated");
                // See if this module is in stand alone mode.  If it is, we can download in background only
                boolean forceDownloadContent = ConfigManager.isModuleConfigInStandalone(mSmartActivity, mSelectedMboId);
                downloadDCMContent(forceDownloadContent);
            }
        }
    }

    @Override
    public void onDCMMenuItemClick(String viewName) {
        if (viewName != null) {
            // The shown type is cleared so the refresh returns to the clicked root view instead of
            // the previous one.
            mShownFragmentType = null;
            mRootView = viewName;
            DebugLog.d("Refresh clicked");
            if (AppUtility.isNetworkConnected(mSmartActivity)
                    && AppUtility.isValidString(mConfigJsonData.dcmOptions.mRetrieve.url)) {
                DebugLog.d("url=" + mConfigJsonData.dcmOptions.mRetrieve.url);

                DebugLog.d("FlexModuleLL: Ask location permission");
                RxPermissions.getInstance(mSmartActivity)
                        .request(
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                // RxPermissions request emits true only when every requested
                                // permission is granted; a denial does nothing, with no alert.
                                if (aBoolean) {  // asking for all/any
                                    mLocationManager.updateLocation(true);

                                    // Unlike startFlexModuleLL, there is no fallback to the saved
                                    // city or zip here, so a missing update always shows the
                                    // alert.
                                    if (!mLocationManager.hasLocationUpdated()) {
                                        mFlexLocationSettingsAlert.showAlert(false);
                                    } else {
                                        downloadDCMContent(true);
                                    }
                                }
                            }
                        });
            }
        }
    }
}
