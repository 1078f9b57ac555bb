/*
 * The outcome of one waterfall pass: the adapter that filled, or null when none did.
 */
package com.obdaro.android.mediation.selector;

import com.obdaro.android.mediation.adapters.BaseClientAdapter;

public class SelectionResult {

    private final BaseClientAdapter mSelectedAdapter;

    /**
     * Package-private, so only the selector creates results.
     */
    SelectionResult(BaseClientAdapter selectedAdapter) {
        this.mSelectedAdapter = selectedAdapter;
    }

    public boolean wasAdapterSelected() {
        return mSelectedAdapter != null;
    }

    /**
     * @return the adapter that filled, or null.
     */
    public BaseClientAdapter getSelectedAdapter() {
        return mSelectedAdapter;
    }
}
