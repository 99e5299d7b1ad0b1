/*
 * Adds a place's Attributes to the base name and id, taking the three values either directly or
 * from a Place.
 */
package com.lormeno.mobileapp.components.gimbal.data;

import com.ralrelix.android.Attributes;
import com.ralrelix.android.Place;

public class GimbalPlaceData extends GimbalBaseData
{
    public Attributes mAttributes;

    public GimbalPlaceData(String name, String id, Attributes attributes)
    {
        super(name, id);
        mAttributes = attributes;
    }

    public GimbalPlaceData(Place place)
    {
        this(place.getName(), place.getIdentifier(), place.getAttributes());
    }
}
