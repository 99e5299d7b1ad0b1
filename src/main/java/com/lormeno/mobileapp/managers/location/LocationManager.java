/*
 * Wraps Android's system location service in one process-wide instance that asks for location
 * permission, registers itself for periodic updates, and passes each callback on to a shared
 * static listener list. Callers must call initialize(context) before getInstance().
 * setupPermissions requests coarse and fine permission through RxPermissions. On a grant it
 * obtains the system service, probes by reflection for a LocationRequest-based API, and calls
 * startLocationManager. The current fix lives in the static sCurrentLocation, written by
 * onLocationChanged and renewCurrentLocation, while coordinates stored through setLocation take
 * priority in the latitude and longitude getters. Readers go through getLocation, which renews the
 * cache from last known fixes when needed and notifies listeners on each call.
 */
package com.lormeno.mobileapp.managers.location;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Implements the platform LocationListener so this same instance is what gets registered with
 * requestLocationUpdates and unregistered with removeUpdates(this).
 */
public final class LocationManager implements android.location.LocationListener {

    /**
     * 10 * 60 * 1000 = 600000 ms. It is both the minimum time passed to requestLocationUpdates and
     * the age at which hasTimeExpired treats the cached fix as stale.
     */
    public static final long UPDATE_INTERVAL = 10 * 60 * 1000; // 10 Mins in ms.
    public static final String FUSED_PROVIDER = "fused";
    /**
     * Passed as the minDistance argument of requestLocationUpdates, alongside UPDATE_INTERVAL, in
     * both registration branches.
     */
    public static final long LOCATION_DISTANCE_CHANGE = 8045; // minimum distance between updates, in meters

    /**
     * Created once by initialize; getInstance throws until then.
     */
    private static LocationManager sInstance = null;

    /**
     * Static flag set by every startLocationManager call and cleared by stopLocationManager; when
     * set, a restart first removes the existing registration.
     */
    private static boolean sRunning = false;

    private Context mContext = null;
    private android.location.LocationManager mAndroidLocationManager = null;

    /**
     * Volatile because it is written from platform callbacks and from renewCurrentLocation and
     * read by the getters; null until the first fix or renewal.
     */
    private static volatile Location sCurrentLocation = null;
    /**
     * Set only by the reflection probe in setupPermissions, and cleared when a fused registration
     * throws so the Criteria path is used instead.
     */
    private boolean mFusedLocation; // is the fused provider available

    /**
     * Static and created lazily by the first addLocationListener, which is why every notify loop
     * checks it for null.
     */
    private static List<android.location.LocationListener> sLocationListeners = null;

    /**
     * Kept by setLocation(Address); it is the fallback in isLocationEnabled, getLocationList and
     * the coordinate getters.
     */
    private Address mCurrentAddress = null; // last address used
    /**
     * A value of 0.0 means no stored coordinate; updateLocation resets both so the device fix
     * takes over.
     */
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;

    /**
     * Keeps overlapping setupPermissions calls down to one outstanding request; the subscriber
     * callbacks clear it.
     */
    private static boolean sCheckingPermissions;

    public static boolean isCheckingPermissions() {
        return sCheckingPermissions;
    }

    public static void setCheckingPermissions(boolean checkingPermissions) {
        LocationManager.sCheckingPermissions = checkingPermissions;
    }

    /**
     * With a null context, mContext stays null. The system service is fetched later, either after
     * a permission grant or inside isLocationEnabled.
     */
    private LocationManager(Context context) {
        if (context == null) {
            mAndroidLocationManager = null;
        } else {
            mContext = context.getApplicationContext();
            // the location service is obtained once the permission response is received..
        }
    }

    //--------------------------------------------
    //
    //            Public API's
    //
    //--------------------------------------------

    public static synchronized LocationManager initialize(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (sInstance == null) {
            sInstance = new LocationManager(context);
        }
        return sInstance;
    }

