package com.lormeno.mobileapp.managers.location;

import android.location.Location;

/**
 * Callback handler when a location result is returned
 *
 *
 */
public abstract class CurrentLocationResult
{
	// pass the location found into this method to update for processing
	public abstract void onCurrentLocationReceived(Location location);
}
