/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no reachable
 * registry serves. It answers from the defaults resource only: there is no server, so fetch()
 * completes at once and nothing is ever fetched to activate.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return () -> settings;
    }

    /**
     * Reads an XML resource of entries, each a key and a value, into the defaults.
     */
    public void setDefaults(int resourceId) {
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String key = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlResourceParser.START_TAG) continue;
                if ("key".equals(parser.getName())) key = parser.nextText().trim();
                else if ("value".equals(parser.getName())) defaults.put(key, parser.nextText().trim());
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not read the defaults resource", e);
        } finally {
            parser.close();
        }
    }

    public long getLong(String key) {
        String value = defaults.get(key);
        return value == null ? 0 : Long.parseLong(value);
    }

    /**
     * There is no server to fetch from, so the task succeeds at once with nothing new.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Log.i(TAG, "fetch(" + cacheExpirationSeconds + "): no server, defaults stay in force");
        return Tasks.forResult(null);
    }

    /**
     * @return whether fetched values replaced the active ones; never, as nothing is fetched
     */
    public boolean activateFetched() {
        return false;
    }
}
