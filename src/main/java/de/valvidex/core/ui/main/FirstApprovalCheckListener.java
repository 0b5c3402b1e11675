/*
 * Stores the first approval checkbox state on SigningDataFragment and logs only checks, not
 * unchecks, to analytics. It then posts an EnableContinueRunnable with the current network state,
 * so the continue button follows both boxes and connectivity together.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;

import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;

final class FirstApprovalCheckListener implements IDnowLottieCheckBox.OnCheckedChangeListener {

    final SigningDataFragment fragment;

    FirstApprovalCheckListener(SigningDataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        fragment.firstApproved = isChecked;
        if (fragment.firstApproved) {
            Analytics.logEvent("First approval checkbox clicked");
        }

        Activity activity = fragment.getActivity();
        // Connectivity is read at the moment of the change: checking the box while offline leaves
        // continue disabled until onConnected posts again.
        activity.runOnUiThread(new EnableContinueRunnable(fragment, IDnowCommonUtils.isNetworkConnected(fragment.getContext())));
    }
}
