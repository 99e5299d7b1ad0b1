package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;

import org.json.JSONObject;

/**
 * One entry of the configuration's "tabs": the bottom navigation's button for a module.
 */
public class ConfigJsonTabData extends ConfigJsonDataBaseCls {

	/** id of the module the tab opens */
	public String id;
	public String tabDisplayName;
	/** name of the tab's drawable */
	public String tabIcon;

	public ConfigJsonTabData(JSONObject selfJO, boolean requiresStorage) {
		super(selfJO, requiresStorage);

		if (selfJO != null) {
			id = getStringValue(selfJO, ConfigJsonTabName.id);
			tabDisplayName = getStringValue(selfJO, ConfigJsonTabName.tabDisplayName);
			tabIcon = getStringValue(selfJO, ConfigJsonTabName.tabIcon);
		}
	}

	public static final class ConfigJsonTabName {
		public static final String id = "id";
		public static final String tabDisplayName = "tabDisplayName";
		public static final String tabIcon = "tabIcon";
	}
}
