/*
 * Receives the FaceTec SDK's initialization result. On success it logs an analytics event and asks
 * the activity to start the video selfie, so the activity keeps control of the selfie flow.
 */
package de.valvidex.core.ui;

import com.facetec.sdk.FaceTecSDK;

import de.valvidex.core.util.Analytics;

final class VideoSelfieInitCallback extends FaceTecSDK.InitializeCallback {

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

    VideoSelfieInitCallback(IDnowActivity activity) {
        super();
        this.activity = activity;
    }
}
