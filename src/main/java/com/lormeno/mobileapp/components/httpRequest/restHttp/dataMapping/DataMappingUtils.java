/*
 * Strips a leading "$.." or "$." from a JSON path, so "$..info" becomes "info" and "$.a.b" becomes
 * "a.b"; empty or unprefixed input gives null.
 */
package com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping;

import android.text.TextUtils;

public class DataMappingUtils {

    public static String removeJsonPathPrefix(String path) {
        if( !TextUtils.isEmpty(path) ){
            String prefix = "$..";
            // Checked before "$." because every "$.." path also starts with "$.".
            if( path.startsWith(prefix) ) {
                // return path after prefix "$.."
                return path.substring(prefix.length());
            }

            prefix = "$.";
            if( path.startsWith(prefix) ) {
                // return path after prefix "$."
                return path.substring(prefix.length());
            }
        }
        return null;
    }

}
