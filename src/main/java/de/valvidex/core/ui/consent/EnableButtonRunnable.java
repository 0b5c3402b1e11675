/*
 * Recomputes the continue button's enabled state from both consent flags and the connectivity
 * value it was given, posted to the UI thread.
 */
package de.valvidex.core.ui.consent;

final class EnableButtonRunnable implements Runnable { final IDnowPrivacyActivity activity;
        final boolean enabled;
        public final void run() {
            if (activity.continueButton != null) {
                // Example: privacy true, recording hidden so true, enabled false gives a disabled
                // button.
                activity.continueButton.setEnabled(activity.privacyAccepted && activity.videoRecAccepted && enabled);
            }
        }

            EnableButtonRunnable(IDnowPrivacyActivity activity, boolean enabled) {
                this.activity = activity;
                this.enabled = enabled;
            }}
