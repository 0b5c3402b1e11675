/*
 * Handles the abort button on the ID selection screen. It casts the fragment's host to
 * IDnowActivity and finishes it with the USER_CANCELLATION_DOCUMENT_NOT_ACCEPTED error code. The
 * host must be an IDnowActivity, or the cast throws ClassCastException.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.ui.IDnowActivity;

/**
 * The abort button ends the whole flow with a document-not-accepted error instead of showing the
 * cancel sheet.
 */
final class IdSelectionAbortClickListener implements View.OnClickListener {

    final IdSelectionFragment fragment;

    @Override
    public final void onClick(View view) {
        // requireActivity() throws IllegalStateException if the fragment is detached.
        IDnowActivity activity = (IDnowActivity) fragment.requireActivity();
        activity.finishWithError("USER_CANCELLATION_DOCUMENT_NOT_ACCEPTED");
    }

    IdSelectionAbortClickListener(IdSelectionFragment idSelectionFragment) {
        this.fragment = idSelectionFragment;
    }
}
