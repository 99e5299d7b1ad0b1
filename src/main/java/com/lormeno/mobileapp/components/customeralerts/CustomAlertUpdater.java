/*
 * Turns one CustomAlertMessage into an Intent aimed at CustomAlertNotifyService, then schedules it
 * once at the trigger time or cancels it, using SmartUpdater's methods. The intent carries the
 * alert id, MboId, guid, message text and icon as extras. The alert id is also added as a
 * category, so cancelling works by rebuilding the same intent from the same stored values.
 */
package com.lormeno.mobileapp.components.customeralerts;

import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;
import com.lormeno.mobileapp.updaters.SmartUpdater;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CustomAlertUpdater extends SmartUpdater {

    public static final String KEY_ALERT_ID = "key_alert_id";
    public static final String KEY_ALERT_TITLE = "key_alert_title";
    public static final String KEY_ALERT_MSG = "key_alert_msg";
    public static final String KEY_ALERT_MBOID = "key_alert_mboid";
    public static final String KEY_ALERT_GUID = "key_alert_guid";
    public static final String KEY_ALERT_ICON = "key_alert_icon";
    /**
     * Resource id of the notification icon, sent as an extra with each alert.
     */
    public static final int DEF_ALERT_ICON = R.drawable.ic_alert_on;

    private Intent mAlertIntent = null;
    private long mAlarmTimeMillis = 0;


    public CustomAlertUpdater(Context context, CustomAlertMessage alertMsg) {
        super(context);
        
        // The trigger time is held in epoch seconds, so it is multiplied by 1000 to compare with
        // System.currentTimeMillis.
        mAlarmTimeMillis = 1000L * alertMsg.mTriggerTimeSecs;

        mAlertIntent = new Intent(mContext, CustomAlertNotifyService.class);
        // Extras are ignored by Intent.filterEquals, so the category (for example "42" for alert
        // id 42) is what keeps each alert's intent distinct.
        mAlertIntent = mAlertIntent.addCategory("" + alertMsg.mAlertId);
        mAlertIntent.putExtra("service_request", "set_alert_notification");
        mAlertIntent.putExtra(CustomAlertUpdater.KEY_ALERT_ID, alertMsg.mAlertId);
        mAlertIntent.putExtra(CustomAlertUpdater.KEY_ALERT_MBOID, alertMsg.mMboId);
        mAlertIntent.putExtra(CustomAlertUpdater.KEY_ALERT_GUID, alertMsg.mGuid);

        // The formatted message fills both the title and the body.
        mAlertIntent.putExtra(CustomAlertUpdater.KEY_ALERT_TITLE, alertMsg.mFormattedMsg);
        mAlertIntent.putExtra(CustomAlertUpdater.KEY_ALERT_MSG, alertMsg.mFormattedMsg);
        mAlertIntent.putExtra(CustomAlertUpdater.KEY_ALERT_ICON, CustomAlertUpdater.DEF_ALERT_ICON);

        DebugLog.d("CustomAlertUpdater: msg=" + alertMsg.mFormattedMsg + ", alertId=" + mAlertIntent.getIntExtra(CustomAlertUpdater.KEY_ALERT_ID, -1));

    }

    /**
     * Schedules only trigger times still in the future; a time at or before now is logged and
     * dropped. gapSec is used only for logging.
     */
    void setCustomAlert() {
        long nowMillis = System.currentTimeMillis();
        long gapSec = (mAlarmTimeMillis - nowMillis)/1000;
        DebugLog.d("setCustomAlert: gapSec=" + gapSec + ", alertId=" + mAlertIntent.getIntExtra(CustomAlertUpdater.KEY_ALERT_ID, -1));
        DebugLog.d("setCustomAlert: mAlartmTimeMillis=" + mAlarmTimeMillis + ", nowMillis=" + nowMillis);
        
        if (nowMillis < mAlarmTimeMillis) {
            setOneTimeUpdater(mAlertIntent, mAlarmTimeMillis);
        } else {
            DebugLog.d("setCustomAlert: Ignored");
        }
    }
    
    /**
     * Cancels the alarm by passing an intent built in the same way as the one used when it was
     * set.
     */
    public void cancelCustomAlert() {
        DebugLog.d("cancelCustomAlert: alertId=" + mAlertIntent.getIntExtra(CustomAlertUpdater.KEY_ALERT_ID, -1));
        cancelUpdater(mAlertIntent);
    }
}
