/*
 * Builds the in-memory form of one DCM configuration node by handing each named child node to its
 * matching parser and keeping the results in public fields. General values come from the top level
 * of the node. The remaining parts are class options, content classification, item meta, custom
 * alert, DCM options, auth options, fields, sharable fields and views. A part read through a has
 * or opt check stays null when its node is absent or has the wrong JSON type, so callers must
 * null-check each field.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonDCMData extends ConfigDataBaseCls
{
	/*
	 * Example Json
	 *
	 "Samples": {
		"generalData": {..var names...},
		"authOptions": { }
		"dcmOptions": {
			"dataRemotelyHosted": 0,
			"dcmType": "Table",
			"hasCreate": 0,
			"hasDelete": 0,
			"hasMark": 0,
			"hasUpdate": 0,
			"isList": 1,
			"isLocationsList": 0,
			"sendToServer": 0
		},
		"classOptions": [{object("btnTitleBar","Samples")},{object("hasLeftNav","1")},{object("leftNavWidth","400")}],
		"content_item_meta": {
			"maximum": "-1",
			"icon": "contentData.plist",
			"key": "Samples",
			"length": "0",
			"type": "LIST"
		},
		"sharableFields": {
			"fields": [{}],
			"listFields": "STATE",
			"titleCode": "STATE"
		},
		"customAlert": {
			"hasCustomAlert": 0,
			"noContentLocationOff": "Sorry, there is no content for your location.",
			"noContentLocationOn": "Sorry, there is no content for your location, try a new location.",
			"noSearchResults": "Sorry, there are no results close to your location."
		},
		"views": {..var names...},
		"fields": [
			{"code": "Bookmarks"},
			{"code": "Category"},
			{"code": "Sample"},
			{"code": "Ordering"}
			],
		"content_classification": [ ]
	 }
	 */
	
