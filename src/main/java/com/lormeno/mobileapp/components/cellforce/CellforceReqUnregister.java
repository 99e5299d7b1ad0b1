/*
 * Removes the device registration. It adds action remove and the platform to the base params. On
 * success it stores the sent params in prefs, clears the registered flag and, for a remove, tells
 * the manager. CellforceReqRegister extends this class, so both of its methods also run for add
 * and update posts.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.Context;

import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

//note: also used as base for CellforceReqRegister
public class CellforceReqUnregister extends CellforceReqBase {
	protected static class CellforceUnregisterParams extends CellforceReqBase.CellforceBaseParams{
		public static final String ACTION = "action";
		public static final String PLATFORM = "platform";
	}
	
	protected CellforcePrefs mCellforcePrefs;
    
	public CellforceReqUnregister(Context context, String apiKey, String url, int sendLimit, int intervalSec) {
    	super(context, apiKey, url, sendLimit, intervalSec);
    	mCellforcePrefs = new CellforcePrefs(context);
    }
	
    @Override
    protected boolean constructHttpParams() {    	
    	boolean constructHttp = super.constructHttpParams();
    	
    	if(constructHttp) {
    		mHttpParams.put(CellforceUnregisterParams.ACTION, "remove");
    		mHttpParams.put(CellforceUnregisterParams.PLATFORM, "Android");
  			constructHttp = true;
    	}
    	DebugLog.d("unregister", "URL=" + mCellforceURL, "constructHttp=" + constructHttp);
    	return constructHttp;
    }
    
    @Override
    protected void handleCellforceResponse(CellforceResponse cellforceResponse) {
    	super.handleCellforceResponse(cellforceResponse);
    	// This also runs for add and update posts, storing the params that were sent, which later
    	// change checks read. The registered flag is cleared here and set again by the register
    	// handler.
    	if(cellforceResponse != null && "success".equals(cellforceResponse.mStatus)) {
    		mCellforcePrefs.putRegisterParams(mHttpParams);
    		mCellforcePrefs.putDeviceRegistered(false);
            if("remove".equals(mCurPostAction)) {
        		CellforceManager cellforceManager = CellforceManager.getInstance();
            	if(cellforceManager != null) {
            		cellforceManager.onDeviceUnregistered();
            	} else {
            		DebugLog.v("cellforceManager IS null");
            	}
            }
    	}
    }
}
