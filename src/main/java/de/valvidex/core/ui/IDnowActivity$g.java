package de.valvidex.core.ui;

import com.facetec.sdk.FaceTecSDK;

import de.valvidex.core.util.Analytics;

final class IDnowActivity$g extends FaceTecSDK.InitializeCallback {

    final IDnowActivity activity;

    @Override
    public final void onCompletion(boolean successful) {
        // The FaceTec video selfie starts only when initialization succeeds; a failed
        // initialization does nothing here.
        if (successful) {
            Analytics.logEvent("Video_selfie initialized");
            activity.startFaceTecVideoSelfie();
        }
    }

    IDnowActivity$g(IDnowActivity activity) {
        super();
        this.activity = activity;
    }
}
