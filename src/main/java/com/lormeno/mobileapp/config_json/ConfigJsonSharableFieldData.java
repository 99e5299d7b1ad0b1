/*
 * Holds the text fields used when sharing an item, such as caption, description, link, picture,
 * hashtag, a map pin title, and start and end dates and times. Each one is copied as a plain
 * string from one JSON object. Values are kept exactly as given, and no date or time parsing
 * happens here. toString renders the fields into one line of text.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonSharableFieldData  extends ConfigDataBaseCls{

    /**
     * Every field keeps null when the JSON object is null. Otherwise a missing key becomes an
     * empty string, so code reading these must handle both null and "".
     */
    public  String  mCaption                            = null;
    public  String  mDateEnd                            = null;
    public  String  mDateStart                          = null;
    public  String  mDescription                        = null;
    public  String  mHashTag                            = null;
    public  String  mLink                               = null;
    public  String  mapPinTitle                         = null;
    public  String  mName                               = null;
    public  String  mPicture                            = null;
    public  String  mSource                             = null;
    public  String  mTimeEnd                            = null;
    public  String  mTimeStart                          = null;

    public ConfigJsonSharableFieldData(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);

        // Most keys are lower case with no separator, such as "dateend" and "timestart", while
        // mapPinTitle uses its camel-case key.
        if (selfJO != null) {
            this.mCaption = selfJO.optString(ConfigJsonSharableFieldNames.caption);
            this.mDateEnd = selfJO.optString(ConfigJsonSharableFieldNames.dateend);
            this.mDateStart = selfJO.optString(ConfigJsonSharableFieldNames.datestart);
            this.mDescription = selfJO.optString(ConfigJsonSharableFieldNames.description);
            this.mHashTag = selfJO.optString(ConfigJsonSharableFieldNames.hashtag);
            this.mLink = selfJO.optString(ConfigJsonSharableFieldNames.link);
            this.mapPinTitle = selfJO.optString(ConfigJsonSharableFieldNames.mapPinTitle);
            this.mName = selfJO.optString(ConfigJsonSharableFieldNames.name);
            this.mPicture = selfJO.optString(ConfigJsonSharableFieldNames.picture);
            this.mSource = selfJO.optString(ConfigJsonSharableFieldNames.source);
            this.mTimeEnd = selfJO.optString(ConfigJsonSharableFieldNames.timeend);
            this.mTimeStart = selfJO.optString(ConfigJsonSharableFieldNames.timestart);
        }
    }

    @Override
    public String toString() {
        return "ConfigJsonSharableFieldData{" +
                "mCaption='" + mCaption + '\'' +
                ", mDateEnd='" + mDateEnd + '\'' +
                ", mDateStart='" + mDateStart + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mHashTag='" + mHashTag + '\'' +
                ", mLink='" + mLink + '\'' +
                ", mName='" + mName + '\'' +
                ", mPicture='" + mPicture + '\'' +
                ", mSource='" + mSource + '\'' +
                ", mTimeEnd='" + mTimeEnd + '\'' +
                ", mTimeStart='" + mTimeStart + '\'' +
                '}';
    }

    /**
     * These are the key names looked up in the JSON object. They are public, so other code can
     * build or read the same JSON with matching strings.
     */
    public final static class ConfigJsonSharableFieldNames {
        public final static String      caption            = "caption";
        public final static String      dateend            = "dateend";
        public final static String      datestart          = "datestart";
        public final static String      description        = "description";
        public final static String      hashtag            = "hashtag";
        public final static String      link               = "link";
        public final static String      mapPinTitle                = "mapPinTitle";
        public final static String      name               = "name";
        public final static String      picture            = "picture";
        public final static String      source             = "source";
        public final static String      timeend            = "timeend";
        public final static String      timestart          = "timestart";

    }

}
