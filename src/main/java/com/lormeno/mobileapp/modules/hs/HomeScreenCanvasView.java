/*
 * Lays out the home screen's configured components on a canvas and wires their clicks. Children
 * are added by the base class from config data. When there are two or more, a width pass and then
 * a height pass close one-unit gaps by stretching a component to meet a later sibling.
 * setButtonListeners then gives one listener to the clickable children, skipping images and text
 * labels. The data-entry members of CanvasViewInterface are empty or return fixed values: null
 * content, no shareable fields and required fields always ready.
 */
package com.lormeno.mobileapp.modules.hs;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonSharableFieldData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.BaseAbstractView;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * HomeScreenCanvasView - Subclass of {BaseAbstractView}
 * that will display all the View components of the Home Screen Module.
 *
 */
public class HomeScreenCanvasView extends BaseAbstractView implements CanvasViewInterface {

    private ConfigJsonGeneralViewData mHomeScreenViewData;
    /**
     * The largest gap the compensation passes close. Positions are integers and the gap must also
     * be above zero, so only a gap of exactly 1 qualifies.
     */
    private static final int MARGIN_OF_ERROR = 1;

    //*****************************************************************************************//
    //*****************************************************************************************//
    //************************************ CONSTRUCTORS ***************************************//
    //*****************************************************************************************//
    //*****************************************************************************************//

    /****************************************************************************
     * CUSTOM VIEW CONSTRUCTOR
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param mBoId - The MboId (configuration type) of the view to be built
     * @param generalViewData  - Abstract Type represents any type of view we can apply using
     *                               the Canvas multi-tenant architecture.
     * @param usableWidth - The usable width of the view
     * @param usableHeight - The usable height of the view
     * @param viewBackground - The background of the view
     *****************************************************************************/
    public HomeScreenCanvasView(final Context context,
                                final String mBoId,
                                final ConfigJsonGeneralViewData generalViewData,
                                final int usableWidth,
                                final int usableHeight,
                                final Drawable viewBackground) {

        super(context, mBoId, generalViewData, usableWidth, usableHeight, viewBackground);
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "HomeScreenCanvasView()", context, generalViewData, usableWidth, usableHeight, viewBackground, "---");

        mContext = context;
        mHomeScreenViewData = generalViewData;

        // Updated LayoutParams
        final RelativeLayout.LayoutParams rLayoutParams =
                new RelativeLayout.LayoutParams(AppConstants.USABLE_WIDTH, AppConstants.USABLE_HEIGHT);

