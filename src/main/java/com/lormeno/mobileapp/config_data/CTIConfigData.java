/*
 * Holds one classification-to-item pair, read either from a JSON object or from the attributes of
 * the XML element at the parser's current position.
 */
package com.lormeno.mobileapp.config_data;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CTIConfigData extends ConfigDataBaseCls {

	public CTIConfigData(JSONObject selfJO, boolean saveJO) {
		super(selfJO, saveJO);
		
		if (selfJO != null) {
			mClassificationId = selfJO.optString(CTIConfigXmlNames.classificationId);
			mCTIItemId = selfJO.optString(CTIConfigXmlNames.itemId);
			// Drops a trailing ".0", so an item id that arrives as "42.0" is stored as "42"; the
			// XML constructor does no such trimming.
			if ((mCTIItemId != null) && (mCTIItemId.endsWith(".0"))) {
				mCTIItemId = mCTIItemId.substring(0, (mCTIItemId.length() - ".0".length()));
			}
		}
	}
	
	/**
	 * Reads only attributes, so the parser must be positioned on the "cti" start tag.
	 */
	public CTIConfigData(XmlPullParser xmlParser) {
		mClassificationId = getStringAttribute(xmlParser, CTIConfigXmlNames.classificationId, true);
		mCTIItemId = getStringAttribute(xmlParser, CTIConfigXmlNames.itemId, true);
	}
	
	public static final class CTIConfigXmlNames extends CTIConfigDataNames {
		public static final String xmlTagName = "cti";
	}
	
	public static class CTIConfigDataNames {
		public static final String classificationId = "classificationId";
		public static final String itemId = "itemId";
	}
	
	public String mClassificationId = null;
	public String mCTIItemId = null;

	@Override
	public String toString() {
		String infoStr = "";
		
		infoStr += "mClassificationId=" + mClassificationId + '\n';
		infoStr += "mCTIItemId=" + mCTIItemId + '\n';

		infoStr += '\n';
		return infoStr;
	}
}
