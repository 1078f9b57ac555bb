/*
 * Kinds of ad that placements and adapters are filtered by; only banners so far.
 */
package com.obdaro.android.mediation;

public enum MediatedAdType {
    BANNER
}
