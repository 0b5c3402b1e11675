/*
 * Lets a tap on the agreement text toggle the terms checkbox, which widens the checkbox's tap
 * target.
 */
package de.valvidex.core.ui.qes;

import android.view.View;

final class AgreementClickListener implements View.OnClickListener {
    final IDnowQesTermsActivity activity;

    AgreementClickListener(IDnowQesTermsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.termsCheckBox.toggle();
    }
}
