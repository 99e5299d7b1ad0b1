/*
 * Fetches lists of beacon and fence targets, keeps them in memory and in preferences, and answers
 * whether an id is a known beacon or fence. The constructor loads the last saved lists.
 * startRequestTargetLists posts at once and then hourly through mTargetsHandler, until
 * stopRequestTargetLists clears the queue. Each reply carrying a targets object replaces both
 * lists and saves them. The request body is cut down to the application id alone.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;
import com.lormeno.mobileapp.components.cellforce.response.CellforceTarget;
import com.lormeno.mobileapp.components.cellforce.response.CellforceTargetList;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class CellforceReqTargets extends CellforceReqBase {	
	 private static final class TargetNames {
        public static final String BEACONS = "beacons";
        public static final String FENCES = "fences";
	 }
	 
	private static final int START_GET_TARGETS = 0;
	private static final int STOP_GET_TARGETS = 1;
	
    /**
     * Both lists are replaced with new objects on each reply with targets, so callers holding an
     * old list keep the old data.
     */
    public CellforceTargetList mBeacons;
    public CellforceTargetList mFences;
        
    public CellforceReqTargets(Context context, String apiKey, String url, int sendLimit, int intervalSec) {
    	super(context, apiKey, url, sendLimit, intervalSec);
    	
    	constructTargets(null);
    }
    
    //on app start constructs from prefs
    //on response update from json received
    private void constructTargets(JSONObject targetsJO){
    	// With no JSON, the lists come from prefs, which lets saved targets outlast an app
    	// restart. With JSON, both strings are saved before the lists are rebuilt, and optString
    	// does not throw on a missing key.
    	CellforcePrefs prefs = new CellforcePrefs(mContext);
    	String beaconsJsonStr;
    	String fencesJsonStr;
    	
    	if(targetsJO == null) {
        	beaconsJsonStr = prefs.getBeasonsJsonString();
        	fencesJsonStr = prefs.getFencesJsonString();
    	} else {
    		beaconsJsonStr = targetsJO.optString(TargetNames.BEACONS);
    		fencesJsonStr = targetsJO.optString(TargetNames.FENCES);
    		prefs.putTargetsJsonStrings(beaconsJsonStr, fencesJsonStr);
    	}
        
        mBeacons = new CellforceTargetList(TargetNames.BEACONS, beaconsJsonStr);
        mFences = new CellforceTargetList(TargetNames.FENCES, fencesJsonStr);
	}
    
    @Override
    protected void showCellforceResponseDlg(CellforceResponse cellforceResponse) {
    	// A failure reply shows the base dialog with the request details. Anything else shows the
    	// current lists, one row per target, such as "Beacon: Door, ID=7" for name Door and id 7.
    	if("failure".equals(cellforceResponse.mStatus)) {
    		super.showCellforceResponseDlg(cellforceResponse);
    	} else {
    		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext
    																, android.R.layout.select_dialog_item);
    		if(mBeacons != null) {
    			ArrayList<CellforceTarget> AL = mBeacons.mTargetList;
    			if(AppUtility.isValidArrayList(AL)) {
    				//each entry is shown with its target type
    				String s;
    				for(CellforceTarget target : AL) {
    					s = String.format("%s: %s, ID=%s", "Beacon", target.mName, target.mId);
    					arrayAdapter.add(s);
    					DebugLog.d(s);
    				}
    			}
    		}

    		if(mFences != null) {
    			ArrayList<CellforceTarget> AL = mFences.mTargetList;
    			if(AppUtility.isValidArrayList(AL)) {
    				String s;
    				for(CellforceTarget target : AL) {
    					s = String.format("%s: %s, ID=%s", "Fence", target.mName, target.mId);
    					arrayAdapter.add(s);
    					DebugLog.d(s);
    				}
    			}
    		}

    		AlertDialog.Builder buld = new AlertDialog.Builder(mContext);
    		buld.setCancelable(true).setTitle("Target List");
    		buld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.dismiss();
    			}
       		});
    		buld.setAdapter(arrayAdapter, null);

    		// As in the base dialog, an earlier dialog is closed so that only one is shown.
    		if(mResponseDlg != null && mResponseDlg.isShowing()) {
    			mResponseDlg.dismiss();
    		}
    		mResponseDlg = buld.create();
    		mResponseDlg.show();	
    	}
    }
    
    @Override
    protected boolean constructHttpParams() {    	
    	// The base call serves only as a validity check on the key, app id and device id. Its
    	// params are then replaced by a set holding the application id alone, so the device id is
    	// not sent, though a missing device id still blocks the request.
    	boolean constructHttp = super.constructHttpParams();

    	if(constructHttp) {
    		if(AppUtility.isValidString(mCellforceApiKey) && AppUtility.isValidString(mCellforceAppId)) {
    			//targets request sends only the application id
    			mHttpParams = new ContentValues();
    			mHttpParams.put(CellforceBaseParams.APPLICATIONID, mCellforceAppId);
    			constructHttp = true;
    		} else {
    			constructHttp = false;
    		}    		
    	}  
    	DebugLog.d("get targers", "URL=" + mCellforceURL, "constructHttp=" + constructHttp);
    	return constructHttp;
    }
    
    @Override
    protected void handleCellforceResponse(CellforceResponse response) {
    	DebugLog.d();
    	
    	// Targets are rebuilt before the base handler runs. A reply without a targets object keeps
    	// the current lists, and the base handler still decides success and retries from the
    	// status.
    	if(response != null && response.mTargetsJO != null) {
    		constructTargets(response.mTargetsJO);
    	}

    	super.handleCellforceResponse(response);
    }
    
    //requests targets on start and every hour
    private Handler mTargetsHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
        	switch(msg.what) {
        	case START_GET_TARGETS:
        		sendCellforcePost();;
        		// The next run is queued after each run; 1000 * 3600 ms is one hour. Each run is a
        		// full send, so base-handler retries can happen between hourly runs.
        		sendEmptyMessageDelayed(START_GET_TARGETS, 1000 * 3600);
        		break;
        	case STOP_GET_TARGETS:
        		// Removing both kinds clears any pending hourly run. Calling start twice without a
        		// stop leaves two hourly cycles queued.
        		removeMessages(START_GET_TARGETS);
        		removeMessages(STOP_GET_TARGETS);
        		break;
        	default:
        		break;
        	}
     	}
     };

     public void startRequestTargetLists() {
    	 mTargetsHandler.sendEmptyMessage(START_GET_TARGETS);
     }

     public void stopRequestTargetLists() {
    	 mTargetsHandler.sendEmptyMessage(STOP_GET_TARGETS);
     }
     
    /**
     * Returns false for an invalid id or when there is no beacon list; otherwise the list decides.
     */
    public boolean isValidBeacon(String beaconId) {
    	boolean valid = false;
    	
		if(AppUtility.isValidString(beaconId) && (mBeacons != null)) {
			valid = mBeacons.isValidTarget(beaconId);
		}
		DebugLog.d("beaconId=" + beaconId, "valid=" + valid);
		return valid;
	}

	/**
	 * Applies the same rule as isValidBeacon, against the fence list.
	 */
	public boolean isValidFence(String fenceId) {
    	boolean valid = false;

		if(AppUtility.isValidString(fenceId) && (mFences != null)) {
			valid  = mFences.isValidTarget(fenceId);
		}
		DebugLog.d("fenceId=" + fenceId, "valid=" + valid);

		return valid;
	}
}
