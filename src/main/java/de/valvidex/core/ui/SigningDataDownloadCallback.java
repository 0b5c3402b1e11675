/*
 * Handles the signing data download. Each success closes the question dialog and counts an
 * attempt; when the flow is ready it hides the loader, ends the loader analytics event and
 * advances to the current state. Each error asks the activity to retry the approval phrases. The
 * counter lives on the activity, so it carries over between callback instances.
 */
package de.valvidex.core.ui;

import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;

final class SigningDataDownloadCallback implements IDnowCommonUtils.DownloadCallback {

    final IDnowActivity activity;

    @Override
    public final void onSuccess() {
        this.activity.dismissQuestionDialog();
        // Counts every successful download. Under QES_ONLY the loader stays up until the second
        // success; other signing types advance at once.
        this.activity.esigningPhraseAttempts++;
        if (SessionConfigHolder.getInstance()
                .signingFlow.equals("QES_ONLY")) {
            // Example under QES_ONLY: the first success makes the count 1 and only closes the
            // dialog, and the second makes it 2 and advances.
            if (this.activity.esigningPhraseAttempts >= 2) {
                this.activity.loaderView.hideMessage();
                Analytics.endEvent("TS_Signing data loader");
                this.activity.advanceToState(this.activity.currentState);
            }
        } else {
            this.activity.loaderView.hideMessage();
            Analytics.endEvent("TS_Signing data loader");
            this.activity.advanceToState(this.activity.currentState);
        }
    }

    @Override
    public final void onError() {
        // A failure leaves the attempt count and the loader untouched.
        this.activity.retryApprovalPhrases();
    }

    SigningDataDownloadCallback(IDnowActivity activity) {
        this.activity = activity;
    }
}
