package com.lormeno.mobileapp.dialogs;

import android.view.LayoutInflater;
import android.view.View;

import com.lormeno.mobileapp.activities.SmartModuleActivity;

/**
 *
 * This class is used for Alerts that get their data from the DB or the Activity.
 */
public class SmartAlertBase extends AlertBase {

    protected SmartModuleActivity mSmartActivity = null;

    //  By default this will be null unless it's assigned elsewhere
    protected View mAlertDlgView = null;
    protected LayoutInflater mInflater;

    /**
     * C/Tor
     * @param activity - Any Activity will work here, but it should be an activity with Smart Online DB access
     * @param dialog_layout_id - Any Alert XML Layout will work here
     * @param title_resource_id - Use -1 for no title
     * @param icon_resource_id - Use -1 for no icon
     */
    public SmartAlertBase(SmartModuleActivity activity, int dialog_layout_id, int title_resource_id, int icon_resource_id) {
        super(activity);


        mSmartActivity = activity;

        mInflater = mActivity.getLayoutInflater();

        // A layout id of 0 or less leaves mAlertDlgView null. Subclasses that call findViewById on
        // it need a real layout.
        if (0 < dialog_layout_id) {
            // Inflate the Alert's view and set it into the Builder
            mAlertDlgView = mInflater.inflate(dialog_layout_id, null);
            mBuilder.setView(mAlertDlgView);
        }

        // Any id of 0 or less is skipped, not just -1.
        if (0 < title_resource_id) {
            mBuilder.setTitle(title_resource_id); // set the actual title
        }

        if (0 < icon_resource_id) {
            mBuilder.setIcon(icon_resource_id);  // set the icon
        }

        // Everything given to the builder must be set above this line.
        mAlertDlg = mBuilder.create(); // make the final Alert
    }

}
