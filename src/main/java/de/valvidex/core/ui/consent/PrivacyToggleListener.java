/*
 * Lets a tap on the consent message flip the privacy checkbox, whose change listener then updates
 * privacyAccepted and the button.
 */
package de.valvidex.core.ui.consent;

import android.view.View;

final class PrivacyToggleListener implements View.OnClickListener { final IDnowPrivacyActivity activity;

            PrivacyToggleListener(IDnowPrivacyActivity activity) {
                this.activity = activity;
            }

            public final void onClick(View view) {
                activity.privacyCheckbox.toggle();
            }}
