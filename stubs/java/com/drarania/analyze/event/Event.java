package com.drarania.analyze.event;

import android.os.Bundle;

import com.drarania.analyze.AnalyzeManager;

/**
 * Stand-in for the analytics library's event (not served here): built with a name and a bundle,
 * and handed to {@link AnalyzeManager} when sent.
 */
public class Event {
    private final String mName;
    private final Bundle mBundle;

    private Event(String name, Bundle bundle) {
        mName = name;
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public String getName() {
        return mName;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public void send() {
        AnalyzeManager.record(this);
    }

    public static class Builder {
        private final String mName;
        private Bundle mBundle;

        public Builder(String name) {
            mName = name;
        }

        public Builder setBundle(Bundle bundle) {
            mBundle = bundle;
            return this;
        }

        public Event build() {
            return new Event(mName, mBundle);
        }
    }
}
