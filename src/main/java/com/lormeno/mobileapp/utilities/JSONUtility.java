/*
 * Reads values leniently from org.json objects and arrays, converts ContentValues to JSON, writes
 * a JSON object to a file and joins array entries into one string. Each method stands alone, and
 * most return null, a default or false instead of throwing.
 */
package com.lormeno.mobileapp.utilities;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtility {

  /**
   * Returns null, not an empty array, for a null or empty input. Entries that are not objects
   * become null slots, because optJSONObject returns null for them.
   */
  public static JSONObject[] optJOArrayFromJsonArray(JSONArray jsonArray){
    JSONObject joArray[] = null;

    if ( jsonArray != null ){
      int LEN = jsonArray.length();

      if ( LEN > 0 ){
        joArray = new JSONObject[LEN];

        for (int i = 0; i < LEN ; i++){
          joArray[i] = jsonArray.optJSONObject(i);
        }
      }
    }
    return joArray;
  }

  public static boolean optBooleanFromIntJsonObject(JSONObject jsonObject, String name, boolean defaultVal){
    boolean result = defaultVal;

    if ( jsonObject != null ) {

      // The -1 fallback is neither 0 nor 1, so a missing key or any other number, such as 2, keeps
      // defaultVal.
      switch ( jsonObject.optInt(name, -1) ) {
        case 0:
          result = false;
          break;

        case 1:
          result = true;
          break;
      }
    }

    return result;
  }

  public static String optStringFromJsonObject(JSONObject jsonObject, String name){
    Object object = jsonObject.opt(name);

    // Nested arrays and objects give null, and so do a missing key and JSON null. Numbers and
    // booleans are converted to text, e.g. 5 gives "5" and true gives "true". jsonObject must not
    // be null.
    if ( object instanceof JSONArray || object instanceof JSONObject ){
      object = null;
    }
    else if ( object instanceof String ){
      // already a string
    }
    else {
      object = (object == null || JSONObject.NULL.equals(object)) ? null : String.valueOf(object);
    }

    return (String) object;
  }

  public static JSONObject generateJsonObjectfromContentValues( ContentValues contentValues ){
    JSONObject jsonObject = null;

    if ( contentValues != null ){

      Set<String> keys = contentValues.keySet();

      // Empty ContentValues returns null. Each value is read with getAsString, so numbers are
      // stored as strings.
      if ( keys.size() > 0 ) {

        jsonObject = new JSONObject();

        // A JSONException stops the loop, but the partly filled object is still returned.
        try {

          for (String k : keys) {
            jsonObject.put(k, contentValues.getAsString(k));
          }
        }
        catch (JSONException e) {
          DebugLog.ex(e);
        }
      }
    }

    return jsonObject;
  }

  public static boolean writeJsonToFile(String filePath, JSONObject jo){
    boolean success = true;

    File currCustFile = new File(filePath);

    // An existing file is deleted first. A failed delete is only logged, and FileWriter then
    // overwrites the file.
    if ( currCustFile.exists() ){
      boolean deleted = currCustFile.delete();
      DebugLog.d(filePath, deleted);
    }

    FileWriter jsonFileWriter = null;

    // Any IOException while opening, writing or closing makes the method return false.
    try {
      jsonFileWriter = new FileWriter(filePath);
      jsonFileWriter.write(jo.toString());
      jsonFileWriter.flush();
      jsonFileWriter.close();
    }
    catch (IOException e1) {
      success = false;
      DebugLog.e(e1);
    }

    return success;
  }

  /**
   *
   * @param jsonArray     JSONArray holding the strings
   * @param delimiter     String containing the character delimiter
   * @return  optString() for all JSONs within the array
   */
  public static String optStringFromJOArrayWithDelimiter(JSONArray jsonArray, String delimiter){
    // Example: ["a","b"] with "," gives "a,b", and with an empty delimiter gives "a b". Non-string
    // entries are converted by optString. jsonArray must not be null.
    String result = "";

    int len = jsonArray.length();

    for ( int i = 0; i < len; i++ ){
      result += jsonArray.optString(i, "");

      if (i < len  - 1) {
        result += TextUtils.isEmpty(delimiter)?" ":delimiter;
      }
    }

    return result;
  }
}
