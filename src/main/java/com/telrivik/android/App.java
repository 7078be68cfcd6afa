/*
 * Creates one Google Analytics tracker when the process starts and hands it out statically, so
 * every screen sends its hits through that same tracker.
 */
package com.telrivik.android;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one analytics tracker that every screen reports to.
 */
public class App extends Application {
    private static Tracker sTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        sTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.c_ga_tracking_id));
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Tracker getGaTracker() {
        return sTracker;
    }
}
