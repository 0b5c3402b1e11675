/*
 * Sets the signing continue button's enabled state on the thread that runs it: enabled only when
 * both approval flags on the fragment are true and the passed flag is true.
 */
package de.valvidex.core.ui.main;

final class EnableContinueRunnable implements Runnable {

    final SigningDataFragment fragment;
    final boolean enabled;

    EnableContinueRunnable(SigningDataFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // continueButton is null until onCreateView has run, and nothing is changed then.
        if (fragment.continueButton != null) {
            fragment.continueButton.setEnabled(fragment.firstApproved && fragment.secondApproved && enabled);
        }
    }

}
