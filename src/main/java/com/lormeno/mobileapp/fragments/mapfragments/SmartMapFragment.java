/*
 * Base for map screens: it prepares the host activity's chrome, requests the map asynchronously,
 * and turns rows of ContentValues into markers off the main thread. onAttach keeps the host when
 * it is a SmartModuleActivity, onCreate updates toolbar and bottom nav, sizes the module container
 * and calls getMapAsync, and onMapReady stores the map and passes its UiSettings to the subclass.
 * generateMarkers shows a spinner and starts GenerateMarkers, which places each row from
 * coordinates or geocoding; back on the main thread it adds markers, records each marker id's
 * GUID, fits the camera and hides the spinner.
 */
package com.lormeno.mobileapp.fragments.mapfragments;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SmartMapFragment
    extends SupportMapFragment
implements OnMapReadyCallback
{
    /**
     * Argument keys shared with subclasses; the show key holds a single point that onCreate reads
     * into mPreloadLatLng.
     */
    protected static final String KEY_MARKER_VALUES = "marker_item";
    protected static final String KEY_SHOW_LATLNG = "show_latlng";
    protected static final String KEY_INCLUDE_CURRENT_LATLNG = "include_current_latlng";

    /**
     * Column names checked on each row; when both hold numbers their coordinates are used directly
     * and no geocoding happens.
     */
    private static final String COL_LAT = "Latitude";
    private static final String COL_LNG = "Longitude";

    /**
     * Zoom used for a single point, and pixel padding kept around the marker bounds when the
     * camera fits them.
     */
    protected final static int MAP_DEFAULT_ZOOM_VALUE = 15;
    protected final static int MAP_DEFAULT_ZOOM_PADDING = 80;

    /**
     * A circle is drawn only when the radius passed to generateMarkers exceeds 50 metres; the
     * stroke width is in pixels.
     */
    protected static final int CIRCLE_STROKE_WIDTH = 5;
    protected static final int MIN_CIRCLE_RADIUS = 50;

    /**
     * Only the first geocoder match is used, so one result is requested.
     */
    protected static final int MAX_ADDRESS_NUMBER = 1;

    /**
     * Null when the host is not a SmartModuleActivity; generateMarkers and onPostExecute call it
     * without a check, so that host type is required.
     */
    protected SmartModuleActivity mSmartActivity;
    private SmartBottomNavView mSmartBottomNav;
    private SmartToolbar mSmartToolbar;

    protected GoogleMap mMap;
    /**
     * Grows as rows are placed and stays null until one is; it decides whether the camera is moved
     * and whether the current location and preload point are added.
     */
    protected LatLngBounds.Builder mBoundsBuilder;
    protected ArrayList<ContentValues> mAddressesAL;
    /**
     * Marker id to row GUID, so an info-window tap can find its record; created on the first
     * marker added.
     */
    protected HashMap<String, String> mMarkerGuidMap;

    /**
     * Position of the marker last tapped, maintained by subclasses.
     */
    protected LatLng mMarkerLatLng;
    /**
     * Point from the show-latlng argument, or null.
     */
    protected LatLng mPreloadLatLng;

    /**
     * Called from onMapReady with a non-null map so the subclass can register listeners and set UI
     * options.
     */
    protected abstract void configureMapSettings(UiSettings mapSettings);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Toolbar and bottom nav are read here because onCreate uses them right after attach.
        if (context instanceof SmartModuleActivity) {
            mSmartActivity = (SmartModuleActivity) context;
            mSmartToolbar = mSmartActivity.getSmartToolbar();
            mSmartBottomNav = mSmartActivity.getSmartBottomNav();
        }
    }

    /**
     * Child classes should call super.onCreate().
     *
     * @param savedInstanceState @Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each call is guarded because onAttach may not have found a SmartModuleActivity.
        if (mSmartToolbar != null) { mSmartToolbar.showOrHide(mSmartActivity, null); }
        if (mSmartBottomNav != null) { mSmartBottomNav.hide(); }

        // Sizes the module container to the app's usable width and height before the map loads.
        configureModuleContainerSize();
        // onMapReady arrives later on the main thread, so mMap is null until then; markers
        // generated before it are not drawn, though the spinner is still hidden.
        getMapAsync(this);

        Bundle args = getArguments();

        if (args != null) {
            mPreloadLatLng = args.getParcelable(KEY_SHOW_LATLNG);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if (mMap != null) {
            UiSettings uiSettings = mMap.getUiSettings();
            configureMapSettings(uiSettings);
        }
    }

    /**
     * Adds one marker on the main thread; nothing happens without a position, and empty title or
     * snippet strings are skipped so they add no info-window text.
     */
    protected void displayMarker(String title, String snippet, BitmapDescriptor markerImg,
                                 LatLng latLng) {
        if (latLng != null) {
            MarkerOptions mo = new MarkerOptions();

            if (title != null && title.length() > 0) {
                mo.title(title);
            }

            if (snippet != null && snippet.length() > 0) {
                mo.snippet(snippet);
            }

            if(markerImg != null){
                mo.icon(markerImg);
            }

            mo.position(latLng);

            mMap.addMarker(mo);
        }
    }

    /**
     * Draws an unfilled ring; the radius is in metres from the centre and the stroke width in
     * pixels.
     */
    protected void displayCircle(LatLng latLng, double radius, float strokeWidth, int color) {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng);
        circleOptions.radius(radius);
        circleOptions.fillColor(Color.TRANSPARENT);
        circleOptions.strokeWidth(strokeWidth);
        circleOptions.strokeColor(color);

        mMap.addCircle(circleOptions);
    }

    /**
     * Returns the first geocoder match, or null when the context or address is null, no match is
     * found, or the lookup throws IOException. Geocoder may do network I/O, which is why the
     * background task calls it.
     */
    protected static LatLng geocodeAddress(Context context, String addressStr) {
        LatLng latLng = null;

        if (context != null) {
            Geocoder geocoder = new Geocoder(context);

            if (addressStr != null) {
                try {
                    List<android.location.Address> addresses = geocoder.getFromLocationName(addressStr, MAX_ADDRESS_NUMBER);

                    if (addresses != null && addresses.size() > 0) {
                        double lat;
                        double lng;

                        android.location.Address address = addresses.get(0);
                        lat = address.getLatitude();
                        lng = address.getLongitude();

                        latLng = new LatLng(lat, lng);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return latLng;
    }

    /**
     * The three overloads differ only in what they pass to the task: the address column alone,
     * with radius zero and a title column, or with a radius. The task reads optional values by
     * position, so the argument order must match its index constants.
     */
    protected void generateMarkers(ArrayList<ContentValues> valuesAL, String addressColumn) {
        mSmartActivity.showProgressSpinner();
        new GenerateMarkers().execute(valuesAL, addressColumn);
    }

    protected void generateMarkers(ArrayList<ContentValues> valuesAL, String addressColumn, String markerTitleColumn) {
        mSmartActivity.showProgressSpinner();
        // 0D fills the radius slot so the title column lands at index 3; it boxes to Double,
        // matching the cast in doInBackground.
        new GenerateMarkers().execute(valuesAL, addressColumn, 0D, markerTitleColumn);
    }

    protected void generateMarkers(ArrayList<ContentValues> valuesAL, String addressColumn, double radius) {
        mSmartActivity.showProgressSpinner();
        // No title column, so markers are titled by address; a radius over 50 adds a circle per
        // marker.
        new GenerateMarkers().execute(valuesAL, addressColumn, radius);
    }

    /**
     * Gives the module container a fixed FrameLayout size from AppConstants; returns false when
     * there is no host or no container view.
     */
    private boolean configureModuleContainerSize() {
        DebugLog.method(7);

        boolean formatted = false;

        if (mSmartActivity != null) {
            View moduleContainer = mSmartActivity.findViewById(R.id.module_container);

            if (moduleContainer != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        AppConstants.USABLE_WIDTH, AppConstants.USABLE_HEIGHT);

                moduleContainer.setLayoutParams(params);
                formatted = true;
            }
        }

        return formatted;
    }

    /**
     * Places rows in doInBackground and touches the map only in onPostExecute. Each MarkerOptions
     * built is paired with a GUID at the same list index, which onPostExecute relies on to map
     * marker ids to GUIDs. mBoundsBuilder is an outer field, so repeated runs extend the same
     * bounds.
     */
    private class GenerateMarkers
            extends AsyncTask<Object, Void, ArrayList<MarkerOptions>>
    {
        /**
         * Positions of the execute arguments; the radius and title slots are optional and read
         * only when the array is long enough.
         */
        private static final int INDEX_ARRAY_LIST = 0;
        private static final int INDEX_ADDRESS_COL = 1;
        private static final int INDEX_RADIUS = 2;
        private static final int INDEX_TITLE_COL = 3;

        private ArrayList<String> mGuidAL;
        /**
         * Stays 0 unless a radius is passed, so no circles are drawn by default.
         */
        private double mRadius;

        @Override
        protected ArrayList<MarkerOptions> doInBackground(Object... params) {
            ArrayList<MarkerOptions> markerOptionsAL = null;
            ArrayList<ContentValues> addressAL = null;

            if (params[INDEX_ARRAY_LIST] != null) {
                addressAL = (ArrayList<ContentValues>) params[INDEX_ARRAY_LIST];
            }

            // May be null or missing from a row; then only the Latitude and Longitude columns can
            // place it.
            String addressColumn = (String) params[INDEX_ADDRESS_COL];

            // A call with two arguments leaves the radius at zero.
            if (params.length > 2) {
                mRadius = (Double) params[INDEX_RADIUS];
            }

            String markerTitleCol = null;

            if (params.length > 3) {
                markerTitleCol = (String) params[INDEX_TITLE_COL];
            }

            // Rows that cannot be placed give null and are skipped; the list stays null when none
            // can, so onPostExecute adds no markers.
            if (addressAL != null && addressAL.size() > 0) {
                for (ContentValues values : addressAL) {
                    MarkerOptions options = generateMarkerOptions(values, addressColumn, markerTitleCol);

                    if (options != null) {
                        if (markerOptionsAL == null) {
                            markerOptionsAL = new ArrayList<>();
                        }

                        markerOptionsAL.add(options);
                    }
                }
            }

            // Extra points are added only when at least one row was placed, so they widen the
            // fitted bounds but never move the camera on their own.
            if (mBoundsBuilder != null) {
                Bundle args = getArguments();

                if (args != null) {
                    boolean includeCurLatLng = args.getBoolean(KEY_INCLUDE_CURRENT_LATLNG, false);

                    if (includeCurLatLng) {
                        LocationManager locationManager = LocationManager.getInstance();
                        double lat = locationManager.getCurrentLatitude();
                        double lng = locationManager.getCurrentLongitude();

                        DebugLog.d("Current location: lat=" + lat, "lng=" + lng);

                        // A reading of exactly 0,0 is treated as no fix and left out.
                        if (lat != 0 || lng != 0) {
                            mBoundsBuilder.include(new LatLng(lat, lng));
                        }
                    }
                }

                if (mPreloadLatLng != null) {
                    mBoundsBuilder.include(mPreloadLatLng);
                }
            }

            return markerOptionsAL;
        }

        private MarkerOptions generateMarkerOptions(ContentValues values, String addressColumn,
                                                    String titleColumn) {
            MarkerOptions options = null;

            // Each is null when the column is missing or cannot be read as a number; both must be
            // present to skip geocoding.
            Double lat = values.getAsDouble(COL_LAT);
            Double lng = values.getAsDouble(COL_LNG);
            String addressName = null;
            String titleName = null;
            LatLng latLng = null;

            if (!TextUtils.isEmpty(addressColumn) && values.containsKey(addressColumn)) {
                addressName = values.getAsString(addressColumn);
            }

            if (titleColumn != null && values.containsKey(titleColumn)) {
                titleName = values.getAsString(titleColumn);
            }

            // A row with Latitude 51.5, Longitude -0.12 and an address uses 51.5, -0.12 directly;
            // a row with only an address is geocoded, and one with neither gets no marker.
            if (lat != null && lng != null) {
                latLng = new LatLng(lat, lng);
            } else if (!TextUtils.isEmpty(addressName)) {
                latLng = geocodeAddress(getActivity(), addressName);
            }

            if (latLng != null) {
                options = new MarkerOptions();

                // With a title column the address becomes the snippet; without one the address is
                // the title.
                if (titleName != null) {
                    options.title(titleName);

                    if (addressName != null) {
                        options.snippet(addressName);
                    }
                } else if (addressName != null) {
                    options.title(addressName);
                }

                options.position(latLng);

                // A row without a GUID still adds a null entry, keeping mGuidAL index-aligned with
                // the options list.
                String guid = null;

                if (values.containsKey("GUID")) {
                    guid = values.getAsString("GUID");
                }

                if (mGuidAL == null) {
                    mGuidAL = new ArrayList<>();
                }
                mGuidAL.add(guid);

                // Created on the first placed row; later runs reuse it.
                if (mBoundsBuilder == null) {
                    mBoundsBuilder = new LatLngBounds.Builder();
                }

                mBoundsBuilder.include(latLng);
            }

            return options;
        }

        @Override
        protected void onPostExecute(ArrayList<MarkerOptions> markerOptionsAL) {
            // Runs on the main thread; without a map nothing is drawn, but the spinner is still
            // hidden.
            if (mMap != null) {
                if (markerOptionsAL != null) {
                    int len = markerOptionsAL.size();

                    DebugLog.d(
                            "len=" + len,
                            "mGuidAL=" + mGuidAL.size(),
                            "mPreloadLatLng=" + mPreloadLatLng);

                    // The i-th options pair with the i-th GUID because both lists were appended
                    // together for each placed row.
                    int i = 0;

                    while (i < len) {
                        MarkerOptions options = markerOptionsAL.get(i);
                        Marker marker = mMap.addMarker(options);

                        if (mMarkerGuidMap == null) {
                            mMarkerGuidMap = new HashMap<>();
                        }
                        // Marker ids only exist once addMarker returns, so the mapping is built
                        // here rather than in the background.
                        mMarkerGuidMap.put(marker.getId(), mGuidAL.get(i));

                        // Strictly greater: a radius of exactly 50 draws no circle.
                        if (mRadius > MIN_CIRCLE_RADIUS) {
                            displayCircle(options.getPosition(), mRadius, CIRCLE_STROKE_WIDTH, Color.BLUE);
                        }

                        i++;
                    }
                }

                // Fits every included point inside the view with 80 pixels of padding.
                if (mBoundsBuilder != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                            mBoundsBuilder.build(), MAP_DEFAULT_ZOOM_PADDING));
                }
            }

            // Pairs with showProgressSpinner in generateMarkers.
            mSmartActivity.hideProgressSpinner();
        }
    }
}
