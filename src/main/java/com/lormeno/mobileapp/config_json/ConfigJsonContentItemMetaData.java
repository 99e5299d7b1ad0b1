/*
 * Parses content item metadata: classification, keyword, GUID, date and XPath strings, plus a list
 * of XML namespace prefix/URI pairs. The constructor reads each string only when its key exists
 * and then builds the namespace array. getNamespacesMap later turns that array into a map. Any
 * exception during construction is logged rather than thrown, so the object can end up only partly
 * filled.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonContentItemMetaData extends ConfigDataBaseCls
{
    public static final class ConfigJsonContentItemMetaNames
    {
        public static final String classification = "classification";
        public static final String contentItemXPath = "contentItemXPath";
        public static final String content_classification = "content_classification";
        public static final String content_keywords = "content_keywords";
        public static final String guid = "guid";
        public static final String keyword = "keyword";
        public static final String namespaces = "namespaces";
        public static final String updatedDate = "updatedDate";
    }//* End ConfigJsonContentItemMetaNames *//

    /**
     * These fields stay null when their key is absent, since they are read with getString behind
     * has() rather than with optString.
     */
    public String mClassification = null;
    public String mContentItemXPath = null;
    public String mContentClassification = null;
    public String mContentKeywords = null;
    public String mGuid = null;
    public String mKeyword = null;
    public ConfigJsonNameSpaceData[] mNamespaces = null;
    public String mUpdatedDate = null;


    public ConfigJsonContentItemMetaData(JSONObject self, boolean saveJO)
    {
        super(self, saveJO);

        try
        {
            // has() guards each getString, which would otherwise throw for a missing key.
            if(self.has(ConfigJsonContentItemMetaNames.classification) == true)
                mClassification = self.getString(ConfigJsonContentItemMetaNames.classification);

            if(self.has(ConfigJsonContentItemMetaNames.contentItemXPath) == true)
                mContentItemXPath = self.getString(ConfigJsonContentItemMetaNames.contentItemXPath);

            if(self.has(ConfigJsonContentItemMetaNames.content_classification) == true)
                mContentClassification = self.getString(ConfigJsonContentItemMetaNames.content_classification);

            if(self.has(ConfigJsonContentItemMetaNames.content_keywords) == true)
                mContentKeywords = self.getString(ConfigJsonContentItemMetaNames.content_keywords);

            if(self.has(ConfigJsonContentItemMetaNames.guid) == true)
                mGuid = self.getString(ConfigJsonContentItemMetaNames.guid);

            if(self.has(ConfigJsonContentItemMetaNames.keyword) == true)
                mKeyword = self.getString(ConfigJsonContentItemMetaNames.keyword);

            if(self.has(ConfigJsonContentItemMetaNames.updatedDate) == true)
                mUpdatedDate = self.getString(ConfigJsonContentItemMetaNames.updatedDate);

            // getJSONArray throws when namespaces is missing or not an array; the outer catch logs
            // it, mNamespaces stays null, and the string fields already read are kept.
            JSONArray joChildArr = self.getJSONArray(ConfigJsonContentItemMetaNames.namespaces);
            if (joChildArr != null)
            {
                int count = joChildArr.length();
                // An empty array leaves mNamespaces null rather than a zero-length array.
                if (count > 0)
                {
                    // The array is sized to the input length; an element that is not an object has
                    // its stack trace printed and leaves a null entry.
                    mNamespaces = new ConfigJsonNameSpaceData[count];

                    for (int i = 0; i < count; i++)
                    {
                        try
                        {
                            JSONObject joChild = joChildArr.getJSONObject(i);

                            mNamespaces[i] = new ConfigJsonNameSpaceData(joChild, false);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }//* End for() *//
                }//* End if() *//
            }
        }
        catch (Exception ex)
        {
            DebugLog.e(ex);
        }
    }


    //* Retrieves the XML namespace prefix/URI mappings in the form of a Map<String, String>.
    public Map<String, String> getNamespacesMap()
    {
        // Returns null, not an empty map, when no namespaces were parsed.
        Map<String, String> namespaces = null;

        if(mNamespaces != null && mNamespaces.length > 0)
        {
            namespaces = new HashMap<>();

            for(int i = 0; i < mNamespaces.length; i++)
            {
                // Prefixes are the keys; if two entries share a prefix the later URI replaces the
                // earlier one, so prefixes a and a with URIs u1 and u2 give {a=u2}.
                namespaces.put(mNamespaces[i].mPrefix, mNamespaces[i].mUri);
            }//* End for() *//
        }//* End if() *//

        return namespaces;
    }//* End getNamespacesMap() *//

}//* End ConfigJsonContentItemMetaData() *//
//* End File: ConfigJsonContentItemMetaData() *//
