/*
 * Holds one alert's values, built either from a table row keyed by column name or from separate
 * arguments, and passed to CustomAlertUpdater to schedule or cancel that alert.
 */
package com.lormeno.mobileapp.components.customeralerts;

import android.content.ContentValues;
import android.util.Log;

public class CustomAlertMessage {

    private static final String TAG = CustomAlertMessage.class.getSimpleName();
    
    public int mAlertId = 0;
    public String mMboId = null;
    public String mGuid = null;
    public long mTriggerTimeSecs = 0;
    public String mFormattedMsg = null;
    
    /**
     * getAsLong and getAsInteger return null for a missing key, and unboxing that null into the
     * primitive fields throws NullPointerException. The row must therefore carry DateTimeField and
     * AndroidAlertId. The guid is read from the SysId column.
     */
    public CustomAlertMessage(ContentValues alertValues) {
        mMboId = alertValues.getAsString("MboId");
        mGuid = alertValues.getAsString("SysId");
        mTriggerTimeSecs = alertValues.getAsLong("DateTimeField");
        mFormattedMsg = alertValues.getAsString("FormattedMessage");
        mAlertId = alertValues.getAsInteger("AndroidAlertId");
    }
    
    public CustomAlertMessage(String mboId, String guid, String formattedMsg, long triggerTimeSecs, 
            int alertId) {
        
        mMboId = mboId;
        mGuid = guid;
        mTriggerTimeSecs = triggerTimeSecs;
        mFormattedMsg = formattedMsg;
        mAlertId = alertId;
    }
    
    public void logd() {
        Log.d(TAG, "logd: mMboId=" + mMboId + ", mGuid=" + mGuid + ", mAlarmTimeSecs=" 
                + mTriggerTimeSecs + ", mFormattedMsg=" + mFormattedMsg + ", mAlertId=" + mAlertId);
    }
}
