/* Stand-in for Google Analytics' Tracker (see GoogleAnalytics): keeps the hits it is sent. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
    private String mScreenName;
    private long mSessionTimeout;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void setSessionTimeout(long sessionTimeout) {
        mSessionTimeout = sessionTimeout;
    }

    /**
     * Only keeps the hit in memory, with the tracking id and screen name added; the library's
     * Tracker dispatches hits to Google Analytics.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        sent.put("tid", mTrackingId);
        if (mScreenName != null) {
            sent.put("cd", mScreenName);
        }
        mHits.add(sent);
    }
}
