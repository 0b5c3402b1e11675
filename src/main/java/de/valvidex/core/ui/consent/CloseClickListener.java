/*
 * Routes a close-icon click to the privacy activity's confirmCancel, which opens the abort popup
 * unless one is already showing.
 */
package de.valvidex.core.ui.consent;

import android.view.View;

final class CloseClickListener implements View.OnClickListener { final IDnowPrivacyActivity activity;

        CloseClickListener(IDnowPrivacyActivity activity) {
            this.activity = activity;
        }

        public final void onClick(View view) {
            activity.confirmCancel();
        }}
