/*
 * Handles the popup's confirm button. When the config abort flag is true, it removes the popup and
 * opens the abort-reason screen in a place chosen by the host activity's type. Otherwise it
 * reports true to resultCallback and leaves removal to the callback's owner. Every click logs an
 * analytics event first.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.ui.emirates.IDnowEmiratesNfcActivity;
import de.valvidex.core.ui.qes.IDnowQesNameConfirmingActivity;
import de.valvidex.core.ui.qes.IDnowQesTermsActivity;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.AppConfig;
import de.valvidex.render.ResourceIds;

final class ConfirmAbortClickListener implements View.OnClickListener {

    final AbortPopupFragment fragment;

    ConfirmAbortClickListener(AbortPopupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Analytics.logEvent("Abort_popup yes cancel");
        // The flag is a nullable Boolean: null counts as false, so the callback path runs.
        Boolean abortFlag = AppConfig.getInstance().abortFlag;
        if (abortFlag != null && abortFlag) {
            // The popup is removed before the reason screen is added, and both calls use the same
            // host activity.
            AbortPopupFragment.dismiss((BaseActivity) fragment.getActivity());
            // Four host activity types get the reason screen inside their own container id, tested
            // in this order. Any other activity falls through to AbortReasonFragment.show with its
            // default placement.
            if (fragment.getActivity() instanceof IDnowPrivacyActivity) {
                AbortReasonFragment.showInContainer((BaseActivity) fragment.getActivity(), ResourceIds.privacyContainer);
            } else if (fragment.getActivity() instanceof IDnowQesNameConfirmingActivity) {
                AbortReasonFragment.showInContainer((BaseActivity) fragment.getActivity(), ResourceIds.qesNameConfirmingContainer);
            } else if (fragment.getActivity() instanceof IDnowQesTermsActivity) {
                AbortReasonFragment.showInContainer((BaseActivity) fragment.getActivity(), ResourceIds.qesTermsContainer);
            } else if (fragment.getActivity() instanceof IDnowEmiratesNfcActivity) {
                AbortReasonFragment.showInContainer((IDnowEmiratesNfcActivity) fragment.getActivity(), ResourceIds.emiratesNfcContainer);
            } else {
                AbortReasonFragment.show((BaseActivity) fragment.getActivity());
            }
        } else {
            if (fragment.resultCallback != null) {
                fragment.resultCallback.onResult(true);
            }
        }
    }
}
