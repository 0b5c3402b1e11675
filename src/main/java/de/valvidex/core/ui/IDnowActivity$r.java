package de.valvidex.core.ui;

import de.valvidex.core.util.Localization;

final class IDnowActivity$r implements Runnable {

    final IDnowActivity activity;

    @Override
    public final void run() {
        // Shows the localized finished status; unlike IDnowActivity$s, the last flag follows
        // faceComparisonEnabled.
        activity.fragmentHelper.onSessionUpdate(
                activity.currentState,
                Localization.getLocalizedName("idnow.platform.facecomparison.v2.finished"),
                true,
                activity.faceComparisonEnabled);
    }

    IDnowActivity$r(IDnowActivity activity) {
        this.activity = activity;
    }
}
