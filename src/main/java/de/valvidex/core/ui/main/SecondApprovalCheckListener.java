/*
 * Stores the second approval checkbox state on SigningDataFragment and logs only checks to
 * analytics. It then posts an EnableContinueRunnable with the current network state, so the
 * continue button turns on only when both boxes are checked and the device is connected.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;

import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;

final class SecondApprovalCheckListener implements IDnowLottieCheckBox.OnCheckedChangeListener {

    final SigningDataFragment fragment;

    SecondApprovalCheckListener(SigningDataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        fragment.secondApproved = isChecked;
        if (fragment.secondApproved) {
            Analytics.logEvent("Second approval checkbox clicked");
        }

        Activity activity = fragment.getActivity();
        // Connectivity is sampled now, so checking the box while offline keeps continue disabled
        // until a later change or onConnected posts again.
        activity.runOnUiThread(new EnableContinueRunnable(fragment, IDnowCommonUtils.isNetworkConnected(fragment.getContext())));
    }
}
