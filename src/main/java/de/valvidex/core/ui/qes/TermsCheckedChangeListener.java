/*
 * Keeps termsAccepted in step with the checkbox and then re-evaluates Continue against the current
 * connectivity. For example, a checked box while offline still leaves Continue disabled.
 */
package de.valvidex.core.ui.qes;

import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.util.IDnowCommonUtils;

final class TermsCheckedChangeListener implements IDnowLottieCheckBox.OnCheckedChangeListener {
    final IDnowQesTermsActivity activity;

    @Override
    public final void onCheckedChanged(boolean isChecked) {
        activity.termsAccepted = isChecked;
        activity.runOnUiThread(new TermsEnableContinueRunnable(activity, 
            IDnowCommonUtils.isNetworkConnected(activity)));
    }

    TermsCheckedChangeListener(IDnowQesTermsActivity activity) {
        this.activity = activity;
    }
}
