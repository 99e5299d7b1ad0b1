/*
 * Shows a set of record rows as map markers and turns taps on the map into menu state and
 * navigation. The factory builds an argument bundle, onCreate reads it back into fields and hooks
 * the fragment into the FlexModule found in module_layout, and onResume hands the rows to the
 * parent class's marker generation. Tapping a marker stores its position in mMarkerLatLng and
 * rebuilds the options menu, which shows the directions item only while that field is set; tapping
 * empty map clears it. Info-window taps and the list-view item open a FlexModule detail or list
 * view through the activity.
 */
package com.lormeno.mobileapp.fragments.mapfragments;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.dialogs.FlexLocationSettingsAlert;
import com.lormeno.mobileapp.modules.dcm.FlexModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SmartButtonMapFragment
        extends SmartMapFragment
        implements GoogleMap.OnCameraChangeListener,
                   GoogleMap.OnInfoWindowClickListener,
                   GoogleMap.OnMapClickListener,
                   GoogleMap.OnMarkerClickListener,
                   FlexModule.OnMapNavButtonPressed
{
    /**
     * Directions URL whose two %f slots take the destination latitude then longitude; it is filled
     * with Locale.US so the decimal separator is a dot in every device locale.
     */
    private static final String GOOGLE_MAPS_URL = "http://maps.google.com/maps?daddr=%f,%f&mode=driving";

    /**
     * Bundle keys that newInstance writes and onCreate reads back; the marker-values, show-latlng
     * and include-current-location keys come from the parent class.
     */
    private static final String KEY_ADDRESS_COLUMN = "address_column";
    private static final String KEY_MARKER_TITLE_COLUMN = "marker_title_column";
    private static final String KEY_MODULE_ID = "module_id";
    private static final String KEY_CLASSIFICATION_ID = "classification_id";

    private String mAddressColumn;
    private String mMarkerTitleColumn;
    /**
     * Module id passed on to FlexModule.newInstance for both the detail view and the list view.
     */
    private String mMboId;
    private String mClassificationId;

    private FlexModule mFlexModule;
    private FlexLocationSettingsAlert.FlexLocationAlertListener mLocationSettingsAlertListener;

    /**
     * GUID of the record behind the last info window tapped; cleared when the list view is opened.
     */
    private String mMarkerGuid;

    /**
     * Handed to the location settings alert in handleNavButtonClick; it is read only when that
     * menu item fires, so it can be set any time before.
     */
    public void setLocationAlertListener(FlexLocationSettingsAlert.FlexLocationAlertListener listener) {
        mLocationSettingsAlertListener = listener;
    }

    /**
     * Builds the arguments for marker mode. The rows are stored only when the list is non-empty,
     * and the cast requires an ArrayList, since any other List type throws ClassCastException
     * here. The include-current-location flag is written only when true, relying on the reader's
     * false default.
     */
    public static SmartButtonMapFragment newInstance(
            List<ContentValues> valuesAL,
            String addressColumn,
            String markerTitleColumn,
            String mboId,
            String classificationId,
            boolean includeCurLoc) {

        Bundle args = new Bundle();

        if (valuesAL != null && valuesAL.size() > 0) {
            args.putParcelableArrayList(KEY_MARKER_VALUES, (ArrayList<ContentValues>) valuesAL);
        }

        args.putString(KEY_ADDRESS_COLUMN, addressColumn);
        args.putString(KEY_MARKER_TITLE_COLUMN, markerTitleColumn);
        args.putString(KEY_MODULE_ID, mboId);
        args.putString(KEY_CLASSIFICATION_ID, classificationId);

        if (includeCurLoc) {
            args.putBoolean(KEY_INCLUDE_CURRENT_LATLNG, true);
        }

        SmartButtonMapFragment frag = new SmartButtonMapFragment();
        frag.setArguments(args);

        return frag;
    }

    /**
     * Single-point mode: only the point is stored, so onCreate leaves rows and columns null and
     * onResume generates no markers, while the parent class reads the point into mPreloadLatLng.
     */
    public static SmartButtonMapFragment newInstance(LatLng latLng) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_SHOW_LATLNG, latLng);

        SmartButtonMapFragment frag = new SmartButtonMapFragment();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        // Requires the fragment in module_layout to be a FlexModule: another type makes the cast
        // throw, and an empty slot fails on the next line. Registering as nav listener connects
        // the module's menu presses to handleNavButtonClick.
        mFlexModule = (FlexModule) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
        mFlexModule.setMapNavListener(this);
        mFlexModule.setShowMapView(true);

        Bundle args = getArguments();

        // A key missing from the bundle reads back as null, so single-point mode leaves all five
        // fields null.
        if (args != null) {
            mAddressesAL = args.getParcelableArrayList(KEY_MARKER_VALUES);
            mAddressColumn = args.getString(KEY_ADDRESS_COLUMN);
            mMarkerTitleColumn = args.getString(KEY_MARKER_TITLE_COLUMN);
            mMboId = args.getString(KEY_MODULE_ID);
            mClassificationId = args.getString(KEY_CLASSIFICATION_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume; this overload passes a radius of zero to the task, so no circles
        // are drawn around these markers.
        if (mAddressesAL != null && mAddressesAL.size() > 0) {
            generateMarkers(mAddressesAL, mAddressColumn, mMarkerTitleColumn);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared and reinflated on each call, so the directions item follows mMarkerLatLng every
        // time invalidateOptionsMenu is triggered.
        menu.clear();
        inflater.inflate(R.menu.button_map_menu, menu);

        // No marker selected means no destination, so the directions item is removed.
        if (mMarkerLatLng == null) {
            menu.removeItem(R.id.action_directions);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void configureMapSettings(UiSettings mapSettings) {
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setMyLocationEnabled(true);
        mMap.setOnCameraChangeListener(this);

        mapSettings.setTiltGesturesEnabled(false);
        mapSettings.setMyLocationButtonEnabled(false);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Stores the marker position as the directions destination and rebuilds the menu so the
        // directions item appears. Returning false keeps the map's default handling of opening the
        // info window and centring on the marker.
        mMarkerLatLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
        mSmartActivity.invalidateOptionsMenu();
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map deselects, so the rebuilt menu drops the directions item.
        mMarkerLatLng = null;
        mSmartActivity.invalidateOptionsMenu();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (mPreloadLatLng != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPreloadLatLng, MAP_DEFAULT_ZOOM_VALUE));
        }

        mMap.setOnCameraChangeListener(null);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        for (String id : mMarkerGuidMap.keySet()) {
            if (id.equals(marker.getId())) {
                mMarkerGuid = mMarkerGuidMap.get(id);

                FlexModule flexModule = FlexModule.newInstance(
                        "detailView",
                        mMboId,
                        mMarkerGuid,
                        mClassificationId,
                        R.anim.flip_fragment_in,
                        R.anim.flip_fragment_out,
                        false);

                mSmartActivity.launchModuleContainer(flexModule, true);
            }
        }
    }

    @Override
    public void handleNavButtonClick(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.options_menu_item_flex_loc_settings:
                FlexLocationSettingsAlert alert = new FlexLocationSettingsAlert(
                        mSmartActivity, mLocationSettingsAlertListener);

                alert.showAlert(false);
                break;
            case R.id.action_list_view:
                // The list view shows no single record, so the stored GUID is cleared and null is
                // passed as the record.
                mMarkerGuid = null;
                FlexModule flexModule = FlexModule.newInstance(
                        "listView",
                        mMboId,
                        null,
                        mClassificationId,
                        R.anim.flip_fragment_in,
                        R.anim.flip_fragment_out,
                        false);

                mSmartActivity.launchModuleContainer(flexModule, true);
                break;
            case R.id.action_directions:
                // For a marker at 40.5, -73.25 the URL reads daddr=40.500000,-73.250000, since %f
                // prints six decimals.
                String url = String.format(
                        Locale.US,
                        GOOGLE_MAPS_URL,
                        mMarkerLatLng.latitude,
                        mMarkerLatLng.longitude);

                // ACTION_VIEW lets the system choose an app that handles the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                break;
        }
    }
}
