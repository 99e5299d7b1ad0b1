/*
 * Background loader that runs the REST request of a component's configured action and writes the
 * outcome into that ComponentData: the status code, the parsed data object or an error.
 * setComponentData must be called before loading starts. loadInBackground returns the same
 * ComponentData, untouched when the data or its action is null. Before the request, defaults fill
 * any URL arguments the page lacks, and a 401 or 403 status leads to one token renewal and one
 * resend.
 */
package com.lormeno.mobileapp.components.framework;

import android.content.Context;

import com.lormeno.mobileapp.authentication.AuthenticationError;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTContentRequest;
import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTResponseJson;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonArray;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArg;
import com.lormeno.mobileapp.pages.BaseLoader;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class DataLoader extends BaseLoader {

    protected ComponentData mComponentData;
    /**
     * Set before the single retry after a 401 or 403, so that a second authorization failure is
     * stored as an AuthenticationError instead of being retried again.
     */
    private boolean bAttemptedRefresh;

    public DataLoader(Context context) { super(context); DebugLog.method(7, context);}

    public void setComponentData(ComponentData data){
        mComponentData = data;
    }

    @Override
    public Object loadInBackground() {

        DebugLog.method(5, mComponentData );
        if(mComponentData != null &&
                mComponentData.configDataAction != null) {
            sendData();
        }

        DebugLog.method(6, mComponentData );
        return mComponentData;
    }

    /**
     * Requires mComponentData and its action to be non-null, as checked in loadInBackground, and
     * the page content values to be non-null as well.
     */
    protected void sendData(){
        // assign the defaults for url Request args...
        if(mComponentData.configDataAction.hasValidHttpRequestArgs()) {
            // add the Default Values if Page Content Values DNE...
            for (ConfigRESTRequestUrlArg arg: mComponentData.configDataAction.httpRequestArgs.argsArray) {
                // A default only fills an argument the page has not supplied; an existing value is
                // kept even when it is empty.
                if(mComponentData.pageContentValues.getAsString(arg.argumentName) == null && arg.defaultValue != null) {
                    mComponentData.pageContentValues.put(arg.argumentName, arg.defaultValue);
                }
            }
        }

        RESTContentRequest restHttpRequest = new RESTContentRequest(mSmartModuleActivity,mComponentData.configDataAction.httpRequest, mComponentData.pageContentValues, mComponentData.componentContentValues);
        try {
            RESTResponseJson restHttpResponseJson = restHttpRequest.makeRequest();
            if (restHttpResponseJson != null) // parse the object for data here!!
            {
                int respCode = restHttpResponseJson.respCode; DebugLog.d(respCode);
                mComponentData.responseStatusCode = respCode;
                // A bad status is stored as the error, but the response below is still parsed.
                if(HttpUtils.isBadRequest(respCode)) {
                    if(respCode == 401 || respCode == 403) {
                        // When renewal succeeds, the whole request is sent again and that retry's
                        // outcome stands in place of this response.
                        if( AuthenticationManager.renewOAuthAccessToken( mSmartModuleActivity, false ) && !bAttemptedRefresh ) {
                            bAttemptedRefresh = true;
                            sendData();
                            return;
                        } else
                            mComponentData.error = new AuthenticationError(respCode + " Error", respCode);
                    } else
                        mComponentData.error = new DataError(respCode);


                }

                // An array response is kept as-is for list components, but a "detail view" takes
                // only its first element. A non-array response is parsed as a single object. A
                // null result leaves the earlier data object in place.
                RESTHttpResponseFromJsonArray responseJsonArr = restHttpResponseJson.parseJsonArrayResponse(mComponentData.configDataComponent.componentViews, mComponentData.configDataAction.httpRequest.pagination);
                Object returnObject;
                if (responseJsonArr == null) {
                    returnObject = restHttpResponseJson.parseJsonObjectResponse(mComponentData.configDataComponent.componentViews);
                } else {
                    if ("detail view".equals(mComponentData.configDataComponent.componentType)) {
                        returnObject = responseJsonArr.getResponseJsonObject(0);
                    } else {
                        returnObject = responseJsonArr;
                    }
                }

                if ( returnObject != null )
                    mComponentData.dataObject = returnObject;
            }

            DebugLog.d(mComponentData.dataObject);
        } catch (Exception e) {
            // Any failure during the request or parsing is kept on the data as a DataError holding
            // the exception, instead of being thrown out of the loader.
            DebugLog.ex(e);
            mComponentData.error = new DataError(e.getMessage());
            mComponentData.error.errorException = e;
        }
    }
}
