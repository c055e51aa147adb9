// Stand-in for Google Play services analytics' Tracker (not served): keeps the screen name and
// drops the hits.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Hits are dropped here; the library dispatches them.
     */
    public void send(Map<String, String> hit) {
    }
}
