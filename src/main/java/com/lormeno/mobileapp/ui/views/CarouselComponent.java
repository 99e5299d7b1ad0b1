/*
 * Placeholder view that hosts a CarouselModule fragment. When it is given child config data inside
 * a SmartModuleActivity, it takes the link id, mboid and config URL from the block target. It then
 * gives itself a view id remembered per mboid and adds the fragment into that container.
 * Initialisation only tags the view with the carousel tag.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.carousel.CarouselModule;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Carousel component
 */
public class CarouselComponent extends ViewComponent {

    /*********************************
     * Constructors
     ********************************/
    public CarouselComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public CarouselComponent(Context context, String dataType, String mboid, int w, int h) {
        super(context, dataType, mboid, w, h);
    }

    public CarouselComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CarouselComponent(Context context, int positionX, int positionY, int w, int h) {
        super(context, positionX, positionY, w, h);
    }

    /********************************
     * Utility
     *******************************/
    @Override
    protected void updateComponentData(Object data) {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "updateComponentData()", data, "---");
        }

        // Both checks are required: the fragment manager comes from the activity, so any other
        // context, or any other data type, leaves the view untouched.
        if (data instanceof ConfigJsonChildData && mContext instanceof SmartModuleActivity) {

            FragmentManager fm;
            FragmentTransaction ft;

            SmartModuleActivity smartActivity = (SmartModuleActivity) mContext;

            mModuleLink = ((ConfigJsonChildData) data).mAppBlockTarget.id;
            // Overwrites the mboid passed to the constructor, so the container id below is looked
            // up under the target's mboid.
            mMboid = ((ConfigJsonChildData) data).mAppBlockTarget.mboid;

            String configUrl = ((ConfigJsonChildData) data).mAppBlockTarget.configurl;

            // Theme data for the Fragment
            double w = ((ConfigJsonChildData) data).theme.width;
            double h = ((ConfigJsonChildData) data).theme.height;

            // Get the container ID
            int containerId = SettingsPrefs.getCarouselModuleContainerId(mContext, mMboid);

            // If the container ID isn't set or isn't valid, create a new one
            if (containerId <= 0) {
                // The new id is saved in SettingsPrefs under this mboid, so the next load reuses
                // the same container id instead of generating another.
                containerId = AppUtility.getValidViewId(smartActivity);
                SettingsPrefs.setCarouselModuleContainerId(mContext, mMboid, containerId);
            }

            // Set the container ID
            setId(containerId);

            // The id is set even when the fragment is skipped. FragmentTransaction.add needs a
            // view with containerId in the activity's hierarchy to attach the fragment into.
            if (mModuleLink != null && mMboid != null && configUrl != null) {

                CarouselModule module = CarouselModule.newInstance(mModuleLink, mMboid, configUrl, w, h);

                if (DebugLog.isInDebugMode()) {
                    DebugLog.d("Container Id", containerId);
                }

                fm = smartActivity.getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.add(containerId, module);
                // commitAllowingStateLoss does not throw if the activity state was already saved,
                // but the transaction may then be lost when that state is restored.
                ft.commitAllowingStateLoss();
            }
        }
    }

    /********************************
     * Initialization
     *******************************/

    @Override
    protected void initializeComponent() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "initializeComponent()", "---");
        }

        // Overrides the superclass version without calling it, so setting the tag is the only
        // initialisation done here.
        setTag(ComponentConstants.CAROUSEL_FRAGMENT_TAG);
    }
}
