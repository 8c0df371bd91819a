// Stand-in for Firebase Analytics (a stand-in; the analytics service is not rebuilt). Events are
// written to the log and kept in a list that tests can read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private static final List<String> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent " + name + " " + params);
        loggedEvents.add(name);
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "setUserProperty " + name + "=" + value);
    }

    /** Test hook: names of the events logged so far, in order. */
    public static List<String> getLoggedEvents() {
        return loggedEvents;
    }

    /** Test hook: forgets the logged events. */
    public static void clearLoggedEvents() {
        loggedEvents.clear();
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";
    }
}
