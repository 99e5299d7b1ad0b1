/*
 * Component that shows a single record. When loaded data arrives as a JSON-object mapping it is
 * pushed into the canvas view, and a failed load is passed to dataLoadError.
 */
package com.lormeno.mobileapp.components.framework;

import android.os.Bundle;

import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 *
 * - Fragment is the controller for the UI.
 * - CanvasView is the actual UI View.
 *
 */
public class DetailComponent extends BaseComponent {

    public DetailComponent(){ }

    /**
     * Creates the component with an empty argument bundle.
     */
    public static Component newInstance() {
        DebugLog.method(7);
        Bundle args = new Bundle();
        DebugLog.d(args);

        Component component = new DetailComponent();
        component.setArguments(args);
        return component;
    }

    @Override
    protected void bindData(ComponentData data) {
        DebugLog.method(7, data);
        mComponentData = data;
        if (ComponentUtilities.isSuccessfulTransaction(mComponentData)) {
            if(mComponentData.dataObject instanceof RESTHttpResponseFromJsonObject) {
                mItemMapper = (RESTHttpResponseFromJsonObject) mComponentData.dataObject;
                DebugLog.d(mItemMapper);
                if ((mCanvasView != null) && (mItemMapper != null)) {
                    mCanvasView.setValues(mItemMapper);
                }
            }
        } else {
            dataLoadError();
        }
    }

    /**
     * Reset and clear do nothing for this component.
     */
    @Override
    public void reset(){

    }

    @Override
    public void clear(){

    }
}
