/*
 * Builds a list of CTIConfigData entries from either a JSON array or an XML stream. The XML
 * constructor pulls events until one is named "classificationToItems" in any case, creating an
 * entry at each "cti" start tag and adding it to the list at the next end tag.
 */
package com.lormeno.mobileapp.config_data;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CTIsConfigData {

	public CTIsConfigData(JSONArray ctisDataJA) {
		if (ctisDataJA != null) {
			int ctisConfigDataCount = ctisDataJA.length();
			// A null or empty array leaves the list null rather than empty.
			if (ctisConfigDataCount > 0) {
				mCTIConfigDataAL = new ArrayList<CTIConfigData>();
				
				for (int ii = 0; ii < ctisConfigDataCount; ++ii) {
					try {
						CTIConfigData ctiData = new CTIConfigData(ctisDataJA.getJSONObject(ii), false);
						mCTIConfigDataAL.add(ctiData);
					} catch (JSONException e) {
						DebugLog.e(e);
					}
				}
			}
		}
	}

	public CTIsConfigData(XmlPullParser xmlParser) {
		String currentElementName = null;
		CTIConfigData currentCTIConfigData = null;
		
		// The check uses the name of the event just read, so the loop ends after the wrapper's own
		// tag has been consumed, normally its end tag.
		while (CTIsConfigXmlNames.xmlTagName.equalsIgnoreCase(currentElementName) == false) {
			try {
				int eventType = xmlParser.next();
				currentElementName = xmlParser.getName();
				
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (CTIConfigData.CTIConfigXmlNames.xmlTagName.equalsIgnoreCase(currentElementName)) {
						currentCTIConfigData = new CTIConfigData(xmlParser);
					}
					///// DO NOT TRY TO EXTRACT THE VALUE BETWEEN THE START_TAG AND THE END_TAG IN XML
					///// (IF THERE IS ANY) AS THESE ARE ALL IGNORED FIELDS
					
					break;

				case XmlPullParser.END_TAG:
					// The list is created at the first end tag of any element, so XML input that
					// reaches one yields at least an empty list.
					if (mCTIConfigDataAL == null) {
						mCTIConfigDataAL = new ArrayList<CTIConfigData>();
					}
					if (currentCTIConfigData != null) {
						mCTIConfigDataAL.add(currentCTIConfigData);
						currentCTIConfigData = null;
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					return;
					default:
						///// IGNORING OTHER XML TAGS AND THEIR VALUES
				}
			} catch (XmlPullParserException e) {
				// A parse or read failure logs and returns, keeping the entries collected so far.
				DebugLog.e(e);
				return;
			} catch (IOException e) {
				DebugLog.e(e);
				return;
			}
		}
	}
	
	public static final class CTIsConfigXmlNames {
		public static final String xmlTagName = "classificationToItems";
	}
	
	public ArrayList<CTIConfigData> mCTIConfigDataAL = null;

	@Override
	public String toString() {
		String infoStr = "";
		
		if (mCTIConfigDataAL != null) {
			for (CTIConfigData ctiConfigData : mCTIConfigDataAL) {
				infoStr += ctiConfigData.toString();
			}
		}
		
		return infoStr;
	}
}
