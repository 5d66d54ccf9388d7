/*
 * Creates one analytics tracker when the process starts and keeps it in a static field. Screens
 * then fetch it through getGaTracker without holding a reference to the Application.
 */
package com.telrivik.android;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: builds the analytics tracker that every screen reports to.
 */
public class App extends Application {
    private static Tracker sGaTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // The tracker exists only after onCreate has run, so getGaTracker returns null before
        // then.
        sGaTracker = GoogleAnalytics.getInstance(this).newTracker(BuildConfig.APPLICATION_ID);
    }

    public static Tracker getGaTracker() {
        return sGaTracker;
    }
}
