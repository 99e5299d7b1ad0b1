/*
 * Keeps the scheduled alarms for one MboId in step with that MboId's rows in
 * CustomAlertItemsTable. Each public update first cancels the alarms of every stored row for the
 * MboId, then deletes and inserts rows, then schedules alarms again from whatever rows remain.
 * After each call, the alarms therefore match the table. One shared instance, created on first
 * use, holds the context and the table.
 */
package com.lormeno.mobileapp.components.customeralerts;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.tables.CustomAlertItemsTable;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

public class CustomAlertManager {
    
    private static final String TAG = CustomAlertManager.class.getSimpleName();
    
    /**
     * Created by the first getInstance call and reused afterwards, so the Context passed in that
     * first call is the one kept.
     */
    private static CustomAlertManager self = null;
    private Context mContext = null;
    private CustomAlertItemsTable mCustomAlertItemTable = null;
    
    private CustomAlertManager(Context context) {
        mContext = context;
        mCustomAlertItemTable = CustomAlertItemsTable.getInstance(mContext);
    }
    
    /**
     * The context argument is used only when no instance exists yet; later calls return the same
     * object whatever context they pass.
     */
    public static CustomAlertManager getInstance(Context context) {
        
        if (self == null) {
            self = new CustomAlertManager(context);
        }
        return self;
    }
    
    public boolean isActiveAlert(String mboId, String guid) {
        return mCustomAlertItemTable.isActiveAlert(mboId, guid);
    }
    
    
    /**
     * Returns null when the table holds no rows at all, so callers must allow for null as well as
     * a list.
     */
    private ArrayList<ContentValues> getCurrentAlerts(String mboId) {
        ArrayList<ContentValues> list = null;
        
        if (!mCustomAlertItemTable.isEmpty()) {
            String[] selectionArgs = { mboId };
            list =
                    mCustomAlertItemTable.getContentValuesByColumn("MboId",
                            selectionArgs, null);
        }
        return list;
    }
    
    
    /**
     * Rebuilds a message and an updater from each stored row so that each row's alarm can be
     * cancelled; a null list does nothing.
     */
    private void cancelAlerts(ArrayList<ContentValues> alertValuesAL) {
        if ( alertValuesAL != null ) {
            for ( ContentValues v : alertValuesAL ) {
                CustomAlertMessage alertMsg = new CustomAlertMessage(v);
                cancelAlert(alertMsg);
            }
        }
    }
    
    private void cancelAlert(CustomAlertMessage alertMsg) {
        CustomAlertUpdater alertUpdater = new CustomAlertUpdater(mContext, alertMsg);
        alertUpdater.cancelCustomAlert();
    }
    
    
    /**
     * Schedules an alarm for each row still stored for the MboId; setCustomAlert drops rows whose
     * trigger time has already passed.
     */
    private void setAlertsFromAlertItemTable(String mboId) {
        
        ArrayList<ContentValues> al = getCurrentAlerts(mboId);
        if ( al != null ) {
            for (ContentValues v : al) {
                CustomAlertMessage alertMsg = new CustomAlertMessage(v);
                CustomAlertUpdater alertUpdater = new CustomAlertUpdater(mContext, alertMsg);
                alertUpdater.setCustomAlert();
            }
        }
    }
    
    
    /**
     * Cancelling has to come before the delete, because cancelCustomAlert needs the stored rows to
     * rebuild each alarm intent.
     */
    public void updateAutoAlerts(ArrayList<CustomAlertMessage> alertMessageAL) {
        
        if (AppUtility.isValidArrayList(alertMessageAL)) {
            // Only the first message's MboId is cleared and rescheduled, so every message in the
            // list is expected to share it.
            String mboId = alertMessageAL.get(0).mMboId;
            ArrayList<ContentValues> al = getCurrentAlerts(mboId);
            cancelAlerts(al);
            String[] selectionArgs = { mboId };
            mCustomAlertItemTable.deleteSelection("MboId", selectionArgs);
            mCustomAlertItemTable.insertAlerts(alertMessageAL);
            setAlertsFromAlertItemTable(mboId);
        }
    }
    
    
    /**
     * When setManualAlertPrefs is true, every row of the MboId is deleted; otherwise only the
     * guid's rows are. Alarms for all rows are cancelled either way, and the rows left untouched
     * get their alarms set again at the end.
     */
    public void addManualAlerts(ArrayList<CustomAlertMessage> alertMessageAL, String mboId,
            String guid, boolean setManualAlertPrefs) {
        
        if ( alertMessageAL != null && alertMessageAL.size() > 0) {
            
            ArrayList<ContentValues> al = getCurrentAlerts(mboId);
            cancelAlerts(al);
            
            if ( setManualAlertPrefs ) {
                mCustomAlertItemTable.deleteAlertRecords(mboId);
            }
            else {
                mCustomAlertItemTable.deleteAlertRecords(mboId, guid);
            }
            mCustomAlertItemTable.insertAlerts(alertMessageAL);
            setAlertsFromAlertItemTable(mboId);
        }
    }
    
    /**
     * Uses the same cancel, delete and reschedule order, so alarms for other guids of the MboId
     * are restored.
     */
    public void deleteManualAlerts(String mboId, String guid) {
        ArrayList<ContentValues> al = getCurrentAlerts(mboId);
        cancelAlerts(al);
        mCustomAlertItemTable.deleteAlertRecords(mboId, guid);
        setAlertsFromAlertItemTable(mboId);
    }
    
}
