/*
 * Reads an optional prefix and URI for a namespace from a JSON object. Each one is set only when
 * its key is present, and otherwise stays null.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonNameSpaceData  extends ConfigDataBaseCls {

    public ConfigJsonNameSpaceData(JSONObject namespaceJO, boolean saveJO) {
        super(namespaceJO, saveJO);

        try {
            // The has checks keep getString from throwing on missing keys. Any exception is
            // printed, and a field not yet read stays null.
            if (namespaceJO.has(ConfigJsonNameSpaceNames.prefix))   { mPrefix = namespaceJO.getString(ConfigJsonNameSpaceNames.prefix); }
            if (namespaceJO.has(ConfigJsonNameSpaceNames.uri))      { mUri    = namespaceJO.getString(ConfigJsonNameSpaceNames.uri); }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Field initializers run before the constructor body, so these nulls do not overwrite the
     * values set above.
     */
    public String   mPrefix                     = null;
    public String   mUri                        = null;


    public static final class ConfigJsonNameSpaceNames {
        public static  final String      prefix = "prefix";
        public static  final String      uri    = "uri";

    }
}
