package de.valvidex.core.ui.qes;

// Enables the continue button only when the terms are accepted and the network is available.
final class TermsEnableContinueRunnable implements Runnable {
    final IDnowQesTermsActivity activity;
    final boolean enabled;

    @Override
    public final void run() {
        if (activity.confirmButton != null) {
            // Both conditions must hold. For example, accepted with no network gives disabled, and
            // network without acceptance also gives disabled.
            boolean active = activity.termsAccepted && enabled;
            activity.confirmButton.setEnabled(active);
        }
    }

    TermsEnableContinueRunnable(IDnowQesTermsActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }
}
