/* Stand-in for Google Analytics' HitBuilders (see GoogleAnalytics): hits as parameter maps. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> mHit = new HashMap<String, String>();

        public ScreenViewBuilder() {
            // Hit keys here lack the '&' prefix that Google Analytics' own builders put on
            // parameter names, such as "&t".
            mHit.put("t", "screenview");
        }

        public ScreenViewBuilder setNewSession() {
            mHit.put("sc", "start");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> mHit = new HashMap<String, String>();

        public EventBuilder() {
            mHit.put("t", "event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }
}
