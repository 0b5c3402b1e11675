/*
 * Pushes a finished status update to the activity's fragment helper. The message is looked up by
 * localization key inside run, not stored, and the state passed is the activity's current one at
 * run time.
 */
package de.valvidex.core.ui;

import de.valvidex.core.util.Localization;

final class FaceComparisonFinishedRunnable implements Runnable {

    final IDnowActivity activity;

    @Override
    public final void run() {
        // Shows the localized finished status; unlike SessionUpdateRunnable, the last flag follows
        // faceComparisonEnabled.
        activity.fragmentHelper.onSessionUpdate(
                activity.currentState,
                Localization.getLocalizedName("idnow.platform.facecomparison.v2.finished"),
                true,
                activity.faceComparisonEnabled);
    }

    FaceComparisonFinishedRunnable(IDnowActivity activity) {
        this.activity = activity;
    }
}
