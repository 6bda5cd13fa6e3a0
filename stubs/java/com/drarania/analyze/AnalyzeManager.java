package com.drarania.analyze;

import android.os.Bundle;
import android.util.Log;

import com.drarania.analyze.event.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's analytics library (not served here): it logs each event and property it
 * is given and keeps them, so that a caller can read what was sent.
 */
public class AnalyzeManager {
    private static final String TAG = "Analyze";
    private static final Map<String, String> sEventProperties = new ConcurrentHashMap<>();
    private static final Map<String, String> sUserProperties = new ConcurrentHashMap<>();
    private static final List<Event> sEvents = new CopyOnWriteArrayList<>();

    public static void setEventProperty(String key, String value) {
        Log.i(TAG, "eventProperty " + key + " = " + value);
        sEventProperties.put(key, value);
    }

    public static void setUserProperty(String key, String value) {
        Log.i(TAG, "userProperty " + key + " = " + value);
        sUserProperties.put(key, value);
    }

    public static String getEventProperty(String key) {
        return sEventProperties.get(key);
    }

    public static String getUserProperty(String key) {
        return sUserProperties.get(key);
    }

    /** Events sent so far with this name, oldest first. */
    public static List<Bundle> getEvents(String name) {
        List<Bundle> bundles = new ArrayList<>();
        for (Event event : sEvents) {
            if (event.getName().equals(name)) {
                bundles.add(event.getBundle());
            }
        }
        return bundles;
    }

    public static void record(Event event) {
        Log.i(TAG, "event " + event.getName() + " " + event.getBundle());
        sEvents.add(event);
    }
}
