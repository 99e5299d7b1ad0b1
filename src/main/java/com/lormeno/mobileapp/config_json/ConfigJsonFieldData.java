/*
 * Parses one entry of a fields array into text attributes, two boolean flags and optional
 * per-field class options. isImageField then classifies the field from its datatype string.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigJsonFieldData extends ConfigDataBaseCls
{

/**
 * 
			 * fields who's datatype is prefixed with "img_" are image fields.
			 */
		private static final String TAG = ConfigJsonFieldData.class.getSimpleName();
			/**
			 * isImageField trims the datatype and then checks this prefix case-sensitively, so "
			 * img_logo" matches but "IMG_logo" and an empty datatype do not.
			 */
			private static final String ImageFieldPrefix = "img_";

	public static final class ConfigJsonFieldNames {
		public static final String code = "code";
		public static final String codefamily = "codefamily";
		public static final String col_name = "col_name";
		public static final String datatype = "datatype";
		public static final String description = "description";
		public static final String IsHidden = "IsHidden";
		public static final String isDatatypePredefined = "isDatatypePredefined";
		public static final String label = "label";
		public static final String postparam = "postparam";
		public static final String classOptions = "classOptions";
	}
	
	/**
	 * For a non-null source every string field below ends up non-null, since optString gives an
	 * empty string for a missing key; a null source keeps the declared defaults.
	 */
	public String mCode = null;
	public String mCodeFamily = null;
	public String mColName = null;
	public String mDataType = null;
	public String mDescription = null;
	public boolean mIsHidden = false;
	/**
	 * Defaults to true, both here and when the key is missing from the source.
	 */
	public boolean mIsDatatypePredefined = true;
	public String mLabel = null;
	public String mParam = null;
	
	public ConfigJsonClassOptionsData mClassOptions = null;
	
	public ConfigJsonFieldData(JSONObject selfJO, boolean saveJO)
	{
		super(selfJO, saveJO);
		
		if (selfJO == null)
			return;
		
		mCode = selfJO.optString(ConfigJsonFieldNames.code);
		mCodeFamily = selfJO.optString(ConfigJsonFieldNames.codefamily);
		mColName = selfJO.optString(ConfigJsonFieldNames.col_name);
		mDataType = selfJO.optString(ConfigJsonFieldNames.datatype);
		mDescription = selfJO.optString(ConfigJsonFieldNames.description);
		mIsHidden = selfJO.optBoolean(ConfigJsonFieldNames.IsHidden, false);
		mIsDatatypePredefined = selfJO.optBoolean(ConfigJsonFieldNames.isDatatypePredefined, true);
		mLabel = selfJO.optString(ConfigJsonFieldNames.label);
		// The value stored in mParam comes from the postparam key.
		mParam = selfJO.optString(ConfigJsonFieldNames.postparam);

		JSONArray jsonArray = selfJO.optJSONArray(ConfigJsonFieldNames.classOptions);
		if (jsonArray != null)
			mClassOptions = new ConfigJsonClassOptionsData(jsonArray);
	}
	/**
	 * Returns false when mDataType is null, which happens only when the source object was null.
	 */
	public boolean isImageField() {
		String dataType = (mDataType != null) ? mDataType.trim() : null;
		return ((dataType != null) && dataType.startsWith(ImageFieldPrefix));
	}
}
