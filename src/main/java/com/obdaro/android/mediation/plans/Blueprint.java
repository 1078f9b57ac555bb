/*
 * Holds an immutable copy of the ad plan and filters it by ad type and content tag. Plan order is
 * kept, so callers can build their waterfall straight from the result.
 */
package com.obdaro.android.mediation.plans;

import com.obdaro.android.mediation.MediatedAdType;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad plan: an ordered list of placements.
 */
public class Blueprint {

    public static class Placement {
        public final MediatedAdType type;
        public final String contentTag;
        public final String network;
        public final String adUnitId;
        /**
         * In seconds.
         */
        public final int displayInterval;

        public Placement(MediatedAdType type, String contentTag, String network, String adUnitId, int displayInterval) {
            this.type = type;
            this.contentTag = contentTag;
            this.network = network;
            this.adUnitId = adUnitId;
            this.displayInterval = displayInterval;
        }
    }

    private final List<Placement> mPlacements;

    public Blueprint(List<Placement> placements) {
        // Copying means later changes to the caller's list don't reach the plan;
        // ImmutableList.copyOf also rejects null elements.
        this.mPlacements = ImmutableList.copyOf(placements);
    }

    /**
     * @return the placements of this type and content tag, in plan order.
     */
    public List<Placement> getPlacements(MediatedAdType type, String contentTag) {
        // A new list on each call, so callers may change it without touching the plan.
        final List<Placement> placements = new ArrayList<>();
        for (Placement placement : mPlacements) {
            // Tags must match exactly, case included; when nothing matches the result is an empty
            // list, not null.
            if (placement.type == type && placement.contentTag.equals(contentTag)) {
                placements.add(placement);
            }
        }
        return placements;
    }
}
