/*
 * Builds a list of ClassificationConfigData entries from a JSON array or from XML. In the XML path
 * a "classification" start tag creates an entry from its attributes, text inside it replaces the
 * name, and the next end tag appends the entry. The loop ends after an event named
 * "classifications".
 */
package com.lormeno.mobileapp.config_data;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClassificationsConfigData {

	public ClassificationsConfigData(JSONArray classificationsDataJA) {
		if (classificationsDataJA != null) {
			int classificationsConfigDataCount = classificationsDataJA.length();
			
			if (classificationsConfigDataCount > 0) {
				mClassConfigDataAL = new ArrayList<ClassificationConfigData>();
				
				// Elements that are not objects are logged and skipped. A null or empty array
				// leaves the list null.
				for (int ii = 0; ii < classificationsConfigDataCount; ++ii) {
					try {
						ClassificationConfigData classificationConfigData =
								new ClassificationConfigData(classificationsDataJA.getJSONObject(ii), false);
						mClassConfigDataAL.add(classificationConfigData);
					} catch (JSONException e) {
						DebugLog.e(e);
					}
				}
			}
		}
	}
	
	public ClassificationsConfigData(XmlPullParser xmlParser) {
		String currentElementName = null;
		ClassificationConfigData currentClassificationConfigData = null;
		
		while (ClassificationsConfigXmlNames.xmlTagName.equalsIgnoreCase(currentElementName) == false) {
			try {
				int eventType = xmlParser.next();
				currentElementName = xmlParser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (ClassificationConfigData.ClassificationConfigXmlNames.xmlTagName.equalsIgnoreCase(currentElementName)) {
						currentClassificationConfigData = new ClassificationConfigData(xmlParser);
					}
					///// DO NOT TRY TO EXTRACT THE VALUE BETWEEN THE START_TAG AND THE END_TAG IN XML
					///// (IF THERE IS ANY) AS THESE ARE ALL IGNORED FIELDS
					///// EXCEPTION: the "name" text
					
					break;
				
				case XmlPullParser.TEXT:
					if (currentClassificationConfigData != null) {
						// The element's trimmed text overrides any name attribute. Text after the
						// entry has been added is ignored, because the current entry is then null.
						currentClassificationConfigData.mName = xmlParser.getText().trim();
					}
					break;

				case XmlPullParser.END_TAG:
					// Created at the first end tag, so XML input gives an empty list rather than
					// null.
					if (mClassConfigDataAL == null) {
						mClassConfigDataAL = new ArrayList<ClassificationConfigData>();
					}
					if (currentClassificationConfigData != null) {
						mClassConfigDataAL.add(currentClassificationConfigData);
						currentClassificationConfigData = null;
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					return;
				default:
					///// IGNORING OTHER XML TAGS AND THEIR VALUES
				}
			} catch (XmlPullParserException e) {
				DebugLog.e(e);
				return;
			} catch (IOException e) {
				// Unlike a parse error, a read error is logged and the loop goes on pulling
				// events.
				DebugLog.e(e);
			}
		}
	}
	
	public static class ClassificationsConfigXmlNames {
		public static final String xmlTagName = "classifications";
	}
	
	public ArrayList<ClassificationConfigData> mClassConfigDataAL = null;
	
	@Override
	public String toString() {
		String infoStr = "";
		
		if (mClassConfigDataAL != null) {
			for (ClassificationConfigData classConfigData : mClassConfigDataAL) {
				infoStr += classConfigData.toString();
			}
		}
		
		return infoStr;
	}
}
