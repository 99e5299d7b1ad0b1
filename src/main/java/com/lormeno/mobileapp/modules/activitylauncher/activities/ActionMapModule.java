/*
 * Shows a place on a map or starts navigation, building a view intent from the arguments in a
 * fixed order of preference: a MAP_URI query first, then a full address with optional coordinates,
 * then coordinates alone. When none of these is present, the configured location is used through
 * doActivity(), and with no location at all nothing is launched.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;

import java.util.Locale;

public class ActionMapModule extends SmartModuleActivityLauncherBase {

    public static final String MAP_URI = "mapURI";
    public static final String FULL_ADDRESS = "FullAddress";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";

    /**
     * Length of the "geo:" prefix, used to cut it off.
     */
    private static final int END_INDEX_FOR_GEO = 4;

    @Override
    protected void doActivity() {
        String mapUri = mModuleConfigData.location;
        Bundle argsBundle = new Bundle();
        argsBundle.putString(MAP_URI, mapUri);

        doActivity(argsBundle);
    }

    @Override
    protected void doActivity(Bundle argsBundle) {

        if (argsBundle.getString(MAP_URI) != null) {

            String mcdUri = argsBundle.getString(MAP_URI).trim();

            // strip "geo:" from beginning if it exists, because rebuilding Uri below
            if (mcdUri.indexOf("geo:") == 0) {
                // For example "geo:40.7,-74.0" becomes "40.7,-74.0", which is rebuilt below as
                // "geo:0,0?q=40.7,-74.0".
                mcdUri = mcdUri.substring(END_INDEX_FOR_GEO);
            }

            Uri uri = Uri.parse("geo:0,0?q=" + mcdUri);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivityForResult(intent, DEFAULT_RESULT_CODE);
        } else if (argsBundle.getString(FULL_ADDRESS) != null || (argsBundle.getString(LATITUDE) != null && argsBundle.getString(LONGITUDE) != null)) {
            if (argsBundle.getString(FULL_ADDRESS) != null) {
                // Full address exists, show address on map
                String query = argsBundle.getString(FULL_ADDRESS);
                if (argsBundle.getString(LATITUDE) != null && argsBundle.getString(LONGITUDE) != null) {
                    // Both coordinates are needed to prefix the address; with latitude 40.7,
                    // longitude -74.0 and address Main St the query is "40.7,-74.0(Main St)".
                    query = argsBundle.getString(LATITUDE) + "," + argsBundle.getString(LONGITUDE) + "(" + query + ")";
                }
                Uri uri = Uri.parse("google.navigation:q=" + query);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivityForResult(intent, DEFAULT_RESULT_CODE);
            } else {
                // Full address doesn't exist, but Latitude/Longitude does, get directions to given address
                Uri uri = Uri.parse(String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%s,%s", argsBundle.getString(LATITUDE), argsBundle.getString(LONGITUDE)));
                // With no address, the coordinate pair becomes the destination of the maps web
                // link built just above.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                startActivityForResult(intent, DEFAULT_RESULT_CODE);
            }
        } else if (mModuleConfigData.location != null) {
            // Reached when neither a MAP_URI nor a usable address or coordinate pair was passed,
            // including when only one coordinate is given.
            doActivity();
        }
    }

    @Override
    protected void activityReturnedData(Intent data) {

    }

}
