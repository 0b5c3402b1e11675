/*
 * Handles the Continue tap on the terms screen. It does nothing until the terms are accepted. With
 * a network it launches IDnowActivity for result, and the terms activity finishes on any result.
 * Without a network it shows the no-network error dialog instead.
 */
package de.valvidex.core.ui.qes;

import android.content.Intent;
import android.view.View;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.StringIds;

final class ContinueClickListener implements View.OnClickListener {
    final IDnowQesTermsActivity activity;

    @Override
    public final void onClick(View v) {
        Analytics.logEvent("TnC_Continue Button");
        if (activity.termsAccepted) {
            if (IDnowCommonUtils.isNetworkConnected(activity)) {
                Intent intent = new Intent(activity, IDnowActivity.class);
                activity.startActivityForResult(intent, 0);
            } else {
                String message = activity.getResources().getString(StringIds.noNetworkMessage);
                activity.showErrorDialog(message);
            }
        }
    }

    ContinueClickListener(IDnowQesTermsActivity activity) {
        this.activity = activity;
    }
}
