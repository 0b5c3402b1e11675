/*
 * Carries a message and finished flag to the activity's fragment helper. The state passed is read
 * from the activity when run, not when built, so it reflects any state change in between.
 */
package de.valvidex.core.ui;

final class SessionUpdateRunnable implements Runnable {

    final IDnowActivity activity;
    final String message;
    final boolean finished;

    @Override
    public final void run() {

        // message and finished are fixed at construction; the last flag is always true.
        activity.fragmentHelper.onSessionUpdate(
                activity.currentState,
                message,
                finished, true);
    }

    SessionUpdateRunnable(IDnowActivity activity, String message, boolean finished) {

        this.activity = activity;
        this.message = message;
        this.finished = finished;
    }
}
