// Stand-in for the ad SDK (not served here; the ad service is not rebuilt): the members the app calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * Ignores the agent, which the real builder keeps.
         */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
