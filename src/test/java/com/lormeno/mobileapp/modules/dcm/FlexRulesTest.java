/*
 * Checks FlexLocationsFilter against a device position set through LocationManager.
 * updateProximity keeps the places within the given radius that have coordinates, and
 * getSortedList orders what remains.
 */
package com.lormeno.mobileapp.modules.dcm;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.location.Address;

import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.dcm.components.FlexLocationsFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The rules under the locations list: distance from the device, the radius and the sort. */
@RunWith(RobolectricTestRunner.class)
public class FlexRulesTest {

	/**
	 * A null lat leaves out both coordinate keys. Empty strings are stored as given, which is how
	 * "Nowhere" is built.
	 */
	private static ContentValues place(String name, String lat, String lng) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		if (lat != null) {
			values.put("Latitude", lat);
			values.put("Longitude", lng);
		}
		return values;
	}

	@Test
	public void placesAreKeptWithinTheRadiusAndSortedByDistance() {
		Address here = new Address(Locale.US);
		here.setLatitude(40.0);
		here.setLongitude(-75.0);
		LocationManager.initialize(RuntimeEnvironment.getApplication()).setLocation(here);
		List<ContentValues> places = new ArrayList<ContentValues>();
		// One degree of latitude is about 69 miles, so from 40.0,-75.0 Far lies outside 50 miles
		// and Middle, half a degree away, inside.
		places.add(place("Far", "41.0", "-75.0"));      // about 69 miles
		places.add(place("Middle", "40.5", "-75.0"));   // about 35 miles
		places.add(place("Here", "40.0", "-75.0"));
		places.add(place("Nowhere", "", ""));            // no coordinates: left out

		List<ContentValues> near = FlexLocationsFilter.updateProximity(RuntimeEnvironment.getApplication(), places, 50);
		assertEquals(2, near.size());

		List<ContentValues> sorted = FlexLocationsFilter.getSortedList(near, 0);
		assertEquals("Here", sorted.get(0).getAsString("name"));
		// The kept entries carry a Proximity string with two decimals and " mi". Half a degree of
		// latitude gives 34.50.
		assertEquals("34.50 mi", sorted.get(1).getAsString("Proximity"));
		// Passing 1 instead of 0 yields one entry from the same two places.
		assertEquals(1, FlexLocationsFilter.getSortedList(near, 1).size());
	}
}
