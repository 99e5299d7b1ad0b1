/*
 * Wraps a JSON array response as a list of RESTHttpResponseFromJsonObject, one per object element,
 * each mapped against the same view configs. It also holds a next-page URL, which RESTResponseJson
 * sets after construction.
 */
package com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RESTHttpResponseFromJsonArray{

    private ArrayList<RESTHttpResponseFromJsonObject> mResponseJsonObjects;
    private String mNextPaginationUrl;

    public RESTHttpResponseFromJsonArray(JSONArray bodyJsonArray, ConfigRESTView[] viewsConfig){

        // A null or empty array leaves the list null, and getResponseFromJsonArray returns it as
        // is.
        if( bodyJsonArray!=null && bodyJsonArray.length() > 0 ){
            mResponseJsonObjects = new ArrayList<>();

            for(int i=0; i<bodyJsonArray.length(); i++){
                // Elements that are not JSON objects are skipped, so list indices may not match
                // array indices.
                JSONObject jo = bodyJsonArray.optJSONObject(i);
                if( jo!=null ){
                    RESTHttpResponseFromJsonObject responseJsonObject = new RESTHttpResponseFromJsonObject(jo, viewsConfig);
                    mResponseJsonObjects.add(responseJsonObject);
                }
            }
        }
    }

    public String getNextPaginationUrl(){
        return mNextPaginationUrl;
    }

    public void setNextPaginationUrl( String url ){
        mNextPaginationUrl = url;
    }

    public ArrayList<RESTHttpResponseFromJsonObject> getResponseFromJsonArray(){
        return mResponseJsonObjects;
    }

    public int getResponseFromJsonArraySize(){
        // -1, not 0, marks a list rejected by AppUtility.isValidArrayList, and RESTResponseJson
        // maps that to a null result.
        return AppUtility.isValidArrayList(mResponseJsonObjects)? mResponseJsonObjects.size() : -1;
    }

    public RESTHttpResponseFromJsonObject getResponseJsonObject(int index){
        // An out-of-range index or a missing list gives null instead of an exception.
        return mResponseJsonObjects!=null && index>=0 && index<mResponseJsonObjects.size()? mResponseJsonObjects.get(index) : null;
    }


}