//***********************************************************************//
	// DCM's node names
	
	public static final class ConfigJsonDCMNames {
		/**
		 * Node names used only by this class; the other child keys come from
		 * ConfigJsonGeneralNames.
		 */
		public static final String AUTH_OPTIONS = "authOptions";
		public static final String CUSTOM_ALERT = "customAlert";
		public static final String DCM_OPTIONS = "dcmOptions";
	}

	/**
	 * Every part below stays null for a null dcmJO, and most also stay null when their own node is
	 * missing; toString prints such parts as null.
	 */
	public ConfigJsonGeneralData generalData = null;
	public ConfigJsonAuthOptionsData authOptionsData = null;
	public ConfigJsonClassOptionsData classOptions = null;
	public String[] contentClassification = null;
	public ConfigJsonContentItemMetaData contentItemMeta = null;
	public ConfigJsonCustomAlertData customAlerts = null;
	public ConfigJsonDCMOptionsData dcmOptions = null;
	public ConfigJsonFieldsData fields = null;
	public ConfigJsonSharableFieldData sharableFields = null;
	public ConfigJsonViewsData views = null;
	
	public ConfigJsonDCMData(JSONObject dcmJO, boolean saveJO)
	{
		super(dcmJO, saveJO);
		
		// A null source leaves every part null; nothing after this point checks dcmJO for null
		// again.
		if (dcmJO == null)
			return;

		// General values are read from dcmJO itself, not from a generalData child node.
		generalData = new ConfigJsonGeneralData(dcmJO);
		
		//-- entries are not objects, so use; dataJO.optJSONArray
		JSONArray classOptionJArr = dcmJO.optJSONArray(ConfigJsonGeneralData.ConfigJsonGeneralNames.classOptions);
		// optJSONArray returns null both when classOptions is absent and when it isn't an array,
		// so classOptions stays null in either case.
		if (classOptionJArr != null)
			this.classOptions = new ConfigJsonClassOptionsData(classOptionJArr);
	
		contentClassification = ParseConfigDataUtils.parseContentClassification(dcmJO, ConfigJsonGeneralData.ConfigJsonGeneralNames.content_classification);
			
		// dataJO is reused by each section below, and each section assigns it before use, so no
		// value carries over between sections.
		JSONObject dataJO = null;
		String nodeName = null;
	
		nodeName = ConfigJsonGeneralData.ConfigJsonGeneralNames.content_item_meta;
		// has() only checks that the key exists; if its value isn't an object, getJSONObject
		// throws, the exception is logged and contentItemMeta stays null. The same pattern repeats
		// for customAlert, dcmOptions, authOptions and views.
		if (dcmJO.has(nodeName)) {
			try {
				dataJO = dcmJO.getJSONObject(nodeName);
				contentItemMeta = new ConfigJsonContentItemMetaData(dataJO, false);
			} catch (JSONException e) {
				DebugLog.ex(e);
			}
		}
	
		nodeName = ConfigJsonDCMNames.CUSTOM_ALERT;
		if (dcmJO.has(nodeName)) {
			try {
				dataJO = dcmJO.getJSONObject(nodeName);
				customAlerts = new ConfigJsonCustomAlertData(dataJO, false);
			} catch (JSONException e) {
				DebugLog.ex(e);
			}
		}
	
		nodeName = ConfigJsonDCMNames.DCM_OPTIONS;
		if (dcmJO.has(nodeName)) {
			try {
				dataJO = dcmJO.getJSONObject(nodeName);
				dcmOptions = new ConfigJsonDCMOptionsData(dataJO, false);
			} catch (JSONException e) {
				DebugLog.ex(e);
			}
		}
	
		nodeName = ConfigJsonDCMNames.AUTH_OPTIONS;
		if (dcmJO.has(nodeName)) {
			try {
				dataJO = dcmJO.getJSONObject(nodeName);
				authOptionsData = new ConfigJsonAuthOptionsData(dataJO, false);
			} catch (JSONException e) {
				DebugLog.ex(e);
			}
		}
	
		JSONArray fieldJArr = dcmJO.optJSONArray(ConfigJsonGeneralData.ConfigJsonGeneralNames.fields);
		if (fieldJArr != null)
			this.fields = new ConfigJsonFieldsData(fieldJArr);
	
		// Unlike the has/getJSONObject sections, a sharableFields value that isn't an object is
		// skipped without a log entry.
		dataJO = dcmJO.optJSONObject(ConfigJsonGeneralData.ConfigJsonGeneralNames.sharableFields);
		if (dataJO != null)
			this.sharableFields = new ConfigJsonSharableFieldData(dataJO, false);
		
		nodeName = ConfigJsonGeneralData.ConfigJsonGeneralNames.views;
		if (dcmJO.has(nodeName)) {
			try {
				dataJO = dcmJO.getJSONObject(nodeName);
				this.views = new ConfigJsonViewsData(dataJO, false);
			} catch (JSONException e) {
				DebugLog.ex(e);
			}
		}
	}

	/**
	 * True only when dcmOptions was parsed and its dataRemotelyHosted value is exactly 1; for
	 * example 0, 2 or a missing dcmOptions node all give false.
	 */
	public boolean isDataRemoteHosted()
	{
		boolean success = false;
		
		if (dcmOptions != null) {
			if (dcmOptions.mDataRemotelyHosted == 1)
				success = true;
		}
		
		return success;
	}

	@Override
	public String toString() {
		// Arrays.toString prints a null contentClassification as null rather than throwing.
		return "ConfigJsonDCMData{" +
				"mGeneralData=" + generalData +
				", authOptionsData=" + authOptionsData +
				", classOptions=" + classOptions +
				", contentClassification=" + Arrays.toString(contentClassification) +
				", contentItemMeta=" + contentItemMeta +
				", customAlerts=" + customAlerts +
				", dcmOptions=" + dcmOptions +
				", fields=" + fields +
				", sharableFields=" + sharableFields +
				", views=" + views +
				'}';
	}
}
