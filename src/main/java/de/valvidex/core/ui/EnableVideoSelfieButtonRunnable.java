/*
 * Re-enables the primary button of the video selfie instruction screen. It holds only the activity
 * and looks the fragment up each time run is called, so a posted instance finds whatever fragment
 * is current when it runs.
 */
package de.valvidex.core.ui;

import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.VideoSelfieInstructionFragment;

final class EnableVideoSelfieButtonRunnable implements Runnable {

    final IDnowActivity activity;

    @Override
    public final void run() {
        // Either the fragment or its button may already be gone when this runs; the button is then
        // left unchanged.
        VideoSelfieInstructionFragment fragment = VideoSelfieInstructionFragment.find(this.activity);
        if (fragment != null) {
            IDnowPrimaryButton nextButton = fragment.primaryButton;
            if (nextButton != null) {
                nextButton.setEnabled(true);
            }
        }
    }

    EnableVideoSelfieButtonRunnable(IDnowActivity activity) {
        this.activity = activity;
    }
}
