package com.lormeno.mobileapp.components.cellforce.response;

import com.lormeno.mobileapp.utilities.AppUtility;

import org.json.JSONObject;

/**
 info about a single beacon or geofence from the target array of the server response
 */
public class CellforceTargetData {
	public String mName;
	public String mId;

	/**
	 * optString never yields null, so a missing name or id reaches isValid as an empty string.
	 */
	public CellforceTargetData(JSONObject responseTargetJO) {
		mName = responseTargetJO.optString(CellforceResponseTargetJsonNames.NAME);
		mId = responseTargetJO.optString(CellforceResponseTargetJsonNames.ID);
	}

	/**
	 * Entries failing this check are dropped by CellforceResponseTargets.parseTarget.
	 */
	public boolean isValid() {
		return AppUtility.isValidString(mId) && AppUtility.isValidString(mName);
	}

	public final class CellforceResponseTargetJsonNames {
		public static final String NAME = "name";
		public static final String ID = "id";
	}
}
