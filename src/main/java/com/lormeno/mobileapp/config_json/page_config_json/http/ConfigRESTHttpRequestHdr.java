/*
 * Turns the header array into header entries and can export them as ContentValues keyed by header
 * name.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTHttpRequestHdr extends ConfigDataBaseCls {

    public ConfigRESTHttpRequestHdrElem[] headers;

    public ConfigRESTHttpRequestHdr(JSONArray jsonArray, boolean saveJO) {
        int LEN = jsonArray.length();

        // An empty array leaves headers null, and entries that are not objects leave null slots.
        if (LEN > 0) {
            headers = new ConfigRESTHttpRequestHdrElem[LEN];

            for (int i = 0; (i < jsonArray.length()); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                if (jo != null) {
                    headers[i] = new ConfigRESTHttpRequestHdrElem(jo, saveJO);
                }
            }
        }
    }

    /**
     * Returns null rather than an empty ContentValues when no entry has a non-empty key, so
     * callers must null-check. For [{"key":"Accept","value":"a"},{"key":"","value":"b"}] only
     * Accept is put, and a repeated key keeps its last value.
     */
    public ContentValues getHttpHeaderContentValues() {
        ContentValues cv = null;

        if ((headers != null) && (headers.length > 0)) {
            for (ConfigRESTHttpRequestHdrElem curHeader : headers) {
                if (!TextUtils.isEmpty(curHeader.headerKey)) {
                    if (cv == null) {
                        cv = new ContentValues();
                    }
                    cv.put(curHeader.headerKey, curHeader.headerValue);
                }
            }
        }

        return cv;
    }
}
