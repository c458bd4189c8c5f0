// Stand-in for the AdMob SDK's RequestConfiguration: holds the maximum ad content rating.
package com.google.android.gms.ads;

/**
 * Unlike AdMob's class, only the content rating is kept, not the child-directed or test-device
 * settings.
 */
public class RequestConfiguration {
    private final String maxAdContentRating;

    RequestConfiguration(String maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder().setMaxAdContentRating(maxAdContentRating);
    }

    public static class Builder {
        private String rating;

        public Builder setMaxAdContentRating(String rating) {
            this.rating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(rating);
        }
    }
}
