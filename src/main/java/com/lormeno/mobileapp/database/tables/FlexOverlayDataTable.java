package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * Holds the Flex Modules Overlay records that are associated to a particular Flex Module.
 */
public class FlexOverlayDataTable extends SmartDbTableBase {
    public static final String COL_File_ID = "fileID";
    public static final String COL_SortOrder = "sortOrder";
    public static final String COL_PubDate = "pubDate";
    public static final String COL_ExpDate = "expDate";
    public static final String COL_Url = "url";
    public static final String COL_IsActive = "isActive";

    /**
     * One overlay table per module. For example, mboid "42" gives "FlexOverlay_42".
     */
    private static final String FLEX_OVERLAY_TABLE_FORMAT = "FlexOverlay_%s";

    private static final ColumnInfo[] COLUMN_INFOS =
            {
                    new ColumnInfo(COL_File_ID,     "TEXT PRIMARY KEY NOT NULL"),
                    new ColumnInfo(COL_SortOrder,   "INTEGER"),
                    new ColumnInfo(COL_PubDate,     "TEXT"),
                    new ColumnInfo(COL_ExpDate,     "TEXT"),
                    new ColumnInfo(COL_Url,         "TEXT"),
                    new ColumnInfo(COL_IsActive,    "INTEGER"),
            };

    public static String getTableName(String mboid)
    {
        return String.format(FLEX_OVERLAY_TABLE_FORMAT, mboid);
    }

    public FlexOverlayDataTable(Context con, String mboid)
    {
        super(con);
        String tableName = getTableName(mboid);
        createTableIfNotExists(tableName, COLUMN_INFOS);
    }

    /**
     * Marks all overlays inactive, then replaces the rows with the new values.
     * @param vals rows to store
     * @return boolean result,true for success.
     */
    public boolean replaceOverlays(ArrayList<ContentValues> vals)
    {
        // A null or empty list returns false and leaves the existing rows and their active flags
        // as they were.
        boolean result = false;
        if (vals != null && vals.size() > 0)
        {
            // Every row is flagged inactive before the replace, so rows not present in vals stay
            // inactive and queryOverlayImageTable leaves them out.
            resetIntegerColumn(FlexOverlayDataTable.COL_IsActive, 0);
            result = replaceRows(vals);

            if (result)
            {
                deleteUnusedOverlays();
            }
        }
        return result;
    }

    /**
     * Returns false without running SQL when the table is empty or missing. Otherwise it sets the
     * column on every row and returns true once the statement is issued.
     */
    @Override
    public boolean resetIntegerColumn(String columnName, int resetVal)
    {
        boolean retStatus = false;
        if (!isEmptyOrNotExists())
        {
            String updateSql = String.format("UPDATE %s SET %s = '%d'", mTableName,columnName, resetVal);
            mDatabaseManager.execSQLCommand(updateSql, true);
            retStatus = true;
        }
        return retStatus;
    }

    private void deleteUnusedOverlays()
    {
    }


    /**
     * Gets a query that returns a list of the overlays that are currently active.
     * @return the select query
     */
    public String queryOverlayImageTable()
    {
        // A missing or empty pubDate counts as yesterday and a missing or empty expDate as
        // tomorrow, so an overlay with neither date always passes the range check. Both ends of
        // BETWEEN are inclusive and use local time.
        String retSelect = "Select * ";

        // The pubDate and expDate are optional. Use defaults if none
        retSelect += ", CASE WHEN " + COL_PubDate + " NOT NULL AND " + COL_PubDate
                + " <> '' THEN " + COL_PubDate + " ELSE date('now','localtime', '-1 day') END AS checkPubDate,"
                + " CASE WHEN " + COL_ExpDate + " NOT NULL AND " + COL_ExpDate
                + " <> '' THEN " + COL_ExpDate + " ELSE date('now','localtime', '+1 day') END AS checkExpDate";
        retSelect += " FROM " + mTableName;

        // Only pull in overlays that are active and today's date is within the range
        String retWhereClause = " WHERE "
                + COL_IsActive + " = '1' AND"
                + " ( date('now','localtime') BETWEEN date(checkPubDate) AND date(checkExpDate) )";

        // Ascending sortOrder gives the display order.
        String retOrderClause = " ORDER BY " + COL_SortOrder;

        String retQuery = retSelect + retWhereClause + retOrderClause;
        DebugLog.d("Overlay Query", retQuery);
        return retQuery;
    }
}
