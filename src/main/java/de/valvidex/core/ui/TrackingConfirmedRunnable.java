/*
 * When run, confirms tracking on the activity, then lets the activity upload the video or move on.
 */
package de.valvidex.core.ui;

final class TrackingConfirmedRunnable implements Runnable {

    final IDnowActivity activity;

    @Override
    public final void run() {
        // Keep this order: tracking is confirmed before the upload or next step.
        activity.onTrackingConfirmed();
        activity.uploadVideoOrContinue();
    }

    TrackingConfirmedRunnable(IDnowActivity activity) {
        this.activity = activity;
    }
}
