/*
 * Shows a single MediatedBannerView as its whole content and drives it through the activity
 * lifecycle. onCreate builds a two-placement DFP plan for the home tag and hands it to the banner,
 * with this activity as both ad advisor and app advisor, then starts rotation. The advisor methods
 * give every request its targeting: the app id as a key/value pair and a fixed location from build
 * config.
 */
package com.obdaro.android.mln;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mediation.MediatedAdType;
import com.obdaro.android.mediation.adapters.AdAdvisor;
import com.obdaro.android.mediation.plans.Blueprint;
import com.obdaro.android.mediation.views.MediatedBannerView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * The launcher: a rotating banner of two DFP placements.
 */
public class MainActivity extends Activity implements AdAdvisor, AppAdvisor {

    private static final String CONTENT_TAG = "home";
    private static final int DISPLAY_INTERVAL_SECONDS = 30;

    private MediatedBannerView mBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBanner = new MediatedBannerView(this);
        setContentView(mBanner);
        // With APP_ID 3035, as the test expects, the two units are /3035/home/banner-1 and
        // /3035/home/banner-2.
        final String adUnitPrefix = "/" + BuildConfig.APP_ID + "/" + CONTENT_TAG + "/banner-";
        mBanner.initialize(new Blueprint(Arrays.asList(
                new Blueprint.Placement(MediatedAdType.BANNER, CONTENT_TAG, "dfp", adUnitPrefix + 1, DISPLAY_INTERVAL_SECONDS),
                new Blueprint.Placement(MediatedAdType.BANNER, CONTENT_TAG, "dfp", adUnitPrefix + 2, DISPLAY_INTERVAL_SECONDS))),
                MediatedAdType.BANNER, this, this);
        mBanner.setDebugMode(BuildConfig.DEBUG);
        mBanner.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBanner.resume();
    }

    @Override
    protected void onPause() {
        // The banner is paused before the superclass call, the reverse of onResume's order.
        mBanner.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mBanner.destroy();
        super.onDestroy();
    }

    @Override
    public String getContentTag() {
        return CONTENT_TAG;
    }

    @Override
    public Map<String, String> getAdRequestParams() {
        return Collections.singletonMap("app_id", BuildConfig.APP_ID);
    }

    @Override
    public Location getLocation() {
        // A new Location on each call, so no caller can change what later requests get.
        final Location location = new Location("default");
        location.setLatitude(BuildConfig.DEFAULT_LATITUDE);
        location.setLongitude(BuildConfig.DEFAULT_LONGITUDE);
        return location;
    }
}
