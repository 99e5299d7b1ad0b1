/*
 * Posts the device position for an event on a target, and gets a location fix before each send.
 * sendCellforcePost, which the base retry handler also calls, clears the last position, raises
 * mSendLocation and asks CurrentLocation for a fix. When that returns false it falls back to a
 * listener on the app LocationManager. Whichever callback arrives while the flag is up formats
 * latitude and longitude into mLocationParam and runs the base post. constructHttpParams then
 * builds the request only if event, type, id and location are all set.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lormeno.mobileapp.managers.location.CurrentLocation;
import com.lormeno.mobileapp.managers.location.CurrentLocationResult;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class CellforceReqLocation extends CellforceReqBase implements LocationListener {
	private static boolean USE_CURRENT_LOCATION = true;
	
	protected static class CellforceDeviceLocationParams extends CellforceReqBase.CellforceBaseParams{
		public static final String LOCATION = "location";
		public static final String EVENT = "event";
		public static final String TYPE = "type";
	    public static final String ID = "id";
	 }
	
    private LocationManager mLocationMgr;
    private CurrentLocation mCurLocation;
    
    private String mEvent;
    private String mType;
    private String mTargetId;
    private String mLocationParam;
    /**
     * Raised while a send waits for a fix and lowered once a callback has handled one, so a later
     * callback does not post again.
     */
    private boolean mSendLocation;
    
    public CellforceReqLocation(Context context, String apiKey, String url, int sendLimit, int intervalSec, String eventType, String targetType, String id) {
    	super(context, apiKey, url, sendLimit, intervalSec);
    	mEvent = eventType;
    	mType = targetType;
    	mTargetId = id;
    	mSendLocation = false;
    }
    
    @Override
    protected boolean constructHttpParams() {    	
    	// The base params must be valid first. Only then are the four location fields added, and
    	// if any one is missing the request is not built.
    	boolean constructHttp = super.constructHttpParams();

    	if(constructHttp) {
    		if(AppUtility.isValidString(mEvent) && AppUtility.isValidString(mType) 
    				&& AppUtility.isValidString(mTargetId) && AppUtility.isValidString(mLocationParam)) {
    			mHttpParams.put(CellforceDeviceLocationParams.LOCATION, mLocationParam);
    			mHttpParams.put(CellforceDeviceLocationParams.EVENT, mEvent);
    			mHttpParams.put(CellforceDeviceLocationParams.TYPE, mType);
    			mHttpParams.put(CellforceDeviceLocationParams.ID, mTargetId);
    			constructHttp = true;
    		} else {
    			constructHttp = false;
    		}    		
    	}  
    	DebugLog.d(mEvent, mType, mTargetId, "URL=" + mCellforceURL, "constructHttp=" + constructHttp, mEvent);
    	return constructHttp;
    }
    
    
    //send requires location so start getting location first
    @Override
    protected void sendCellforcePost() {
    	DebugLog.d("mTargetId=" + mTargetId);
    	
    	//clear last location and start waiting for location update
    	mLocationParam = null;
    	mSendLocation = true;
    	if(USE_CURRENT_LOCATION) {
    		// The CurrentLocation helper is created once and reused on later sends and retries.
    		if(mCurLocation == null) {
    			mCurLocation = new CurrentLocation(mContext, new CurrentLocationResult() {
    				@Override
    				public void onCurrentLocationReceived(Location location) {
    					DebugLog.d("mTargetId=" + mTargetId, "mSendLocation=" + mSendLocation);
    					if(mSendLocation) {
    						doSendLocation(location);
    						mSendLocation = false;
    					}
    				}
    			});
    		}
    		boolean gotLocation = mCurLocation.getCurrentLocation();
    		if(!gotLocation) {
    			startMobileSmithLocationMgr();
    		}
	    } else {
			startMobileSmithLocationMgr();
	    }
    }
    
    /**
     * Registers this object as a listener on the LocationManager singleton and asks it for an
     * update. onLocationChanged removes the listener after handling a fix.
     */
    private void startMobileSmithLocationMgr() {
    	if(mLocationMgr == null) {
			mLocationMgr = LocationManager.getInstance();
		}
		if(mLocationMgr != null) {	
			mLocationMgr.addLocationListener(this);
			DebugLog.d("location listener registered");
			mLocationMgr.updateLocation(false);
		}
    }

	@Override
	public void onLocationChanged(Location location) {
		// Updates that arrive while no send is pending are ignored and leave the listener
		// registered.
		if(mSendLocation) {
			doSendLocation(location);
			mLocationMgr.removeLocationListener(this);
			DebugLog.d("location listener unregistered");
			mSendLocation = false;
		}		
	}

	@Override
	public void onProviderDisabled(java.lang.String provider) {
		
	}

	@Override
	public void onProviderEnabled(java.lang.String provider) {
		
	}

	@Override
	public void onStatusChanged(java.lang.String provider, int status, Bundle extras) {
		
	}	
	
	
    /**
     * Example: latitude 51.5 and longitude -0.12 give "51.5,-0.12". A null location returns false
     * and leaves mLocationParam unchanged.
     */
    private boolean setLocationParam(Location location) {
		boolean valid = true;
		if(location != null) {
			String lat = String.valueOf(location.getLatitude());
			String lng = String.valueOf(location.getLongitude());
			DebugLog.d("lat=" + lat, "lng=" + lng);
			if(AppUtility.isValidString(lat) && AppUtility.isValidString(lng)) {
				mLocationParam = String.format("%s,%s", lat, lng);
			} else {
				valid = false;
			}		
		} else {
			valid = false;
		}
		return valid;
	}
    
	/**
	 * Posts only when a location param could be set. With a null location nothing is sent and no
	 * retry is queued. Because the callers still lower mSendLocation, nothing more happens until
	 * the next sendCellforcePost.
	 */
	private synchronized boolean doSendLocation(Location location) {
		boolean valid = false;
		if(setLocationParam(location)) {
    		executeCellforcePostTask(mCellforceURL);
			valid = true;
		}	
		return valid;
	}	
}
