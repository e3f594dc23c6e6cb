/*
 * Stand-in for the bytedance ad SDK's init settings (see TTAdSdk): the placeholder ads need none of them.
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {

    public static class Builder {

        /**
         * Dropped here; the SDK's config keeps the app id.
         */
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
