/*
 * Input form for the registration module, plus the handling of the server reply.
 * onRegistrationSubmit disables the submit item, shows the spinner, collects the form values and
 * uploads them. uploadFinished shows the server message and saves the returned GUID to the
 * RegistrationPrefs file under MUG. It then writes the form values into the module's list table.
 * After that it either pops the back stack or loads the default landing module through
 * ModuleLoader, whose completion callback here launches that module. onStart and onStop set and
 * clear the registration-started flag in UpIconWrapper.
 */
package com.lormeno.mobileapp.modules.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.fragments.SmartInputViewFragment;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.analytics.AnalyticsAgent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFragment extends SmartInputViewFragment implements OnModuleLoaderStateChange {
    private static final String TAG = RegistrationFragment.class.getSimpleName();

    public static final String SYSID = "sysid";

    /**
     * Kept from the last submit so the reply handler can re-enable it; before any submit it is
     * null and both enable and disable do nothing.
     */
    private MenuItem mSubmitMenuItem;

    public static RegistrationFragment newInstance(String moduleConfigId, String guid) {

        RegistrationFragment mySelf = new RegistrationFragment();

        Bundle bundle = new Bundle();
        bundle.putString("key_mboId", moduleConfigId);
        bundle.putString("key_guid", guid);

        mySelf.setArguments(bundle);

        return mySelf;
    }

    @Override
    public void onStart() {
        UpIconWrapper.setRegistrationModuleStarted(true);

        super.onStart();
    }

    @Override
    public void onStop() {
        UpIconWrapper.setRegistrationModuleStarted(false);

        super.onStop();
    }

    @Override
    public void prepareContentValues(String mboId, String dataTableGuid)
    {
        String guid = dataTableGuid;
        // With no guid there is no stored registration to load, so the detail values are cleared
        // instead of being loaded by the base class for a guid.
        if (guid == null)
            mDetailViewContentValues = null;
        else
            super.prepareContentValues(mboId, guid);
    }

    private void disableSubmitMenuItem() {
        if (mSubmitMenuItem != null) {
            mSubmitMenuItem.setEnabled(false);
        }
    }

    private void enableSubmitMenuItem() {
        if (mSubmitMenuItem != null) {
            mSubmitMenuItem.setEnabled(true);
        }
    }

    @Override
    protected void uploadFinished(JSONObject jsonObj) {
        DebugLog.method(7, jsonObj);

        // Everything below, re-enabling the submit item included, runs only for a non-null reply.
        if (jsonObj != null)
        {
            try {
                String resMessage = jsonObj.optString("MESSAGE");
                // A non-empty MESSAGE is shown as it is. Otherwise a STATUS of "Success" gives the
                // completion text, and any other status gives the failure text. optString returns
                // an empty string for an absent key.
                if (resMessage != null && resMessage.length() > 0)
                    outputResponseMessage(resMessage);
                else if ("Success".equals(jsonObj.optString("STATUS")))
                    outputResponseMessage("Registration Complete");
                else
                    outputResponseMessage("Failed to upload data to the server.");

                // getString throws JSONException when GUID is absent. That skips saving, storing
                // and navigation and goes to the catch, but the submit item is still re-enabled
                // afterwards.
                String guid = jsonObj.getString("GUID");

                //Add it to the shared preferences
                saveMUGToPreferences(guid);

                if (guid != null) {
                    Log.d(TAG, "uploadFinished: guid=" + guid);
                    storeRegistrationData(guid);
                }
                else
                    storeRegistrationData(null);


                // Load the default landing page or pop the back stack
                Log.d(TAG, "Backstack count: " + mSmartActivity.getSupportFragmentManager().getBackStackEntryCount());
                FragmentManager fm = mSmartActivity.getSupportFragmentManager();
                // With more than one back stack entry there is a screen to return to. Otherwise
                // the default landing module is loaded, and because this fragment is the listener,
                // onModuleLoaderComplete launches it.
                if(fm.getBackStackEntryCount() > 1)
                {
                    fm.popBackStackImmediate();
                }
                else {
                    String defaultLandingId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);
                    ModuleLoader moduleLoader = new ModuleLoader(mSmartActivity);
                    moduleLoader.setStateChangeListener(this);
                    moduleLoader.start(defaultLandingId, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            enableSubmitMenuItem();
        }

    }

    /**
     * Overwrites any earlier MUG value in the private RegistrationPrefs file; apply writes to disk
     * asynchronously.
     */
    private void saveMUGToPreferences(String guid){
        SharedPreferences prefs = mSmartActivity.getSharedPreferences("RegistrationPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("MUG", guid);
        prefEditor.apply();
    }

    @Override
    public void uploadData(String guid)
    {
        super.uploadData(guid);
    }

    @Override
    protected void outputResponseMessage(String message)
    {
        super.outputResponseMessage(message);
    }

    public void onRegistrationSubmit(MenuItem item, String guid) {
        DebugLog.method(7, item, guid);

        mSubmitMenuItem = item;

        // Disabled before the upload so the submit can't be sent twice. An empty form re-enables
        // it below, and a non-null reply re-enables it in uploadFinished.
        disableSubmitMenuItem();

        //Show the busy spinner
        mSmartActivity.showProgressSpinner();

        // getViewData fills mInputValues; when it stays null nothing is uploaded and the item is
        // enabled again.
        getViewData();
        if (mInputValues != null)
        {
            Log.d(TAG, "onRegistrationSubmit: guid=" + guid);
                // A null or empty guid is sent as an empty string.
                if(TextUtils.isEmpty(guid))
                    uploadData("");
                else    uploadData(guid);
        } else {
            enableSubmitMenuItem();
        }
    }

    private void storeRegistrationData(String guid) {

        // Also runs for a null guid: the event is logged, the selected guid is cleared and the
        // timestamp added, but no row is written.
        AnalyticsAgent.logDataEvent(getContext().getApplicationContext(), "Registration", SYSID, guid);

        // Update the selected guid so the values can be updated if the registration module is reopened
        setSelectedItemGuid(guid);

        // Add the update timestamp
        mInputValues.put("update_time_millis", Long.toString(System.currentTimeMillis()));

        // If the guid has been set then store the registration data
        if (guid != null)
        {
            // The guid goes into the values before the lookup so that an inserted row carries it,
            // and an updated row keeps the same key.
            mInputValues.put("guid", guid);

            // Store the registration data in the table
            ListDataTable registrationTable = new ListDataTable(mSmartActivity, mSelectedMboId);
            if (registrationTable.containsItem(guid))
            {
                // Update the existing row
                registrationTable.updateRow(mInputValues, "guid", guid);
                Log.d(TAG, "storeRegistrationData: update: values=" + mInputValues.toString());
            }
            else
            {
                // Insert a new row
                registrationTable.insertRow(mInputValues);
                Log.d(TAG, "storeRegistrationData: new: values=" + mInputValues.toString());
            }
        }
        else
            Log.d(TAG, "storeRegistrationData: Could not store registration data");
    }

    /**
     * The intermediate loader stages need no handling here; only completion and error act.
     */
    @Override
    public void onModuleLoaderStart() {

    }

    @Override
    public void onModulePermissionsGranted() {

    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigData) {

    }

    @Override
    public void onModuleContentTableReady() {

    }

    @Override
    public void onModuleContentReady() {

    }

    @Override
    public void onModuleLoaderComplete(Fragment fragment) {
        // Shows the default landing module that uploadFinished asked ModuleLoader to load.
        mSmartActivity.launchModuleContainer(fragment, false);
    }

    @Override
    public void onModuleLoaderError(int moduleLoaderErrorCode) {
        // The code is logged for every error; only the permission case below also shows a toast to
        // the user.
        String errorMsg = ModuleLoader.getMsgString(moduleLoaderErrorCode);
        DebugLog.d("errorMsg=" + errorMsg);
        switch (moduleLoaderErrorCode) {
            // Permissions not granted
            case 14:
                PermissionUtils.toastPermissionNotGranted(mSmartActivity);
                break;
            default:
                break;
        }
    }
}
