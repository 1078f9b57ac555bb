// Stand-in for the ads SDK's DFP banner view (the SDK is not served here, and no ad network is
// reached): just what DfpBannerAdapter calls. It answers from the request alone: a set, non-empty ad
// unit fills with one solid placeholder naming it and the request's targeting; otherwise it fails.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.util.Locale;

public class PublisherAdView extends TextView {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;

    public PublisherAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.mAdSize = adSizes[0];
    }

    public void setAdUnitId(String adUnitId) {
        this.mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.mAdListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        if (mAdUnitId == null || mAdUnitId.isEmpty()) {
            mAdListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            return;
        }
        String text = mAdUnitId + " " + mAdSize + " " + request.customTargeting;
        if (request.location != null) {
            text += String.format(Locale.US, " @%.4f,%.4f", request.location.getLatitude(), request.location.getLongitude());
        }
        setBackgroundColor(0xFF1565C0);
        setTextColor(Color.WHITE);
        setText(text);
        // This stub answers synchronously inside loadAd; the real SDK calls the listener later,
        // after a network round trip.
        mAdListener.onAdLoaded();
    }

    /**
     * A paused view is disabled until it is resumed.
     */
    public void pause() {
        setEnabled(false);
    }

    public void resume() {
        setEnabled(true);
    }

    /**
     * A destroyed view drops its ad and its listener.
     */
    public void destroy() {
        mAdListener = null;
        setBackground(null);
        setText(null);
    }
}
