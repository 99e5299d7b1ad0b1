/*
 * Base for opt-in screens. setViewConfigData uses optInViewData from the module config. If that is
 * missing, it shows a spinner, registers a local broadcast receiver for this mboId and starts a
 * config download when the URL is valid. The receiver hides the spinner, saves the returned JSON
 * to module preferences, parses it and rebuilds the layout. Cancel and submit buttons and
 * overridden web URLs are passed to abstract methods that each subclass implements.
 */
package com.lormeno.mobileapp.views.optIn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.SmartCustomViewBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the base class for all types of opt-in views.
 */
public abstract class OptInView extends SmartCustomViewBase implements WebViewListener {
    /**
     * Listens for the downloaded config JSON for this mboId.
     */
    private BroadcastReceiver mDownloadedConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String jsonObjStr = intent.getStringExtra("service_result");
            // The spinner is hidden even when the result is empty.
            mSmartActivity.hideProgressSpinner();
            if (AppUtility.isValidString(jsonObjStr)) {
                // Saved before parsing, so a later onCreate can find it through
                // fetchConfigJsonDataForMboId.
                ModuleConfigJsonPrefs.getInstance(mSmartActivity).saveModuleConfigJsonString(mMboId, jsonObjStr);
                try {
                    JSONObject jo = new JSONObject(jsonObjStr);
                    mConfigData = new ConfigJsonDCMData(jo, false);
                    if (mConfigData.views != null) {
                        mViewData = mConfigData.views.optInViewData;
                        // If the new config has no optInViewData, this adds nothing.
                        buildViewLayout();
                    }
                } catch (JSONException e) {
                    DebugLog.e(e);
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // Runs on every pause and stops this fragment listening for download results.
        if (mDownloadedConfigReceiver != null) {
            LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mDownloadedConfigReceiver);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setViewConfigData() {
        if (mConfigData != null && mConfigData.views != null) {
            mViewData = mConfigData.views.optInViewData;
        }

        // if not the right json give it the broadcast receiver and download dcm json config again
        if (mViewData == null) {
            mSmartActivity.showProgressSpinner();

            // For example, mboId "abc" gives the action "download_module_config_jsonabc".
            IntentFilter filter = new IntentFilter("download_module_config_json" + mMboId);
            LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mDownloadedConfigReceiver, filter);

            // Without a valid URL no download is started and the spinner stays until a matching
            // broadcast arrives.
            if (AppUtility.isValidString(mConfigUrl)) {
                ConfigDownloadService.downloadConfigJson(mSmartActivity, mConfigUrl, mMboId);
            }
        }
    }

    @Override
    protected void buildViewLayout() {
        super.buildViewLayout();
        if (mView != null) {
            // Attached after the base builds the view, including rebuilds after a download, so URL
            // overrides reach onOverrideUrlLoading.
            mView.setWebViewListener(this);
        }
    }

    @Override
    protected void handleOnClick(ViewInterface component) {
        if (component != null) {
            ComponentConstants.ComponentType buttonType = getButtonType(component);
            switch (buttonType) {
                case btn_cancel:
                    handleCancel();
                    break;

                case btn_optin_submit:
                    handleOptInSubmit();
                    break;

                case ButtonImage:
                case ButtonText:
                    FragmentManager fm = mSmartActivity.getSupportFragmentManager();
                    // This screen is popped and any instructional fragment removed before the
                    // click is processed by the shared handler.
                    fm.popBackStackImmediate();
                    Fragment frag = fm.findFragmentByTag("InstructionalFragment");
                    if (frag != null) {
                        fm.beginTransaction().remove(frag).commit();
                    }
                    mButtonClickHandler.processClick(component, false);
                    break;

                default:
                    // handling implemented for specific button types only
                    break;
            }
        }
    }

    @Override
    public void onOverrideUrlLoading(String url) {
        handleOverridingUrl(url);
    }

    /**
     * Subclasses decide what cancel, submit and URL overrides do.
     */
    abstract void handleCancel();

    abstract void handleOptInSubmit();

    abstract void handleOverridingUrl(String url);
}
