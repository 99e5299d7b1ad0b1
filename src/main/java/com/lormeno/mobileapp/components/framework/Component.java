/*
 * Contract between the page framework and its components: configuration and loading, bus event
 * handling, spinner and empty-view toggling, click actions, and access to the component's field
 * values and canvas.
 */
package com.lormeno.mobileapp.components.framework;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.ui.views.ComponentConstants;

public interface Component
{
    /**
     * Loader ids; BaseComponent handles results only for DATA_LOADER.
     */
    int DATA_LOADER = 0;
    int PAGE_LOADER = 1;


    void loadData();


    void onEventMainThread(ComponentEvent event);


    void setArguments(Bundle arguments);


    void setConfiguration(ConfigRESTComponent configDataComponent);


    Fragment getFragment();


    Activity getActivity();


    void startLoading();


    void stopLoading();


    void showEmptyView();


    void showComponentView();


    String getComponentId();


    /**
     * BaseComponent substitutes the configured triggers when null triggers are passed.
     */
    void performClickAction(ComponentConstants.ComponentType  buttonLable, ConfigRESTActionTriggers triggers);


    ContentValues getContentValues();

    ContentValues getArgumentContentValues();

    View getCanvas();


    void reset();


    void processDeleteAction();
}
