/*
 * Handles the popup's "no" button: it logs the choice and reports false to the fragment's
 * resultCallback if one is set, leaving removal of the popup to the callback's owner.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.util.Analytics;

final class CancelAbortClickListener implements View.OnClickListener {

    final AbortPopupFragment fragment;

    CancelAbortClickListener(AbortPopupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Analytics.logEvent("Abort_popup no");
        if (fragment.resultCallback != null) {
            fragment.resultCallback.onResult(false);
        }
    }
}
