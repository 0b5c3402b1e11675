package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.util.Analytics;

/**
 * SubmitClickListener shows this button when an abort reason is mandatory. The listener gets the selected
 * reason code, not the free text.
 */
final class FinishClickListener implements View.OnClickListener {
     final AbortReasonFragment fragment;
    @Override
    public final void onClick(View view) {
        Analytics.logEvent("Abort_Reason_Finish button");
        AbortReasonFragment.dismiss((BaseActivity) fragment.getActivity());
        if (fragment.abortListener != null) {
            fragment.abortListener.onAbortWithReason(fragment.selectedReason);
        }
    }
      FinishClickListener(AbortReasonFragment fragment) {
        this.fragment = fragment;
    }
}
