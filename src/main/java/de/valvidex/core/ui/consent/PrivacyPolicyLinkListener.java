/*
 * Opens the privacy policy in an external viewer. The URL is read from localization on each click,
 * so it follows whichever strings are loaded at that moment.
 */
package de.valvidex.core.ui.consent;

import android.view.View;

import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.Localization;

final class PrivacyPolicyLinkListener implements View.OnClickListener { final IDnowPrivacyActivity activity;

            public final void onClick(View view) {
                String link = Localization.getLocalizedName("idnow.platform.consent.privacyPolicy.link");
                Analytics.logEvent("Privacy Policy link");
                activity.openLink(link);
            }

            PrivacyPolicyLinkListener(IDnowPrivacyActivity activity) {
                this.activity = activity;
            }}
