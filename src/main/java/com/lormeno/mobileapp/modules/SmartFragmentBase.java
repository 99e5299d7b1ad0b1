package com.lormeno.mobileapp.modules;

import android.content.Context;
import android.os.Bundle;

import com.lormeno.mobileapp.SmartApplication;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.fragments.SmartFragmentConstants;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;

import org.json.JSONObject;

/**
 * Base of the module Fragments that work on one configured module: the module's entry in the
 * app configuration (the one ModuleLoader is loading, or the one the arguments name by mboId),
 * its downloaded configuration JSON and the item selected in it.
 */
public abstract class SmartFragmentBase extends FragmentBase {

    protected ConfigJsonModuleData mModuleConfigData;
    protected JSONObject mModuleConfigJO;
    protected ConfigJsonDCMData mConfigJsonData;
    protected ConfigJsonGeneralData mGeneralConfigJsonData;

    protected SmartApplication mSmartApplication;

    /** Runs the taps on the module's buttons */
    protected FlexButtonHandler mButtonClickHandler;

    protected String mSelectedMboId;
    protected String mSelectedItemGuid;
    protected String mClassificationId;
    protected String mContentUrl;

    /** Reads the module's configuration as the Fragment attaches, before the subclasses' onCreate. */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mSmartApplication = (SmartApplication) context.getApplicationContext();

        Bundle args = getArguments();
        if (args != null) {
            mSelectedMboId = args.getString(SmartFragmentConstants.KEY_MBOID);
            mSelectedItemGuid = args.getString(SmartFragmentConstants.KEY_GUID);
            mClassificationId = args.getString(SmartFragmentConstants.KEY_CLASSIFICATION_ID);
            mContentUrl = args.getString(SmartFragmentConstants.KEY_CONTENT_URL);
        }

        AppConfigDataPrefs appConfigDataPrefs = AppConfigDataPrefs.getInstance(context);
        if (AppUtility.isValidString(mSelectedMboId)) {
            mModuleConfigData = appConfigDataPrefs.getModuleConfigDataFromPrefs(mSelectedMboId);
        }
        if (mModuleConfigData == null) {
            mModuleConfigData = appConfigDataPrefs.getModuleDataFromSharedPrefs();
        }
        if (mModuleConfigData != null && !AppUtility.isValidString(mSelectedMboId)) {
            mSelectedMboId = mModuleConfigData.mboId;
        }

        if (AppUtility.isValidString(mSelectedMboId) && mModuleConfigJsonPrefs != null) {
            mModuleConfigJO = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mSelectedMboId);
        }
        if (mModuleConfigJO != null) {
            mConfigJsonData = new ConfigJsonDCMData(mModuleConfigJO, false);
            mGeneralConfigJsonData = mConfigJsonData.generalData;
        }
        if (mSmartActivity != null) {
            mButtonClickHandler = new FlexButtonHandler(mSmartActivity, mSelectedMboId, mClassificationId, mConfigJsonData);
        }
    }

    /** @return the id of the module this Fragment shows, null when it has none */
    public String getModuleId() {
        return (mModuleConfigData != null) ? mModuleConfigData.id : null;
    }

    public void setSelectedItemGuid(String guid) {
        mSelectedItemGuid = guid;
    }

    public void resetSelectedItemGuid() {
        mSelectedItemGuid = null;
    }
}
