/*
 * An adapter whose ad shows as one Android view, handed out by getAdView.
 */
package com.obdaro.android.mediation.adapters;

import android.view.View;

public abstract class BannerClientAdapter extends BaseClientAdapter {

    protected BannerClientAdapter(String networkName, String adUnitId, int displayInterval) {
        super(networkName, adUnitId, displayInterval);
    }

    public abstract View getAdView();
}
