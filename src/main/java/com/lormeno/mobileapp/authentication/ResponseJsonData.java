package com.lormeno.mobileapp.authentication;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The authentication response data object containing the data retrieved from
 * the thirdparty user authentication
 * <p>
 * It has global members that match the server response for now. If we start
 * interoperating with other servers, this would react the authentication
 * responses to a static type.
 * </p>
 * */
public class ResponseJsonData {

	// members

	/**
	 * A success 0 or 1 for if the JSON was parsed correctly or was successful
	 * */
	public int success = 0;
	/** The token that is required for subsequent api request */
	public String token;
	/** The status based on the server response */
	public String status;
	/** The message for the status */
	public String message;

	/**
	 * **IMPORTANT** If the status is FAILURE or the implementation of the
	 * transaction json was wrong, the response json object will exist but the
	 * 'token' and 'success' will not exist
	 */
	public JSONObject responseJsonObject;

	// end - members

	/**
	 * constructor that expects the authentication response data json object so
	 * it can parse the json
	 * 
	 * @param sResponseJO The data that was passed back from the authenticator.
	 * */
	public ResponseJsonData(JSONObject sResponseJO) {
		DebugLog.method(7, sResponseJO);

		// set the object, we'll keep a reference of this
		responseJsonObject = sResponseJO;

		try {
			// A null response leaves success at 0 and token, status and message null.
			if (sResponseJO != null) {
				// Key names are case-sensitive and mixed: "Success" and "Token", but "STATUS" and
				// "MESSAGE".
				if (sResponseJO.has("Success")) {
					success = sResponseJO.getInt("Success");
				} else {
					success = 0;
				}

				if (sResponseJO.has("Token")) {
					token = sResponseJO.getString("Token");
				} else {
					token = null;
				}

				if (sResponseJO.has("STATUS")) {
					status = sResponseJO.getString("STATUS");
				} else {
					status = null;
				}

				if (sResponseJO.has("MESSAGE")) {
					message = sResponseJO.getString("MESSAGE");
				} else {
					message = null;
				}
			}
		} catch (JSONException sJsonEx) {
			// A JSONException stops parsing at the failing key. Fields parsed earlier keep their
			// values and later ones stay at their defaults.
			DebugLog.ex(sJsonEx);
		}
	}// end-ResponseJsonData()

	// end public method

	/**
	 * This will print out the parsed fields and the raw json data
	 * 
	 * @return The parsed fields and the raw json data
	 * */
	@Override
	public String toString() {
		return "ResponseJsonData{success=" + this.success + ", token='" + this.token + "', status='" + this.status
				+ "', message='" + this.message + "', responseJsonObject=" + this.responseJsonObject + "}";
	}// end-toString()

	// end public method
}// end-ResponseJsonData{}
