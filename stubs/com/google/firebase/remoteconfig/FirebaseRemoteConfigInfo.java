/*
 * Stand-in for Firebase Remote Config's info (no Firebase server is reachable here): gives the
 * settings in force.
 */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {

    FirebaseRemoteConfigSettings getConfigSettings();
}
