/*
 * Holds one classification record built from a JSON object, a ContentValues row or the attributes
 * of an XML element. All three constructors look fields up by the same key strings from
 * ClassificationConfigDataNames, so JSON keys, ContentValues keys and XML attribute names have to
 * match. toString lists every field for logging.
 */
package com.lormeno.mobileapp.config_data;

import android.content.ContentValues;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class ClassificationConfigData extends ConfigDataBaseCls {

	/**
	 * Missing keys become empty strings through optString or 0 through optInt. The source object
	 * is kept for getJsonObject only when saveJO is true.
	 */
	public ClassificationConfigData(JSONObject classificationJO, boolean saveJO) {
		super(classificationJO, saveJO);
		
		if (classificationJO != null) {
			mClassIcon = classificationJO.optString(ClassificationConfigXmlNames.classIcon);
			mClassImage = classificationJO.optString(ClassificationConfigXmlNames.classImage);
			mClassThumb = classificationJO.optString(ClassificationConfigXmlNames.classThumb);
			mId = classificationJO.optString(ClassificationConfigXmlNames.id);
			// optInt also accepts a numeric string, so "3" gives 3, while a non-numeric value
			// falls back to 0.
			mKeywordLevel = classificationJO.optInt(ClassificationConfigXmlNames.keywordLevel, 0);
			mListPriority = classificationJO.optInt(ClassificationConfigXmlNames.listPriority, 0);
			mName = classificationJO.optString(ClassificationConfigXmlNames.name);
			mNumericCode = classificationJO.optString(ClassificationConfigXmlNames.numericCode);
			mParentId = classificationJO.optString(ClassificationConfigXmlNames.parentId);
		}
	}
	
	/**
	 * Only keys present in the row are copied, so absent string fields stay null, absent int
	 * fields stay 0, and no JSON object is kept.
	 */
	public ClassificationConfigData(ContentValues contentValues) {
		if (contentValues.containsKey(ClassificationConfigXmlNames.classIcon) == true) {
			mClassIcon = contentValues.getAsString(ClassificationConfigXmlNames.classIcon);
		}
		if (contentValues.containsKey(ClassificationConfigXmlNames.classImage) == true) {
			mClassImage = contentValues.getAsString(ClassificationConfigXmlNames.classImage);
		}
		if (contentValues.containsKey(ClassificationConfigXmlNames.classThumb) == true) {
			mClassThumb = contentValues.getAsString(ClassificationConfigXmlNames.classThumb);
		}
		if (contentValues.containsKey(ClassificationConfigXmlNames.id) == true) {
			mId = contentValues.getAsString(ClassificationConfigXmlNames.id);
		}
		if (contentValues.containsKey(ClassificationConfigXmlNames.keywordLevel) == true) {
			// The value must be convertible to an integer, because the result of getAsInteger is
			// unboxed into an int field and a null there throws.
			mKeywordLevel = contentValues.getAsInteger(ClassificationConfigXmlNames.keywordLevel);
		}
		if (contentValues.containsKey(ClassificationConfigXmlNames.listPriority) == true) {
			mListPriority = contentValues.getAsInteger(ClassificationConfigXmlNames.listPriority);
		}
		if (contentValues.containsKey(ClassificationConfigXmlNames.name) == true) {
			mName = contentValues.getAsString(ClassificationConfigXmlNames.name);
		}
		if (contentValues.containsKey(ClassificationConfigXmlNames.numericCode) == true) {
			mNumericCode = contentValues.getAsString(ClassificationConfigXmlNames.numericCode);
		}
		if (contentValues.containsKey(ClassificationConfigXmlNames.parentId) == true) {
			mParentId = contentValues.getAsString(ClassificationConfigXmlNames.parentId);
		}
	}
	
	/**
	 * String fields are trimmed and found under other capitalizations of each name, such as
	 * "parentID" or "ParentId". The two int fields are read only under the exact name and default
	 * to 0.
	 */
	public ClassificationConfigData(XmlPullParser xmlParser) {
		mClassIcon = getStringAttribute(xmlParser, ClassificationConfigXmlNames.classIcon, true);
		mClassImage = getStringAttribute(xmlParser, ClassificationConfigXmlNames.classImage, true);
		mClassThumb = getStringAttribute(xmlParser, ClassificationConfigXmlNames.classThumb, true);
		mId = getStringAttribute(xmlParser, ClassificationConfigXmlNames.id, true);
		mKeywordLevel = getIntAttribute(xmlParser, ClassificationConfigXmlNames.keywordLevel, 0);
		mListPriority = getIntAttribute(xmlParser, ClassificationConfigXmlNames.listPriority, 0);
		mName = getStringAttribute(xmlParser, ClassificationConfigXmlNames.name, true);
		mNumericCode = getStringAttribute(xmlParser, ClassificationConfigXmlNames.numericCode, true);
		mParentId = getStringAttribute(xmlParser, ClassificationConfigXmlNames.parentId, true);
	}
	
	/**
	 * XML element name. It inherits the key strings, so this one class gives both the tag and the
	 * attribute names.
	 */
	public static class ClassificationConfigXmlNames extends ClassificationConfigDataNames {
		public static final String xmlTagName = "classification";
	}
	
	public static class ClassificationConfigDataNames {
		public static final String classIcon = "classIcon";
		public static final String classImage = "classImage";
		public static final String classThumb = "classThumb";
		public static final String id = "id";
		public static final String keywordLevel = "keywordLevel";
		public static final String listPriority = "listPriority";
		public static final String name = "name";
		public static final String numericCode = "numericCode";
		public static final String parentId = "parentId";
	}
	
	public String mClassIcon;
	public String mClassImage;
	public String mClassThumb;
	public String mId;
	public int mKeywordLevel;
	public int mListPriority;
	public String mName;
	public String mNumericCode;
	public String mParentId;

	/**
	 * Each field goes on its own line and a blank line ends the record, which separates records
	 * when a list concatenates them.
	 */
	@Override
	public String toString() {
		String infoStr = "";
		
		infoStr += "mClassIcon=" + mClassIcon + '\n';
		infoStr += "mClassImage=" + mClassImage + '\n';
		infoStr += "mClassThumb=" + mClassThumb + '\n';
		infoStr += "mId=" + mId + '\n';
		infoStr += "mKeywordLevel=" + mKeywordLevel + '\n';
		infoStr += "mListPriority=" + mListPriority + '\n';
		infoStr += "mName=" + mName + '\n';
		infoStr += "mNumericCode=" + mNumericCode + '\n';
		infoStr += "mParentId=" + mParentId + '\n';
		
		infoStr += '\n';
		return infoStr;
	}
}
