/*
 * Handles the close button of the abort-reason screen: it logs the click, removes the fragment,
 * and then calls onAbort on the fragment's listener, if one is set, with no reason.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.util.Analytics;

final class AbortCancelClickListener implements View.OnClickListener {
    final AbortReasonFragment fragment;
    @Override
    public final void onClick(View view) {
        Analytics.logEvent("Abort_Reason_Cancel button");
        AbortReasonFragment.dismiss((BaseActivity) fragment.getActivity());
        if (fragment.abortListener != null) {
            fragment.abortListener.onAbort();
        }
    }
    AbortCancelClickListener(AbortReasonFragment fragment) {
        this.fragment = fragment;
    }
}
