/*
 * Lookups over a locations database holding a Cities table (name, state abbreviation, latitude,
 * longitude) and a Zipcodes table (zip code, latitude, longitude). matchCities and matchZipcodes
 * return prefix matches as display strings, city ones in the form "Name, StateAbbrev".
 * queryLatLngByCityState splits that same comma form back into city and state to fetch
 * coordinates, and queryLatLngByZip does the same for a zip code. Queries run through
 * rawQueryTable and getContentValuesAL inherited from SmartDbOpenHelper, and every public query
 * method is synchronized on the helper instance.
 */
package com.lormeno.mobileapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

public class LocationsDbOpenHelper extends SmartDbOpenHelper
{
    /**
     * Also used by DatabaseUtilities to find the databases directory.
     */
    public static final String LOCATIONS_DB_NAME = "locations.sqlite";
    private static final int LOCATIONS_DB_VERSION = 1;

    /**
     * CITY_STATE_FORMAT writes a city as "Name, State" and CITY_STATE_SPLIT splits such a string
     * back, so the two must stay consistent.
     */
    public static final String CITY_STATE_SPLIT = ",";
    public static final String CITY_STATE_FORMAT = "%s, %s";

    private static final String TABLE_CITIES = "Cities";
    public static final String TABLE_CITIES_COL_NAME = "Name";
    public static final String TABLE_CITIES_COL_LAT = "Latitude";
    public static final String TABLE_CITIES_COL_LNG = "Longitude";
    public static final String TABLE_CITIES_COL_STATE = "StateAbbrev";

    private static final String TABLE_ZIPCODES = "Zipcodes";
    public static final String TABLE_ZIPCODES_COL_ZIP = "Zipcode";
    public static final String TABLE_ZIPCODES_COL_LAT = "Latitude";
    public static final String TABLE_ZIPCODES_COL_LNG = "Longitude";

    public LocationsDbOpenHelper(Context context)
    {
        super(context, LOCATIONS_DB_NAME, LOCATIONS_DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only logs the versions; no schema change is made on a version change.
        if(DebugLog.isInDebugMode()) DebugLog.v("onUpgrade: oldVersion="+oldVersion+", newVersion="+newVersion);
    }

    public synchronized ArrayList<String> matchCities(String city)
    {
        String query = "SELECT * FROM "+TABLE_CITIES;
        // A null or empty city leaves off the WHERE clause, listing every city.
        if(!TextUtils.isEmpty(city))
        {
            // sqlEscapeString quotes the input as an SQL literal and || '%' makes a prefix
            // pattern: "Spr" gives Name LIKE 'Spr' || '%', matching names that begin with Spr in
            // any ASCII case, as SQLite's LIKE does. A % or _ in the input still acts as a
            // wildcard.
            query += " WHERE "+TABLE_CITIES_COL_NAME+" LIKE "+DatabaseUtils.sqlEscapeString(city)+" || '%'";
        }

        DebugLog.d("sql="+query);
        ArrayList<ContentValues> contentValuesAL = rawQueryTable(query);

        ArrayList<String> matchingCities = null;
        // Returns null rather than an empty list when isValidArrayList rejects the rows.
        if(AppUtility.isValidArrayList(contentValuesAL))
        {
            matchingCities = new ArrayList<>();
            for(ContentValues cv : contentValuesAL)
            {
                String cityState = String.format(CITY_STATE_FORMAT, cv.getAsString(TABLE_CITIES_COL_NAME), cv.getAsString(TABLE_CITIES_COL_STATE));
                matchingCities.add(cityState);
            }
        }

        return matchingCities;
    }

    public synchronized ArrayList<String> matchZipcodes(String zipcode)
    {
        String query = "SELECT * FROM "+TABLE_ZIPCODES;
        if(!TextUtils.isEmpty(zipcode))
        {
            // Same prefix match as matchCities: "941" matches every zip code beginning with 941.
            query += " WHERE "+TABLE_ZIPCODES_COL_ZIP+" LIKE "+DatabaseUtils.sqlEscapeString(zipcode)+" || '%'";
        }

        DebugLog.d("sql="+query);
        ArrayList<ContentValues> contentValuesAL = rawQueryTable(query);

        ArrayList<String> matchingCities = null;
        if(AppUtility.isValidArrayList(contentValuesAL))
        {
            matchingCities = new ArrayList<>();
            for(ContentValues cv : contentValuesAL)
            {
                matchingCities.add(cv.getAsString(TABLE_ZIPCODES_COL_ZIP));
            }
        }

        return matchingCities;
    }

    /**
     * Latitude (double)
     * Longitude (double)
     *
     * @param zipcode zipcode to look up
     * @return matching rows, or null if none
     */
    public synchronized ArrayList<ContentValues> queryLatLngByZip(String zipcode)
    {
        ArrayList<ContentValues> contentValuesAL = null;

        // Matches the zip exactly through "Zipcode IN (?)" with the value bound as an argument; an
        // empty zip returns null without querying.
        if(!TextUtils.isEmpty(zipcode))
        {
            String[] returnColumns = {TABLE_ZIPCODES_COL_LAT, TABLE_ZIPCODES_COL_LNG};
            String[] selectionArgs = {zipcode};
            String selection = DatabaseUtilities.formQuerySelection(TABLE_ZIPCODES_COL_ZIP, selectionArgs);
            contentValuesAL = getContentValuesAL(TABLE_ZIPCODES, returnColumns, selection, selectionArgs, null);
        }

        return contentValuesAL;
    }

    public synchronized ArrayList<ContentValues> queryLatLngByCityState(String cityState, boolean matchCase)
    {
        ArrayList<ContentValues> contentValuesAL = null;

        if(!TextUtils.isEmpty(cityState))
        {
            // For example, "Springfield, IL" splits into "Springfield" and " IL", trimmed to city
            // "Springfield" and state "IL". Parts after a second comma are ignored, and input
            // without a comma returns null.
            String[] city_state = cityState.split(CITY_STATE_SPLIT);
            if(city_state!=null && city_state.length>=2)
            {
                String city = city_state[0].trim();
                String state = city_state[1].trim();

                if(!TextUtils.isEmpty(city) && !TextUtils.isEmpty(state))
                {
                    String[] returnColumns = {TABLE_CITIES_COL_LAT, TABLE_CITIES_COL_LNG};
                    // The order is city then state, matching the placeholder order in both
                    // selections below.
                    String[] selectionArgs = {city, state};

                    if(matchCase)
                    {
                        // Gives "Name IN (?) AND StateAbbrev IN (?)", comparing by equality rather
                        // than LIKE.
                        String selection = DatabaseUtilities.formQuerySelection(TABLE_CITIES_COL_NAME, new String[]{city});
                        selection += " AND " + DatabaseUtilities.formQuerySelection(TABLE_CITIES_COL_STATE, new String[]{state});

                        contentValuesAL = getContentValuesAL(TABLE_CITIES, returnColumns, selection, selectionArgs, null);
                    }
                    else
                    {
                        // LIKE without wildcards matches the whole value ignoring ASCII case, so
                        // "springfield, il" finds Springfield, IL; a % or _ in the input acts as a
                        // wildcard.
                        String selection = TABLE_CITIES_COL_NAME+" LIKE ? AND "+TABLE_CITIES_COL_STATE+" LIKE ?";
                        contentValuesAL = getContentValuesAL(TABLE_CITIES, returnColumns, selection, selectionArgs, null);
                    }
                }
            }
        }

        return contentValuesAL;
    }
}
