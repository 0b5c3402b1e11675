/*
 * Opens the terms screen's close popup when the close icon is tapped.
 */
package de.valvidex.core.ui.qes;

import android.view.View;

final class TermsCloseClickListener implements View.OnClickListener {
    final IDnowQesTermsActivity activity;

    TermsCloseClickListener(IDnowQesTermsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showCloseDialog();
    }
}
