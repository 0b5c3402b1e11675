package de.valvidex.core.ui.qes;

import android.view.View;

/**
 * Opens the exit dialog of [IDnowQesNameConfirmingActivity] when the close icon is tapped.
 */
final class NameConfirmCloseListener implements View.OnClickListener {
    final IDnowQesNameConfirmingActivity activity;

    /**
     * Holds the activity so the click can reach its package-private showExitDialog.
     */
    NameConfirmCloseListener(IDnowQesNameConfirmingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showExitDialog();
    }
}
