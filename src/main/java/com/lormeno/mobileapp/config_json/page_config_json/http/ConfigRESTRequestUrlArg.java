package com.lormeno.mobileapp.config_json.page_config_json.http;

import android.os.Parcel;
import android.os.Parcelable;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

/**
 * Only the four strings travel through a parcel; nothing held by ConfigDataBaseCls is written.
 */
public class ConfigRESTRequestUrlArg extends ConfigDataBaseCls implements Parcelable {

    public String argumentName;
    public String componentId;
    public String defaultValue;
    public String restMapping;

    /**
     * Leaves every field null.
     */
    public ConfigRESTRequestUrlArg() {
        // Default constructor
    }

    public ConfigRESTRequestUrlArg(JSONObject selfJO, boolean saveJO) {
        super(selfJO, saveJO);

        // selfJO must be non-null; absent keys give empty strings.
        argumentName = selfJO.optString(Names.ARGUMENT_NAME);
        componentId = selfJO.optString(Names.COMPONENT_ID);
        defaultValue = selfJO.optString(Names.DEFAULT_VALUE);
        restMapping = selfJO.optString(Names.REST_MAPPING);
    }

    public static final class Names {

        public static final String ARGUMENT_NAME = "argument_name";
        public static final String COMPONENT_ID = "component_id";
        public static final String DEFAULT_VALUE = "default_value";
        public static final String REST_MAPPING = "rest_mapping";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Note: The order in which we place our data in the parcel is important, but
        // as long as our writing and reading route have the same order, we'll be successful.
        // It does NOT have to match the order in your JSON string.
        dest.writeString(this.argumentName);
        // A new field must be written here and read at the same position in the Parcel
        // constructor; a mismatch shifts every later value.
        dest.writeString(this.componentId);
        dest.writeString(this.defaultValue);
        dest.writeString(this.restMapping);
    }

    public static final Parcelable.Creator<ConfigRESTRequestUrlArg> CREATOR = new Parcelable.Creator<ConfigRESTRequestUrlArg>() {
        public ConfigRESTRequestUrlArg createFromParcel(Parcel source) {
            return new ConfigRESTRequestUrlArg(source);
        }

        public ConfigRESTRequestUrlArg[] newArray(int size) {
            return new ConfigRESTRequestUrlArg[size];
        }
    };

    // The CREATOR calls this constructor to construct an object of this type.
    private ConfigRESTRequestUrlArg(Parcel in) {
        // Note: We use the same order of reading as we used for writing.
        this.argumentName = in.readString();
        // An instance rebuilt from a parcel has no source JSON, whatever saveJO was originally.
        this.componentId = in.readString();
        this.defaultValue = in.readString();
        this.restMapping = in.readString();
    }

}
