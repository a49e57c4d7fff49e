// Stand-in for the ad SDK's FnConfig: it only keeps its values.
package com.fn.sdk.config;

public class FnConfig {
    final String appId;
    final boolean debug;
    final boolean test;

    private FnConfig(Builder builder) {
        appId = builder.appId;
        debug = builder.debug;
        test = builder.test;
    }

    public static class Builder {
        private String appId;
        private boolean debug;
        private boolean test;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder test(boolean test) {
            this.test = test;
            return this;
        }

        public FnConfig build() {
            return new FnConfig(this);
        }
    }
}
