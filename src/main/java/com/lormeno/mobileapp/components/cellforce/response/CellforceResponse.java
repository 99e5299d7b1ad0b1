/*
 * Reads the top-level fields of a server response object into public fields: status, details and
 * error code as strings, plus the nested targets object.
 */
package com.lormeno.mobileapp.components.cellforce.response;

import com.lormeno.mobileapp.utilities.JSONUtility;

import org.json.JSONObject;

public class CellforceResponse {
	public String mStatus;
	public String mDetails;
	public String mErrCode;
	public JSONObject mTargetsJO;

	public CellforceResponse(JSONObject responseJO) {
		mStatus = JSONUtility.optStringFromJsonObject(responseJO, Names.STATUS);
		mDetails = JSONUtility.optStringFromJsonObject(responseJO, Names.DETAILS);
		mErrCode = JSONUtility.optStringFromJsonObject(responseJO, Names.ERRORCODE);
		// optJSONObject leaves this null when the key is missing or holds a non-object value.
		mTargetsJO = responseJO.optJSONObject(Names.TARGETS);
	}

	private static final class Names {
		public static final String STATUS = "status";
		public static final String DETAILS = "details";
		public static final String ERRORCODE = "errorcode";
		public static final String TARGETS = "targets";
	}
}
