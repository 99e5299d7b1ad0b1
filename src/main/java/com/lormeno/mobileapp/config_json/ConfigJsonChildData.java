/*
 * Extends the base-and-theme parsing with an optional app block target and an array of child
 * entries of this same type, so children can hold children of their own.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

public class ConfigJsonChildData extends ConfigBaseAndTheme
{

    public static final class ConfigJsonChildNames
    {
        public static final String appBlockTarget = "appBlockTarget";
    }

    public ConfigJsonAppBlockTargetData mAppBlockTarget = null;
    public ConfigJsonChildData[] mChildDataArr = null;


    public ConfigJsonChildData(JSONObject self, boolean saveJO)
    {
        super(self, saveJO);

        JSONObject appBlockTargetJO = self.optJSONObject(ConfigJsonChildNames.appBlockTarget);
        if(appBlockTargetJO != null)
            this.mAppBlockTarget = new ConfigJsonAppBlockTargetData(appBlockTargetJO, saveJO);
        // The children are gathered by ParseConfigDataUtils from this same object rather than from
        // a key read here.
        if(self != null)
            this.mChildDataArr = ParseConfigDataUtils.parseListViewChildren(self);
    }
}
//* End File: ConfigJsonChildData *//
