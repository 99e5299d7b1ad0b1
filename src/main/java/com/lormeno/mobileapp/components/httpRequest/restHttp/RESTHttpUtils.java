package com.lormeno.mobileapp.components.httpRequest.restHttp;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.jsonPath.JsonPath;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RESTHttpUtils {

    public static final String    PARAM_START                 = "{";
    public static final String    PARAM_END                   = "}";
    /**
     * As regexes these match a backslash followed by a brace, i.e. the two-character sequences \{
     * and \}.
     */
    public static final String    ESCAPED_PARAM_START         = "\\\\\\{";
    public static final String    ESCAPED_PARAM_END           = "\\\\\\}";

    /**
     * Captures the text between a { and the next }, without the braces. Lookarounds and the lazy
     * match give "a" and "b" for "{a}{b}".
     */
    public static final String    REG_EXPRESSION              = "(?<=\\{)(.*?)(?=\\})";
    public static final boolean   MATCH_FIRST_JSON_ARRAY     = true;

    /**
     * Used as replaceAll patterns. A space and a quote have no regex meaning, so they match
     * literally.
     */
    public static final String    ESCAPED_SPACES              = " ";
    public static final String    ENCODED_SPACES              = "%20";

    public static final String    ESCAPED_QUOTES              = "\"";
    public static final String    ENCODED_QUOTES              = "%22";

    public static final String    ARGUMENT_FORMAT             = "{%s}";

    public static final String    ESCAPE_CHAR                 = "\\";

    /**
     * Prefix for the RestMapping property of a NativeUI Field/FieldView pair. This indicates that the field will
     * be sent to the server in whatever its current value is.
     */
    private static String PREFIX_PASS_THROUGH = "passThrough_";
    /**
     * Both prefixes are matched case-sensitively at the start of the mapping.
     */
    private static String PREFIX_FORM_FIELD = "formField_";
    private static final String PREFIX_DELIMETER = "_";


    /**
     * A REST HTTP URL can contain escaped braces, formatted like so: \{ and \}. If the URL contains an escape
     * character, the escaped braces are replaced and quotes and spaces are encoded.
     *
     * @param url
     * @param decode -- if true, the escaped braces are replaced with plain braces. If false, the escaped braces
     *               are removed.
     * @return
     */
    public static String processEscapedBraces(String url, boolean decode) {

        // With decode true, \{ becomes { and \} becomes }; with decode false, both are removed.
        // Spaces and quotes are encoded only when the URL holds a backslash, so "a\{b\} c" decodes
        // to "a{b}%20c".
        String decoded = "";
        String encoded = "";
        if (decode) {
            decoded = "" + PARAM_START;
            encoded = "" + PARAM_END;
        }

        if (!TextUtils.isEmpty(url) && url.contains(ESCAPE_CHAR)) {

            url = url.replaceAll(ESCAPED_PARAM_START, decoded)   // {
                    .replaceAll(ESCAPED_PARAM_END, encoded)     // }
                    .replaceAll(ESCAPED_QUOTES, ENCODED_QUOTES) // "
                    .replaceAll(ESCAPED_SPACES, ENCODED_SPACES);    // " "
        }
        return url;
    }

    public static String generateRequestURL(String urlFormat, ContentValues readContentValues) {
        String url = null;
        if (!TextUtils.isEmpty(urlFormat)) {
            //Formatted: https://server.example/dir1/dir2/{arg1}?abc={arg3}&xyz={arg2}
            url = urlFormat;
            ArrayList<String> arguments = getArgumentsFromURL(urlFormat);
            if (AppUtility.isValidArrayList(arguments)) {
                if (readContentValues == null) {
                    DebugLog.d("Debug: Values from REST server is missing.");
                } else {
                    for (String argName : arguments) {
                        String argValue = readContentValues.getAsString(argName);
                        if (argValue == null) {
                            argValue = "";
                        }
                        url = url.replace(String.format(ARGUMENT_FORMAT, argName), argValue);
                    }
                }
            }

            // Done after substitution, so escaped braces, which were never taken as arguments, end
            // up as literal braces.
            url = processEscapedBraces(url, true);
        }

        return url;
    }

    public static ArrayList<String> getArgumentsFromURL(String urlFormat) {
        // Null for an empty format; otherwise a list, possibly empty, in URL order, with
        // duplicates kept.
        ArrayList<String> result = null;

        if (!TextUtils.isEmpty(urlFormat)) {
            // Escaped braces are removed first, so \{x\} is not read as an argument.
            String lurlStr = processEscapedBraces(urlFormat, false);
            result = new ArrayList<String>();

            Pattern pattern = Pattern.compile(REG_EXPRESSION);
            Matcher matcher = pattern.matcher(lurlStr);
            while (matcher.find()) {
                result.add(matcher.group());
            }
        }
        return result;
    }

    private static String getFirstParam(String url) {
        if (AppUtility.isValidString(url)) {
            int start = url.indexOf(PARAM_START);
            int end = url.indexOf(PARAM_END);
            if (start >= 0 && end >= 0 && start < end) {
                return url.substring(start + 1, end);
            }
        }
        return null;
    }

    /**
     * Lookup order: a prefixed mapping first, then a flat key matching the last segment of
     * fieldName, then a JSON path over the whole response. readContentValues must not be null when
     * fieldName is valid.
     */
    public static String getUrlArgValueByRestMapping(String fieldName, ContentValues readContentValues) {
        if (AppUtility.isValidString(fieldName)) {

            // Determines if this REST Mapping is for a Form Field. If so, it strips the prefix.
            String value = getValueForVariableWithPrefix(fieldName, readContentValues);
            if(value != null) {
                return value;
            }

            Set<String> keys = readContentValues.keySet();
            if (keys != null && keys.size() > 0) {
                // Empty values are skipped. When several keys match, the first one in key-set
                // iteration order wins.
                for (String key : keys) {
                    // the key-value in readContentValues will always be flatten key-value
                    // just match the last segment '.key' in fieldName with key
                    value = readContentValues.getAsString(key);
                    if (AppUtility.isValidString(value)) {
                        if (matchFieldKeyToRestMapping(key, fieldName)) {
                            return value;
                        }
                    }
                }

                JSONObject jo = null;
                try {
                    // A missing or malformed entry makes this throw. The exception is only logged
                    // and the JSON path step is skipped.
                    jo = new JSONObject(readContentValues.getAsString("com.mobilesmith.entire_response_json"));
                } catch (Exception e) {
                    DebugLog.ex(e);
                }
                if (jo != null) {
                    JsonPath jsonPath = new JsonPath(jo);
                    // Only a fieldName starting with "$." can resolve here; any other form gives
                    // null.
                    value = jsonPath.readStringValue(fieldName);
                    if (AppUtility.isValidString(value)) {
                        return value;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the REST Mapping value for the fieldName argument, placed in the Content Values, if the REST Mapping
     * contains the appropriate prefix, which indicates whether it is either Pass-through or a Form Field.
     *
     * @param fieldName - The value found in a FieldViews restMapping property. (if it is valid!)
     * @return - The REST Mapping value for the fieldName argument, placed in the Content Values.
     */
    public static String getValueForVariableWithPrefix(String fieldName, ContentValues readContentValues) {
        // "formField_userName" reads the key "userName". Unprefixed names, and a prefix with
        // nothing after it, give null. A prefixed name whose key is absent also gives null, so the
        // caller goes on searching.
        String value;

        if(isPassThroughRestMapping(fieldName) || isFormFieldRestMapping(fieldName)) {
            value = removeRestMappingPrefix(fieldName);

            if (!TextUtils.isEmpty(value)) {
                value = readContentValues.getAsString(value);
                return value;
            }
        }

        return null;
    }

    /**
     * Determines whether the restMappingValue string contains the appropriate prefix for a Pass-Through restMapping.
     *
     * @param restMappingValue - The value of the restMapping property.
     * @return - Boolean value indicating whether the given restMapping contains the prefix for a Pass-Through field.
     */
    public static boolean isPassThroughRestMapping(String restMappingValue) {
        boolean isPassThrough;

        if (!TextUtils.isEmpty(restMappingValue) && restMappingValue.length() >= PREFIX_PASS_THROUGH.length()) {
            isPassThrough = restMappingValue.startsWith(PREFIX_PASS_THROUGH);
        } else {
            isPassThrough = false;
        }

        return isPassThrough;
    }

    /**
     * Determines whether the restMappingValue string contains the appropriate prefix of a Form Field.
     *
     * @param restMappingValue - The value of the restMapping property.
     * @return - Boolean value indicating whether the given restMapping contains the prefix for a Form Field.
     */
    public static boolean isFormFieldRestMapping(String restMappingValue) {
        boolean isFormField;

        if (!TextUtils.isEmpty(restMappingValue) && restMappingValue.length() >= PREFIX_FORM_FIELD.length()) {
            isFormField = restMappingValue.startsWith(PREFIX_FORM_FIELD);
        } else {
            isFormField = false;
        }

        return isFormField;
    }

    /**
     * Removes the prefix (e.g. formField_userName) of a restMapping value so the field can be mapped correctly
     * on the device.
     *
     * @param restMappingValue - The current value of the restMapping property.
     * @return Returns the portion of the restMapping string after the "_" character, or null if "_" was not found
     * or nothing follows it.
     */
    public static String removeRestMappingPrefix(String restMappingValue) {
        // Cuts at the first "_", so "passThrough_first_name" gives "first_name". restMappingValue
        // must not be null.
        String value = null;

        int prefixLoc = restMappingValue.indexOf(PREFIX_DELIMETER);

        if(prefixLoc != -1) {
            restMappingValue = restMappingValue.substring(prefixLoc + PREFIX_DELIMETER.length());

            if (!TextUtils.isEmpty(restMappingValue)) {
                value = restMappingValue;
            }
        }

        return value;
    }

    private static boolean matchFieldKeyToRestMapping(String key, String fieldName) {
        // Key "id" matches "$.user.id" but not "$.userid". A bare "id" does not match either,
        // because of the leading dot. A dotted key such as "user.id" matches "$.data.user.id".
        String restMappingValue = String.format(".%s", key);
        boolean match = fieldName.endsWith(restMappingValue);
        DebugLog.d("fieldKey=" + key, "restMapping=" + fieldName, "match=" + restMappingValue, "result=" + match);
        return match;
    }
}
