package com.lormeno.mobileapp.managers.location;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class LocationUtilities {

    /**
     * Each IOException or empty result uses one of these 10 attempts.
     */
    private static final int RETRY_GET_LOCATION = 10;
    public static final int ZIP_CODE_LENGTH = 5;
    /**
     * Miles. getDistance uses its own literal with the same value.
     */
    public static final double EARTH_RADIUS = 3958.75; // note: miles...

    private LocationUtilities() {
    }

    public static boolean isValidLatLng(double lat, double lng) {
        // check the lat lng data is valid
        return lat >= -90d && lat <= 90d && lng >= -180d && lng <= 180d;
    }

    public static boolean isValidZipCode(String zip) {
        // Only the length of 5 is checked, not that the characters are digits.
        return !TextUtils.isEmpty(zip) && zip.length() == ZIP_CODE_LENGTH;
    }

    public static boolean isValidCityAddress(String city) {
        // TODO: would like to do more validation? how do you know
        // when a city entered is valid?
        return !TextUtils.isEmpty(city);
    }

    /**
     * Returns the first match, or null after 10 failed tries or when no geocoder is present. The
     * failure toast is shown only in the first case.
     */
    public static Address getAddress(Context context, String locationName) {
        DebugLog.method(5, "LOCATION_MANAGER", locationName);
        Geocoder coder = new Geocoder(context);
        if (Geocoder.isPresent()) {
            for (int curIter = 0; curIter < RETRY_GET_LOCATION; curIter++) {
                try {
                    List<Address> addr = coder.getFromLocationName(locationName, 1);
                    DebugLog.d(curIter + ") place=" + locationName, "addr=" + (addr == null ? addr : addr.size()));
                    if (addr != null && addr.size() > 0) {
                        DebugLog.method(6, "LOCATION_MANAGER", addr);
                        return addr.get(0);
                    }
                } catch (IOException iex) {
                    DebugLog.d(curIter + ") ex=" + iex.getMessage());
                }
            }
            Toast.makeText(context, R.string.locating_failed_toast, Toast.LENGTH_SHORT).show();
        }
        DebugLog.method(6, "LOCATION_MANAGER", "null");
        return null;
    }

    /**
     * Get list of addresses from the Geocoder using latitude and longitude
     *
     * @param context Application context used to get locale information.
     * @param latitude user's latitude
     * @param longitude  user's longitude
     * @return List are return address
     */
    public static List<Address> getLocationList(Context context, double latitude, double longitude) {

        // A zero in either coordinate is treated as missing. The result is also null when the
        // geocoder throws.
        if (context == null || latitude == 0d || longitude == 0d) {
            return null;
        }

        Geocoder geocoder;
        List<Address> addresses = null;
        geocoder = new Geocoder(context, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            DebugLog.e(e);
        }

        return addresses;
    }

    @SuppressWarnings("deprecation")
    protected static long ageInMillis(Location location) {
        long age = 0; // age of location in milliseconds..
        // On API 17+ the age uses the elapsed-realtime clock, which wall-clock changes do not
        // shift. Example: a difference of 1500000000 ns / 1000000 = 1500 ms.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            age = ageInMillis17(location);
        } else {
            age = ageInMillisPre17(location);
        }
        return age;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static long ageInMillis17(Location location) {
        long age = 0;
        // elapsedRealtimeNanos requires api 17
        age = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000;
        return age;
    }

    private static long ageInMillisPre17(Location location) {
        long age = System.currentTimeMillis() - location.getTime();
        return age;
    }

    /**
     * Computes distance between two points given in degrees
     *
     * @param lat1 {@link Double} value of Latitude of current location
     * @param lng1 {@link Double} value of Longitude of current location
     * @param lat2 {@link Double} value of Latitude of targeted place
     * @param lng2 {@link Double} value of Longitude of targeted place
     *
     * @return {@link Double}  Distance in miles
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        DebugLog.method(5, lat1, lng1, lat2, lng2);

        double earthRadius = 3958.75; // miles..
        double slat1 = Math.toRadians(lat1);
        double slng1 = Math.toRadians(lng1);
        double slat2 = Math.toRadians(lat2);
        double dLng = Math.toRadians(lng2) - slng1;
        double a = Math.pow(Math.sin((slat2 - slat1) / 2), 2)
                + Math.cos(slat1) * Math.cos(slat2) * Math.pow(Math.sin(dLng / 2), 2);
        // The atan2 form stays numerically stable when a is near 0 or 1.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c;
        DebugLog.method(6, dist);
        return dist;
    }
}
