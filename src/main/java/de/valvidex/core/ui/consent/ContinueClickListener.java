/*
 * Handles the continue button. It logs every click, then starts the identification activity only
 * when both consents are given and the device is online; offline it shows a connection error.
 */
package de.valvidex.core.ui.consent;

import android.content.Intent;
import android.view.View;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.StringIds;

final class ContinueClickListener implements View.OnClickListener { final IDnowPrivacyActivity activity;

            ContinueClickListener(IDnowPrivacyActivity activity) {
                this.activity = activity;
            }

            public final void onClick(View view) {
                Analytics.logEvent("TnC_Continue Button");
                // Both flags are checked again here, so with either unset the click is logged but
                // otherwise ignored.
                if (activity.privacyAccepted && activity.videoRecAccepted) {
                    if (IDnowCommonUtils.isNetworkConnected(activity)) {
                        Intent intent = new Intent(activity, IDnowActivity.class);
                        // Request code 0; onActivityResult in the activity finishes this screen
                        // whatever result comes back.
                        activity.startActivityForResult(intent, 0);
                    } else {
                        activity.showErrorDialog(activity.getResources().getString(StringIds.idnow_connection_failed));
                    }
                }
            }}
