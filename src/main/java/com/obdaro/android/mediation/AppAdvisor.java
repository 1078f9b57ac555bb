package com.obdaro.android.mediation;

/**
 * Advice from the app as a whole; the banner hands it to the selector, which keeps it.
 */
public interface AppAdvisor {
}
