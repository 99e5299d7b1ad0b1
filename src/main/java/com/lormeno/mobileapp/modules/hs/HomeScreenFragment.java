/*
 * Builds the home screen's root view. On attach it picks the small or the regular home screen
 * config by the activity's aspect ratio. It also looks up the HomeScreenModule in
 * R.id.module_layout to act as the click listener. onCreateView then builds a HomeScreenCanvasView
 * from that config, gives the listener to its clickable children and returns the canvas as the
 * fragment's view, so onAttach must run first, as the fragment lifecycle ensures.
 */
package com.lormeno.mobileapp.modules.hs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class HomeScreenFragment extends ModuleViewBase
{
    /**
     * The hosting HomeScreenModule, or null if the lookup in onAttach failed or found no fragment.
     */
    private View.OnClickListener mHsClickListener;
    private ConfigJsonGeneralViewData mHomeScreenViewData;

    //*****************************************************************************************//
    //*****************************************************************************************//
    //************************************ CONSTRUCTORS ***************************************//
    //*****************************************************************************************//
    //*****************************************************************************************//

    public static HomeScreenFragment newInstance() {
        final HomeScreenFragment fragment = new HomeScreenFragment();
        return fragment;
    }

    /****************************************************
     * HomeScreenFragment Constructor
     ****************************************************/
    public HomeScreenFragment() {}

    //*****************************************************************************************//
    //*****************************************************************************************//
    //************************************ OVERRIDES ******************************************//
    //*****************************************************************************************//
    //*****************************************************************************************//

    /**
     * Override onAttach() in order to get the {mHomeScreenViewData} from the app config prefs.
     */
    @Override
    public void onAttach(Context context) {

        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "onAttach()", context, "---");
        super.onAttach(context);

        final AndroidAppConfigJsonData appData = AppConfigDataPrefs.getInstance(context).getAppConfigDataFromPrefs();

        // A ratio at or below 1.56 picks the small config when one exists. For example, 1.5 uses
        // the small config if it is set, while 1.78 always uses the regular one.
        if(mSmartActivity.mDeviceAspectRatio <= 1.56 && appData.homeScreenViewSmallConfigData != null) {
            mHomeScreenViewData = appData.homeScreenViewSmallConfigData;
        }
        else {
            mHomeScreenViewData = appData.homeScreenViewConfigData;
        }
        try {
            // A fragment of another type in module_layout throws ClassCastException, which is
            // caught and logged and leaves the listener null; an empty slot also gives null.
            mHsClickListener = (HomeScreenModule) getActivity().getSupportFragmentManager().findFragmentById(R.id.module_layout);
        }
        catch(Exception ex) {
            DebugLog.ex(ex);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "onCreateView()", inflater, container, savedInstanceState, "---");
        // The base result is not used; the canvas built below becomes the view.
        super.onCreateView(inflater, container, savedInstanceState);

        // A null background is passed, and sizes come from the global usable width and height.
        final HomeScreenCanvasView homeScreenCanvasView = new HomeScreenCanvasView(mSmartActivity, mSelectedMboId,
                mHomeScreenViewData, AppConstants.USABLE_WIDTH, AppConstants.USABLE_HEIGHT, null);
        // Listeners go on the canvas's children as they stand when this call runs.
        homeScreenCanvasView.setButtonListeners(mHsClickListener);

        return homeScreenCanvasView.getView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean isModuleRootFragment() {
        return true;
    }


}
