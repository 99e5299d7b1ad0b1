/*
 * Static helpers that turn parts of the app configuration into config objects. The JSON helpers
 * look up a named key on a parent JSONObject and wrap that object, or each array element, in its
 * config class. They log errors instead of throwing, and most return null when the key is missing,
 * empty or of the wrong type. The XML helpers take a parser from getXmlPullParser and step through
 * its events from its current position until they find a target tag or text. All three XML methods
 * advance the parser they are given, so a later call on the same parser starts where the earlier
 * one stopped.
 */
package com.lormeno.mobileapp.config_data;

import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonClassesMenuData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonViewsData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAnalyticsAgentsData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonTabData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.JSONUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ParseConfigDataUtils {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private ParseConfigDataUtils() {
	}

	/**
	 * Namespace processing is off, so getName returns tag names as written, with any prefix. The
	 * encoding is passed as null so the parser works it out. A factory or input failure returns
	 * null, and callers must check for that before using the parse methods.
	 */
	public static XmlPullParser getXmlPullParser(InputStream xmlStream) {
		XmlPullParser parser = null;
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			parser = pullParserFactory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(xmlStream, null);
		} catch (XmlPullParserException e) {
			DebugLog.e(e);
		}
		return parser;
	}

	/**
	 * Returns null when parentJO is null, when it has no "views" key, or when the value is not an
	 * object, because getJSONObject throws and the exception is caught.
	 */
	public static ConfigJsonViewsData parseViewsConfig(JSONObject parentJO) {
		ConfigJsonViewsData result = null;
		if (parentJO != null && parentJO.has("views")) {
			try {
				JSONObject viewsJO = parentJO
						.getJSONObject("views");
				if (viewsJO == null) {
					DebugLog.d("JSON error: views");
				} else {
					result = new ConfigJsonViewsData(viewsJO, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			DebugLog.d("Not found: views");
		}
		return result;
	}

	/**
	 * moduleJO must not be null. optJSONObject gives null when "views" is missing or not an
	 * object, and the method then returns null without looking up viewName.
	 */
	public static ConfigJsonGeneralViewData parseMcdViewConfigFromModuleJO(
			JSONObject moduleJO, String viewName) {
		JSONObject viewsJO = moduleJO.optJSONObject("views");
		ConfigJsonGeneralViewData viewConfig = null;
		if (viewsJO != null) {
			viewConfig = parseMcdViewConfig(viewsJO, viewName);
		}
		return viewConfig;
	}

	/**
	 * parentJO must not be null. This passes true as the second constructor argument, while
	 * parseViewsConfig and the array helpers pass false.
	 */
	public static ConfigJsonGeneralViewData parseMcdViewConfig(
			JSONObject parentJO, String viewName) {
		ConfigJsonGeneralViewData result = null;
		if (!parentJO.has(viewName)) {
			DebugLog.d("Not found: " + viewName);
		} else {
			try {
				JSONObject viewJO = parentJO.getJSONObject(viewName);
				if (viewJO == null) {
					DebugLog.d("JSON error:  " + viewName);
				} else {
					result = new ConfigJsonGeneralViewData(viewJO, true);
				}
			} catch (JSONException e) {
				DebugLog.ex(e);
			}
		}

		return result;
	}

	/**
	 * Returns null when the key is missing, the value is not an array, or the converted array is
	 * empty. The result length follows joArr, not the raw JSON array.
	 */
	public static ConfigJsonGeneralViewData[] parseMcdViewArray(
			JSONObject parentJO, String viewName) {
		ConfigJsonGeneralViewData[] resultArr = null;
		if (parentJO.has(viewName)) {
			try {
				JSONArray viewsJArr = parentJO.getJSONArray(viewName);
				if (viewsJArr != null) {
					JSONObject[] joArr = JSONUtility
							.optJOArrayFromJsonArray(viewsJArr);
					if ((joArr != null) && (joArr.length > 0)) {
						resultArr = new ConfigJsonGeneralViewData[joArr.length];
						for (int i = 0; i < joArr.length; i++) {
							resultArr[i] = new ConfigJsonGeneralViewData(
									joArr[i], false);
						}
					}
				}
			} catch (JSONException e) {
				DebugLog.e(e);
			}

		} else {
			// no children
			DebugLog.d("children not found");
		}
		return resultArr;
	}

	/**
	 * Same pattern as parseMcdViewArray, applied to the "children" key. An empty or missing array
	 * gives null.
	 */
	public static ConfigJsonChildData[] parseListViewChildren(
			JSONObject parentJO) {
		ConfigJsonChildData[] resultArr = null;

		if (parentJO.has("children")) {
			try {
				JSONArray listChildrenJsonArr = parentJO
						.getJSONArray("children");
				if (listChildrenJsonArr != null) {
					JSONObject[] joArr = JSONUtility
							.optJOArrayFromJsonArray(listChildrenJsonArr);
					if ((joArr != null) && (joArr.length > 0)) {
						resultArr = new ConfigJsonChildData[joArr.length];
						for (int i = 0; i < joArr.length; i++) {
							resultArr[i] = new ConfigJsonChildData(joArr[i],
									false);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultArr;
	}

	/**
	 * Each element is read with getJSONObject, so a single non-object element makes the method
	 * throw. For example, [{...}, 5] returns null for the whole array, not a partial one.
	 */
	public static ConfigJsonModuleData[] parseModuleArr(JSONObject parentJO) {
		if (parentJO.has("modules")) {
			try {
				JSONArray jsonArray = parentJO
						.getJSONArray("modules");
				if (jsonArray != null) {
					int LEN = jsonArray.length();
					if (LEN > 0) {
						ConfigJsonModuleData[] datas = new ConfigJsonModuleData[LEN];
						for (int i = 0; i < LEN; i++) {
							datas[i] = new ConfigJsonModuleData(
									jsonArray.getJSONObject(i), true);
						}
						return datas;
					}
				}
			} catch (JSONException e) {
				DebugLog.e(e);
			}
		}
		return null;
	}

	/**
	 * Same all-or-nothing rule as parseModuleArr: one non-object element in "pages" makes the
	 * method return null.
	 */
	public static ConfigRESTAppPage[] parsePagesArr(JSONObject parentJO) {
		if (parentJO.has("pages")) {
			try {
				JSONArray jsonArray = parentJO
						.getJSONArray("pages");
				if (jsonArray != null) {
					int LEN = jsonArray.length();
					if (LEN > 0) {
						ConfigRESTAppPage[] pages = new ConfigRESTAppPage[LEN];
						for (int i = 0; i < LEN; i++) {
							pages[i] = new ConfigRESTAppPage(
									jsonArray.getJSONObject(i), true);
						}
						return pages;
					}
				}
			} catch (JSONException e) {
				DebugLog.e(e);
			}
		}
		return null;
	}

	public static ConfigJsonTabData[] parseTabArr(JSONObject parentJO) {

		ConfigJsonTabData[] tabsArr = null;
		if (parentJO.has("tabs")) {
			try {
				JSONArray modulesJsonArr = parentJO
						.getJSONArray("tabs");
				if (modulesJsonArr != null) {
					JSONObject[] joArr = JSONUtility
							.optJOArrayFromJsonArray(modulesJsonArr);
					if ((joArr != null) && (joArr.length > 0)) {
						tabsArr = new ConfigJsonTabData[joArr.length];
						for (int i = 0; i < joArr.length; i++) {
							tabsArr[i] = new ConfigJsonTabData(joArr[i], false);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tabsArr;
	}

	/**
	 * Unlike the other array helpers, an empty "analyticsAgents" array gives a zero-length array,
	 * not null. An element that is not an object is logged and its slot stays null. For example,
	 * [{...}, "x"] gives length 2 with index 1 null.
	 */
	public static ConfigJsonAnalyticsAgentsData[] parseAnalyticsAgentsArr(
			JSONObject parentJO) {
		ConfigJsonAnalyticsAgentsData[] agentsArr = null;
		JSONArray arr = parentJO.optJSONArray("analyticsAgents");
		if (arr != null) {

			agentsArr = new ConfigJsonAnalyticsAgentsData[arr.length()];
			for (int i = 0; i < arr.length(); i++) {
				try {
					ConfigJsonAnalyticsAgentsData agent = new ConfigJsonAnalyticsAgentsData(
							arr.getJSONObject(i));
					if (agent != null) {
						agentsArr[i] = agent;
					}
				} catch (JSONException e) {
					DebugLog.d("analyticsAgents=" + arr.toString());
				}
			}
		}
		return agentsArr;
	}

	// ///////////////
	// Classes Menu
	// ///////////////
	public static ConfigJsonClassesMenuData parseClassesMenu(
			JSONObject parentJO, String name, boolean saveJO) {

		// saveJO is passed straight to the constructor. Returns null when name is missing or its
		// value is not an object.
		ConfigJsonClassesMenuData result = null;
		if (parentJO.has(name)) {
			try {
				JSONObject classesMenuJO = parentJO.getJSONObject(name);
				if (classesMenuJO != null) {
					result = new ConfigJsonClassesMenuData(classesMenuJO, saveJO);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// ///////////////
	// Classifications
	// ///////////////
	public static ClassificationsConfigData parseClassifications(
			XmlPullParser parser) {
		// The search starts at the parser's current event. At the first start tag named
		// classifications, in any case, the parser is handed to the ClassificationsConfigData
		// constructor, which reads onward from that tag.
		ClassificationsConfigData rootNode = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					DebugLog.d("START_DOCUMENT");
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if ("classifications"
							.equalsIgnoreCase(name)) {
						rootNode = new ClassificationsConfigData(parser);
						// Setting END_DOCUMENT and using continue ends the loop without calling
						// parser.next(). The parser is left where the constructor stopped.
						eventType = XmlPullParser.END_DOCUMENT;
						continue;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// A parse or IO error discards any partly built result, so callers get either a full
			// object or null.
			rootNode = null;
			DebugLog.e(e);
		} catch (IOException e) {
			rootNode = null;
			DebugLog.e(e);
		}
		return rootNode;
	}

	/**
	 * Unlike parseClassifications, this keeps reading after a match until the document ends. The
	 * parser is used up on return, and if the tag appears more than once the last one wins. After
	 * each match, reading resumes from wherever the CTIsConfigData constructor left the parser.
	 */
	public static CTIsConfigData parseClassificationToItems(XmlPullParser parser) {
		CTIsConfigData result = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					DebugLog.d("START_DOCUMENT");
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if ("classificationToItems"
							.equalsIgnoreCase(name)) {
						result = new CTIsConfigData(parser);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			result = null;
			DebugLog.e(e);
		} catch (IOException e) {
			result = null;
			DebugLog.e(e);
		}
		return result;
	}

	// ///////////////
	// RootNodeId
	// ///////////////

	public static String parseRootNodeId(XmlPullParser parser) {
		// The tag match is case-sensitive, unlike the other two XML methods. name holds the most
		// recent start tag and is not cleared at end tags, so text between </rootNodeId> and the
		// next start tag is also tested.
		String result = null;
		try {
			String name = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					DebugLog.d("START_DOCUMENT");
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					break;
				case XmlPullParser.TEXT:
					if ("rootNodeId".equals(name)) {
						// The text is stored before it is checked. If it fails isValidString, the
						// loop goes on, and a document with no accepted text returns the last
						// rejected value untrimmed.
						result = parser.getText();
						if (AppUtility.isValidString(result)) {
							result = result.trim();
							eventType = XmlPullParser.END_DOCUMENT;
							continue;
						}
					}
					break;
				}

				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			result = null;
			DebugLog.e(e);
		} catch (IOException e) {
			result = null;
			DebugLog.e(e);
		}
		return result;
	}

	/**
	 * Returns null when the key is missing or the array is empty. An element that getString
	 * rejects is logged and left null in the result.
	 */
	public static String[] parseContentClassification(JSONObject parentJO,
			String name) {
		String[] result = null;
		JSONArray contentClassJArr = parentJO.optJSONArray(name);
		if (contentClassJArr != null) {
			int len = contentClassJArr.length();
			if (len > 0) {
				result = new String[len];
				for (int i = 0; i < len; i++) {
					try {
						result[i] = contentClassJArr.getString(i);
					} catch (JSONException e) {
						DebugLog.ex(e);
					}
				}
			}
		}
		return result;
	}

}
