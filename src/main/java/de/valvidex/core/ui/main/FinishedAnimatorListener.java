/*
 * Sets the finished screen's title and message when its animation starts. It picks the
 * signing-flow texts or the verification texts from the fragment's isQesFlow flag, and the cancel,
 * end and repeat callbacks do nothing.
 */
package de.valvidex.core.ui.main;

import android.animation.Animator;

import de.valvidex.core.util.Localization;

final class FinishedAnimatorListener implements Animator.AnimatorListener {
    final FinishedFragment fragment;

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {

        // Until the animation starts, both labels keep whatever text the layout gave them.
        if (this.fragment.isQesFlow) {

            // Each lookup passes a localization key together with an English default text.
            this.fragment.titleText.setText(Localization.lookup("idnow.platform.qes.contract.signingSubmitted.header", "Signature submitted"));
            this.fragment.messageText.setText(Localization.lookup("idnow.platform.qes.contract.signingSubmitted.message", "Your signature and request will be manually reviewed. You will receive a notification once the signing process is complete."));

        } else {
            this.fragment.messageText.setText(Localization.lookup("idnow.platform.finished.v3.message", "Thank you for using our online identity verification service!"));
            this.fragment.titleText.setText(Localization.lookup("idnow.platform.finished.v3.title", "Verification data submitted successfully"));
        }

    }

    FinishedAnimatorListener(FinishedFragment finishedFragment) {
        this.fragment = finishedFragment;
    }
}