        // Sized from the global USABLE_WIDTH and USABLE_HEIGHT constants, not from the usableWidth
        // and usableHeight arguments passed to this constructor.
        setLayoutParams(rLayoutParams);
    }

    @Override
    protected void addChildViews(final ConfigJsonChildData[] childDataArray) {
        // Inherited flag, set before delegating so it is already true while the base class adds
        // the children.
        isHomeScreen = true;
        super.addChildViews(childDataArray);
        DebugLog.d("childCount="+getChildCount());

        // Compensate for minor layout errors
        if(getChildCount() > 1) {
            // A single child has no later sibling to compare with, so the passes run only for two
            // or more. Widths are corrected before heights, each pass going over the full child
            // list.
            compensateForXError(AppConstants.USABLE_WIDTH);
            compensateForYError(AppConstants.USABLE_HEIGHT);
        }
    }

    //*****************************************************************************************//
    //*****************************************************************************************//
    //*********************************** PRIVATE METHODS *************************************//
    //*****************************************************************************************//
    //*****************************************************************************************//

    private void compensateForXError(final int usableWidth) {
        // Each component narrower than the usable width is compared with every child after it in
        // child order. When a later child's left edge sits exactly one unit past this component's
        // right edge, the width grows by that gap. Example: a component at x=0 with width 99 and a
        // later one at x=100 gives error 1, so the width becomes 100, while a later one at x=102
        // gives 3 and is left alone.
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "compensateForXError()", usableWidth, "---");

        final int childCount = this.getChildCount();
        for(int i=0; i<childCount; i++) {
            final View frntComp = getChildAt(i);
            if(frntComp instanceof ViewInterface) {
                final ViewInterface currentComponent = (ViewInterface) frntComp;
                // Computed once before the inner loop, so each later child that matches adds its
                // gap to the width again.
                final int rightEdgePosition = currentComponent.getPositionX() + currentComponent.getComponentWidth();
                // Components already as wide as the usable width are not stretched.
                if(currentComponent.getComponentWidth() < usableWidth) {
                    for(int j=i+1; j < childCount; j++) {
                        final View rearComp = getChildAt(j);
                        if(rearComp instanceof ViewInterface) {
                            final ViewInterface currentComponent2 = (ViewInterface) rearComp;
                            final int actualError = currentComponent2.getPositionX() - rightEdgePosition;
                            // Zero or negative gaps mean the components touch or overlap, so they
                            // are left unchanged.
                            if(actualError <= MARGIN_OF_ERROR && actualError > 0) {
                                currentComponent.setComponentWidth(currentComponent.getComponentWidth() + actualError);
                            }
                        }
                    }
                }
            }
        }
    }

    private void compensateForYError(final int usableHeight) {
        // The same pass on the vertical axis. A component shorter than the usable height grows
        // when a later child's top sits exactly one unit below its bottom edge; for example y=0
        // with height 49 and a later child at y=50 gives height 50.
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "compensateForYError()", usableHeight, "---");

        final int childCount = this.getChildCount();
        for(int i=0; i<childCount; i++) {
            final View frntComp = getChildAt(i);
            if(frntComp instanceof ViewInterface) {
                final ViewInterface currentComponent = (ViewInterface) frntComp;
                final int bottomEdgePosition = currentComponent.getPositionY() + currentComponent.getComponentHeight();
                if(currentComponent.getComponentHeight() < usableHeight) {
                    for(int j=i+1; j < childCount; j++) {
                        final View rearComp = getChildAt(j);
                        if(rearComp instanceof ViewInterface) {
                            final ViewInterface currentComponent2 = (ViewInterface) rearComp;
                            final int actualError = currentComponent2.getPositionY() - bottomEdgePosition;
                            if(actualError <= MARGIN_OF_ERROR && actualError > 0) {
                                currentComponent.setComponentHeight(currentComponent.getComponentHeight() + actualError);
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public View getView() {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "getView()", "---");
        // Returns the canvas itself, which HomeScreenFragment uses as its root view.
        return this;
    }

    @Override
    public void setDefaultValues(String dataTableGuid) {}

    @Override
    public void setData(ConfigJsonChildData dataObj) {}

    @Override
    public void setContentValues(ContentValues contentVals, boolean isRefresh) {}

    @Override
    public ContentValues getContentValues() {
        // Null because this view keeps no content values, so callers must cope with a null result;
        // the column lookup below returns null for the same reason.
        return null;
    }

    @Override
    public String getContentValueByColumn(String columnName) {
        return null;
    }

    @Override
    public boolean containsShareableFields(ConfigJsonSharableFieldData sharedFieldData) {
        return false;
    }

    @Override
    public boolean requiredFieldsReady() {
        // Always true, so nothing on the home screen waits on required input.
        return true;
    }

    @Override
    public RelativeLayout getChildContainer() {
        // No separate container is used: null is returned and the components are direct children
        // of this layout.
        return null;
    }

    @Override
    public void setButtonListeners(final OnClickListener onClickListener) {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "setButtonListeners()", onClickListener, "---");

        // Type names are compared without regard to case, and children of either type get no
        // listener.
        final String IMAGE_TYPE = "Image";
        final String TEXT_LABEL_TYPE = "TextLabel";
        final int childCount = this.getChildCount();

        for(int i=0; i<childCount; i++) {
            final View rearComp = getChildAt(i);
            // The loop stops at the first child that is not a ViewInterface, so no child after it
            // gets a listener either.
            if(!(rearComp instanceof ViewInterface)) {
                break;
            }

            final ViewInterface currentComp = (ViewInterface) rearComp;
            DebugLog.d(currentComp);

            String dataType = currentComp.getDataType();
            // Do not mark text labels and images as clickable
            if(!dataType.equalsIgnoreCase(IMAGE_TYPE) && !dataType.equalsIgnoreCase(TEXT_LABEL_TYPE)) {
                // Every other child gets this same listener, so HomeScreenModule.onClick tells the
                // components apart by the view it receives.
                currentComp.setOnClickListener(onClickListener);
            }
        }
    }

    @Override
    public void clearContentValues() {
        // Only logs in debug mode; there is no stored content to clear or reset.
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "clearContentValues()", "---");
        }
    }

    @Override
    public void resetContentValues() {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "resetContentValues()", "---");
        }
    }

}
