package com.lormeno.mobileapp.pages;

import android.os.Parcel;
import android.os.Parcelable;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPage;

/*
    Defines general configuration information for a Page. This information defines where the data behind the Page is located, and can be
    written to a Parcel.
 */
public class PageConfiguration implements Parcelable {

    public String pageId;
    public String configurationUrl;
    public String dataType;
    /*
        ConfigRESTPage where all of the data for the page will reside.
     */
    public ConfigRESTPage configDataPage;


    public PageConfiguration() {
    }

    /**
     * Loaded means only that configDataPage is set; the id, URL and data type play no part.
     */
    public boolean isLoaded() {
        boolean isLoaded = false;
        if (configDataPage != null) {
            isLoaded = true;
        }
        return isLoaded;
    }

    @Override
    public String toString() {
        return "PageConfiguration{" +
                "pageId='" + pageId + '\'' +
                ", configurationUrl='" + configurationUrl + '\'' +
                ", configDataPage=" + configDataPage +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * configDataPage is not written, so a copy read back from a Parcel reports isLoaded() false
     * and must be loaded again.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pageId);
        dest.writeString(this.configurationUrl);
        dest.writeString(this.dataType);
    }

    /**
     * Fields are read in the same order writeToParcel writes them; changing one order without the
     * other swaps the values.
     */
    private PageConfiguration(Parcel in) {
        this.pageId = in.readString();
        this.configurationUrl = in.readString();
        this.dataType = in.readString();
    }

    public static final Creator<PageConfiguration> CREATOR = new Creator<PageConfiguration>() {
        public PageConfiguration createFromParcel(Parcel source) {
            return new PageConfiguration(source);
        }

        public PageConfiguration[] newArray(int size) {
            return new PageConfiguration[size];
        }
    };
}
