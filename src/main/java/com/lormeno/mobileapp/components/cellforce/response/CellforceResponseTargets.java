/*
 * Turns a targets object into two lists, beacons and fences, each built by the same parser from
 * the array under its own key. Each array element becomes a CellforceTargetData and is kept only
 * if its isValid check passes.
 */
package com.lormeno.mobileapp.components.cellforce.response;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 targets of the server response
 two possible arrays of targets (beacons and fences)
 */
public class CellforceResponseTargets {
	public ArrayList<CellforceTargetData> mBeacons;
	public ArrayList<CellforceTargetData> mFences;

	public CellforceResponseTargets(JSONObject responseJO) {
		mBeacons = parseTarget(responseJO, CellforceResponseTargetsNames.BEACONS);
		mFences = parseTarget(responseJO, CellforceResponseTargetsNames.FENCES);
	}

	/**
	 * Returns null when the key is missing, is not an array, or holds an empty array; otherwise
	 * returns a list, which is empty if every element is rejected.
	 */
	private ArrayList<CellforceTargetData> parseTarget(JSONObject parentJO, String targetName) {
		JSONArray jsonArray = parentJO.optJSONArray(targetName);
		if (jsonArray != null) {
			int len = jsonArray.length();
			if (len > 0) {
				ArrayList<CellforceTargetData> list = new ArrayList<CellforceTargetData>();
				for (int i = 0; i < len; i++) {
					try {
						JSONObject jo = jsonArray.getJSONObject(i);
						if (jo != null) {
							CellforceTargetData prop = new CellforceTargetData(jo);
							if (prop.isValid()) {
								list.add(prop);
							}
						}
					} catch (JSONException e) {
						// An element that is not an object throws here; it is logged and skipped
						// so the rest of the array is still parsed.
						DebugLog.d("i=" + i + ", jason array error: e=" + e.getMessage());
					}
				}
				return list;
			}
		}
		return null;
	}

	public static final class CellforceResponseTargetsNames {
		public static final String BEACONS = "beacons";
		public static final String FENCES = "fences";
	}
}
