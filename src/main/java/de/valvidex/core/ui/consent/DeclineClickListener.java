package de.valvidex.core.ui.consent;

import android.view.View;

import de.valvidex.core.util.Analytics;

final class DeclineClickListener implements View.OnClickListener { final IDnowPrivacyActivity activity;

            public final void onClick(View view) {
                Analytics.logEvent("I do not agree Button");
                activity.cancel("USER_CANCELLATION_TERMS_DENIED");
            }

            DeclineClickListener(IDnowPrivacyActivity activity) {
                this.activity = activity;
            }}
