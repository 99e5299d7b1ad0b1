/*
 * Parses the common element settings of a config block from one JSON object into public fields.
 * Nested sections (class options, date range, transition, gestures) are built into their own data
 * objects only when their keys exist, and a parse error in one of them is logged without stopping
 * the rest. Scalar values are read with the org.json opt getters, so missing keys yield empty
 * strings, false or zero, except preventDelete, which defaults to true. The REST mapping is turned
 * into a JSON path before it is stored.
 */
package com.lormeno.mobileapp.config_json;

import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTHttpUtils;
import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonBaseData extends ConfigDataBaseCls
{

    public static final class ConfigJsonBaseNames
    {
        public static final String blockname   = "blockname";
        public static final String code        = "code";
        public static final String col_name    = "col_name";
        public static final String datatype    = "datatype";
        public static final String default_value = "default_value";
        public static final String delimiter   = "delimiter";
        public static final String displaydatatype = "displaydatatype";
        public static final String displayText = "displayText";
        public static final String displayTextSelected = "displayTextSelected";
        public static final String elemcontext = "elemcontext";
        public static final String elemid      = "elemid";
        public static final String elId      = "elID";
        public static final String formatDateTime   = "formatDateTime";
        public static final String hasPageControl   = "hasPageControl";
        public static final String id              = "id";
        public static final String iconAndroid  = "iconDefaultAndroid";
        public static final String stateIcon           = "bStateIcon";
        public static final String style           = "style";
        public static final String useIcon        = "bUseIcon";
        public static final String iconIOS  = "iconDefaultIOS";
        public static final String isRequired  = "isRequired";
        public static final String itemCount = "itemCount";
        public static final String itemName = "itemName";
        public static final String jumioFieldKey = "jumioFieldKey";
        public static final String keyboardType = "keyboardType";
        public static final String label = "label";
        public static final String mapping         = "mapping";
        public static final String pageid          = "pageid";
        public static final String pageDelay       = "pageDelay";
        public static final String placeholderText = "placeholderText";
        public static final String preventDelete = "preventDelete";
        public static final String rest_body_key  = "rest_body_key";
        public static final String rest_mapping  = "rest_mapping";
        public static final String rowid          = "rowid";
        public static final String rootNodeId     = "rootNodeId";
        public static final String classOptions     = "classOptions";
        public static final String dateRange        = "dateRange";
        public static final String transition       = "transition";
        public static final String gestures       = "gestures";
	}

    /**
     * The string fields start null, but the constructor sets every one through optString, so after
     * construction a missing key shows up as an empty string.
     */
    public String mBlockName   = null;
    public String mCode        = null;
    public String mColName    = null;
    public String mDataType    = null;
    public String mDefaultValue = null;
    public String mDelimiter   = null;
    public String mDisplayDataType = null;
    public String mDisplayText = null;
    public String mDisplayTextSelected = null;
    public String mElemContext = null;
    public String mElemId      = null;
    public String mElID         = null;
    public String mFormatDateTime = null;
    public boolean mHasPageControl = false;
    public String mId          = null;
    public String mIconDefaultAndroid = null;
    public boolean mStateIcon    = false;
    public String mStyle          = null;
    public boolean mUseIcon    = false;
    public String mIconDefaultIOS = null;
    public boolean mIsRequired      = false;
    /**
     * The integer fields use optInt, which returns 0 for a missing key or for a value that cannot
     * be read as a number.
     */
    public int mItemCount        = 0;
    public String mItemName      = null;
    public String mJumioFieldKey = null;
    /**
     * Parsed from the keyboardType string; it is 0 when the value is missing or is not a whole
     * number.
     */
    public int mKeyboardTypeInt   = 0;
    public String mLabel = null;
    public String mMapping     = null;
    public String mPageId      = null;
    public int mPageDelay      = 0;
    public String mPlaceholderText = null;
    /**
     * Defaults to true, which matches the fallback passed to optBoolean in the constructor.
     */
    public boolean mPreventDelete = true;
    public String mRestBodyKey = null;
    public String mRestMapping = null;
    public String mRootNodeID = null;
    public int mRowId = 0;
    /**
     * The raw classOptions array, kept alongside its parsed form; both stay null when the key is
     * absent or its value is not an array.
     */
    public JSONArray mClassOptionsJSONArray;
    /**
     * This field and the nested-section fields below stay null unless their key is present and
     * parses.
     */
    public ConfigJsonClassOptionsData mClassOptionsData;
    public ConfigJsonDateRangeData mDateRange;
    public ConfigJsonTransitionData mTransition;
    public ConfigJsonGestureData mGestureData;




    public ConfigJsonBaseData(JSONObject self, boolean saveJO)
    {
        super(self, saveJO);

        // getJSONArray throws when classOptions is present but not an array; the exception is
        // logged and both class-option fields stay null.
        if (self.has(ConfigJsonBaseNames.classOptions) == true)
        {
            try
            {
                mClassOptionsJSONArray = self.getJSONArray(ConfigJsonBaseNames.classOptions);
                mClassOptionsData = new ConfigJsonClassOptionsData(mClassOptionsJSONArray);
            }
            catch (JSONException e)
            {
                DebugLog.ex(e);
            }
        }

        // The date range is only built when the key exists; its value is fetched with
        // optJSONObject, which gives null for a value that is not an object.
        if (self.has(ConfigJsonBaseNames.dateRange) == true)
            mDateRange = new ConfigJsonDateRangeData(self.optJSONObject(ConfigJsonBaseNames.dateRange));

        this.mBlockName = self.optString(ConfigJsonBaseNames.blockname);
        this.mCode = self.optString(ConfigJsonBaseNames.code);
        this.mColName = self.optString(ConfigJsonBaseNames.col_name);
        this.mDataType = self.optString(ConfigJsonBaseNames.datatype);
        this.mDefaultValue = self.optString(ConfigJsonBaseNames.default_value);
        this.mDelimiter = self.optString(ConfigJsonBaseNames.delimiter);
        this.mDisplayDataType = self.optString(ConfigJsonBaseNames.displaydatatype);
        this.mDisplayText = self.optString(ConfigJsonBaseNames.displayText);
        this.mDisplayTextSelected = self.optString(ConfigJsonBaseNames.displayTextSelected);
        this.mElemContext = self.optString(ConfigJsonBaseNames.elemcontext);
        this.mElemId = self.optString(ConfigJsonBaseNames.elemid);
        this.mElID = self.optString(ConfigJsonBaseNames.elId);
        this.mFormatDateTime = self.optString(ConfigJsonBaseNames.formatDateTime);
        this.mHasPageControl = self.optBoolean(ConfigJsonBaseNames.hasPageControl);
        this.mIconDefaultAndroid = self.optString(ConfigJsonBaseNames.iconAndroid);
        this.mIconDefaultIOS = self.optString(ConfigJsonBaseNames.iconIOS);
        this.mId = self.optString(ConfigJsonBaseNames.id);
        this.mIsRequired = self.optBoolean(ConfigJsonBaseNames.isRequired);
        this.mItemCount = self.optInt(ConfigJsonBaseNames.itemCount);
        this.mItemName = self.optString(ConfigJsonBaseNames.itemName);
        this.mJumioFieldKey = self.optString(ConfigJsonBaseNames.jumioFieldKey);
        this.mLabel = self.optString(ConfigJsonBaseNames.label);
        this.mMapping = self.optString(ConfigJsonBaseNames.mapping);
        this.mPageDelay = self.optInt(ConfigJsonBaseNames.pageDelay);
        this.mPageId = self.optString(ConfigJsonBaseNames.pageid);
        this.mPlaceholderText = self.optString(ConfigJsonBaseNames.placeholderText);
        // The explicit fallback is true, so only an explicit false in the JSON clears this flag.
        this.mPreventDelete = self.optBoolean(ConfigJsonBaseNames.preventDelete, true);
        this.mRestBodyKey = self.optString(ConfigJsonBaseNames.rest_body_key);
        this.mRootNodeID = self.optString(ConfigJsonBaseNames.rootNodeId);
        this.mRowId = self.optInt(ConfigJsonBaseNames.rowid);
        this.mStateIcon = self.optBoolean(ConfigJsonBaseNames.stateIcon);
        this.mStyle = self.optString(ConfigJsonBaseNames.style);
        this.mUseIcon = self.optBoolean(ConfigJsonBaseNames.useIcon);


        // optString returns an empty string for a missing key, and parseInt rejects it, so a
        // missing keyboardType lands in the catch and becomes 0. For example, "3" gives 3 and
        // "abc" gives 0.
        try {
            this.mKeyboardTypeInt = Integer.parseInt(self.optString(ConfigJsonBaseNames.keyboardType));
        }
        catch (NumberFormatException e) {
            this.mKeyboardTypeInt = 0;
        }

        String strRestMapping = self.optString(ConfigJsonBaseNames.rest_mapping);

        // Plain field names are turned into a deep-scan JSON path
        if ((TextUtils.isEmpty(strRestMapping) == false) &&
            (strRestMapping.contains("$") == false) &&
            (RESTHttpUtils.isPassThroughRestMapping(strRestMapping) == false) &&
            (RESTHttpUtils.isFormFieldRestMapping(strRestMapping) == false))
        {
            // For example, "total" becomes "$..total", while "$.data.total" is kept as is because
            // it already contains $, and an empty mapping stays empty. Mappings that RESTHttpUtils
            // classes as pass-through or form-field are also left unchanged.
            strRestMapping = "$.." + strRestMapping;
        }

        this.mRestMapping = strRestMapping;

        // The transition JSON is logged before it is parsed; a value that is not an object throws,
        // is logged, and leaves mTransition null.
        if (self.has(ConfigJsonBaseNames.transition) == true)
        {
            try
            {
                JSONObject transitionJO = self.getJSONObject(ConfigJsonBaseNames.transition);
                DebugLog.d(transitionJO);
                this.mTransition = new ConfigJsonTransitionData(transitionJO, saveJO);
            }
            catch (JSONException e)
            {
                DebugLog.ex(e);
            }
        }
        // Gestures follow the same pattern: they are built only when the key is present and its
        // value is an object, otherwise mGestureData stays null after the exception is logged.
        if (self.has(ConfigJsonBaseNames.gestures) == true)
        {
            try
            {
                JSONObject gestureDataJSON = self.getJSONObject(ConfigJsonBaseNames.gestures);
                this.mGestureData = new ConfigJsonGestureData(gestureDataJSON, saveJO);
            }
            catch (JSONException e)
            {
                DebugLog.ex(e);
            }
        }
    }
    /* End ConfigJsonBaseData() */

}
//* End File: ConfigJsonBaseData *//
