package de.valvidex.core.ui.qes;

import android.content.Intent;
import android.view.View;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.Analytics;

/** Top-level listener for the "Confirm" button. Fires an analytics event,
*  then launches either the privacy screen or the IDnow flow, depending on the config. */
final class NameConfirmButtonListener implements View.OnClickListener {
    final IDnowQesNameConfirmingActivity activity;

    @Override
    public final void onClick(View v) {
        Analytics.logEvent("Confirm name_Confirm Button");
        // A true isConsentScreenEnabled routes to the privacy screen; otherwise it goes straight to the
        // main flow.
        Intent intent = AppConfig.getInstance().isConsentScreenEnabled()
                ? new Intent(activity, IDnowPrivacyActivity.class)
                : new Intent(activity, IDnowActivity.class);
        // Request code 0. Whatever comes back, onActivityResult finishes the confirming screen.
        activity.startActivityForResult(intent, 0);
    }

    NameConfirmButtonListener(IDnowQesNameConfirmingActivity activity) {
        this.activity = activity;
    }
}
