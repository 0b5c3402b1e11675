/*
 * Opens the terms and conditions link through the activity's ACTION_VIEW intent, with the address
 * read from a localization key on every click.
 */
package de.valvidex.core.ui.consent;

import android.view.View;

import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.Localization;

final class TermsLinkListener implements View.OnClickListener { final IDnowPrivacyActivity activity;

            public final void onClick(View view) {
                String link = Localization.getLocalizedName("idnow.platform.consent.terms.link");
                Analytics.logEvent("Terms and Conditions Link");
                activity.openLink(link);
            }

            TermsLinkListener(IDnowPrivacyActivity activity) {
                this.activity = activity;
            }}
