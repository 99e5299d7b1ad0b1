/*
 * Reads the past and future ranges of a date-range node; jo must be non-null, and both range
 * objects are always built, receiving null when their key is absent or not an object.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

public class ConfigJsonDateRangeData
{
	public static final class ConfigJsonDateRangeNames {
		public static final String pastRange = "pastRange";
		public static final String futureRange = "futureRange";
	}
	
	public ConfigJsonRangeData pastRange = null;
	public ConfigJsonRangeData futureRange = null;
	
	public ConfigJsonDateRangeData(JSONObject jo)
	{
		pastRange = new ConfigJsonRangeData(jo.optJSONObject(ConfigJsonDateRangeNames.pastRange));
		futureRange = new ConfigJsonRangeData(jo.optJSONObject(ConfigJsonDateRangeNames.futureRange));
	}
}
