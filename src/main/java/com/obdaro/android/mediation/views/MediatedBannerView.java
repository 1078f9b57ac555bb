/*
 * Shows one mediated banner ad at a time and rotates between ad adapters picked by a selector.
 * initialize builds the adapters and the selector from a blueprint and the advisors. start, or the
 * view becoming visible with a refresh pending, schedules a refresh on a one-thread scheduler. The
 * refresh runs the selector on that same thread. A chosen adapter is posted through a Handler to
 * the thread that created the view, where its view is swapped in and the next refresh is scheduled
 * after the adapter's display interval. With no selection or a failure, a retry is scheduled 25
 * seconds later.
 */
package com.obdaro.android.mediation.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mediation.MediatedAdType;
import com.obdaro.android.mediation.adapters.AdAdvisor;
import com.obdaro.android.mediation.adapters.BannerClientAdapter;
import com.obdaro.android.mediation.adapters.BaseClientAdapter;
import com.obdaro.android.mediation.mediators.Mediator;
import com.obdaro.android.mediation.plans.Blueprint;
import com.obdaro.android.mediation.selector.AdapterMediationSelector;
import com.obdaro.android.mediation.selector.SelectionResult;
import com.obdaro.id3035.R;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class MediatedBannerView extends FrameLayout {

    private AppAdvisor appAdvisor = null;
    /**
     * Held weakly, so executeUpdate refreshes request params and location only while the advisor
     * is still reachable.
     */
    private WeakReference<AdAdvisor> mAdvisor = null;
    private MediatedAdType mAdType = null;
    private Mediator mMediator = null;
	/**
	 * Null until initialize runs, so pause, resume, destroy and executeUpdate need initialize to
	 * have been called first.
	 */
	private List<BannerClientAdapter> mAdapters;
    /**
     * One thread runs both the delayed refreshes and the selector tasks, so a selection never
     * overlaps another refresh.
     */
    private final ListeningScheduledExecutorService executorService = MoreExecutors
            .listeningDecorator(Executors.newScheduledThreadPool(1));

    private boolean mDebugMode = false;
    private String mDebugId = null;
    private AdapterMediationSelector mSelector;
    /**
     * Holds the view weakly, so a queued refresh does not keep a detached view alive.
     */
    private Runnable RECLAIM_RUNNABLE = new ReclaimRunnable(this);

    /**
     * A weak reference to the ad rotation observer.
     */
    private WeakReference<OnBannerAdRotationListener> mAdRotationObserver = new WeakReference<>(null);

    /**
     * A handler we use to post updates back to the view
     */
    private final Handler mHandler = new Handler();

    /**
     * Listener for rotation events
     */
    public interface OnBannerAdRotationListener {
        public void onRotationWithSelection(String networkName);
        public void onAdRotationWithoutSelection();
    }

    /**
     * The only outstanding refresh; each scheduleUpdate cancels it and stores its replacement.
     */
    private ScheduledFuture mRefreshFuture;

    public MediatedBannerView(Context context) {
        super(context);
        // Outside the layout editor the constructors add no children; the view stays empty until
        // an adapter is shown.
        if (this.isInEditMode()) {
            setupEditMode(context);
        }
    }

    public MediatedBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (this.isInEditMode()) {
            setupEditMode(context);
        }
    }

    public MediatedBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (this.isInEditMode()) {
            setupEditMode(context);
        }
    }

    /**
     * Renews paused ad adapters.
     */
	public void resume() {
		for (final BannerClientAdapter adapter : mAdapters) {
            Timber.d("Resuming ad adapter %s from context %s", adapter,getContext());
			adapter.resume();
		}
	}

    /**
     * Pauses active ad adapters.
     */
	public void pause() {
		for (final BannerClientAdapter adapter : mAdapters) {
            Timber.d("Pausing ad adapter %s from context %s", adapter,getContext());
			adapter.pause();
		}
	}

    /**
     * Destroys active ad adapters.
     */
	public synchronized void destroy() {
		// Each adapter is torn down once; the list is then emptied so later pause, resume or
		// destroy calls do nothing, and the scheduler stops with its pending refresh and queued show.
		for (final BannerClientAdapter adapter : mAdapters) {
            Timber.d("Tearing down ad adapter %s from context %s", adapter,getContext());
            adapter.destroy();
		}
        this.mAdapters = ImmutableList.of();
        this.executorService.shutdownNow();
        this.mHandler.removeCallbacksAndMessages(null);
	}

    public void setDebugMode(boolean enable) {
        this.mDebugMode = enable;
        // Enabling shows the label only once an adapter has supplied a debug id; otherwise
        // showAdapter shows it later.
        if (this.mDebugMode) {
            showDebugInfo();
        } else {
            removeDebugInfo();
        }
    }

    /**
     * This is called when the view is inside the GUI builder.
     */
    private void setupEditMode(Context context) {
        this.setBackgroundColor(0xFF4E4E4E);
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setText("MediatedBannerView");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
                );
        this.addView(tv,params);

    }

    /**
     * Initializes the banner (does analysis of what to load, start, etc).
     */
    public void initialize(Blueprint blueprint, MediatedAdType type, final AdAdvisor advisor, AppAdvisor appAdvisor) {

        // Each argument is checked and stored in turn, so a null later argument throws
        // NullPointerException after earlier fields are already set.
        this.mMediator = new Mediator(Preconditions.checkNotNull(blueprint));
        this.mAdvisor = new WeakReference<AdAdvisor>(Preconditions.checkNotNull(advisor));
        this.mAdType = Preconditions.checkNotNull(type);
        this.appAdvisor = Preconditions.checkNotNull(appAdvisor);

        Timber.i("initializing banner adapters for context %s", getContext());
        // Adapters are always requested for BANNER, whatever type was passed; mAdType is only
        // checked for null in start.
        this.mAdapters = this.mMediator.getBannerAdapters(MediatedAdType.BANNER, advisor.getContentTag());
        this.mSelector = AdapterMediationSelector.newInstance(this.mAdapters, this.appAdvisor,
                advisor.getAdRequestParams(), advisor.getLocation());

        final Context context = this.getContext();

        // Adapters are initialized only when the view's context is an Activity, and only those
        // still UNINITIALIZED.
        if (context instanceof Activity) {
            for (BannerClientAdapter adapter : mAdapters) {
                if (BaseClientAdapter.AdapterState.UNINITIALIZED.equals(adapter.getState())) {
                    adapter.initialize((Activity) context);
                }
            }
        }

        // We expect a call that we can trigger a selection now
        this.hasWindow = true;
        // No refresh fires here; start or a later visibility change to VISIBLE triggers the first
        // one.
        this.hasPendingRefresh = true;
    }

    /**
     * Volatile because the UI thread writes these flags and the scheduler thread reads and writes
     * them in executeUpdate.
     */
    private volatile boolean hasPendingRefresh;
    private volatile boolean hasWindow;

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The callback also fires for ancestor views; only this view's own visibility updates the
        // flags.
        if (changedView == this) {
            if (visibility == VISIBLE) {
                this.hasWindow = true;
                Timber.d("Has visibility");
                if (hasPendingRefresh) {
                    // Do an immediate refresh
                    Timber.d("Firing Pending");
                    scheduleUpdate(0);
                } else {
                    Timber.d("Not firing Pending");
                }
            } else {
                Timber.d("Does not have visibility");
                // Hiding does not cancel a scheduled refresh; when it fires, executeUpdate only
                // marks it pending for the next VISIBLE change.
                hasWindow = false;
            }
        }
    }

    public void start() {
        Preconditions.checkNotNull(this.mAdvisor,"Cannot start mediation view with null advisor");
        Preconditions.checkNotNull(this.mAdType,"Cannot start mediation view with null ad type");
        scheduleUpdate(0);
    }

    /**
     * Cancelling without interrupting keeps at most one pending refresh; a refresh already running
     * finishes, and the new one replaces it. After destroy nothing is scheduled.
     */
    private synchronized void scheduleUpdate(int seconds) {
        if (this.mRefreshFuture != null) {
            this.mRefreshFuture.cancel(false);
        }
        // Scheduling on a shut-down executor would throw RejectedExecutionException, so the future
        // is left as it was.
        if (!executorService.isShutdown()) {
            this.mRefreshFuture = executorService.schedule(RECLAIM_RUNNABLE, seconds, TimeUnit.SECONDS);
        }
    }

    private void showAdapter(BannerClientAdapter adapter) {
        final View adView = adapter.getAdView();
        // The debug label is removed first so the child count sees only ad views; with the label
        // present the count would be 2 and the switch would throw.
        removeDebugInfo();
        final int childCount = this.getChildCount();
        // On the first show there are 0 children, so the background is set and the ad added;
        // afterwards there is 1 child, replaced unless it is already this adapter's view.
        switch (childCount) {
            case 0:
                this.setBackgroundResource(R.color.ad_background);
                switchChild(null, adView);
                break;
            case 1:
                final View existingChild = this.getChildAt(0);
                if (existingChild == adView) {
                    Timber.d("View already displayed, not switching");
                } else {
                    switchChild(existingChild, adView);
                }
                break;
            default:
                throw new RuntimeException("More then one child of mediated banner view!");
        }
        // The impression and the next refresh happen even when the same view stays displayed.
        adapter.onImpression();
        // An interval of 30 schedules the next selection 30 seconds after this one is shown.
        final int duration = adapter.getDisplayInterval();
        scheduleUpdate(duration);
        mDebugId = adapter.getDebugId();
        if (mDebugMode) {
            // Re-adding the label after the ad view puts it last, so FrameLayout draws it on top
            // of the ad.
            showDebugInfo();
        }

    }

    private void removeDebugInfo() {
        if (this.mDebugText != null && this.mDebugText.getParent() == this) {
            this.removeView(this.mDebugText);
        }
    }


    private void showDebugInfo() {


        // Throws IllegalStateException if called while debug mode is off.
        Preconditions.checkState(this.mDebugMode,"Never show debug info when not in debug mode!");

        if (mDebugId != null) {
            // The label TextView is created once and reused; only its text changes per adapter.
            if (this.mDebugText == null) {
                Context context = this.getContext();
                this.mDebugText = new TextView(context);
                this.mDebugText.setBackgroundColor(0x88000000);
                this.mDebugText.setTextColor(0xFFDCFF91);
                this.mDebugText.setTextSize(16);
                this.mDebugText.setGravity(Gravity.CENTER);
            }
            SpannableString displayString = new SpannableString(mDebugId);
            // The bold span covers the whole debug id, from 0 to its length.
            displayString.setSpan(new StyleSpan(Typeface.BOLD), 0, displayString.length(), 0);
            this.mDebugText.setText(displayString);
            if (this.mDebugText.getParent() != this) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.addView(mDebugText, layoutParams);
            }

        } else {
            Timber.d("Cannot show debug info yet because debug id is null! Will show once ad is requested!");
        }
    }

    private void switchChild(View outgoingChild, View incomingChild) {
        Preconditions.checkNotNull(incomingChild);
        if (outgoingChild != null) {
            // The outgoing view is hidden before removal, and the incoming one is made visible in
            // case an earlier switch hid it.
            outgoingChild.setVisibility(GONE);
            this.removeView(outgoingChild);
        }
        incomingChild.setVisibility(VISIBLE);

        // dp are converted to pixels by the screen density, truncated: at density 1.5 this gives
        // 75 by 480 px, at 2.0 it gives 100 by 640 px.
        final int height = (int) (HEIGHT_DP *
                getResources().getDisplayMetrics().density);
        final int width = (int) (WIDTH_DP *
                getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);

        this.addView(incomingChild, params);


    }
    private static final int HEIGHT_DP = 50;
    private static final int WIDTH_DP = 320;


    /**
     * Runs on the scheduler thread through ReclaimRunnable; while the view is hidden it only
     * records a pending refresh.
     */
    public void executeUpdate() {

        if (hasWindow) {
            this.hasPendingRefresh = false;
            // If the advisor was collected, the selector keeps the params and location from the
            // last refresh.
            final AdAdvisor advisor = this.mAdvisor.get();
            if (advisor != null) {
                mSelector.setAdvice(advisor.getAdRequestParams());
                mSelector.setLocation(advisor.getLocation());
            }
            mSelector.setAdapters(this.mAdapters);

            // Submitted to the same one-thread scheduler that is running this method, so selection
            // starts only after executeUpdate returns.
            final ListenableFuture<SelectionResult> result = executorService.submit(mSelector);
            // With no executor given, the callback runs on the thread that completes the future,
            // here the scheduler thread, not the UI thread.
            Futures.addCallback(result, new FutureCallback<SelectionResult>() {
                @Override
                public void onFailure(Throwable t) {
                    Timber.d("Selector onFailure: " + t);
                    final OnBannerAdRotationListener l = mAdRotationObserver.get();
                    if (l != null) l.onAdRotationWithoutSelection();
                    // A failed selection is retried after 25 seconds, the same delay as when no
                    // adapter is chosen.
                    scheduleUpdate(25);
                }

                @Override
                public void onSuccess(SelectionResult result) {
                    final OnBannerAdRotationListener l = mAdRotationObserver.get();

                    if (result.wasAdapterSelected()) {
                        Timber.d("Selector onSuccess with selected adapter!");
                        final BannerClientAdapter adapter = (BannerClientAdapter) result.getSelectedAdapter();
                        // View changes must happen on the Handler's thread, so showing is posted
                        // there; the next refresh is scheduled only when that post runs.
                        mHandler.post(new ShowAdapterRunnable(MediatedBannerView.this,adapter));
                        if (l != null) {
                            // Listeners hear of the rotation right after the post, possibly before
                            // the ad is actually shown.
                            l.onRotationWithSelection(adapter.getActiveNetworkName());
                        }
                    } else {
                        Timber.d("Selector onSuccess but without selected adapter!");
                        scheduleUpdate(25);
                        if (l != null) {
                            l.onAdRotationWithoutSelection();
                        }
                    }

                }
            });



        } else {
            this.hasPendingRefresh = true;
        }
    }

    /**
     * Set an observer to watch rotations.
     */
    public void setOnAdRotationListener(OnBannerAdRotationListener listener) {
        // Held weakly: the caller must keep its own reference, or rotation events silently stop.
        this.mAdRotationObserver = new WeakReference<OnBannerAdRotationListener>(listener);
    }

    private TextView mDebugText;

    /**
     * Holds both the view and the adapter weakly; if either is collected before it runs, nothing
     * is shown and no further refresh is scheduled from it.
     */
    private static class ShowAdapterRunnable implements Runnable {
        WeakReference<MediatedBannerView> wFrame = null;
        WeakReference<BannerClientAdapter> wAdapter = null;

        public ShowAdapterRunnable(MediatedBannerView view, BannerClientAdapter adapter) {
            this.wAdapter = new WeakReference<>(adapter);
            this.wFrame = new WeakReference<>(view);
        }

        @Override
        public void run() {
            final BannerClientAdapter adapter = wAdapter.get();
            final MediatedBannerView view = wFrame.get();
            if (adapter != null && view != null) {
                view.showAdapter(adapter);
            }
        }
    }

    /**
     * Bridges the scheduler to executeUpdate and does nothing once the view has been collected.
     */
    private static class ReclaimRunnable implements Runnable {
        WeakReference<MediatedBannerView> wFrame = null;

        public ReclaimRunnable(MediatedBannerView frame) {
            wFrame = new WeakReference<>(frame);
        }

        @Override
        public void run() {
            final MediatedBannerView frame = wFrame.get();
            if (frame != null) {
                frame.executeUpdate();
            }
        }
    }
}
