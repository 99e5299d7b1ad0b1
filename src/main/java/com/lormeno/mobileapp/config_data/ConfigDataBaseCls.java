/*
 * Base for config records. It can keep the JSON object a record came from, and it gives subclasses
 * helpers that read int and string attributes from the element at a pull parser's current
 * position. The string helper retries the lookup under several capitalizations of the attribute
 * name.
 */
package com.lormeno.mobileapp.config_data;

import com.lormeno.mobileapp.utilities.AppUtility;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class ConfigDataBaseCls {

	protected JSONObject mSelfJO = null;

	public ConfigDataBaseCls() {
	}
	
	/**
	 * With saveJO false, getJsonObject returns null.
	 */
	public ConfigDataBaseCls(JSONObject jo, boolean saveJO) {
		if (saveJO) {
			mSelfJO = jo;
		}
	}
	
	public JSONObject getJsonObject() {
		return mSelfJO;
	}
	
	/**
	 * A null namespace looks the attribute up by local name. A missing attribute gives
	 * defaultValue, and a non-numeric one makes Integer.valueOf throw NumberFormatException.
	 */
	protected int getIntAttribute(XmlPullParser xpp, String identifier, int defaultValue) {
		int retValue = defaultValue;
		String resStr = xpp.getAttributeValue(null, identifier);
		if (resStr != null) {
			retValue =  Integer.valueOf(resStr);
		}
		return retValue;
	}

	/**
	 * Tries names in order and returns the first value that passes AppUtility.isValidString,
	 * trimmed. For "parentId" the order is parentId, parentID, ParentId, ParentID, parentid,
	 * PARENTID. Returns null if none match, or if the first try fails and ignoreCapitalization is
	 * false.
	 */
	protected String getStringAttribute(XmlPullParser xpp, String identifier, boolean ignoreCapitalization) {
		String retValue = null;
		
		String resStr = xpp.getAttributeValue(null, identifier);
		if (AppUtility.isValidString(resStr)) {
			retValue = resStr.trim();
		}
		else { // try again with other capitalizations
			
			if (ignoreCapitalization) {

				String modifiedId = identifier;

				///// a key ending in "id" may also appear ending in "ID"
				modifiedId = convertKeyEndIdToID(modifiedId);
				// Skipped when the name has no "id" ending, since the lookup would only repeat the
				// first one.
				if (identifier.equals(modifiedId) == false) {
					resStr = xpp.getAttributeValue(null, modifiedId);
					if (AppUtility.isValidString(resStr)) {
						retValue = resStr.trim();
						return retValue;
					}
				}

				// first try for CamelCase
				modifiedId = convertFirstCharToUpperCase(identifier);
				resStr = xpp.getAttributeValue(null, modifiedId);
				if (AppUtility.isValidString(resStr)) {
					retValue = resStr.trim();
				} else {
					///// CamelCase key ending in "ID"
					modifiedId = convertKeyEndIdToID(modifiedId);
					if (convertFirstCharToUpperCase(identifier).equals(modifiedId) == false) {
						resStr = xpp.getAttributeValue(null, modifiedId);
						if (AppUtility.isValidString(resStr)) {
							retValue = resStr.trim();
							return retValue;
						}
					}					

					// then all lowercase
					resStr = xpp.getAttributeValue(null, identifier.toLowerCase());
					if (AppUtility.isValidString(resStr)) {
						retValue = resStr.trim();
					} 
					else {
						// then all uppercase
						resStr = xpp.getAttributeValue(null, identifier.toUpperCase());
						if (AppUtility.isValidString(resStr)) {
							retValue = resStr.trim();
						}
					}
				}
			}
		}
		
		return retValue;
	}
	
	/**
	 * The string must be non-empty, because charAt(0) throws on "".
	 */
	private static String convertFirstCharToUpperCase(String originalString) {
		String modifiedString = "";
		
		modifiedString += Character.toUpperCase(originalString.charAt(0));
		if (originalString.length() > 1) {
			modifiedString += originalString.substring(1);
		}
		return modifiedString;
	}
	
	/**
	 * Any case of "id" at the end becomes "ID", so "Id" gives "ID" and "grid" gives "grID".
	 * Strings shorter than two characters are returned unchanged.
	 */
	private static String convertKeyEndIdToID(String originalString) {
		String modifiedString = originalString;
		
		if (originalString.length() >= 2) {
			String last2ChString = originalString.substring(originalString.length() - 2);
			if ("id".equalsIgnoreCase(last2ChString)) {
				if (originalString.length() == 2) {
					modifiedString = "ID";
				}
				else {
					modifiedString = String.format(	"%sID", originalString.substring(0, originalString.length() - 2));
				}
			}
		}

		return modifiedString;
	}
}
