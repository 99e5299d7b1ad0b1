/*
 * Reads a gesture's page target from the nested "click" object of the given JSON and stores it in
 * mPageId with the "page_" prefix added. Any failure while reading is logged, and mPageId then
 * stays null.
 */
package com.lormeno.mobileapp.config_json;

import android.text.TextUtils;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public class ConfigJsonGestureData extends ConfigDataBaseCls {

    /**
     * Package-private, so only code in this package can build one. Example:
     * {"click":{"page_id":"42"}} gives "page_42". A missing or empty page_id gives "" with no
     * prefix.
     */
    ConfigJsonGestureData(JSONObject transitionJO, boolean saveJO) {
        super(transitionJO, saveJO);
        try {
            // getJSONObject throws when "click" is missing or is not an object; the catch below
            // logs it and mPageId keeps its null default.
            mPageId = transitionJO.getJSONObject(ConfigJsonGestureNames.click).optString(ConfigJsonGestureNames.pageId, "");
            if (!TextUtils.isEmpty(mPageId)) {
                mPageId = ConfigJsonGestureNames.pageIdStart + mPageId;
            }
        }
        catch (Exception ex) {
            DebugLog.ex(ex);
        }

    }

    public String mPageId;


    public static final class ConfigJsonGestureNames {
        public static final String click        = "click";
        public static final String pageId       = "page_id";
        static final String pageIdStart  = "page_";

    }
}
