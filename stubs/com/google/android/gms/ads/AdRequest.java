/*
 * Stand-in for the ads SDK's AdRequest (an ad service is not rebuilt here). No request ever
 * reaches an ad server.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
