/*
 * Holds the URL argument definitions for a request and lets callers look up an argument's REST
 * mapping by name. It is also Parcelable: it writes the whole array in one call and reads it back
 * into a typed array.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTRequestUrlArgs implements Parcelable {

    public ConfigRESTRequestUrlArg[] argsArray;

    public ConfigRESTRequestUrlArgs(JSONArray jsonArray, boolean saveJO) {
        // A null or empty array leaves argsArray null, and entries that are not objects leave null
        // slots.
        if ((jsonArray != null) && (jsonArray.length() > 0)) {

            argsArray = new ConfigRESTRequestUrlArg[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jo = jsonArray.optJSONObject(i);
                if (jo != null) {
                    argsArray[i] = new ConfigRESTRequestUrlArg(jo, saveJO);
                }
            }
        }
    }

    /**
     * Returns -1, not 0, when argsArray is null, so a test for items must compare with > 0 as
     * findRestMapping does.
     */
    public int length() {
        int len =-1;
        if(argsArray != null) {
            len = argsArray.length;
        }

        return len;
    }

    /**
     * Returns the mapping of the first argument whose name equals argName, or null when none
     * matches or the list is absent. For args named "id" then "page", looking up "page" returns
     * the second entry's mapping.
     */
    public String findRestMapping(String argName) {
        String restMapping = null;

        if(length() > 0) {
            for(ConfigRESTRequestUrlArg cur : argsArray) {
                if(argName.equals(cur.argumentName)) {
                    restMapping = cur.restMapping;
                    break;
                }
            }
        }

        return restMapping;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written through its own writeToParcel, so the order of an element's
        // fields is set in ConfigRESTRequestUrlArg.
        dest.writeParcelableArray(this.argsArray, flags);

    }

    public static final Parcelable.Creator<ConfigRESTRequestUrlArgs> CREATOR = new Parcelable.Creator<ConfigRESTRequestUrlArgs>() {
        public ConfigRESTRequestUrlArgs createFromParcel(Parcel source) {
            return new ConfigRESTRequestUrlArgs(source);
        }

        public ConfigRESTRequestUrlArgs[] newArray(int size) {
            return new ConfigRESTRequestUrlArgs[size];
        }
    };

    // The CREATOR calls this constructor to construct an object of this type.
    private ConfigRESTRequestUrlArgs(Parcel in) {
        // Note: We use the same order of reading as we used for writing.
        // The parcel returns a Parcelable[], so the elements are copied into a typed array.
        Parcelable[] parcelables = in
                .readParcelableArray(ConfigRESTRequestUrlArg.class.getClassLoader());
        if (parcelables != null) {
            this.argsArray = new ConfigRESTRequestUrlArg[parcelables.length];
            System.arraycopy(parcelables, 0, this.argsArray, 0, parcelables.length);
        }
    }
}
