/*
 * Maps one JSON object onto the page's view configs. The constructor first copies the whole
 * object, and each top-level key, into mReadContentValues as strings. It then resolves every
 * view's REST mapping through a single JsonPath instance and stores one DisplayFieldData per
 * mapping in mDisplayFieldsHM. It also adds the resolved key to mReadContentValues when that key
 * is not already present. Array values are joined with the view's delimiter.
 * getFieldsContentValues and getDisplayFieldData expose the two results.
 */
package com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.jsonPath.JsonPath;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.JSONUtility;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RESTHttpResponseFromJsonObject {

    private JSONObject mContentJO;
    public ContentValues mReadContentValues = new ContentValues(); // ContentValues with keys that are mapped with the REST mapping values, and the keys themselves should match REST's Value Mapping
    private HashMap<String, DisplayFieldData> mDisplayFieldsHM;

    private ContentValues mRequestArgsContentValues;
    /**
     * Key under which the full JSON text is stored; a top-level field with this exact name would
     * replace it in the key loop.
     */
    public static final String RESPONSE_JSON_OBJ = "com.mobilesmith.entire_response_json";

    public RESTHttpResponseFromJsonObject(JSONObject jsonObject, ConfigRESTView[] viewsConfig ){
        mContentJO = jsonObject;

        //save the entire responseJsonObject to mReadContentValues
        mReadContentValues.put(RESPONSE_JSON_OBJ, mContentJO.toString());

        Iterator<String> keys = mContentJO.keys();
        if( keys!=null ){
            String k, v;
            JSONObject jo;
            JSONArray jsonArr;

            while( keys.hasNext() ) {
                k = keys.next();

                // The three puts run in order for each key, so an object or array value replaces
                // any string form stored just before it.
                v = JSONUtility.optStringFromJsonObject(mContentJO, k);
                if (v != null) {
                    mReadContentValues.put(k, v);
                }

                jo = mContentJO.optJSONObject(k);
                if (jo != null) {
                    //todo: put this jo as is (jo.toString()), or "flatten" to 'k' keys?
                    mReadContentValues.put(k, jo.toString());
                }

                jsonArr = mContentJO.optJSONArray(k);
                if (jsonArr != null) {
                    //todo: put this jsonArr as is (jsonArr.toString()), or "flatten" to 'k' keys?
                    mReadContentValues.put(k, jsonArr.toString());
                }

            }
        }

        mDisplayFieldsHM = new HashMap<>();
        JsonPath jsonPath = new JsonPath(mContentJO);

        // viewsConfig and each element's base are used without null checks, so they must be
        // non-null here.
        for( ConfigRESTView viewConfig : viewsConfig ) {

            String restMapping = viewConfig.base.mRestMapping;

            if( AppUtility.isValidString(restMapping) ) {

                String v = jsonPath.readStringValue(restMapping);
                if (AppUtility.isValidString(v)) {
                    // The key is read right after the matching read, since the same JsonPath
                    // instance serves every view.
                    String k = jsonPath.getJsonPath();
                    mDisplayFieldsHM.put(restMapping, new DisplayFieldData(restMapping, k, v));

                    // Existing entries win: a later mapping never overwrites a top-level key or a
                    // key added by an earlier view.
                    if( !TextUtils.isEmpty(k) && !mReadContentValues.containsKey(k) ) {
                        mReadContentValues.put(k, v);
                    }
                }
                else {
                    // check if REST mapping value is a JSONArray: array values would be delimited by the mapping 'delimiter'
                    JSONArray jsonArray = jsonPath.readJsonArrayValue(restMapping);
                    if( jsonArray!=null ){
                        // Only reached when no valid string was read; the array elements are
                        // joined with this view's mDelimiter.
                        String joinedValue = JSONUtility.optStringFromJOArrayWithDelimiter(jsonArray, viewConfig.base.mDelimiter);
                        if( AppUtility.isValidString(joinedValue) ) {
                            String k = jsonPath.getJsonPath();
                            mDisplayFieldsHM.put(restMapping, new DisplayFieldData(restMapping, k, joinedValue));

                            if( !TextUtils.isEmpty(k) && !mReadContentValues.containsKey(k) ) {
                                mReadContentValues.put(k, joinedValue);
                            }
                        }
                    }
                }
            }
        }
    }

    public ContentValues getFieldsContentValues(){
        return mReadContentValues;
    }

    public DisplayFieldData getDisplayFieldData(String fieldRestMapping){
        // Returns null when no mapping resolved or when the given mapping string is not a key.
        return mDisplayFieldsHM!=null && mDisplayFieldsHM.size()>0? mDisplayFieldsHM.get(fieldRestMapping) : null;
    }



}
