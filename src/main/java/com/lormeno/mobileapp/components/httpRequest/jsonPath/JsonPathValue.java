/*
 * Wraps one step of a JSON path walk: a value tagged as a JSON object, a JSON array or a plain
 * value. parseJsonPathValue advances it by one path node into a new wrapper. The typed getters
 * return the value only when the tag matches, and null otherwise.
 */
package com.lormeno.mobileapp.components.httpRequest.jsonPath;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonPathValue {
    public static final int TYPE_UNKNOWN = 0;
    /**
     * Marks a leaf such as a string, number or boolean, never a JSONObject or JSONArray.
     */
    public static final int TYPE_OBJECT = 1;
    public static final int TYPE_JSON_OBJECT = 2;
    public static final int TYPE_JSON_ARRAY = 3;

    private static final String[] JSON_ARRAY_SIGNS = {"[", "]"};

    private int type;
    private Object value;

    public JsonPathValue(int type, Object value) {
        this.type = TYPE_UNKNOWN;
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    /**
     * Non-string leaves are converted by concatenation, so an Integer 5 gives "5" and a JSON null
     * (JSONObject.NULL) gives "null".
     */
    public String getStringValue() {
        if (type == TYPE_OBJECT) {
            return (value instanceof String) ? ((String) value) : (value + "");
        }
        return null;
    }

    public JSONObject getJsonObjectValue() {
        if (type == TYPE_JSON_OBJECT) {
            return (JSONObject) value;
        }
        return null;
    }

    public JSONArray getJsonArrayValue() {
        if (type == TYPE_JSON_ARRAY) {
            return (JSONArray) value;
        }
        return null;
    }

    /**
     * Returns null when the node does not resolve, which makes JsonPath keep its current value.
     * From an object, "items[2]" looks up the array named items and takes element 2, while a plain
     * name is looked up as a key.
     */
    public JsonPathValue parseJsonPathValue(String name) {
        JsonPathValue val = null;
        switch (type) {
            case TYPE_JSON_ARRAY:
                if (isJsonArrayName(name)) {
                    int index = getJsonArrayIndex(name);
                    parseJsonArray(((JSONArray) value), index);
                }
                // fall through: the array itself is returned
            case TYPE_OBJECT:    // string value, return itself directly
                val = this;
                break;
            case TYPE_JSON_OBJECT:
                if (isJsonArrayName(name)) {
                    String jsonArrayName = getJsonArrayName(name);
                    JSONArray jsonArray = ((JSONObject) value).optJSONArray(jsonArrayName);
                    if (jsonArray != null) {
                        // Integer.parseInt inside getJsonArrayIndex throws NumberFormatException
                        // for a non-numeric index such as items[x]; nothing here catches it.
                        int index = getJsonArrayIndex(name);
                        val = parseJsonArray(jsonArray, index);
                    }
                } else {
                    JSONObject jsonObject = (JSONObject) value;
                    val = parseJsonObject(jsonObject, name);
                }
                break;
            default:
                break;
        }
        return val;
    }

    private JsonPathValue parseJsonPathValue(int index) {
        JsonPathValue val = null;
        switch (type) {
            case TYPE_OBJECT:
            case TYPE_JSON_OBJECT:    // return itself directly
                val = this;
                break;
            case TYPE_JSON_ARRAY:
                val = parseJsonArray(((JSONArray) value), index);
            default:
                break;
        }
        return val;
    }

    private JsonPathValue parseJsonObject(JSONObject jsonObject, String name) {
        JsonPathValue val;
        // The lookup order is array, then object, then any value, so each key gets the most
        // specific tag. A missing key gives null from opt.
        JSONArray resultObj = jsonObject.optJSONArray(name);
        if (resultObj != null) {
            val = new JsonPathValue(TYPE_JSON_ARRAY, resultObj);
        } else {
            JSONObject resultObj1 = jsonObject.optJSONObject(name);
            if (resultObj1 != null) {
                val = new JsonPathValue(TYPE_JSON_OBJECT, resultObj1);
            } else {
                Object resultObj2 = jsonObject.opt(name);
                if (resultObj2 != null) {
                    val = new JsonPathValue(TYPE_OBJECT, resultObj2);
                } else {
                    val = null;
                }
            }
        }
        return val;
    }

    private JsonPathValue parseJsonArray(JSONArray jsonArray, int index) {
        JsonPathValue val;
        // Uses the same order as parseJsonObject. An index outside the array makes every opt call
        // return null, so the result is null.
        JSONArray resultObj = jsonArray.optJSONArray(index);
        if (resultObj != null) {
            val = new JsonPathValue(TYPE_JSON_ARRAY, resultObj);
        } else {
            JSONObject resultObj1 = jsonArray.optJSONObject(index);
            if (resultObj1 != null) {
                val = new JsonPathValue(TYPE_JSON_OBJECT, resultObj1);
            } else {
                Object resultObj2 = jsonArray.opt(index);
                if (resultObj2 != null) {
                    val = new JsonPathValue(TYPE_OBJECT, resultObj2);
                } else {
                    val = null;
                }
            }
        }
        return val;
    }

    private boolean isJsonArrayName(String name) {
        // This checks only that both brackets appear somewhere in the name, not their order.
        return (name.contains(JSON_ARRAY_SIGNS[0]) && name.contains(JSON_ARRAY_SIGNS[1]));
    }

    private String getJsonArrayName(String name) {
        return name.substring(0, name.indexOf(JSON_ARRAY_SIGNS[0]));
    }

    /**
     * Reads the text between the first [ and the first ]; e.g. "items[12]" gives start 6, end 8
     * and index 12.
     */
    private int getJsonArrayIndex(String name) {
        int start = name.indexOf(JSON_ARRAY_SIGNS[0]) + 1;
        int end = name.indexOf(JSON_ARRAY_SIGNS[1]);
        return Integer.parseInt(name.substring(start, end));
    }
}
