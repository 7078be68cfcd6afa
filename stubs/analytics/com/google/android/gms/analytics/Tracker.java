// Stand-in for Google Analytics' Tracker: hits are logged, nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        // The real tracker adds the screen name to later hits; here it only appears in the log.
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Analytics", mTrackingId + " " + mScreenName + " " + hit);
    }
}
