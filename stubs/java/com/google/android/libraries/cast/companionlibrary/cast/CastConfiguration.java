// Stand-in for the Cast Companion Library CastConfiguration: the receiver application id and target activity; see README.
package com.google.android.libraries.cast.companionlibrary.cast;

public class CastConfiguration {
    private final String applicationId;
    private final Class<?> targetActivity;

    private CastConfiguration(Builder builder) {
        applicationId = builder.applicationId;
        targetActivity = builder.targetActivity;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public Class<?> getTargetActivity() {
        return targetActivity;
    }

    public static class Builder {
        private final String applicationId;
        private Class<?> targetActivity;

        public Builder(String applicationId) {
            this.applicationId = applicationId;
        }

        public Builder setTargetActivity(Class<?> targetActivity) {
            this.targetActivity = targetActivity;
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration(this);
        }
    }
}
