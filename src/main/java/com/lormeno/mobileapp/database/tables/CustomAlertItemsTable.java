package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.components.customeralerts.CustomAlertMessage;
import com.lormeno.mobileapp.database.ColumnInfo;

import java.util.ArrayList;

/**
 * Stores one row per scheduled custom alert. The key is an autoincrement ID, so the same MboId and
 * SysId pair can occur in several rows.
 */
public class CustomAlertItemsTable extends SmartDbTableBase {

    // the column names
    public static final String COL_ID = "ID", COL_MboId = "MboId", COL_SysId = "SysId",
            COL_DateTimeField = "DateTimeField", COL_FormattedMessage = "FormattedMessage",
            COL_AndroidAlertId = "AndroidAlertId";

    private static final String CUSTOM_ALERT_ITEMS_TABLE = "CustomAlertItems";

    /**
     * DateTimeField holds the alert trigger time in seconds, as taken from mTriggerTimeSecs.
     */
    private static final ColumnInfo[] COLUMN_INFOS = {
            new ColumnInfo(COL_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"),
            new ColumnInfo(COL_MboId, "TEXT"),
            new ColumnInfo(COL_SysId, "TEXT"),
            new ColumnInfo(COL_DateTimeField, "NUMERIC"),
            new ColumnInfo(COL_FormattedMessage, "TEXT"),
            new ColumnInfo(COL_AndroidAlertId, "NUMERIC") };

    /**
     * One shared instance for the process, created on the first getInstance call.
     */
    private static CustomAlertItemsTable self = null;

    private CustomAlertItemsTable(Context context) {
        super(context);

        createTableIfNotExists(CUSTOM_ALERT_ITEMS_TABLE, COLUMN_INFOS);
    }

    public static CustomAlertItemsTable getInstance(Context context) {
        if (self == null) {
            self = new CustomAlertItemsTable(context);
        }
        return self;
    }

    // doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escape(String value) {
        // Example: O'Neil becomes O''Neil, so the value cannot end the quoted literal early. null
        // passes through, and the callers then write the text null inside the quotes, which
        // matches only rows holding that string, never SQL NULL.
        return value == null ? null : value.replace("'", "''");
    }

    public ArrayList<ContentValues> getAlertItems(String mboId, String sysId) {

        // rawQuery CustomAlertItems for all alerts using the given mboId and sysId
        String sql = String.format("SELECT * FROM %s WHERE %s = '%s' AND %s = '%s'", mTableName,
                CustomAlertItemsTable.COL_MboId, escape(mboId), CustomAlertItemsTable.COL_SysId,
                escape(sysId));

        // Returns every row for the pair, since one item can have several alerts.
        return mDatabaseManager.rawQueryTable(sql);
    }

    public long insertAlert(CustomAlertMessage alertMsg) {
        ContentValues alertValues = new ContentValues();
        alertValues.put(CustomAlertItemsTable.COL_MboId, alertMsg.mMboId);
        alertValues.put(CustomAlertItemsTable.COL_SysId, alertMsg.mGuid);
        // Stored in seconds, the unit DateTimeField uses throughout.
        alertValues.put(CustomAlertItemsTable.COL_DateTimeField, alertMsg.mTriggerTimeSecs);
        alertValues.put(CustomAlertItemsTable.COL_FormattedMessage, alertMsg.mFormattedMsg);
        alertValues.put(CustomAlertItemsTable.COL_AndroidAlertId, alertMsg.mAlertId);

        long result = insertRow(alertValues);

        return result;
    }

    public long insertAlerts(ArrayList<CustomAlertMessage> alertMessageAL) {
        ArrayList<ContentValues> alertValueAL = new ArrayList<ContentValues>();

        int numAlerts = alertMessageAL.size();
        for (int i = 0; i < numAlerts; i++) {
            ContentValues alertValues = new ContentValues();
            CustomAlertMessage alertMsg = alertMessageAL.get(i);
            alertValues.put(CustomAlertItemsTable.COL_MboId, alertMsg.mMboId);
            alertValues.put(CustomAlertItemsTable.COL_SysId, alertMsg.mGuid);
            alertValues.put(CustomAlertItemsTable.COL_DateTimeField,
                    alertMsg.mTriggerTimeSecs);
            alertValues.put(CustomAlertItemsTable.COL_FormattedMessage,
                    alertMsg.mFormattedMsg);
            alertValues.put(CustomAlertItemsTable.COL_AndroidAlertId, alertMsg.mAlertId);

            alertValueAL.add(alertValues);
        }

        // All rows are built first and then handed over in a single insertRows call.
        long result = insertRows(alertValueAL);

        return result;
    }

    public void deleteAlertRecords(String mboId, String guid) {
        // Removes every alert for this mboId and guid pair, not just one.
        String query = "DELETE FROM " + mTableName
                + " WHERE MboId = '" + escape(mboId) + "' AND SysId= '" + escape(guid) + "';";
        mDatabaseManager.execSQLCommand(query, true);
    }

    public void deleteAlertRecords(String mboId) {
        // Removes every alert of the organization, whatever its SysId.
        String query = "DELETE FROM " + mTableName + " WHERE MboId = '" + escape(mboId) + "'";
        mDatabaseManager.execSQLCommand(query, true);
    }

    /**
     * Queries {CustomAlertItems} for all alerts created for the given mbo id and item guid. Query
     * returns true if there is at least one record in the table for a given mbo id and item guid
     *
     * @param mboId
     *            the mboId of the item in focus whose detail is being viewed
     * @param guid
     *            the guid of the item in focus
     * @return true if alert is found in CustomAlertItems table. false if no alert was found in
     *         CustomAlertItems table.
     */
    public boolean isActiveAlert(String mboId, String guid) {

        boolean isActiveAlert = false;

        String query = String.format("SELECT * FROM %s WHERE %s = '%s' AND %s = '%s'",
                CUSTOM_ALERT_ITEMS_TABLE,
                CustomAlertItemsTable.COL_MboId,
                escape(mboId),
                CustomAlertItemsTable.COL_SysId,
                escape(guid));

        ArrayList<ContentValues> alertMsgs = mDatabaseManager.rawQueryTable(query);

        // Any matching row counts as active; the number of alerts does not matter.
        if (alertMsgs != null && alertMsgs.size() > 0) {
            isActiveAlert = true;
        }

        return isActiveAlert;
    }
}
