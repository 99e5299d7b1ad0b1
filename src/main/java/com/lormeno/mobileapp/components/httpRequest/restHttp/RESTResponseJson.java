/*
 * Turns the inherited bodyText of an HTTP response into mapped REST result objects.
 * parseJsonObjectResponse parses the body as one JSON object and passes it, with the view configs,
 * to RESTHttpResponseFromJsonObject. parseJsonArrayResponse first derives an array path from the
 * views' REST mappings. It then either reads that array, and an optional next-page URL, out of a
 * root object through JsonPath, or parses the body as a bare JSON array. Both methods log parse
 * failures and return null instead of throwing.
 */
package com.lormeno.mobileapp.components.httpRequest.restHttp;

import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.components.httpRequest.jsonPath.JsonPath;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonArray;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTPagination;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RESTResponseJson extends MSHttpResponse {

    private static final String JSON_ARRAY_SIGN = "[*]";

    public RESTResponseJson(MSHttpResponse msHttpResponse) {
        super(msHttpResponse);
    }

    public RESTHttpResponseFromJsonObject parseJsonObjectResponse(ConfigRESTView[] componentViews) {
        RESTHttpResponseFromJsonObject result = null;
        // An invalid body skips parsing and yields null. So does a body that is not a JSON object,
        // since the exception is only logged.
        if (AppUtility.isValidString(bodyText) ) {
            try {
                JSONObject jo = new JSONObject(bodyText);
                result = new RESTHttpResponseFromJsonObject(jo, componentViews);
            }
            catch (JSONException e) {
                DebugLog.ex(e);
            }
        }
        return result;
    }

    public RESTHttpResponseFromJsonArray parseJsonArrayResponse(ConfigRESTView[] componentViews, ConfigRESTPagination pagination) {

        RESTHttpResponseFromJsonArray result = null;
        JSONArray jsonArray = null;
        String nextPageUrl = null;
        // Fixed to true, so the path is cut at the first "[*]" of the mapping, which gives the
        // outermost array.
        final boolean matchFirstJsonArray = true;
        final String jsonArrayPath = getJsonArrayPath(componentViews, matchFirstJsonArray);
        DebugLog.d("jsonArrayPath="+jsonArrayPath);

        try {
            // With no usable path the body itself must be a top-level JSON array, and in that
            // branch no pagination URL is read.
            if( AppUtility.isValidString(jsonArrayPath) ){
                JSONObject jo = new JSONObject(bodyText);

                if( jo!=null ){
                    jsonArray = parseJsonArray(jo, jsonArrayPath);
                    if( pagination!=null  ){
                        nextPageUrl = parseNextPaginationUrl(jo, pagination);
                    }
                }
            }
            else{
                jsonArray = new JSONArray(bodyText);
            }
        } catch (JSONException e) {
            DebugLog.ex(e);
        }

        if( jsonArray != null ) {
            result = new RESTHttpResponseFromJsonArray(jsonArray, componentViews);

            if( result!=null ){
                int LEN = result.getResponseFromJsonArraySize();
                DebugLog.d("LEN="+LEN);
                // -1 is the wrapper's signal that AppUtility.isValidArrayList rejected its list of
                // parsed objects, and callers then receive null rather than an empty result.
                if( LEN==-1 ){
                    // NO VALID DATA, return NULL
                    result = null;
                }
                else{
                    // A missing next-page URL becomes an empty string, so a successful array
                    // result never carries a null URL.
                    if( nextPageUrl==null ){
                        nextPageUrl = "";
                    }
                    result.setNextPaginationUrl(nextPageUrl);
                }
            }
        }

        return result;
    }
    // e.g. "$..info[*]" or "$..info[*].sections[*].markers[*].metadata[*]"
    // returns the REST mapping up to (not including) the first or last "[*]", or 'null' if not valid
    private String getJsonArrayPath(ConfigRESTView[] componentViews, boolean matchFirstJsonArray ) {
        // Only the last view with a non-empty REST mapping counts, because each match overwrites
        // the previous one; a null or empty views array yields null.
        if( componentViews!=null && componentViews.length > 0 ) {
            String validRestMapping = null;
            for( ConfigRESTView v : componentViews ){
                if( v!=null && v.base!=null && !TextUtils.isEmpty(v.base.mRestMapping) )
                    validRestMapping = v.base.mRestMapping;
            }

            if( !TextUtils.isEmpty(validRestMapping) ) {
                int end;
                if( matchFirstJsonArray )
                    end = validRestMapping.indexOf(JSON_ARRAY_SIGN);
                else
                    end = validRestMapping.lastIndexOf(JSON_ARRAY_SIGN);
                // end>0 excludes a missing marker (-1). For example, "$..info[*].sections[*]" has
                // its first "[*]" at index 7, which is more than 3, so "$..info" is returned.
                // "$..[*]" has it at index 3 and gives null, and any mapping not starting with
                // "$." gives null.
                if( end>0 ){
                    if( validRestMapping.startsWith("$..") ){
                        // something must follow the "$.." prefix before "[*]"
                        if( end > 3 )
                            return validRestMapping.substring(0, end);
                    }
                    else  if( validRestMapping.startsWith("$.") ){
                        // something must follow the "$." prefix before "[*]"
                        if( end > 2 )
                            return validRestMapping.substring(0, end);
                    }
                }
            }
        }
        return null;
    }

    private JSONArray parseJsonArray(JSONObject jo, String jsonArrayPath) {
        JSONArray result = null;
        JsonPath jsonPath = new JsonPath(jo);
        // A null here leaves jsonArray null, so parseJsonArrayResponse returns null.
        result = jsonPath.readJsonArrayValue(jsonArrayPath);
        return result;
    }

    private String parseNextPaginationUrl(JSONObject jo, ConfigRESTPagination paginationConfig) {
        String nextPageUrl = null;
        // The caller only calls this with non-null pagination. A mapping that fails
        // AppUtility.isValidString leaves the URL null, which the caller turns into an empty
        // string.
        if (AppUtility.isValidString(paginationConfig.restNextMapping)) {
            JsonPath jsonPath = new JsonPath(jo);
            nextPageUrl = jsonPath.readStringValue(paginationConfig.restNextMapping);
        }
        return nextPageUrl;
    }

}
