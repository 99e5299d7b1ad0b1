/*
 * Turns a fields JSON array into field objects, one slot per array index, and derives database
 * column descriptions from their column names.
 */
package com.lormeno.mobileapp.config_json;

import android.util.Log;

import com.lormeno.mobileapp.database.ColumnInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ConfigJsonFieldsData
{
	private static final String TAG = ConfigJsonFieldsData.class.getSimpleName();

	public static final String DefaultColumnType = "TEXT";
	
	public ConfigJsonFieldData[] mFieldDataArr = null;
	
	public ConfigJsonFieldsData(JSONArray fieldJArr)
	{
		if (fieldJArr == null)
			return;
		
		int len = fieldJArr.length();
		// A null or empty array leaves mFieldDataArr null rather than zero-length.
		if (len <= 0)
			return;
		
		mFieldDataArr = new ConfigJsonFieldData[len];
		for (int i = 0; i < len; i++) {
			try {
				JSONObject jo = fieldJArr.getJSONObject(i);
				mFieldDataArr[i] = new ConfigJsonFieldData(jo, false);
				
			} catch (JSONException e) {
				// An entry that isn't an object is logged and its slot stays null, so the array
				// keeps the input length.
				Log.d(TAG, String.format("ConfigJsonFieldsData: i=%d/%d, ex=%s", i, len, e.getMessage()));
			}
		}
	}
	
	public ColumnInfo[] getColumnInfoArr()
	{
		ColumnInfo[] colInfoArr = null;
		// Null slots are skipped and every column gets type TEXT; for example, three entries with
		// a bad middle one give two ColumnInfo. Returns null when no fields were parsed.
		if ((mFieldDataArr != null) && (mFieldDataArr.length > 0)) {
			
			ArrayList<ColumnInfo> colInfoAL = new ArrayList<ColumnInfo>();
			
			for (int i = 0; i < mFieldDataArr.length; i++) {
			
				if (mFieldDataArr[i] != null)
					colInfoAL.add(new ColumnInfo(mFieldDataArr[i].mColName, DefaultColumnType));
			}
			colInfoArr = colInfoAL.toArray(new ColumnInfo[colInfoAL.size()]);
		}
		
		return colInfoArr;
	}
}
