// Stand-in for the Cast Companion Library CastConfiguration: the receiver application id; see README.
package com.google.android.libraries.cast.companionlibrary.cast;

public class CastConfiguration {
    private final String applicationId;

    private CastConfiguration(Builder builder) {
        applicationId = builder.applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public static class Builder {
        private final String applicationId;

        public Builder(String applicationId) {
            this.applicationId = applicationId;
        }

        public CastConfiguration build() {
            return new CastConfiguration(this);
        }
    }
}