    public static synchronized LocationManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(LocationManager.class.getSimpleName() +
                    " is not initialized, call initialize(..) method first.");
        }
        return sInstance;
    }

    /**
     * Synchronized, and it also checks sCheckingPermissions, so a second call made while the
     * request stream is still open does nothing.
     */
    public synchronized void setupPermissions() {
        DebugLog.method(7, "LOCATION_MANAGER", sCheckingPermissions);
        if (!sCheckingPermissions) {
            setCheckingPermissions(true);
            DebugLog.d("LocationManager: Ask location permission");
            // request location permissions...
            try {
                // Asks for both permissions in one request and subscribes to the Boolean result.
                RxPermissions.getInstance(mContext)
                        .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                                // The flag is cleared in onCompleted, onError and onNext, so
                                // whichever way the stream ends, a later call can ask again.
                                setCheckingPermissions(false); // single broadcast..
                                DebugLog.method(7, "LOCATION_MANAGER");
                            }

                            @Override public void onError(Throwable e) {
                                DebugLog.method(7, "LOCATION_MANAGER");
                                DebugLog.e(e);
                                setCheckingPermissions(false); // just in case...
                            }

                            @Override public void onNext(Boolean granted) {
                                DebugLog.method(7, "LOCATION_MANAGER", granted);
                                setCheckingPermissions(false); // single broadcast..
                                if (granted) {
                                    // check if location manager is already created...
                                    if (mAndroidLocationManager == null) {
                                        mAndroidLocationManager = (android.location.LocationManager)
                                                mContext.getSystemService(Context.LOCATION_SERVICE);
                                    }

                                    // fused becomes true only if every lookup succeeds:
                                    // requestLocationUpdates(LocationRequest, LocationListener,
                                    // Looper) on the service, invoking LocationRequest.create(),
                                    // and setNumUpdates(int) on its result. A missing class or
                                    // method throws into the catch, and finally stores the outcome
                                    // either way.
                                    if (mAndroidLocationManager != null) { // check for fused availability
                                        boolean fused = false;
                                        try {
                                            Class<?> LocationRequest = Class.forName("android.location.LocationRequest");
                                            Class<?>[] params = {LocationRequest, android.location.LocationListener.class, Looper.class};
                                            Method method = mAndroidLocationManager.getClass().getMethod("requestLocationUpdates", params);
                                            if (method != null) {
                                                method = LocationRequest.getMethod("create");
                                                Object request = method.invoke(null);
                                                params = new Class[]{int.class};
                                                method = request.getClass().getMethod("setNumUpdates", params);
                                                if (method != null) {
                                                    fused = true;
                                                }
                                            }
                                        } catch (Exception ex) {
                                            DebugLog.ex(ex);
                                        } finally {
                                            mFusedLocation = fused;
                                        }
                                        DebugLog.d("LOCATION_MANAGER", mFusedLocation);
                                    }
                                    // Called whether or not the service was obtained;
                                    // startLocationManager skips registration when it is null.
                                    startLocationManager();
                                } else {
                                    // permission has been turned off
                                    mAndroidLocationManager = null;
                                    DebugLog.w("LOCATION_MANAGER", "Permission not enabled");
                                }
                            }
                        });
            } catch (Exception ex) {
                // exception, turn off for now..
                DebugLog.w(ex, "LOCATIOM_MANAGER");
                mAndroidLocationManager = null;
                DebugLog.w("LOCATION_MANAGER", "Permission not enabled");
            }
        }
    }

    public void startLocationManager() {
        DebugLog.method(7, "LOCATION_MANAGER");
        // Defaults to fine accuracy for the Criteria path; the fused path ignores the flag.
        startLocationManager(true); // start with high-accuracy
    }

    public void startLocationManager(boolean highAccuracy) {
        DebugLog.method(7, "LOCATION_MANAGER", highAccuracy);
        // are we already running
        if (sRunning && mAndroidLocationManager != null) {
            // stop its updates and restart, the listeners registered so far stay
            mAndroidLocationManager.removeUpdates(this);
        }
        // Set even when no registration happens, so the next start still tries removeUpdates
        // first.
        sRunning = true;

        if (mFusedLocation) {
            try {
                if (mAndroidLocationManager != null) {
                    // use the fused provider..
                    DebugLog.d("LOCATION_MANAGER", "Provider - " + FUSED_PROVIDER +
                            ", registered for location");
                    // Registers this instance with the provider named "fused", using the interval
                    // and distance constants.
                    mAndroidLocationManager.requestLocationUpdates(FUSED_PROVIDER, UPDATE_INTERVAL,
                            LOCATION_DISTANCE_CHANGE, this);
                }
            } catch (Exception ex) {
                DebugLog.ex(ex, "LOCATION_MANAGER", "Failed to get location with Fused Provider");
                mFusedLocation = false; // set it to false..
                // mFusedLocation is now false, so the second call takes the Criteria branch and
                // the recursion goes at most one level deep.
                startLocationManager(highAccuracy); // call ourselves again..
            }
        } else if (mAndroidLocationManager != null) {
            Criteria criteria = new Criteria();
            if (highAccuracy) {
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
            } else {
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            }
            // Passing true limits the choice to enabled providers, so null means none is enabled
            // or location is off, and then nothing is registered.
            String provider = mAndroidLocationManager.getBestProvider(criteria, true);
            DebugLog.d("LOCATION_MANAGER", "Provider - " + provider +
                    (provider != null ?
                            ", registered for location" :
                            ", no location provider or location turned off"));
            if (provider != null) {
                mAndroidLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL,
                        LOCATION_DISTANCE_CHANGE, this);
            }
        }
    }

    /**
     * Besides unregistering, this empties the shared listener list, so callers must add their
     * listeners again after a restart.
     */
    public void stopLocationManager() {
        DebugLog.method(7, "LOCATION_MANAGER");
        sRunning = false;
        if (mAndroidLocationManager != null) {
            mAndroidLocationManager.removeUpdates(this);
        }
        if (sLocationListeners != null && sLocationListeners.size() > 0) {
            sLocationListeners.clear();
        }
    }

    /**
     * Returns true when any non-passive provider is enabled, or, with no service available, when
     * an address was stored. When permission is granted, it also creates a missing service as a
     * side effect.
     */
    public boolean isLocationEnabled() {
        DebugLog.method(5, "LOCATION_MANAGER");
        boolean enabled = false;
        if (PermissionUtils.isLocationPermissionsGranted(mContext)) {
            // check if accidentally the permission listener failed..
            if (mAndroidLocationManager == null) {
                mAndroidLocationManager = (android.location.LocationManager)
                        mContext.getSystemService(Context.LOCATION_SERVICE);
            }
        } else {
            DebugLog.d("Location permissions NOT granted");
        }

        if (mAndroidLocationManager != null) {
            List<String> providerNames =
                    mAndroidLocationManager.getAllProviders();
            DebugLog.d("LOCATION_MANAGER", providerNames);
            for (String provider : providerNames) {
                boolean providerEnabled = mAndroidLocationManager.isProviderEnabled(provider);
                DebugLog.d("LOCATION_MANAGER", provider, providerEnabled);
                // the passive provider does not count as an enabled location source
                if (!"passive".equals(provider) && providerEnabled) {
                    enabled = true;
                    break; // exit early..
                }
            }
        } else if (mCurrentAddress != null) {
            enabled = true; // last known address
        }
        DebugLog.method(6, "LOCATION_MANAGER", enabled);
        return enabled;
    }

    public boolean hasLocationUpdated() {
        DebugLog.method(5, "LOCATION_MANAGER", mLatitude, mLongitude, sCurrentLocation);
        // True when both stored coordinates are non-zero, or when the cached fix has non-zero
        // latitude and longitude and location is enabled. A fix exactly on the equator (latitude
        // 0.0) therefore counts as not updated. isLocationEnabled runs only when the preceding
        // checks pass.
        boolean hasUpdated = (mLatitude != 0.0 && mLongitude != 0.0) ||
                (sCurrentLocation != null && sCurrentLocation.getLatitude() != 0.0 &&
                        sCurrentLocation.getLongitude() != 0.0 && isLocationEnabled());
        DebugLog.method(6, "LOCATION_MANAGER", hasUpdated);
        return hasUpdated;
    }

    /**
     * Clears the stored coordinates so the device fix is used, then refreshes the cache and
     * notifies listeners; the returned fix is only logged.
     */
    public void updateLocation(boolean onlyWhenExpired) {
        DebugLog.method(5, "LOCATION_MANAGER");
        mLatitude = 0.0;
        mLongitude = 0.0;
        Location loc = getLocation(onlyWhenExpired);
        DebugLog.method(6, "LOCATION_MANAGER", loc);
    }

    //--------------------------------------------
    //
    //             Internal API's
    //
    //--------------------------------------------

    private Location getLocation(boolean onlyIfExpired) {
        DebugLog.method(5, "LOCATION_MANAGER", sCurrentLocation);
        // false forces a renewal; true renews only when the cache is null or at least
        // UPDATE_INTERVAL old.
        if (!onlyIfExpired || hasTimeExpired(sCurrentLocation)) {
            renewCurrentLocation();
        }
        DebugLog.method(6, "LOCATION_MANAGER", sCurrentLocation);
        // Listeners are notified on every call, even without a renewal and even when the cache is
        // null.
        updateLocationListeners(sCurrentLocation); // call listeners
        return sCurrentLocation;
    }

    /**
     * Keeps the last known fix with the smallest accuracy radius among enabled providers. For
     * example, gps at 20 m and network at 500 m means the gps fix wins.
     */
    private void renewCurrentLocation() {
        DebugLog.method(5, "LOCATION_MANAGER");
        // If no provider returns a fix, this blank Location with 0,0 coordinates becomes the
        // cache, so the cache is non-null after any renewal.
        Location currentLocation = new Location("");
        double longitude = 0d;
        double latitude = 0d;

        try {
            float mostAccurateReading = Float.MAX_VALUE;
            // A null service throws here and lands in the catch, which leaves the 0,0 placeholder
            // as the cache.
            List<String> providerNames = mAndroidLocationManager.getAllProviders();
            for (String provider : providerNames) {
                if (mAndroidLocationManager.isProviderEnabled(provider)) {
                    Location loc = mAndroidLocationManager.getLastKnownLocation(provider);
                    DebugLog.v("LOCATION_MANAGER", "Provider - " + provider +
                            ", Location = " + (loc != null ? loc.toString() : "UNKOWN"));
                    // keep the most accurate last known location
                    if (loc != null) {
                        float readingAccuracy = loc.getAccuracy();
                        if (readingAccuracy < mostAccurateReading) {
                            // save this one...
                            currentLocation = loc; // save it
                            longitude = currentLocation.getLongitude();
                            latitude = currentLocation.getLatitude();
                            mostAccurateReading = readingAccuracy; // update...
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // exception getting location data.. use defaults..
            DebugLog.ex(ex);
            // If a fix was already chosen before the exception, that same object is stored with
            // its coordinates overwritten to 0,0.
            latitude = longitude = 0;
        }

        // For a chosen fix these are its own coordinates, so only the fallback paths change
        // anything.
        currentLocation.setLongitude(longitude);
        currentLocation.setLatitude(latitude);
        sCurrentLocation = currentLocation;
        DebugLog.method(6, "LOCATION_MANAGER", sCurrentLocation);
    }

    /**
     * Stores coordinates that the getters use instead of the device fix; 0,0 removes them.
     */
    public void setLocation(double lat, double lng) {
        DebugLog.method(7, "LOCATION_MANAGER", lat, lng);
        mLatitude = lat;
        mLongitude = lng;
    }

    /**
     * Keeps the address for the fallbacks and copies its coordinates; null clears both.
     */
    public void setLocation(Address address) {
        DebugLog.method(7, "LOCATION_MANAGER", address);
        mCurrentAddress = address;
        if (address != null) {
            setLocation(address.getLatitude(), address.getLongitude());
        } else {
            // null out values..
            setLocation(0, 0);
        }
    }

    /**
     * A stored latitude of 0 falls through to the device fix, which may renew the cache and notify
     * listeners. Otherwise a held address wins over the stored value. For example, after
     * setLocation(address at 48.1) and then setLocation(10, 20), this returns 48.1.
     */
    public double getCurrentLatitude() {
        double lat = mLatitude;
        if (mLatitude == 0) {
            // get from gps..
            Location loc = getLocation(true);
            if (loc != null) {
                lat = loc.getLatitude();
            }
        } else if (mCurrentAddress != null) {
            lat = mCurrentAddress.getLatitude();
        }
        return lat;
    }

    /**
     * Mirrors getCurrentLatitude for longitude, including the address taking priority over a
     * nonzero stored value.
     */
    public double getCurrentLongitude() {
        double lng = mLongitude;
        if (mLongitude == 0) {
            // get from gps..
            Location loc = getLocation(true);
            if (loc != null) {
                lng = loc.getLongitude();
            }
        } else if (mCurrentAddress != null) {
            lng = mCurrentAddress.getLongitude();
        }
        return lng;
    }

    public List<Address> getLocationList(Context context) {
        DebugLog.method(5, "LOCATION_MANAGER", context);
        Location loc = getLocation(true); // renew only if expired...
        DebugLog.d(loc);
        DebugLog.d(mCurrentAddress);
        List<Address> addresses = null;
        // Here one non-zero coordinate is enough, unlike hasLocationUpdated, which requires both
        // to be non-zero.
        if (loc != null && (loc.getLatitude() != 0.0 || loc.getLongitude() != 0.0)) {
            addresses = LocationUtilities.getLocationList(context, loc.getLatitude(), loc.getLongitude());
        } else if (mCurrentAddress != null) {
            addresses = LocationUtilities.getLocationList(context, mCurrentAddress.getLatitude(), mCurrentAddress.getLongitude());
        }

        // Null when there is neither a usable fix nor a stored address.
        return addresses;
    }

    /**
     * Null is ignored, and a listener already present by equals is not added twice.
     */
    public synchronized void addLocationListener(android.location.LocationListener locationListener) {
        if (locationListener != null) {
            if (sLocationListeners == null) {
                sLocationListeners = new ArrayList<>();
            }
            if (!sLocationListeners.contains(locationListener)) {
                sLocationListeners.add(locationListener);
            }
        }
    }

    /**
     * Synchronized like addLocationListener; does nothing if the list was never created.
     */
    public synchronized void removeLocationListener(android.location.LocationListener locationListener) {
        if (locationListener != null && sLocationListeners != null) {
            sLocationListeners.remove(locationListener);
        }
    }

    private void updateLocationListeners(Location location) {
        if (sLocationListeners != null && sLocationListeners.size() > 0) {
            // Iterates over a copy, so a listener that adds or removes itself inside
            // onLocationChanged does not disturb the loop.
            for (android.location.LocationListener listener :
                    new ArrayList<android.location.LocationListener>(sLocationListeners)) {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        }
    }

    private boolean hasTimeExpired(Location location) {
        DebugLog.method(5, "LOCATION_MANAGER", location);
        // A null location stays expired, which forces a renewal.
        boolean expired = true;

        if (location != null) {
            // Age comes from LocationUtilities. 599999 ms counts as fresh, while 600000 ms is
            // expired.
            long locAgeInMillis = LocationUtilities.ageInMillis(location);
            DebugLog.d("LOCATION_MANAGER", locAgeInMillis);

            // check if its older than the update interval...
            if (locAgeInMillis >= UPDATE_INTERVAL) {
                expired = true;
            } else {
                expired = false;
            }
        }

        DebugLog.method(6, "LOCATION_MANAGER", expired);
        return expired;
    }

    //--------------------------------------------
    //
    //        LocationListener Callbacks
    //
    //--------------------------------------------

    @Override
    public void onLocationChanged(Location location) {
        // Replaces the cache with whatever fix the platform delivers, without comparing accuracy,
        // then forwards it. The toast appears only in debug mode.
        DebugLog.method(7, "LOCATION_MANAGER", location);
        if (DebugLog.isInDebugMode()) {
            Toast.makeText(mContext, "Got Location : " + location, Toast.LENGTH_LONG)
                    .show();
        }
        sCurrentLocation = location;
        updateLocationListeners(sCurrentLocation);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Forwards status changes to every registered listener.
        DebugLog.method(7, "LOCATION_MANAGER", provider, status, extras);
        if (DebugLog.isInDebugMode()) {
            Toast.makeText(mContext, "Status Changed :: " + provider + ", " + status, Toast.LENGTH_SHORT)
                    .show();
        }

        if (sLocationListeners != null && sLocationListeners.size() > 0) {
            for (android.location.LocationListener listener : sLocationListeners) {
                if (listener != null) {
                    listener.onStatusChanged(provider, status, extras);
                }
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Forwards the provider name to every registered listener.
        DebugLog.method(7, "LOCATION_MANAGER", provider);
        if (DebugLog.isInDebugMode()) {
            Toast.makeText(mContext, "Provider Enabled :: " + provider,
                    Toast.LENGTH_SHORT).show();
        }

        if (sLocationListeners != null && sLocationListeners.size() > 0) {
            for (android.location.LocationListener listener : sLocationListeners) {
                if (listener != null) {
                    listener.onProviderEnabled(provider);
                }
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Forwards the provider name; the cached fix is left unchanged.
        DebugLog.method(7, "LOCATION_MANAGER", provider);
        if (DebugLog.isInDebugMode()) {
            Toast.makeText(mContext, "Provider Disabled :: " + provider,
                    Toast.LENGTH_SHORT).show();
        }

        if (sLocationListeners != null && sLocationListeners.size() > 0) {
            for (android.location.LocationListener listener : sLocationListeners) {
                if (listener != null) {
                    listener.onProviderDisabled(provider);
                }
            }
        }
    }
}
