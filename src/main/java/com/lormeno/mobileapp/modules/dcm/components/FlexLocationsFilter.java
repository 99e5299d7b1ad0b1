/*
 * Works out the distance in miles from the user's position to each location record, optionally
 * drops records beyond a radius, and sorts records by that distance. The position comes from live
 * location when it is enabled. Otherwise it comes from a city/state or zip lookup in the local
 * locations database, chosen by a settings value. updateProximity writes a "Proximity" string such
 * as "3.25 mi" into each record it measures, and getSortedList parses that string back, so
 * updateProximity has to run first for the ordering to mean anything.
 */
package com.lormeno.mobileapp.modules.dcm.components;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.lormeno.mobileapp.database.LocationsDbOpenHelper;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.managers.location.LocationUtilities;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FlexLocationsFilter {

    /**
     * Meters to miles: 1609.344 m gives 1.0 mi, and 5000 m gives about 3.11 mi.
     */
    private static final double METERS2MILES = (double)0.00062137119223733;
    private static final String PROXIMITY = "Proximity";
    private static final String MILES = " mi";
    /**
     * Formatted with Locale.US so the decimal separator is always '.', which Double.valueOf in the
     * comparator can parse. For example, 3.107 becomes "3.11 mi".
     */
    private static final String PROXIMITY_FORMAT = "%.2f" + MILES;


    /**
     * Compares the numeric part of each record's Proximity after stripping " mi". If a record
     * lacks the key or holds text that does not parse, the exception is logged and the pair counts
     * as equal.
     */
    private static class ProximityComparator implements Comparator<ContentValues> {
        @Override public int compare(ContentValues cv1, ContentValues cv2) {

            int result = 0;

            try {
                String p1S = ((String)cv1.get(PROXIMITY)).replace(MILES, "");
                String p2S = ((String)cv2.get(PROXIMITY)).replace(MILES, "");
                double p1 = Double.valueOf(p1S).doubleValue();
                double p2 = Double.valueOf(p2S).doubleValue();
                result = Double.compare(p1, p2);
            } catch (Exception ex) {
                DebugLog.ex(ex);
            }

            return result;
        }

    }

    /**
     * Finds the actual spelling of the latitude and longitude keys in a record, ignoring case, so
     * "latitude" or "LATITUDE" both match. The first match for each is kept, and the scan stops
     * once both are found.
     */
    private static class LatitudeLongitudeKeys {
        private static final String LATITUDE = "Latitude";
        private static final String LONGITUDE = "Longitude";
        String mLatitudeKey;
        String mLongitudeKey;

        LatitudeLongitudeKeys(ContentValues model) {

            Set<String> componentKeys = model.keySet();
            for (String key : componentKeys) {
                if (TextUtils.isEmpty(mLatitudeKey) && LATITUDE.equalsIgnoreCase(key)) {
                    mLatitudeKey = key;
                } else if (TextUtils.isEmpty(mLongitudeKey) && LONGITUDE.equalsIgnoreCase(key)) {
                    mLongitudeKey = key;
                }

                if (isValid()) {
                    break;
                }
            }
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(mLatitudeKey) && !TextUtils.isEmpty(mLongitudeKey);
        }
    }

    /**
     * Sorts the caller's list in place by proximity. When maxCount > 0 and the list has at least
     * that many entries, a new list of the first maxCount nearest entries is returned. Otherwise
     * the same, now sorted, list object comes back. For example, 10 records with maxCount 3 return
     * a new list of 3.
     */
    public static List<ContentValues> getSortedList(List<ContentValues> al, int maxCount) {
        DebugLog.startPerformance();

        if (AppUtility.isValidArrayList(al)) {
            Collections.sort(al, new ProximityComparator());

            if (maxCount > 0 && al.size() >= maxCount) {
                // subList is only a view backed by the original list, so it is copied into an
                // independent ArrayList.
                List<ContentValues> list = al.subList(0, maxCount);
                if (list != null) {
                    al = new ArrayList<ContentValues>(list);
                }
            }
        }

        DebugLog.endPerformance();

        return al;
    }

    /**
     * Returns the input list object untouched when no valid position is found or the list is
     * empty. Otherwise it returns a new list of the measured records. maxMiles <= 0 turns off the
     * radius, but records with an empty latitude or longitude are still left out. A parse failure
     * partway through ends the loop and returns the records gathered so far.
     */
    public static List<ContentValues> updateProximity(Context context,
            List<ContentValues> al, int maxMiles) {
        DebugLog.startPerformance();

        // These stay NaN when no source supplies a position, and the pair is then checked by
        // isValidLatLng below.
        double latitude = Double.NaN, longitude = Double.NaN;

        if (LocationManager.getInstance().isLocationEnabled()) {
            latitude = LocationManager.getInstance().getCurrentLatitude();
            longitude = LocationManager.getInstance().getCurrentLongitude();
        } else {
            // Location services unavailable, fall back to the city/zip from the app settings
            String cityZip = SettingsPrefs.getFlexLocationCityZip(context);
            DebugLog.d("cityZip=" + cityZip);

            if (!TextUtils.isEmpty(cityZip)) {
                LocationsDbOpenHelper helper = new LocationsDbOpenHelper(context);
                ArrayList<ContentValues> latLngAL;

                // Setting 3 looks up by city/state and setting 2 by the trimmed zip. Any other
                // value leaves the position as NaN. Only the first matching row is used.
                switch (SettingsPrefs.getFlexLocationSettings(context)) {
                    case 3:
                        latLngAL = helper.queryLatLngByCityState(cityZip, false);
                        if (AppUtility.isValidArrayList(latLngAL)) {
                            latitude = latLngAL.get(0).getAsDouble("Latitude");
                            longitude = latLngAL.get(0).getAsDouble("Longitude");
                        }
                        break;
                    case 2:
                        latLngAL = helper.queryLatLngByZip(cityZip.trim());
                        if (AppUtility.isValidArrayList(latLngAL)) {
                            latitude = latLngAL.get(0).getAsDouble("Latitude");
                            longitude = latLngAL.get(0).getAsDouble("Longitude");
                        }
                        break;
                    default:break;
                }
            }
        }

        DebugLog.d("lat=" + latitude, "lng=" + longitude);

        List<ContentValues> filteredList = null;

        if (LocationUtilities.isValidLatLng(latitude,longitude) && !al.isEmpty()) {
            filteredList = new ArrayList<ContentValues>();

            // Reused for every record. distanceBetween writes the distance in meters into index 0.
            float floatOut[] = new float[1];

            // Key names are taken from the first record only and applied to every record in the
            // list.
            LatitudeLongitudeKeys latLngKeys = new LatitudeLongitudeKeys(al.get(0));
            DebugLog.d("Keys=" + latLngKeys.mLatitudeKey + ", " + latLngKeys.mLongitudeKey);

            if (latLngKeys.isValid()) {
                try {
                    double calculatedProximity;
                    for (ContentValues model : al) {
                        String strLat = model.getAsString(latLngKeys.mLatitudeKey);
                        String strLng = model.getAsString(latLngKeys.mLongitudeKey);

                        DebugLog.d("latStr=" + strLat, "lngStr=" + strLng);

                        if (!TextUtils.isEmpty(strLat) && !TextUtils.isEmpty(strLng)) {
                            // Double.valueOf throws NumberFormatException on non-numeric text,
                            // which lands in the outer catch and stops the loop.
                            Location.distanceBetween(latitude, longitude,
                                    Double.valueOf(strLat), Double.valueOf(strLng), floatOut);

                            calculatedProximity = floatOut[0] * METERS2MILES;

                            // Writes into the caller's record itself, so records dropped by the
                            // radius filter still carry their new Proximity value.
                            model.put(PROXIMITY, String.format(Locale.US, PROXIMITY_FORMAT, calculatedProximity));

                            if (maxMiles > 0) {
                                // Uses the unrounded distance and an inclusive limit. With
                                // maxMiles 5, a record at 4.99 mi is kept and one at 5.2 mi is
                                // dropped.
                                if (calculatedProximity <= (double)maxMiles) {
                                    filteredList.add(model);
                                }
                            } else {
                                filteredList.add(model);
                            }
                        }
                    }
                } catch (Exception ex) {
                    DebugLog.ex(ex);
                }
            } else {
                DebugLog.d("Latitude or Longitude not found.");
            }

            DebugLog.endPerformance();
        } else {
            DebugLog.endPerformance();

            filteredList = al;
        }

        return filteredList;
    }

}
