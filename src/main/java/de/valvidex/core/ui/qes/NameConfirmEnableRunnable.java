/*
 * Applies a fixed enabled state to the name-confirmation button; it is posted to the UI thread by
 * network callbacks.
 */
package de.valvidex.core.ui.qes;

/**
 * Top-level Runnable for enabling/disabling the name-confirmation button.
 */
final class NameConfirmEnableRunnable implements Runnable {
    final IDnowQesNameConfirmingActivity activity;
    final boolean enabled;

    @Override
    public final void run() {
        // The button is null until onCreate assigns it, so an early callback is ignored.
        if (activity.confirmButton != null) {
            activity.confirmButton.setEnabled(enabled);
        }
    }

    NameConfirmEnableRunnable(IDnowQesNameConfirmingActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }
}
