/*
 * Lets a tap on the recording consent text flip its checkbox; the text is hidden when recording is
 * off, so it cannot be tapped then.
 */
package de.valvidex.core.ui.consent;

import android.view.View;

final class VideoRecToggleListener implements View.OnClickListener { final IDnowPrivacyActivity activity;

            VideoRecToggleListener(IDnowPrivacyActivity activity) {
                this.activity = activity;
            }

            public final void onClick(View view) {
                activity.videoRecCheckbox.toggle();
            }}
