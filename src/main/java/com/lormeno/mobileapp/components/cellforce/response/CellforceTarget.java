/*
 * Holds one parsed target's name and id with a type label supplied by the caller; isValid accepts
 * it only when AppUtility.isValidString approves both id and name.
 */
package com.lormeno.mobileapp.components.cellforce.response;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.JSONUtility;

import org.json.JSONObject;

public class CellforceTarget {
	private final class Names {
		public static final String NAME = "name";
		public static final String ID = "id";
	}

	public String mType;
	public String mName;
	public String mId;

	public CellforceTarget(String targetType, JSONObject targetJO) {
		mType = targetType;
		mName = JSONUtility.optStringFromJsonObject(targetJO, Names.NAME);
		mId = JSONUtility.optStringFromJsonObject(targetJO, Names.ID);
	}

	public boolean isValid() {
		return AppUtility.isValidString(mId) && AppUtility.isValidString(mName);
	}
}
