/*
 * Mutable record shared between a component and its loader: the configuration, the current action
 * and values going in, and the loaded object, error and HTTP status code coming back.
 */
package com.lormeno.mobileapp.components.framework;

import android.content.ContentValues;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;

public class ComponentData
{
    public ConfigRESTComponent configDataComponent;
    public ConfigRESTAction configDataAction;
    /**
     * Holds the loaded result.
     */
    public Object dataObject;
    public ContentValues pageContentValues;
    public ConfigRESTRequestUrlArgs configDataRequestUrlArgs;
    public ContentValues componentContentValues;

    public BaseError error;
    public int responseStatusCode;


    public boolean isLoaded()
    {
        // True whenever no error was recorded, whatever the response status code is.
        return error == null;
    }


    @Override
    public String toString()
    {
        return "ComponentData{" +
                       "configDataComponent=" + configDataComponent +
                       ", configDataAction=" + configDataAction +
                       ", dataObject=" + dataObject +
                       ", pageContentValues=" + pageContentValues +
                       ", componentContentValues=" + componentContentValues +
                       ", error=" + error +
                       ", responseStatusCode=" + responseStatusCode +
                       '}';
    }
}
