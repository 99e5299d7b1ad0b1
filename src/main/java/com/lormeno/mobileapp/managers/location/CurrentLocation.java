package com.lormeno.mobileapp.managers.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class to get current location of the device
 *
 *
 */
public class CurrentLocation {
	/**
	 * 15 * 1000 = 15000 ms to wait for a fresh fix before falling back to the last known
	 * locations.
	 */
	private static int SYNC_LOCATION_IN_SEC = 15; //allow 15 seconds to see if GPS or network could return location successfully
	private CurrentLocationResult mLocationResult;
	private Timer mSyncLocationTmr;
	private android.location.LocationManager mLocationMgr;
	private boolean mGPSEnabled = false;
	private boolean mNetworkEnabled = false;
	
	/**
	 * Constructor
	 * @param result	Define the method to deliver the location detected
	 */
	public CurrentLocation(Context context, CurrentLocationResult result) {
		mLocationMgr = (android.location.LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		this.mLocationResult = result;
	}

	/**
	 * Request to detect the current location
	 */
	public boolean getCurrentLocation() {
		boolean started = false;
		DebugLog.d();
		
        //exceptions will be thrown if provider is not permitted.
        try {
          // isProviderEnabled can throw when the provider is not permitted. A failure leaves the
          // flag at its previous value, which is false on the first call.
          mGPSEnabled = mLocationMgr.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        } catch(Exception e) {
        	DebugLog.ex(e);
        }

        try {
          mNetworkEnabled = mLocationMgr.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        } catch(Exception e) {
        	DebugLog.ex(e);
        }
        
        DebugLog.d("mGPSEnabled="+mGPSEnabled, "mNetworkEnabled="+mNetworkEnabled);
        //don't start listeners if no provider is enabled
        if(mGPSEnabled || mNetworkEnabled) {
	        if(mGPSEnabled) {
	        	// A minimum time and distance of 0 ask for a fix as soon as one is available.
	        	mLocationMgr.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
	        }
	        if(mNetworkEnabled) {
	        	mLocationMgr.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
	        }
	        
	        // start sync location timer
	        mSyncLocationTmr = new Timer();
	        mSyncLocationTmr.schedule(new GetCurrentLocationTimerTask(), SYNC_LOCATION_IN_SEC * 1000);
	        
	        started = true;
        }
        
        return started;
	}
	
	/**
	 * Timer handler to define the callback when time is out to detect the location
	 *
	 *
	 */
	class GetCurrentLocationTimerTask extends TimerTask {
		/**
		 * Runs on the Timer's own thread, so the callback is delivered off the main thread in the
		 * timeout case.
		 */
		@Override
		public void run() {
			//call back to return best last known location
			DebugLog.d("sync timer started");
			Location gpsLoc=null,netwkLoc=null,useLoc=null;
	        if(mGPSEnabled) {
	        	gpsLoc=mLocationMgr.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
	        }
	        if(mNetworkEnabled) {
	        	netwkLoc=mLocationMgr.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
	        } 
	        // if there are both values use the latest one
	        DebugLog.d("gpsLoc="+gpsLoc, "netwkLoc="+netwkLoc);
	        if(gpsLoc == null) {
	        	if (netwkLoc != null) {
	        		useLoc = netwkLoc;
	        	}
	        } else {
	        	if(netwkLoc == null) {
	        		useLoc = gpsLoc;
	        	} else {
	        		// Picks the newer of the two fixes. Equal times favour the network fix. Both
	        		// null delivers null to the callback.
	        		if(gpsLoc.getTime()>netwkLoc.getTime()) {
	        			useLoc = gpsLoc;
	        		} else {
	        			useLoc = netwkLoc;
	        		}
	        	}
	        }
	        
	        mLocationResult.onCurrentLocationReceived(useLoc);
	        mLocationMgr.removeUpdates(locationListenerGps);
	        mLocationMgr.removeUpdates(locationListenerNetwork);
	        
		}
	}

	/**
	 * Listener to the location manager, to respond when the location has
	 * been detected
	 */
	LocationListener locationListenerGps = new LocationListener() {
	    public void onLocationChanged(Location location) {
	    	DebugLog.d("GPS location received");
	      // The first fix from either provider cancels the timeout and removes both listeners, so
	      // normally only one result is delivered.
	      mSyncLocationTmr.cancel();
	      mLocationResult.onCurrentLocationReceived(location);
	      mLocationMgr.removeUpdates(this);
	      mLocationMgr.removeUpdates(locationListenerNetwork);
	    }
	    public void onProviderDisabled(String provider){}
	    public void onProviderEnabled(String provider){}
	    public void onStatusChanged(String provider, int status, Bundle extras){}
	};
	
	/**
	 * Listener to the location manager, to respond when the location has
	 * been detected
	 */
	LocationListener locationListenerNetwork = new LocationListener() {
	    public void onLocationChanged(Location location) {
	    	DebugLog.d("Network location received");
	      // Mirrors the GPS listener: cancel the timeout, deliver the fix, then stop both
	      // providers.
	      mSyncLocationTmr.cancel();
	      mLocationResult.onCurrentLocationReceived(location);
	      mLocationMgr.removeUpdates(this);
	      mLocationMgr.removeUpdates(locationListenerGps);
	    }
	    public void onProviderDisabled(String provider){}
	    public void onProviderEnabled(String provider){}
	    public void onStatusChanged(String provider, int status, Bundle extras){}
	};
}
