/*
 * Stores the privacy checkbox state in the activity and re-evaluates the continue button, using
 * the connectivity measured at the moment of the change.
 */
package de.valvidex.core.ui.consent;

import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;

final class PrivacyCheckedListener implements IDnowLottieCheckBox.OnCheckedChangeListener { final IDnowPrivacyActivity activity;

            PrivacyCheckedListener(IDnowPrivacyActivity activity) {
                this.activity = activity;
            }

            public final void onCheckedChanged(boolean isChecked) {
                Analytics.logEvent("TnC approval checkbox clicked");
                activity.privacyAccepted = isChecked;
                // Unchecking sets privacyAccepted false, so the button is disabled whatever the
                // network state.
                activity.runOnUiThread(new EnableButtonRunnable(activity, IDnowCommonUtils.isNetworkConnected(activity)));
            }}
