/*
 * Parses a JSON array string into CellforceTarget objects that all carry the same target type,
 * then answers whether a given id is in that list. Entries that are not objects or fail isValid
 * are dropped without logging.
 */
package com.lormeno.mobileapp.components.cellforce.response;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellforceTargetList {
	public ArrayList<CellforceTarget> mTargetList;
	private String mTargetType;

	public CellforceTargetList(String targetType, String jsonStr) {
		mTargetType = targetType;
		mTargetList = parseTargetList(targetType, jsonStr);
	}

	/**
	 * A string rejected by isValidString or one that fails to parse leaves jsonArray null, so the
	 * result is null, as it is for an empty array.
	 */
	private ArrayList<CellforceTarget> parseTargetList(String targetType, String jsonStr) {
		JSONArray jsonArray = null;
		if (AppUtility.isValidString(jsonStr)) {
			try {
				jsonArray = new JSONArray(jsonStr);
			} catch (JSONException e) {
				DebugLog.ex(e);
			}
		}

		if (jsonArray != null) {
			int len = jsonArray.length();
			if (len > 0) {
				ArrayList<CellforceTarget> list = new ArrayList<CellforceTarget>();
				for (int i = 0; i < len; i++) {
					JSONObject jo = jsonArray.optJSONObject(i);
					if (jo != null) {
						CellforceTarget prop = new CellforceTarget(targetType, jo);
						if (prop.isValid()) {
							list.add(prop);
						}
					}
				}
				return list;
			}
		}
		return null;
	}

	public boolean isValidTarget(String targetId) {
		return AppUtility.isValidArrayList(mTargetList) ? (isValidTarget(targetId, mTargetList)) : false;
	}

	/**
	 * targetId must not be null because equals is called on it; the first matching id returns
	 * true.
	 */
	private boolean isValidTarget(String targetId, ArrayList<CellforceTarget> targetList) {
		for (CellforceTarget target : targetList) {
			if (targetId.equals(target.mId)) {
				return true;
			}
		}
		return false;
	}
}
