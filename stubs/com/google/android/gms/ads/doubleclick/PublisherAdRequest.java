// Stand-in for the ads SDK's PublisherAdRequest (the SDK is not served here): just what DfpBannerAdapter calls.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PublisherAdRequest {

    final Map<String, String> customTargeting;
    final Location location;

    private PublisherAdRequest(Builder builder) {
        this.customTargeting = builder.customTargeting;
        this.location = builder.location;
    }

    public static final class Builder {
        private final Map<String, String> customTargeting = new LinkedHashMap<>();
        private Location location;

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
