package com.obdaro.android.mediation.mediators;

import com.obdaro.android.mediation.MediatedAdType;
import com.obdaro.android.mediation.adapters.BannerClientAdapter;
import com.obdaro.android.mediation.adapters.DfpBannerAdapter;
import com.obdaro.android.mediation.plans.Blueprint;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Turns the blueprint's placements into adapters.
 */
public class Mediator {

    private final Blueprint mBlueprint;

    public Mediator(Blueprint blueprint) {
        this.mBlueprint = blueprint;
    }

    /**
     * @return one new adapter per placement of this type and tag, in blueprint order; a placement
     * whose network has no adapter is skipped.
     */
    public List<BannerClientAdapter> getBannerAdapters(MediatedAdType type, String contentTag) {
        final List<BannerClientAdapter> adapters = new ArrayList<>();
        // Each call builds new adapters, all UNINITIALIZED; the caller must initialize them, or
        // the selector skips every one.
        for (Blueprint.Placement placement : mBlueprint.getPlacements(type, contentTag)) {
            // Network names match exactly and case-sensitively; "dfp" is the only network with an
            // adapter.
            if ("dfp".equals(placement.network)) {
                adapters.add(new DfpBannerAdapter(placement.adUnitId, placement.displayInterval));
            } else {
                Timber.w("No banner adapter for network %s, skipping ad unit %s", placement.network, placement.adUnitId);
            }
        }
        return adapters;
    }
}
