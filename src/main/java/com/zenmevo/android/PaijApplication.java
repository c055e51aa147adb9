/*
 * Keeps the application object in a static field that onCreate sets, so static helpers can get a
 * Context without being given one. It also builds a single analytics tracker the first time one is
 * asked for. Before onCreate has run, all three static getters return null.
 */
package com.zenmevo.android;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application object (manifest android:name). It keeps the one instance so that helpers
 * without a Context of their own can reach the application context.
 */
public class PaijApplication extends Application {

    /**
     * Set once per process in onCreate. getInstance, getContext and getAppContext all hand back
     * this same object.
     */
    private static PaijApplication instance;

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate. Any code that reaches getContext before this line in the
        // same process gets null.
        instance = this;
    }

    public static PaijApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * One tracker for the whole app, created on first use.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            // The tracker is keyed by the package name. The method is synchronized on this object,
            // so two threads never build two trackers.
            tracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return tracker;
    }
}
