/*
 * Stand-in for Firebase Remote Config's info object (com.google.firebase:firebase-config),
 * which no reachable registry serves: it gives the settings in force.
 */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
