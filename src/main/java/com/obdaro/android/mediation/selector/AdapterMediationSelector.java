/*
 * Runs one waterfall pass per call. Each initialized adapter, in list order, is asked for an ad
 * with the current targeting, and the first that fills ends the pass. Requests run one after
 * another and each may block; for DFP that is up to ten seconds. The setters swap adapters,
 * targeting or location between passes, so one selector can be reused.
 */
package com.obdaro.android.mediation.selector;

import android.location.Location;

import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mediation.adapters.BannerClientAdapter;
import com.obdaro.android.mediation.adapters.BaseClientAdapter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A waterfall: the first initialized adapter, in order, that fills is selected.
 */
public class AdapterMediationSelector implements Callable<SelectionResult> {

    private List<BannerClientAdapter> mAdapters;
    private final AppAdvisor mAppAdvisor;
    /**
     * Handed unchanged to every adapter's requestAd.
     */
    private Map<String, String> mAdvice;
    private Location mLocation;

    private AdapterMediationSelector(List<BannerClientAdapter> adapters, AppAdvisor appAdvisor,
                                     Map<String, String> advice, Location location) {
        this.mAdapters = adapters;
        this.mAppAdvisor = appAdvisor;
        this.mAdvice = advice;
        this.mLocation = location;
    }

    public static AdapterMediationSelector newInstance(List<BannerClientAdapter> adapters, AppAdvisor appAdvisor,
                                                       Map<String, String> advice, Location location) {
        return new AdapterMediationSelector(adapters, appAdvisor, advice, location);
    }

    public void setAdvice(Map<String, String> advice) {
        this.mAdvice = advice;
    }

    public void setLocation(Location location) {
        this.mLocation = location;
    }

    public void setAdapters(List<BannerClientAdapter> adapters) {
        this.mAdapters = adapters;
    }

    @Override
    public SelectionResult call() {
        for (BannerClientAdapter adapter : mAdapters) {
            // The && keeps uninitialized adapters from being asked at all. With A uninitialized, B
            // unfilled and C filled, only B and C get requests and C is selected.
            if (BaseClientAdapter.AdapterState.INITIALIZED.equals(adapter.getState())
                    && adapter.requestAd(mAdvice, mLocation)) {
                return new SelectionResult(adapter);
            }
        }
        // An empty adapter list or no fill gives a result without an adapter, never null.
        return new SelectionResult(null);
    }
}
