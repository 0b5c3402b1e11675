/*
 * Mirrors the recording consent checkbox into videoRecAccepted and refreshes the continue button,
 * like the privacy listener but without an analytics event.
 */
package de.valvidex.core.ui.consent;

import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.util.IDnowCommonUtils;

final class VideoRecCheckedListener implements IDnowLottieCheckBox.OnCheckedChangeListener { final IDnowPrivacyActivity activity;

            VideoRecCheckedListener(IDnowPrivacyActivity activity) {
                this.activity = activity;
            }

            public final void onCheckedChanged(boolean isChecked) {
                activity.videoRecAccepted = isChecked;
                // Connectivity is sampled now and passed on as the enabled flag.
                activity.runOnUiThread(new EnableButtonRunnable(activity, IDnowCommonUtils.isNetworkConnected(activity)));
            }}
