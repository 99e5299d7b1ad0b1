/*
 * Reads a value from a JSONObject by a dotted path such as $.data.items[1].name. Each read call
 * trims the path, strips the $. prefix, splits the rest on dots into nodes, then walks them from
 * the root with JsonPathValue, each step resolving one key or key[index]. The read methods share
 * mJsonPath, mPathNodes and mJsonPathValue, so every call overwrites the previous call's state.
 * The typed readers return null when the final value is of another kind, e.g. readStringValue on a
 * path ending at an object.
 */
package com.lormeno.mobileapp.components.httpRequest.jsonPath;

import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json path is defined as $.*
 * This implementation supports the formats below:
 * $.key
 * $.key.key...
 * $.array[index].key ...
 * $.key.array[index]
 * $.key.key.array[index].key...
 * $.key.key.array[index].key.array[index].key...
 * <p>
 * Structure: $.key
 * <p>
 * JSON String is an Object node, or simple string value.
 * JSON Object is a map with String keys to Object values.
 * JSON Array is an array of Objects.
 */
public class JsonPath {
    public static final String JSON_PATH_START = "$.";
    public static final String JSON_PATH_SPLIT = ".";

    private JSONObject mJsonObject = null;
    private String mJsonPath;
    private ArrayList<String> mPathNodes;
    private JsonPathValue mJsonPathValue;

    public JsonPath(JSONObject jo) {
        mJsonObject = jo;
    }

    public String getJsonPath() {
        return mJsonPath;
    }

    public String readStringValue(String jsonPath) {
        if (initJsonPath(jsonPath)) {
            parseJsonPath();
            if (mJsonPathValue != null) {
                return mJsonPathValue.getStringValue();
            }
        }
        return null;
    }

    public JSONObject readJsonObjectValue(String jsonPath) {
        if (initJsonPath(jsonPath)) {
            parseJsonPath();
            if (mJsonPathValue != null) {
                return mJsonPathValue.getJsonObjectValue();
            }
        }
        return null;
    }

    public JSONArray readJsonArrayValue(String jsonPath) {
        if (initJsonPath(jsonPath)) {
            parseJsonPath();
            if (mJsonPathValue != null) {
                return mJsonPathValue.getJsonArrayValue();
            }
        }
        return null;
    }

    /**
     * Starts from the root object and replaces the current value with each node's result. A node
     * that is empty or does not resolve is skipped, and the walk continues from the last resolved
     * value, so if nothing resolves the result is the root itself. Example: nodes data, items[1],
     * name give an object, then element 1 of the array, then its name field.
     */
    private void parseJsonPath() {
        mJsonPathValue = null;
        if (mPathNodes != null) {
            mJsonPathValue = new JsonPathValue(JsonPathValue.TYPE_JSON_OBJECT, mJsonObject);
            for (String name : mPathNodes) {
                if (AppUtility.isValidString(name)) {
                    JsonPathValue jsonPathValue = mJsonPathValue.parseJsonPathValue(name);
                    if (jsonPathValue != null) {
                        mJsonPathValue = jsonPathValue;
                    }
                }
            }
        }
    }

    /**
     * jsonPath must be non-null, since it is trimmed directly. Example: "$.a.b" becomes "a.b";
     * "$..a" loses the extra dot and becomes "a"; "$." alone leaves an empty path and returns
     * false.
     */
    private boolean initJsonPath(String jsonPath) {
        mJsonPath = jsonPath.trim();
        if (isValidJsonPath(mJsonPath)) {
            mJsonPath = mJsonPath.substring(JSON_PATH_START.length());
            if (mJsonPath.startsWith(JSON_PATH_SPLIT)) {
                mJsonPath = mJsonPath.substring(JSON_PATH_SPLIT.length());
            }
            if (!AppUtility.isValidString(mJsonPath) || splitJsonPathNodes() <= 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    private boolean isValidJsonPath(String jsonPath) {
        return (AppUtility.isValidString(jsonPath) &&
                jsonPath.startsWith(JSON_PATH_START) && jsonPath.contains(JSON_PATH_SPLIT));
    }

    /**
     * Reuses one node list across calls. Each dot ends a node, and the text after the last dot is
     * always added, so the count is at least one. A trailing dot yields an empty last node, which
     * parseJsonPath skips.
     */
    private int splitJsonPathNodes() {
        if (mPathNodes == null) {
            mPathNodes = new ArrayList<>();
        } else {
            mPathNodes.clear();
        }
        int start = 0;
        int end = mJsonPath.indexOf(JSON_PATH_SPLIT, start);
        while (end > 0) {
            mPathNodes.add(mJsonPath.substring(start, end));
            start = end + JSON_PATH_SPLIT.length();
            end = mJsonPath.indexOf(JSON_PATH_SPLIT, start);
        }
        mPathNodes.add(mJsonPath.substring(start));
        return mPathNodes.size();
    }

}
