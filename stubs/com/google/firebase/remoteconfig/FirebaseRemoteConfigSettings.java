/*
 * Stand-in for Firebase Remote Config's settings (see FirebaseRemoteConfig). The stand-in goes to
 * its backend on every fetch, so the minimum fetch interval changes nothing.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
