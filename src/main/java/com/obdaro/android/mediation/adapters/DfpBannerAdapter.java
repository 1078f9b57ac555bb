/*
 * Adapts a DFP PublisherAdView to the adapter contract. initialize builds the view for this ad
 * unit at the standard banner size. requestAd turns the targeting map and location into a request,
 * posts the load to the main looper and blocks its caller until the listener answers or the
 * timeout passes. pause, resume and destroy pass straight to the view and do nothing before
 * initialize.
 */
package com.obdaro.android.mediation.adapters;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.common.util.concurrent.SettableFuture;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Banners from DoubleClick for Publishers.
 */
public class DfpBannerAdapter extends BannerClientAdapter {

    /**
     * Longest time requestAd blocks its caller; past it the request counts as unfilled.
     */
    private static final int REQUEST_TIMEOUT_SECONDS = 10;

    /**
     * Bound to the main looper, so the view is touched only on the main thread, whatever thread
     * calls requestAd.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private PublisherAdView mAdView;

    public DfpBannerAdapter(String adUnitId, int displayInterval) {
        super("dfp", adUnitId, displayInterval);
    }

    @Override
    protected void onInitialize(Activity activity) {
        mAdView = new PublisherAdView(activity);
        mAdView.setAdSizes(AdSize.BANNER);
        mAdView.setAdUnitId(mAdUnitId);
    }

    @Override
    public View getAdView() {
        return mAdView;
    }

    /**
     * Runs on the selector's thread: the load is posted to the main looper, and this waits for
     * the listener's answer.
     */
    @Override
    public boolean requestAd(Map<String, String> params, Location location) {
        final PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        // Each map entry becomes one custom targeting pair; an empty map sends none.
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addCustomTargeting(param.getKey(), param.getValue());
        }
        final PublisherAdRequest request = builder.setLocation(location).build();
        // Completed by whichever listener callback fires first; the caller's thread reads it
        // below.
        final SettableFuture<Boolean> filled = SettableFuture.create();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        filled.set(true);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Timber.d("No DFP fill for %s, error %d", mAdUnitId, errorCode);
                        filled.set(false);
                    }
                });
                mAdView.loadAd(request);
            }
        });
        try {
            // Called on the main thread, this would hold the very looper that must run the posted
            // load, so it would wait out the full timeout and return false.
            return filled.get(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            // A timeout, an interruption and a failed future all end here as no fill.
            Timber.w(e, "DFP request for %s got no answer", mAdUnitId);
            return false;
        }
    }

    @Override
    public void pause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void resume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void destroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }
}
