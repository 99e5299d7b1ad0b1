/*
 * Stores pagination GET parameters as name/value pairs in a ContentValues and can render them as a
 * query-style string. The constructor reads each entry's "argument_name" and "argument_value", and
 * both getters read that same map.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import android.content.ContentValues;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.JSONUtility;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTPaginationRequestParams {

    /**
     * Null when the source array was null or empty; both getters treat that as having no
     * parameters.
     */
    private ContentValues mRequestParamsContentValues;

    public ConfigRESTPaginationRequestParams(JSONArray jsonArray) {
        if ((jsonArray != null) && (jsonArray.length() > 0)) {
            mRequestParamsContentValues = new ContentValues();

            JSONObject[] joArr = JSONUtility.optJOArrayFromJsonArray(jsonArray);
            for (JSONObject curJo : joArr) {
                String argName = curJo.optString(Names.ARG_NAME);
                // Entries whose name fails AppUtility.isValidString are dropped. A repeated name
                // overwrites the earlier value, so the last one wins.
                if (AppUtility.isValidString(argName)) {
                    String value = curJo.optString(Names.ARG_VALUE);
                    mRequestParamsContentValues.put(argName, value);
                }
            }
        }
    }

    /**
     * Looks up a value by argument name. Returns null when the name is absent or there are no
     * parameters.
     */
    public String getParamValue(final String argValue) {
        String value = null;

        if (mRequestParamsContentValues != null) {
            value = mRequestParamsContentValues.getAsString(argValue);
        }

        return value;
    }

    public String getParamString() {
        StringBuilder sb = new StringBuilder();

        // We are going to form a string that looks something like
        // "argName1=argVal1&argName2=argVal2&argName3=argVal3&argName4=argVal4...";

        if (mRequestParamsContentValues != null) {
            // Get the ContentValue members into a Set
            Set<Map.Entry<String, Object>> valueSet = mRequestParamsContentValues.valueSet();
            // Pairs come out in ContentValues iteration order, which need not match the JSON
            // order.
            Iterator<Map.Entry<String, Object>> iter = valueSet.iterator();

            int counter = 0;
            while (iter.hasNext()) {
                Map.Entry mapEntry = iter.next();
                String k = mapEntry.getKey().toString();
                String v = (String) mapEntry.getValue();

                // The counter puts "&" only between pairs, so {page=2, size=10} gives
                // "page=2&size=10" (or the reverse order), and an empty map gives "".
                if (counter > 0) {
                    sb.append("&");
                }

                sb.append(k).append("=").append(v);
                counter++;
            }
        }

        return sb.toString();
    }

    private static final class Names {

        public static final String ARG_NAME = "argument_name";
        public static final String ARG_VALUE = "argument_value";
    }
}
