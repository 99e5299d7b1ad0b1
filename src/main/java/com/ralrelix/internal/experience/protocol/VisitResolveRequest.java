/*
 * Holds the place id, place name, event type, place attributes and segment tags of one visit. It
 * is built from a Visit, or filled field by field through the no-argument constructor and setters.
 */
package com.ralrelix.internal.experience.protocol;

import com.ralrelix.android.Attributes;
import com.ralrelix.android.Visit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VisitResolveRequest {


	private String placeId;
	private String placeName;
	private String eventType;
	/**
	 * Starts empty, so getAttributes returns a non-null map unless setAttributes replaces it.
	 */
	private Map<String, String> attributes = new HashMap<String, String>();
	private Set<String> segmentTags = new HashSet<String>();

	public VisitResolveRequest() {};
	
	public VisitResolveRequest(Visit visit, String eventType, Set<String> segmentTags) {
		placeId = visit.getPlace().getIdentifier();
		placeName = visit.getPlace().getName();
		this.eventType = eventType;
		// The caller's set is stored by reference, so later changes to it show through this
		// request, and a null argument leaves the field null.
		this.segmentTags = segmentTags;
		Attributes attrs = visit.getPlace().getAttributes();
		// Each attribute key and value is copied into the map. A place with no attributes leaves
		// the map empty.
		if (attrs != null) {
			for (String key : attrs.getAllKeys()) {
				getAttributes().put(key,  attrs.getValue(key));
			}
		}
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public Set<String> getSegmentTags() {
		return segmentTags;
	}

	public void setSegmentTags(Set<String> segmentTags) {
		this.segmentTags = segmentTags;
	}
	

	
}
