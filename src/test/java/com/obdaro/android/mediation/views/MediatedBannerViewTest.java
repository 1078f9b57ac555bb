/*
 * Drives MediatedBannerView end to end. The test class is its ad advisor, app advisor and rotation
 * listener, and every report lands in one shared list. Placements built by dfp() pass through the
 * mediator and DfpBannerAdapter to PublisherAdView, whose loadAd fills any non-empty ad unit and
 * fails an empty one. The adapter waits for a load posted to the main looper, so each test pumps
 * that looper with idleUntil and then checks the views the banner holds.
 */
package com.obdaro.android.mediation.views;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mediation.MediatedAdType;
import com.obdaro.android.mediation.adapters.AdAdvisor;
import com.obdaro.android.mediation.plans.Blueprint;
import com.obdaro.android.mln.MainActivity;
import com.obdaro.id3035.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The banner's jobs, through the real mediator, selector, DFP adapter and ads stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediatedBannerViewTest implements AdAdvisor, AppAdvisor, MediatedBannerView.OnBannerAdRotationListener {

    /**
     * Placements with any other tag are dropped by the blueprint before the mediator sees them.
     */
    private static final String TAG = "news";

    /**
     * banner() compares contexts against this activity to tell it apart from the application
     * context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /** The network of each rotation with a selection, "" for each without. */
    private final List<String> rotations = new CopyOnWriteArrayList<>();

    @Override
    public String getContentTag() {
        return TAG;
    }

    @Override
    public Map<String, String> getAdRequestParams() {
        // Appears in the ad text as {section=pit}, the map's toString.
        return Collections.singletonMap("section", "pit");
    }

    @Override
    public Location getLocation() {
        // Printed to four places in the ad text as @39.5000,-86.2500.
        final Location location = new Location("test");
        location.setLatitude(39.5);
        location.setLongitude(-86.25);
        return location;
    }

    @Override
    public void onRotationWithSelection(String networkName) {
        rotations.add(networkName);
    }

    @Override
    public void onAdRotationWithoutSelection() {
        rotations.add("");
    }

    private static Blueprint.Placement dfp(String contentTag, String adUnitId, int displayInterval) {
        return new Blueprint.Placement(MediatedAdType.BANNER, contentTag, "dfp", adUnitId, displayInterval);
    }

    private MediatedBannerView banner(Context context, Blueprint.Placement... placements) {
        final MediatedBannerView banner = new MediatedBannerView(context);
        // Only a banner on the activity becomes content; one on the application context stays
        // detached.
        if (context == activity) {
            activity.setContentView(banner);
        }
        banner.initialize(new Blueprint(Arrays.asList(placements)), MediatedAdType.BANNER, this, this);
        banner.setOnAdRotationListener(this);
        return banner;
    }

    /**
     * Runs the paused main looper, which the DFP adapter's wait needs, until the listener has heard
     * of this many rotations or the time is up, then once more to show the selected ad.
     */
    private void idleUntil(int rotationCount, long millis) throws InterruptedException {
        final long end = System.currentTimeMillis() + millis;
        while (rotations.size() < rotationCount && System.currentTimeMillis() < end) {
            // Each idle runs the posted loads, and their listener completes the adapter's wait.
            shadowOf(getMainLooper()).idle();
            // Gives other threads time to post their next work before the looper is idled again.
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void rotationShowsFirstFillCentredOnBackgroundAndRotatesAfterItsInterval() throws Exception {
        // Both units fill, so the waterfall stops at /1/a; the one-second interval lets a second
        // rotation come inside the next five-second wait.
        final MediatedBannerView banner = banner(activity, dfp(TAG, "/1/a", 1), dfp(TAG, "/1/b", 1));
        banner.start();
        idleUntil(1, 5000);
        final long shownAt = System.currentTimeMillis();

        assertEquals(Collections.singletonList("dfp"), rotations);
        assertEquals(1, banner.getChildCount());
        final TextView ad = (TextView) banner.getChildAt(0);
        // The text joins unit, size, targeting and location: /1/a, 320x50, {section=pit} and
        // @39.5000,-86.2500.
        assertEquals("/1/a 320x50 {section=pit} @39.5000,-86.2500", ad.getText().toString());
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ad.getLayoutParams();
        final float density = activity.getResources().getDisplayMetrics().density;
        // Dp become pixels by the density; at 1.5, for example, 320 and 50 become 480 and 75.
        assertEquals((int) (320 * density), params.width);
        assertEquals((int) (50 * density), params.height);
        assertEquals(Gravity.CENTER, params.gravity);
        assertEquals(activity.getColor(R.color.ad_background), ((ColorDrawable) banner.getBackground()).getColor());

        idleUntil(2, 5000);
        assertEquals(Arrays.asList("dfp", "dfp"), rotations);
        // The one-second interval, less 100 ms of tolerance.
        assertTrue(System.currentTimeMillis() - shownAt >= 900);
        // The second rotation fills from /1/a again, and the banner is expected to keep that same
        // view, not add another.
        assertEquals(ad, banner.getChildAt(0));
    }

    @Test
    public void waterfallPassesOverEmptyAdUnitsOtherNetworksAndOtherTags() throws Exception {
        // The empty unit fails in loadAd, the other tag is filtered by the blueprint and the
        // unknown network is skipped by the mediator, which leaves /1/b as the first fill.
        final MediatedBannerView banner = banner(activity, dfp(TAG, "", 30), dfp("other", "/1/other", 30),
                new Blueprint.Placement(MediatedAdType.BANNER, TAG, "unknown", "/1/unknown", 30), dfp(TAG, "/1/b", 30));
        banner.start();
        idleUntil(1, 5000);

        assertEquals(Collections.singletonList("dfp"), rotations);
        // The trailing space ties the match to unit /1/b itself, not to a longer id.
        assertTrue(((TextView) banner.getChildAt(0)).getText().toString().startsWith("/1/b "));
    }

    @Test
    public void noFillOrNonActivityContextTellsTheListenerAndShowsNothing() throws Exception {
        final MediatedBannerView noFill = banner(activity, dfp(TAG, "", 30));
        // The application context is not an Activity; this banner is also expected to report a
        // rotation without selection.
        final MediatedBannerView noActivity = banner(RuntimeEnvironment.getApplication(), dfp(TAG, "/1/a", 30));
        noFill.start();
        noActivity.start();
        // One report per banner, each recorded as an empty string.
        idleUntil(2, 5000);

        assertEquals(Arrays.asList("", ""), rotations);
        assertEquals(0, noFill.getChildCount() + noActivity.getChildCount());
    }

    @Test
    public void hiddenBannerWaitsAndShowsAnAdOnceVisible() throws Exception {
        final MediatedBannerView banner = banner(activity, dfp(TAG, "/1/a", 30));
        banner.setVisibility(View.GONE);
        banner.start();
        // A short wait: a GONE banner should report nothing in that time.
        idleUntil(1, 500);
        assertTrue(rotations.isEmpty());

        // Becoming visible should bring on the first rotation with no further start call.
        banner.setVisibility(View.VISIBLE);
        idleUntil(1, 5000);
        assertEquals(Collections.singletonList("dfp"), rotations);
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void lifecycleReachesTheNetworkViewUntilDestroyedAndDestroyStopsRotation() throws Exception {
        final MediatedBannerView banner = banner(activity, dfp(TAG, "/1/a", 1));
        banner.start();
        idleUntil(1, 5000);
        final TextView ad = (TextView) banner.getChildAt(0);

        // PublisherAdView shows pause and resume as its enabled state.
        banner.pause();
        assertFalse(ad.isEnabled());
        banner.resume();
        assertTrue(ad.isEnabled());
        // destroy clears the ad's text; the pause after it must no longer reach the view, so the
        // view stays enabled.
        banner.destroy();
        assertEquals("", ad.getText().toString());
        banner.pause();
        assertTrue(ad.isEnabled());
        // Waits past the one-second interval; the list still holding one entry shows that destroy
        // stopped rotation.
        idleUntil(2, 1500);
        assertEquals(Collections.singletonList("dfp"), rotations);
    }

    @Test
    public void debugModeLabelsTheShownAdapter() throws Exception {
        final MediatedBannerView banner = banner(activity, dfp(TAG, "/1/a", 30));
        banner.setDebugMode(true);
        banner.start();
        idleUntil(1, 5000);

        // The debug label is added as a second child, after the ad.
        assertEquals(2, banner.getChildCount());
        // The label is getDebugId: network, ad unit and impressions so far, here one.
        assertEquals("dfp /1/a #1", ((TextView) banner.getChildAt(1)).getText().toString());
        banner.setDebugMode(false);
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void mainActivityShowsItsFirstPlacement() throws Exception {
        // setup runs onCreate, which already starts the banner, so the test makes no start call.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final MediatedBannerView banner = (MediatedBannerView) ((FrameLayout) main.findViewById(android.R.id.content)).getChildAt(0);
        banner.setOnAdRotationListener(this);
        idleUntil(1, 5000);

        // 3035 and 39.7778,-86.1457 come from MainActivity's build-config app id and default
        // location, printed to four places.
        assertTrue(((TextView) banner.getChildAt(0)).getText().toString().startsWith("/3035/home/banner-1 320x50 {app_id=3035} @39.7778,-86.1457"));
    }
}
