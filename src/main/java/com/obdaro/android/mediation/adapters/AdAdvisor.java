package com.obdaro.android.mediation.adapters;

import android.location.Location;

import java.util.Map;

/**
 * Tells the banner what its ads are about: the content tag that picks placements, and the
 * targeting key/values and location that go into each ad request.
 */
public interface AdAdvisor {
    /**
     * Compared with equals against each placement's contentTag, so an exact, case-sensitive match
     * is needed.
     */
    String getContentTag();

    Map<String, String> getAdRequestParams();

    /**
     * @return the location to target, or null when there is none.
     */
    Location getLocation();
}
