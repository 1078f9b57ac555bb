package com.obdaro.android.mediation.adapters;

import android.app.Activity;
import android.location.Location;

import java.util.Map;

/**
 * One placement of an ad network: its name, its ad unit and how long its ad is displayed.
 */
public abstract class BaseClientAdapter {

    public enum AdapterState {
        UNINITIALIZED,
        INITIALIZED
    }

    private final String mNetworkName;
    protected final String mAdUnitId;
    private final int mDisplayInterval;
    private AdapterState mState = AdapterState.UNINITIALIZED;
    private int mImpressions = 0;

    protected BaseClientAdapter(String networkName, String adUnitId, int displayInterval) {
        this.mNetworkName = networkName;
        this.mAdUnitId = adUnitId;
        this.mDisplayInterval = displayInterval;
    }

    /**
     * The state becomes INITIALIZED only after onInitialize returns; if it throws, the adapter
     * stays UNINITIALIZED and the selector never requests from it.
     */
    public void initialize(Activity activity) {
        onInitialize(activity);
        this.mState = AdapterState.INITIALIZED;
    }

    /**
     * Builds the network's view.
     */
    protected abstract void onInitialize(Activity activity);

    public AdapterState getState() {
        return mState;
    }

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

    /**
     * Asks the network for an ad with this targeting, waiting a bounded time.
     *
     * @return true when the network filled the request.
     */
    public abstract boolean requestAd(Map<String, String> params, Location location);

    /**
     * The count is used only by getDebugId.
     */
    public void onImpression() {
        mImpressions++;
    }

    /**
     * @return how long the ad stays before the next rotation, in seconds.
     */
    public int getDisplayInterval() {
        return mDisplayInterval;
    }

    /**
     * For example "dfp /1/a #1" after one impression on ad unit /1/a.
     */
    public String getDebugId() {
        return mNetworkName + " " + mAdUnitId + " #" + mImpressions;
    }

    public String getActiveNetworkName() {
        return mNetworkName;
    }
}
