/*
 * Registers or updates the device with a push token and optional profile fields. It extends the
 * unregister request, so constructHttpParams first gets the app id, device id, platform and action
 * remove. It then swaps the action for add on a first registration, or for update when the stored
 * params have changed. It skips the send when nothing changed or there is no push token. On a
 * successful reply it sets the stored registered flag and, for add or update, tells the manager
 * the device is registered.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;
import com.lormeno.mobileapp.managers.GCMManager;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CellforceReqRegister extends CellforceReqUnregister {	
	protected static class CellforceRegisterParams extends CellforceReqUnregister.CellforceUnregisterParams{
		public static final String PUSHTOKEN = "pushtoken";
		public static final String CELLNUMBER = "cellnumber";
		public static final String FIRSTNAME = "firstname";
	    public static final String LASTNAME = "lastname";
	    public static final String EMAIL = "email";
	    public static final String GENDER = "gender";
	    public static final String CITY = "city";
	    public static final String STATE = "state";
	    public static final String COUNTRY = "country";
	}
	
    /**
     * The token and the fields below are public, so callers can set them before a send. A request
     * is built only when the token is a valid string.
     */
    public String mPushToken;
    public String mCellNumber;
    public String mFirstName;
    public String mLastName;
    public String mEmail;
    public String mGender;
    public String mCity;
    public String mState;
    public String mCountry;
    
    
    public CellforceReqRegister(Context context, String apiKey, String url, int sendLimit, int intervalSec) {
    	super(context, apiKey, url, sendLimit, intervalSec);
    	mPushToken = GCMManager.getInstance(mContext).getGcmToken();
    	DebugLog.d("mPushToken="+mPushToken);
    	
    	//optional fields, sent only when set
    	mCellNumber = null;
    	mFirstName = null;
    	mLastName = null;
    	mEmail = null;
    	mGender = null;
    	mCity = null;
    	mState = null;
    	mCountry = null;
    }    
    
    @Override
    protected boolean constructHttpParams() {    	
    	boolean constructHttp = super.constructHttpParams();
    	
    	if(constructHttp){
    		DebugLog.d("register", "mPushToken="+mPushToken);
    		// Without a valid token, executeCellforcePostTask skips the post, so no retry is
    		// queued from here.
    		if (AppUtility.isValidString(mPushToken)){
        		mHttpParams.put(CellforceRegisterParams.PUSHTOKEN, mPushToken);
    			
        		addOptionalParams(mHttpParams);

        		//change add to update if we have already registered
        		mHttpParams.remove(CellforceRegisterParams.ACTION);
        		if(mCellforcePrefs.getDeviceRegistered()) {
        			// When prefs report a change the request becomes an update. When they report
        			// none, the request is dropped with no post and no retry.
        			if(mCellforcePrefs.isParamsChanged(mHttpParams)) {
        				mHttpParams.put(CellforceRegisterParams.ACTION, "update");
        				constructHttp = true;
            			DebugLog.d("URL=" + mCellforceURL, "UPDATE: constructHttp=" + constructHttp);
        			} else {
        				//params match those previously registered - no need to send
        				constructHttp = false;
            			DebugLog.d("URL=" + mCellforceURL, "Same params: constructHttp=" + constructHttp);
        			}
        		} else {
        			mHttpParams.put(CellforceRegisterParams.ACTION, "add");
    				constructHttp = true;
        			DebugLog.d("URL=" + mCellforceURL, "ADD: constructHttp=" + constructHttp);
        		}
    		} else {
    			//no push token yet
    			constructHttp = false;
    			DebugLog.d("URL=" + mCellforceURL, "constructHttp=" + constructHttp);
    		}
    	}
    	return constructHttp;
    }
    
    @Override
    protected void handleCellforceResponse(CellforceResponse cellforceResponse) {
    	// The superclass chain runs first. The base updates the retry count. On success, the
    	// unregister handler stores these params and sets the registered flag to false, and the
    	// line below sets it back to true.
    	super.handleCellforceResponse(cellforceResponse);
    	if(cellforceResponse != null) {
    		DebugLog.d("status=" + cellforceResponse.mStatus,"errcode=" + cellforceResponse.mErrCode, "details=" + cellforceResponse.mDetails);    			
    	}
    	if(cellforceResponse != null && "success".equals(cellforceResponse.mStatus)) {
    		mCellforcePrefs.putDeviceRegistered(true);
			// mCurPostAction is still set here, because the post task clears it only after this
			// handler returns.
			if("add".equals(mCurPostAction) || "update".equals(mCurPostAction)) {
        		CellforceManager cellforceManager = CellforceManager.getInstance();
            	if(cellforceManager != null) {
            		cellforceManager.onDeviceRegistered();
            	} else {
            		DebugLog.v("cellforceManager IS null");
            	}
			}
    	}
    }
    
    /**
     * Each field is added only when valid, so a field left null is absent from the request rather
     * than sent empty.
     */
    private void addOptionalParams(ContentValues params) {
    	if(params != null) {
    		if(AppUtility.isValidString(mCellNumber)) {
    			params.put(CellforceRegisterParams.CELLNUMBER, mCellNumber);
    		}
       		if(AppUtility.isValidString(mFirstName)) {
        		params.put(CellforceRegisterParams.FIRSTNAME, mFirstName);
       		}
       		if(AppUtility.isValidString(mLastName)) {
        		params.put(CellforceRegisterParams.LASTNAME, mLastName);
       		}
       		if(AppUtility.isValidString(mEmail)) {
        		params.put(CellforceRegisterParams.EMAIL, mEmail);
       		}
       		if(AppUtility.isValidString(mGender)) {
        		params.put(CellforceRegisterParams.GENDER, mGender);
       		}
       		if(AppUtility.isValidString(mCity)) {
        		params.put(CellforceRegisterParams.CITY, mCity);
       		}
       		if(AppUtility.isValidString(mState)) {
        		params.put(CellforceRegisterParams.STATE, mState);
       		}
      		if(AppUtility.isValidString(mCountry)) {
        		params.put(CellforceRegisterParams.COUNTRY, mCountry);
       		}
    	}
    }
}
