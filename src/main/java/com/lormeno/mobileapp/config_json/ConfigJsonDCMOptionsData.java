/*
 * Parses the dcmOptions node into four optional upload configurations, a raw overlays object and a
 * set of integer flags. A child configuration is wrapped only when its key holds a JSON object.
 * Each flag falls back to 0 when absent or not readable as a number.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonDCMOptionsData extends ConfigDataBaseCls
{
	static private final class Names {
		static public final String create = "create";
		static public final String delete = "delete";
		static public final String overlays = "overlays";
		static public final String retrieve = "retrieve";
		static public final String update = "update";
		
		static public final String dataRemotelyHosted = "dataRemotelyHosted";
		static public final String dcmType = "dcmType";
		static public final String hasCreate = "hasCreate";
		static public final String hasDelete = "hasDelete";
		static public final String hasMark = "hasMark";
		static public final String hasUpdate = "hasUpdate";
		static public final String isList = "isList";
		static public final String isLocationsList = "isLocationsList";
		static public final String sendToServer = "sendToServer";
	}
	
	/**
	 * Each upload configuration stays null unless its key holds a JSON object.
	 */
	public ConfigJsonUploadData mCreate;
	public ConfigJsonUploadData mDelete;
	/**
	 * Kept as the raw JSONObject, or null when it is absent or not an object.
	 */
	public JSONObject overlays;
	public ConfigJsonUploadData mRetrieve;
	public ConfigJsonUploadData mUpdate;
	
	/**
	 * Flags are ints, not booleans; ConfigJsonDCMData.isDataRemoteHosted compares
	 * mDataRemotelyHosted against 1.
	 */
	public int mDataRemotelyHosted = 0;
	public String mDCMType = null;
	public int mHasCreate = 0;
	public int mHasDelete = 0;
	public int mHasMark = 0;
	public int mHasUpdate = 0;
	public int mIsList = 0;
	public int mIsLocationsList = 0;
	public int mSendToServer = 0;

	public ConfigJsonDCMOptionsData(JSONObject selfJO, boolean saveJO)
	{
		super(selfJO, saveJO);
		
		// A null source leaves every field at its declared default: null objects, a null type and
		// 0 flags.
		if (selfJO == null)
			return;
			
		JSONObject dcmOptionJO = selfJO.optJSONObject(Names.create);
		if (dcmOptionJO != null)
			mCreate = new ConfigJsonUploadData(dcmOptionJO, false);

		dcmOptionJO = selfJO.optJSONObject(Names.delete);
		if (dcmOptionJO != null)
			mDelete = new ConfigJsonUploadData(dcmOptionJO, false);
		
		overlays = selfJO.optJSONObject(Names.overlays);

		dcmOptionJO = selfJO.optJSONObject(Names.retrieve);
		if (dcmOptionJO != null)
			mRetrieve = new ConfigJsonUploadData(dcmOptionJO, false);
		
		dcmOptionJO = selfJO.optJSONObject(Names.update);
		if (dcmOptionJO != null)
			mUpdate = new ConfigJsonUploadData(dcmOptionJO, false);

		mDataRemotelyHosted = selfJO.optInt(Names.dataRemotelyHosted, 0);
		// optString gives an empty string, not null, when dcmType is missing, so mDCMType is null
		// only for a null source.
		mDCMType = selfJO.optString(Names.dcmType);
		mHasCreate = selfJO.optInt(Names.hasCreate, 0);
		mHasDelete = selfJO.optInt(Names.hasDelete, 0);
		mHasMark = selfJO.optInt(Names.hasMark, 0);
		mHasUpdate = selfJO.optInt(Names.hasUpdate, 0);
		mIsList = selfJO.optInt(Names.isList, 0);
		mIsLocationsList = selfJO.optInt(Names.isLocationsList, 0);
		mSendToServer = selfJO.optInt(Names.sendToServer, 0);
	}
}
